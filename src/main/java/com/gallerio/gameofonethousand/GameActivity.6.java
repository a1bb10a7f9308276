package com.gallerio.gameofonethousand;
import android.app.Activity;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that listens for AppWarp room, connection and notification events and App42 service
 * replies. Game state lives in one JSON object that is written back to the room as custom data.
 */
public class GameActivity extends Activity
        implements RoomRequestListener, ConnectionRequestListener, NotifyListener, AsyncApp42ServiceApi.App42ServiceListener {
    private static WarpClient warpClient;

    /**
     * Whole game state, keyed by fields such as "Player1Card", "Bid" and "GameStatus". It is
     * static, so every instance of this activity sees the same object.
     */
    private static JSONObject gameObject;
    private String mRoomId;
    /**
     * Number of seats. checkCards acts only on 2 or 3 and does nothing for any other value.
     */
    private int mPlayers;

    /**
     * Resolves a completed trick: picks the winner and credits the card points. Once a hand runs
     * out it scores the round, then either ends the game or resets for the next deal. Every path
     * that finishes without an exception pushes the full state once through setCustomRoomData. A
     * JSONException or a short card string thrown midway leaves gameObject partly changed and
     * nothing sent. Each played card and FirstCard need at least six characters, with a decimal
     * digit at index 2.
     */
    public void checkCards() throws JSONException {
        logMethodName();
        logToFile("");

        // Copy the finished trick before anything is cleared so it can still be shown. The
        // round-reset branches clear it again.
        gameObject.put("PreviousTableCards", gameObject.get("TableCards"));

        if (mPlayers == 2) {
            int Player1Points = 0;
            int Player2Points = 0;

            // An empty Report means none is active and skips the 100 bonus.
            if (!gameObject.getString("Report").equals("")) {
                // Trick strength is 100 for matching Report, plus 10 for following the suit of
                // FirstCard, plus 6 minus the digit at index 2. A report match always outranks,
                // since the other two parts reach at most 16, for digit 0. Example: digit 1
                // following suit scores 10 + 5 = 15, and the same card off suit scores 5.
                if (gameObject.getString("Player1Card").substring(4, 5).equals(gameObject.getString("Report")))
                    Player1Points = Player1Points + 100;
                if (gameObject.getString("Player2Card").substring(4, 5).equals(gameObject.getString("Report")))
                    Player2Points = Player2Points + 100;
            }

            if (gameObject.getString("Player1Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5)))
                Player1Points = Player1Points + 10;
            if (gameObject.getString("Player2Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5)))
                Player2Points = Player2Points + 10;
            // The lower the digit at index 2, the stronger the card.
            Player1Points = Player1Points + (6 - Integer.parseInt(gameObject.getString("Player1Card").substring(2, 3)));
            Player2Points = Player2Points + (6 - Integer.parseInt(gameObject.getString("Player2Card").substring(2, 3)));

            // Character 5 gives the trick value: a is 11, t is 10, k is 4, q is 3, j is 2,
            // anything else is 0. The value of every card in the trick goes to the winner.
            int TakenPoints = 0;

            if (gameObject.getString("Player1Card").substring(5, 6).equals("a"))
                TakenPoints = TakenPoints + 11;
            if (gameObject.getString("Player1Card").substring(5, 6).equals("t"))
                TakenPoints = TakenPoints + 10;
            if (gameObject.getString("Player1Card").substring(5, 6).equals("k"))
                TakenPoints = TakenPoints + 4;
            if (gameObject.getString("Player1Card").substring(5, 6).equals("q"))
                TakenPoints = TakenPoints + 3;
            if (gameObject.getString("Player1Card").substring(5, 6).equals("j"))
                TakenPoints = TakenPoints + 2;

            if (gameObject.getString("Player2Card").substring(5, 6).equals("a"))
                TakenPoints = TakenPoints + 11;
            if (gameObject.getString("Player2Card").substring(5, 6).equals("t"))
                TakenPoints = TakenPoints + 10;
            if (gameObject.getString("Player2Card").substring(5, 6).equals("k"))
                TakenPoints = TakenPoints + 4;
            if (gameObject.getString("Player2Card").substring(5, 6).equals("q"))
                TakenPoints = TakenPoints + 3;
            if (gameObject.getString("Player2Card").substring(5, 6).equals("j"))
                TakenPoints = TakenPoints + 2;

            String RoundWinner;

            // Equal strength falls to the else branch and gives the trick to Player2. The winner
            // also becomes CurrentPlayer and leads next.
            if (Player1Points > Player2Points) {
                gameObject.put("Player1TurnPoints", gameObject.getInt("Player1TurnPoints") + TakenPoints);
                gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                RoundWinner = gameObject.getString("Player1Name");
            } else {
                gameObject.put("Player2TurnPoints", gameObject.getInt("Player2TurnPoints") + TakenPoints);
                gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
                RoundWinner = gameObject.getString("Player2Name");
            }
            // Clear the played cards so the next trick starts empty.
            gameObject.put("FirstCard", "");
            gameObject.put("Player1Card", "");
            gameObject.put("Player2Card", "");

            // A hand counts as empty when it is "" or "[]" once the brackets are removed. Play
            // continues only while both hands hold cards, and & evaluates both sides.
            boolean Cards = !gameObject.getString("Player1Cards").replace("[", "").replace("]", "").equals("") &
                    !gameObject.getString("Player2Cards").replace("[", "").replace("]", "").equals("");

            if (Cards)
                warpClient.setCustomRoomData(mRoomId, gameObject.toString());
            else {
                // Zeroing is needed because the trick points were already stored in the winner's
                // TurnPoints above, and reusing the value would count them twice. From here on it
                // holds only the prikup value.
                TakenPoints = 0;

                // Each prikup string must split into at least two entries of six or more
                // characters. An empty string gives one empty entry, and get(1) then throws. Only
                // the first two entries on each side are counted.
                String LeftHiddenCards = gameObject.getString("LeftPrikupCards").replace("[", "").replace("]", "");
                List<String> LeftHiddenList = new ArrayList<>(Arrays.asList(LeftHiddenCards.split("\\s*,\\s*")));
                String RightHiddenCards = gameObject.getString("RightPrikupCards").replace("[", "").replace("]", "");
                List<String> RightHiddenList = new ArrayList<>(Arrays.asList(RightHiddenCards.split("\\s*,\\s*")));


                if (LeftHiddenList.get(0).substring(5, 6).equals("a"))
                    TakenPoints = TakenPoints + 11;
                if (LeftHiddenList.get(0).substring(5, 6).equals("t"))
                    TakenPoints = TakenPoints + 10;
                if (LeftHiddenList.get(0).substring(5, 6).equals("k"))
                    TakenPoints = TakenPoints + 4;
                if (LeftHiddenList.get(0).substring(5, 6).equals("q"))
                    TakenPoints = TakenPoints + 3;
                if (LeftHiddenList.get(0).substring(5, 6).equals("j"))
                    TakenPoints = TakenPoints + 2;
                if (LeftHiddenList.get(1).substring(5, 6).equals("a"))
                    TakenPoints = TakenPoints + 11;
                if (LeftHiddenList.get(1).substring(5, 6).equals("t"))
                    TakenPoints = TakenPoints + 10;
                if (LeftHiddenList.get(1).substring(5, 6).equals("k"))
                    TakenPoints = TakenPoints + 4;
                if (LeftHiddenList.get(1).substring(5, 6).equals("q"))
                    TakenPoints = TakenPoints + 3;
                if (LeftHiddenList.get(1).substring(5, 6).equals("j"))
                    TakenPoints = TakenPoints + 2;

                if (RightHiddenList.get(0).substring(5, 6).equals("a"))
                    TakenPoints = TakenPoints + 11;
                if (RightHiddenList.get(0).substring(5, 6).equals("t"))
                    TakenPoints = TakenPoints + 10;
                if (RightHiddenList.get(0).substring(5, 6).equals("k"))
                    TakenPoints = TakenPoints + 4;
                if (RightHiddenList.get(0).substring(5, 6).equals("q"))
                    TakenPoints = TakenPoints + 3;
                if (RightHiddenList.get(0).substring(5, 6).equals("j"))
                    TakenPoints = TakenPoints + 2;
                if (RightHiddenList.get(1).substring(5, 6).equals("a"))
                    TakenPoints = TakenPoints + 11;
                if (RightHiddenList.get(1).substring(5, 6).equals("t"))
                    TakenPoints = TakenPoints + 10;
                if (RightHiddenList.get(1).substring(5, 6).equals("k"))
                    TakenPoints = TakenPoints + 4;
                if (RightHiddenList.get(1).substring(5, 6).equals("q"))
                    TakenPoints = TakenPoints + 3;
                if (RightHiddenList.get(1).substring(5, 6).equals("j"))
                    TakenPoints = TakenPoints + 2;

                // A "Continue" status scores by the bid: reaching Bid adds it, and falling short
                // subtracts it. Example: Bid 120 with 115 turn points takes 120 off the total. The
                // prikup value counts only for the winner of the last trick.
                if (gameObject.getString("Player1BidStatus").equals("Continue")) {
                    int Bid = gameObject.getInt("Bid");
                    int TurnPoints = gameObject.getInt("Player1TurnPoints");
                    if (RoundWinner.equals(gameObject.getString("Player1Name")))
                        TurnPoints = TurnPoints + TakenPoints;
                    if (TurnPoints >= Bid)
                        gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + Bid);
                    else
                        gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") - Bid);
                } else {
                    int TurnPoints = gameObject.getInt("Player1TurnPoints");
                    if (RoundWinner.equals(gameObject.getString("Player1Name")))
                        TurnPoints = TurnPoints + TakenPoints;
                    // Other players round their turn points to the nearest 10, with a remainder of
                    // 5 rounding up: 47 gives 50, 44 gives 40, 45 gives 50.
                    if (TurnPoints - ((TurnPoints / 10) * 10) >= 5)
                        TurnPoints = ((TurnPoints / 10) * 10) + 10;
                    else
                        TurnPoints = (TurnPoints / 10) * 10;
                    // At a total of 800 or more this path adds nothing, so only the bid path can
                    // still move the score.
                    if (gameObject.getInt("Player1GamePoints") < 800)
                        gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + TurnPoints);
                }

                if (gameObject.getString("Player2BidStatus").equals("Continue")) {
                    int Bid = gameObject.getInt("Bid");
                    int TurnPoints = gameObject.getInt("Player2TurnPoints");
                    if (RoundWinner.equals(gameObject.getString("Player2Name")))
                        TurnPoints = TurnPoints + TakenPoints;
                    if (TurnPoints >= Bid)
                        gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + Bid);
                    else
                        gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") - Bid);
                } else {
                    int TurnPoints = gameObject.getInt("Player2TurnPoints");
                    if (RoundWinner.equals(gameObject.getString("Player2Name")))
                        TurnPoints = TurnPoints + TakenPoints;
                    if (TurnPoints - ((TurnPoints / 10) * 10) >= 5)
                        TurnPoints = ((TurnPoints / 10) * 10) + 10;
                    else
                        TurnPoints = (TurnPoints / 10) * 10;
                    if (gameObject.getInt("Player2GamePoints") < 800)
                        gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + TurnPoints);
                }

                // The game ends when either player reaches 1000, and | evaluates both sides. The
                // ended state keeps hands and roles as they are and gives the turn to Player1.
                boolean Points = (gameObject.getInt("Player1GamePoints") >= 1000) |
                        (gameObject.getInt("Player2GamePoints") >= 1000);
                if (Points) {
                    gameObject.put("GameStatus", "Ended");
                    gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                    warpClient.setCustomRoomData(mRoomId, gameObject.toString());
                } else {
                    // New round: turn points go to zero, hands, prikup and table are emptied, Bid
                    // returns to 100 and every status returns to "Continue".
                    gameObject.put("Player1TurnPoints", 0);
                    gameObject.put("Player2TurnPoints", 0);
                    gameObject.put("Player1Card", "");
                    gameObject.put("Player2Card", "");
                    gameObject.put("Player1Cards", "");
                    gameObject.put("Player2Cards", "");
                    String Player = "";
                    // The dealer role passes to the other player, who also becomes CurrentPlayer
                    // so the new dealer acts while GameStatus is "WaitingForDeal".
                    if (gameObject.getString("Player1Role").equals("Dealer")) {
                        gameObject.put("Player1Role", "Player");
                        gameObject.put("Player2Role", "Dealer");
                        Player = gameObject.getString("Player2Name");
                    } else {
                        gameObject.put("Player1Role", "Dealer");
                        gameObject.put("Player2Role", "Player");
                        Player = gameObject.getString("Player1Name");
                    }
                    gameObject.put("Player1BidStatus", "Continue");
                    gameObject.put("Player2BidStatus", "Continue");
                    gameObject.put("LeftPrikupCards", "");
                    gameObject.put("RightPrikupCards", "");
                    gameObject.put("TableCards", "");
                    gameObject.put("PreviousTableCards", "");
                    gameObject.put("Report", "");
                    gameObject.put("ReportStatus", "Old");
                    gameObject.put("Bid", 100);
                    gameObject.put("FirstCard", "");
                    gameObject.put("GameStatus", "WaitingForDeal");
                    gameObject.put("TakenPrikup", "");
                    gameObject.put("CurrentPlayer", Player);
                    warpClient.setCustomRoomData(mRoomId, gameObject.toString());
                }
            }
        } else {
            // Here the 1000 check runs before the trick is scored, so a total that crosses 1000 in
            // this call is acted on only in a later call.
            if (mPlayers == 3) {
                boolean Points = (gameObject.getInt("Player1GamePoints") >= 1000) |
                        (gameObject.getInt("Player2GamePoints") >= 1000) |
                        (gameObject.getInt("Player3GamePoints") >= 1000);
                if (Points) {
                    gameObject.put("GameStatus", "Ended");
                    gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                    warpClient.setCustomRoomData(mRoomId, gameObject.toString());
                } else {
                    int Player1Points = 0;
                    int Player2Points = 0;
                    int Player3Points = 0;

                    // Same strength rule as the two-player case: report 100, lead suit 10, plus 6
                    // minus the digit.
                    if (!gameObject.getString("Report").equals("")) {
                        if (gameObject.getString("Player1Card").substring(4, 5).equals(gameObject.getString("Report")))
                            Player1Points = Player1Points + 100;
                        if (gameObject.getString("Player2Card").substring(4, 5).equals(gameObject.getString("Report")))
                            Player2Points = Player2Points + 100;
                        if (gameObject.getString("Player3Card").substring(4, 5).equals(gameObject.getString("Report")))
                            Player3Points = Player3Points + 100;
                    }

                    if (gameObject.getString("Player1Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5)))
                        Player1Points = Player1Points + 10;
                    if (gameObject.getString("Player2Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5)))
                        Player2Points = Player2Points + 10;
                    if (gameObject.getString("Player3Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5)))
                        Player3Points = Player3Points + 10;
                    Player1Points = Player1Points + (6 - Integer.parseInt(gameObject.getString("Player1Card").substring(2, 3)));
                    Player2Points = Player2Points + (6 - Integer.parseInt(gameObject.getString("Player2Card").substring(2, 3)));
                    Player3Points = Player3Points + (6 - Integer.parseInt(gameObject.getString("Player3Card").substring(2, 3)));

                    int TakenPoints = 0;

                    if (gameObject.getString("Player1Card").substring(5, 6).equals("a"))
                        TakenPoints = TakenPoints + 11;
                    if (gameObject.getString("Player1Card").substring(5, 6).equals("t"))
                        TakenPoints = TakenPoints + 10;
                    if (gameObject.getString("Player1Card").substring(5, 6).equals("k"))
                        TakenPoints = TakenPoints + 4;
                    if (gameObject.getString("Player1Card").substring(5, 6).equals("q"))
                        TakenPoints = TakenPoints + 3;
                    if (gameObject.getString("Player1Card").substring(5, 6).equals("j"))
                        TakenPoints = TakenPoints + 2;
                    if (gameObject.getString("Player2Card").substring(5, 6).equals("a"))
                        TakenPoints = TakenPoints + 11;
                    if (gameObject.getString("Player2Card").substring(5, 6).equals("t"))
                        TakenPoints = TakenPoints + 10;
                    if (gameObject.getString("Player2Card").substring(5, 6).equals("k"))
                        TakenPoints = TakenPoints + 4;
                    if (gameObject.getString("Player2Card").substring(5, 6).equals("q"))
                        TakenPoints = TakenPoints + 3;
                    if (gameObject.getString("Player2Card").substring(5, 6).equals("j"))
                        TakenPoints = TakenPoints + 2;
                    if (gameObject.getString("Player3Card").substring(5, 6).equals("a"))
                        TakenPoints = TakenPoints + 11;
                    if (gameObject.getString("Player3Card").substring(5, 6).equals("t"))
                        TakenPoints = TakenPoints + 10;
                    if (gameObject.getString("Player3Card").substring(5, 6).equals("k"))
                        TakenPoints = TakenPoints + 4;
                    if (gameObject.getString("Player3Card").substring(5, 6).equals("q"))
                        TakenPoints = TakenPoints + 3;
                    if (gameObject.getString("Player3Card").substring(5, 6).equals("j"))
                        TakenPoints = TakenPoints + 2;

                    String RoundWinner;

                    // A player takes the trick only with strictly more points than both others.
                    // The winner becomes CurrentPlayer.
                    if ((Player1Points > Player2Points) && (Player1Points > Player3Points)) {
                        gameObject.put("Player1TurnPoints", gameObject.getInt("Player1TurnPoints") + TakenPoints);
                        gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                        RoundWinner = gameObject.getString("Player1Name");
                    } else if ((Player2Points > Player1Points) && (Player2Points > Player3Points)) {
                        gameObject.put("Player2TurnPoints", gameObject.getInt("Player2TurnPoints") + TakenPoints);
                        gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
                        RoundWinner = gameObject.getString("Player2Name");
                    } else {
                        gameObject.put("Player3TurnPoints", gameObject.getInt("Player3TurnPoints") + TakenPoints);
                        gameObject.put("CurrentPlayer", gameObject.getString("Player3Name"));
                        RoundWinner = gameObject.getString("Player3Name");
                    }
                    gameObject.put("FirstCard", "");
                    gameObject.put("Player1Card", "");
                    gameObject.put("Player2Card", "");
                    gameObject.put("Player3Card", "");

                    // All three hands must still hold cards for play to continue. & evaluates
                    // every side.
                    boolean Cards = !gameObject.getString("Player1Cards").replace("[", "").replace("]", "").equals("") &
                            !gameObject.getString("Player2Cards").replace("[", "").replace("]", "").equals("") &
                            !gameObject.getString("Player3Cards").replace("[", "").replace("]", "").equals("");

                    if (Cards)
                        warpClient.setCustomRoomData(mRoomId, gameObject.toString());
                    else {
                        // Prikup cards are not counted here. The bid and rounding rules match the
                        // two-player round, applied to each seat.
                        if (gameObject.getString("Player1BidStatus").equals("Continue")) {
                            int Bid = gameObject.getInt("Bid");
                            int TurnPoints = gameObject.getInt("Player1TurnPoints");
                            if (RoundWinner.equals(gameObject.getString("Player1Name")))
                                TurnPoints = TurnPoints + TakenPoints;
                            if (TurnPoints >= Bid)
                                gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + Bid);
                            else
                                gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") - Bid);
                        } else {
                            int TurnPoints = gameObject.getInt("Player1TurnPoints");
                            if (RoundWinner.equals(gameObject.getString("Player1Name")))
                                TurnPoints = TurnPoints + TakenPoints;
                            if (TurnPoints - ((TurnPoints / 10) * 10) >= 5)
                                TurnPoints = ((TurnPoints / 10) * 10) + 10;
                            else
                                TurnPoints = (TurnPoints / 10) * 10;
                            if (gameObject.getInt("Player1GamePoints") < 800)
                                gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + TurnPoints);
                        }

                        if (gameObject.getString("Player2BidStatus").equals("Continue")) {
                            int Bid = gameObject.getInt("Bid");
                            int TurnPoints = gameObject.getInt("Player2TurnPoints");
                            if (RoundWinner.equals(gameObject.getString("Player2Name")))
                                TurnPoints = TurnPoints + TakenPoints;
                            if (TurnPoints >= Bid)
                                gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + Bid);
                            else
                                gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") - Bid);
                        } else {
                            int TurnPoints = gameObject.getInt("Player2TurnPoints");
                            if (RoundWinner.equals(gameObject.getString("Player2Name")))
                                TurnPoints = TurnPoints + TakenPoints;
                            if (TurnPoints - ((TurnPoints / 10) * 10) >= 5)
                                TurnPoints = ((TurnPoints / 10) * 10) + 10;
                            else
                                TurnPoints = (TurnPoints / 10) * 10;
                            if (gameObject.getInt("Player2GamePoints") < 800)
                                gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + TurnPoints);
                        }

                        if (gameObject.getString("Player3BidStatus").equals("Continue")) {
                            int Bid = gameObject.getInt("Bid");
                            int TurnPoints = gameObject.getInt("Player3TurnPoints");
                            if (RoundWinner.equals(gameObject.getString("Player3Name")))
                                TurnPoints = TurnPoints + TakenPoints;
                            if (TurnPoints >= Bid) {
                                gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") + Bid);
                            } else {
                                gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") - Bid);
                            }
                        } else {
                            int TurnPoints = gameObject.getInt("Player3TurnPoints");
                            if (RoundWinner.equals(gameObject.getString("Player3Name")))
                                TurnPoints = TurnPoints + TakenPoints;
                            if (TurnPoints - ((TurnPoints / 10) * 10) >= 5)
                                TurnPoints = ((TurnPoints / 10) * 10) + 10;
                            else
                                TurnPoints = (TurnPoints / 10) * 10;
                            if (gameObject.getInt("Player3GamePoints") < 800)
                                gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") + TurnPoints);
                        }

                        // If no seat holds "Dealer", Player stays "" and the roles stay unchanged.
                        String Player = "";
                        gameObject.put("Player1TurnPoints", 0);
                        gameObject.put("Player2TurnPoints", 0);
                        gameObject.put("Player3TurnPoints", 0);
                        gameObject.put("Player1Card", "");
                        gameObject.put("Player2Card", "");
                        gameObject.put("Player3Card", "");
                        gameObject.put("Player1Cards", "");
                        gameObject.put("Player2Cards", "");
                        gameObject.put("Player3Cards", "");
                        gameObject.put("TakenPrikup", "");
                        // The dealer role moves from 1 to 2, 2 to 3 and 3 to 1, and the new dealer
                        // becomes CurrentPlayer.
                        if (gameObject.getString("Player1Role").equals("Dealer")) {
                            gameObject.put("Player1Role", "Player");
                            gameObject.put("Player2Role", "Dealer");
                            gameObject.put("Player3Role", "Player");
                            Player = gameObject.getString("Player2Name");
                        } else if (gameObject.getString("Player2Role").equals("Dealer")) {
                            gameObject.put("Player1Role", "Player");
                            gameObject.put("Player2Role", "Player");
                            gameObject.put("Player3Role", "Dealer");
                            Player = gameObject.getString("Player3Name");
                        } else if (gameObject.getString("Player3Role").equals("Dealer")) {
                            gameObject.put("Player1Role", "Dealer");
                            gameObject.put("Player2Role", "Player");
                            gameObject.put("Player3Role", "Player");
                            Player = gameObject.getString("Player1Name");
                        }
                        gameObject.put("Player1BidStatus", "Continue");
                        gameObject.put("Player2BidStatus", "Continue");
                        gameObject.put("Player3BidStatus", "Continue");
                        gameObject.put("LeftPrikupCards", "");
                        gameObject.put("RightPrikupCards", "");
                        gameObject.put("TableCards", "");
                        gameObject.put("PreviousTableCards", "");
                        gameObject.put("Report", "");
                        gameObject.put("ReportStatus", "Old");
                        gameObject.put("Bid", 100);
                        gameObject.put("FirstCard", "");
                        gameObject.put("GameStatus", "WaitingForDeal");
                        gameObject.put("CurrentPlayer", Player);
                        warpClient.setCustomRoomData(mRoomId, gameObject.toString());
                    }
                }
            }
        }
    }
}
