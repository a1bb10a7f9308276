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
 * Activity that scores tricks and deals of a game for two or three players. The whole game state
 * lives in one JSON object, which is published as custom room data through the WarpClient.
 * warpClient and gameObject are static, so every instance of this activity shares them.
 */
public class CopyOfGameActivity extends Activity implements RoomRequestListener, ConnectionRequestListener, NotifyListener, AsyncApp42ServiceApi.App42ServiceListener {

    private static WarpClient warpClient;
    private static JSONObject gameObject;
    private int mPlayers;
    private String mRoomId;

    /**
     * Scores the trick just completed. When a hand runs out, it also scores the whole deal. Each
     * path then publishes gameObject once. Before the call, FirstCard and the PlayerNCard of each
     * seated player must hold at least six characters, with a digit at index 2. Otherwise
     * substring or parseInt throws before anything is published. Missing keys or non-numeric point
     * fields raise JSONException. For mPlayers other than 2 or 3, only TableCards is copied and
     * nothing is published.
     */
    public void checkCards() throws JSONException {
        logMethodName();
        logToFile("");
        // Copied first, before any field is cleared, so the table of the trick being scored is
        // kept. TableCards itself is cleared only when a deal ends.
        gameObject.put("PreviousTableCards",gameObject.get("TableCards"));
        if (mPlayers == 2) {
            int player1points = 0;
            int player2points = 0;
            int turnpoint = 0;
            String winner;
            // Trick strength: report suit +100, led suit +10, then 6 minus the rank digit
            if (!gameObject.getString("Report").equals("")) {
                if (gameObject.getString("Player1Card").substring(4, 5).equals(gameObject.getString("Report"))) {
                    player1points += 100;
                }
                if (gameObject.getString("Player2Card").substring(4, 5).equals(gameObject.getString("Report"))) {
                    player2points += 100;
                }
            }
            // With index-2 digits from 0 to 9, any report-suit card (at least 97) beats any other
            // card (at most 16). Any led-suit card (at least 7) beats any off-suit card (at most
            // 6). Example: a led-suit card with digit 1 scores 15, while a report-suit card with
            // digit 4 that is off the led suit scores 102.
            if (gameObject.getString("Player1Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5))) {
                player1points += 10;
            }
            if (gameObject.getString("Player2Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5))) {
                player2points += 10;
            }
            // A lower digit makes a stronger card: digit 0 adds 6, digit 5 adds 1.
            player1points += 6 - Integer.parseInt(gameObject.getString("Player1Card").substring(2, 3));
            player2points += 6 - Integer.parseInt(gameObject.getString("Player2Card").substring(2, 3));
            // The card values of the trick go to its winner, read from the letter at index 5: a is
            // 11, t is 10, k is 4, q is 3, j is 2, any other letter 0. Example: an ace and a king
            // in one trick give 15.
            if (gameObject.getString("Player1Card").substring(5, 6).equals("a")) {
                turnpoint += 11;
            }
            if (gameObject.getString("Player1Card").substring(5, 6).equals("t")) {
                turnpoint += 10;
            }
            if (gameObject.getString("Player1Card").substring(5, 6).equals("k")) {
                turnpoint += 4;
            }
            if (gameObject.getString("Player1Card").substring(5, 6).equals("q")) {
                turnpoint += 3;
            }
            if (gameObject.getString("Player1Card").substring(5, 6).equals("j")) {
                turnpoint += 2;
            }
            if (gameObject.getString("Player2Card").substring(5, 6).equals("a")) {
                turnpoint += 11;
            }
            if (gameObject.getString("Player2Card").substring(5, 6).equals("t")) {
                turnpoint += 10;
            }
            if (gameObject.getString("Player2Card").substring(5, 6).equals("k")) {
                turnpoint += 4;
            }
            if (gameObject.getString("Player2Card").substring(5, 6).equals("q")) {
                turnpoint += 3;
            }
            if (gameObject.getString("Player2Card").substring(5, 6).equals("j")) {
                turnpoint += 2;
            }
            // A tie goes to player 2. The winner of the trick becomes CurrentPlayer.
            if (player1points > player2points) {
                gameObject.put("Player1TurnPoints", gameObject.getInt("Player1TurnPoints") + turnpoint);
                gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                winner = gameObject.getString("Player1Name");
            } else {
                gameObject.put("Player2TurnPoints", gameObject.getInt("Player2TurnPoints") + turnpoint);
                gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
                winner = gameObject.getString("Player2Name");
            }
            // Cleared only after the winner is known, so the next trick starts empty.
            gameObject.put("FirstCard", "");
            gameObject.put("Player1Card", "");
            gameObject.put("Player2Card", "");
            // Hand strings are stored in list form. With the brackets removed, an empty string
            // means that hand is used up. Both sides of the non-short-circuit & are always
            // evaluated. While both hands still hold cards, only this trick's result is published.
            if (!gameObject.getString("Player1Cards").replace("[","").replace("]","").equals("")&!gameObject.getString("Player2Cards").replace("[","").replace("]","").equals("")) {
                warpClient.setCustomRoomData(mRoomId, String.valueOf(gameObject));
            } else {
                // Deal is over: the prikup card values go to the last trick's winner
                int prikupPoints = 0;
                String pri1 = gameObject.getString("LeftPrikupCards").replace("[","").replace("]","");
                // Split on commas and the spaces around them. Each prikup must yield at least two
                // entries, or get(1) throws IndexOutOfBoundsException.
                List<String> leftPrikupCards = new ArrayList<String>(Arrays.asList(pri1.split("\\s*,\\s*")));
                String pri2 = gameObject.getString("RightPrikupCards").replace("[","").replace("]","");
                List<String> rightPrikupCards = new ArrayList<String>(Arrays.asList(pri2.split("\\s*,\\s*")));
                // Same card values as in a trick, summed over the first two cards of each prikup.
                // Example: prikup cards a, t, k and q give 28.
                if (leftPrikupCards.get(0).substring(5, 6).equals("a")) {
                    prikupPoints += 11;
                }
                if (leftPrikupCards.get(0).substring(5, 6).equals("t")) {
                    prikupPoints += 10;
                }
                if (leftPrikupCards.get(0).substring(5, 6).equals("k")) {
                    prikupPoints += 4;
                }
                if (leftPrikupCards.get(0).substring(5, 6).equals("q")) {
                    prikupPoints += 3;
                }
                if (leftPrikupCards.get(0).substring(5, 6).equals("j")) {
                    prikupPoints += 2;
                }
                if (leftPrikupCards.get(1).substring(5, 6).equals("a")) {
                    prikupPoints += 11;
                }
                if (leftPrikupCards.get(1).substring(5, 6).equals("t")) {
                    prikupPoints += 10;
                }
                if (leftPrikupCards.get(1).substring(5, 6).equals("k")) {
                    prikupPoints += 4;
                }
                if (leftPrikupCards.get(1).substring(5, 6).equals("q")) {
                    prikupPoints += 3;
                }
                if (leftPrikupCards.get(1).substring(5, 6).equals("j")) {
                    prikupPoints += 2;
                }
                if (rightPrikupCards.get(0).substring(5, 6).equals("a")) {
                    prikupPoints += 11;
                }
                if (rightPrikupCards.get(0).substring(5, 6).equals("t")) {
                    prikupPoints += 10;
                }
                if (rightPrikupCards.get(0).substring(5, 6).equals("k")) {
                    prikupPoints += 4;
                }
                if (rightPrikupCards.get(0).substring(5, 6).equals("q")) {
                    prikupPoints += 3;
                }
                if (rightPrikupCards.get(0).substring(5, 6).equals("j")) {
                    prikupPoints += 2;
                }
                if (rightPrikupCards.get(1).substring(5, 6).equals("a")) {
                    prikupPoints += 11;
                }
                if (rightPrikupCards.get(1).substring(5, 6).equals("t")) {
                    prikupPoints += 10;
                }
                if (rightPrikupCards.get(1).substring(5, 6).equals("k")) {
                    prikupPoints += 4;
                }
                if (rightPrikupCards.get(1).substring(5, 6).equals("q")) {
                    prikupPoints += 3;
                }
                if (rightPrikupCards.get(1).substring(5, 6).equals("j")) {
                    prikupPoints += 2;
                }
                // A player whose status is Continue is held to the Bid. Reaching it adds the bid
                // to game points, falling short subtracts it. Example: Bid 120 with 118 points
                // gives -120.
                if (gameObject.getString("Player1BidStatus").equals("Continue")) {
                    int bid = gameObject.getInt("Bid");
                    int player1turnpoints = gameObject.getInt("Player1TurnPoints");
                    if(winner.equals(gameObject.getString("Player1Name"))) {
                        player1turnpoints += prikupPoints;
                    }
                    if (player1turnpoints >= bid) {
                        gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + bid);
                    } else {
                        gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") - bid);
                    }
                } else {
                    int player1turnpoints = gameObject.getInt("Player1TurnPoints");
                    if(winner.equals(gameObject.getString("Player1Name"))) {
                        player1turnpoints += prikupPoints;
                    }
                    // Round to the nearest ten
                    if (player1turnpoints - (int)(player1turnpoints / 10) * 10 >= 5) {
                        // Example: 45 becomes 50, and 44 becomes 40.
                        player1turnpoints = (int) (player1turnpoints / 10) * 10 + 10;
                    } else {
                        player1turnpoints = (int) (player1turnpoints / 10) * 10;
                    }
                    // At 800 game points or more, this path adds nothing, so only a Continue bid
                    // can still change the total. Example: 790 plus 50 gives 840, which then holds
                    // until a bid moves it.
                    if(gameObject.getInt("Player1GamePoints") < 800) {
                        gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + player1turnpoints);
                    }
                }
                if (gameObject.getString("Player2BidStatus").equals("Continue")) {
                    int bid = gameObject.getInt("Bid");
                    int player2turnpoints = gameObject.getInt("Player2TurnPoints");
                    if(winner.equals(gameObject.getString("Player2Name"))) {
                        player2turnpoints += prikupPoints;
                    }
                    if (player2turnpoints >= bid) {
                        gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + bid);
                    } else {
                        gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") - bid);
                    }
                } else {
                    int player2turnpoints = gameObject.getInt("Player2TurnPoints");
                    if(winner.equals(gameObject.getString("Player2Name"))) {
                        player2turnpoints += prikupPoints;
                    }
                    if (player2turnpoints - (int)(player2turnpoints / 10) * 10 >= 5) {
                        player2turnpoints = (int) (player2turnpoints / 10) * 10 + 10;
                    } else {
                        player2turnpoints = (int) (player2turnpoints / 10) * 10;
                    }
                    if(gameObject.getInt("Player2GamePoints") < 800) {
                        gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + player2turnpoints);
                    }
                }
                // The non-short-circuit | reads both totals. Reaching 1000 ends the game, with the
                // scores left as they are and Player1 set as CurrentPlayer.
                if (gameObject.getInt("Player1GamePoints") >= 1000 | gameObject.getInt("Player2GamePoints") >= 1000) {
                    gameObject.put("GameStatus", "Ended");
                    gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                    warpClient.setCustomRoomData(mRoomId, String.valueOf(gameObject));
                } else {
                    // Next deal: the per-deal fields go back to their starting values, with Bid at
                    // 100 and GameStatus at WaitingForDeal.
                    gameObject.put("Player1TurnPoints", 0);
                    gameObject.put("Player2TurnPoints", 0);
                    gameObject.put("Player1Card", "");
                    gameObject.put("Player2Card", "");
                    gameObject.put("Player1Cards", "");
                    gameObject.put("Player2Cards", "");
                    String dealer;
                    // The dealer role swaps every deal, and the new dealer becomes CurrentPlayer.
                    // If player 1 is not the dealer now, player 1 becomes the dealer.
                    if (gameObject.getString("Player1Role").equals("Dealer")) {
                        gameObject.put("Player1Role", "Player");
                        gameObject.put("Player2Role", "Dealer");
                        dealer = gameObject.getString("Player2Name");
                    } else {
                        gameObject.put("Player1Role", "Dealer");
                        gameObject.put("Player2Role", "Player");
                        dealer = gameObject.getString("Player1Name");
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
                    gameObject.put("CurrentPlayer", dealer);
                    warpClient.setCustomRoomData(mRoomId, String.valueOf(gameObject));
                }
            }
        }else if (mPlayers == 3) {
            // Here the 1000 check runs before the trick is scored. Totals raised when a deal ends
            // in this call are only seen on a later call.
            if (gameObject.getInt("Player1GamePoints") >= 1000 | gameObject.getInt("Player2GamePoints") >= 1000 | gameObject.getInt("Player3GamePoints") >= 1000) {
                gameObject.put("GameStatus", "Ended");
                gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                warpClient.setCustomRoomData(mRoomId, String.valueOf(gameObject));
            } else {
                int player1points = 0;
                int player2points = 0;
                int player3points = 0;
                int turnpoint = 0;
                String winner;
                if (!gameObject.getString("Report").equals("")) {
                    if (gameObject.getString("Player1Card").substring(4, 5).equals(gameObject.getString("Report"))) {
                        player1points += 100;
                    }
                    if (gameObject.getString("Player2Card").substring(4, 5).equals(gameObject.getString("Report"))) {
                        player2points += 100;
                    }
                    if (gameObject.getString("Player3Card").substring(4, 5).equals(gameObject.getString("Report"))) {
                        player3points += 100;
                    }
                }
                if (gameObject.getString("Player1Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5))) {
                    player1points += 10;
                }
                if (gameObject.getString("Player2Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5))) {
                    player2points += 10;
                }
                if (gameObject.getString("Player3Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5))) {
                    player3points += 10;
                }
                player1points += 6 - Integer.parseInt(gameObject.getString("Player1Card").substring(2, 3));
                player2points += 6 - Integer.parseInt(gameObject.getString("Player2Card").substring(2, 3));
                player3points += 6 - Integer.parseInt(gameObject.getString("Player3Card").substring(2, 3));
                if (gameObject.getString("Player1Card").substring(5, 6).equals("a")) {
                    turnpoint += 11;
                }
                if (gameObject.getString("Player1Card").substring(5, 6).equals("t")) {
                    turnpoint += 10;
                }
                if (gameObject.getString("Player1Card").substring(5, 6).equals("k")) {
                    turnpoint += 4;
                }
                if (gameObject.getString("Player1Card").substring(5, 6).equals("q")) {
                    turnpoint += 3;
                }
                if (gameObject.getString("Player1Card").substring(5, 6).equals("j")) {
                    turnpoint += 2;
                }
                if (gameObject.getString("Player2Card").substring(5, 6).equals("a")) {
                    turnpoint += 11;
                }
                if (gameObject.getString("Player2Card").substring(5, 6).equals("t")) {
                    turnpoint += 10;
                }
                if (gameObject.getString("Player2Card").substring(5, 6).equals("k")) {
                    turnpoint += 4;
                }
                if (gameObject.getString("Player2Card").substring(5, 6).equals("q")) {
                    turnpoint += 3;
                }
                if (gameObject.getString("Player2Card").substring(5, 6).equals("j")) {
                    turnpoint += 2;
                }
                if (gameObject.getString("Player3Card").substring(5, 6).equals("a")) {
                    turnpoint += 11;
                }
                if (gameObject.getString("Player3Card").substring(5, 6).equals("t")) {
                    turnpoint += 10;
                }
                if (gameObject.getString("Player3Card").substring(5, 6).equals("k")) {
                    turnpoint += 4;
                }
                if (gameObject.getString("Player3Card").substring(5, 6).equals("q")) {
                    turnpoint += 3;
                }
                if (gameObject.getString("Player3Card").substring(5, 6).equals("j")) {
                    turnpoint += 2;
                }
                // Only a strictly highest strength wins. Every tie, including one between players
                // 1 and 2 alone, goes to player 3.
                if ((player1points > player2points) & (player1points > player3points)) {
                    gameObject.put("Player1TurnPoints", gameObject.getInt("Player1TurnPoints") + turnpoint);
                    gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                    winner = gameObject.getString("Player1Name");
                } else if ((player2points > player1points) & (player2points > player3points)) {
                    gameObject.put("Player2TurnPoints", gameObject.getInt("Player2TurnPoints") + turnpoint);
                    gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
                    winner = gameObject.getString("Player2Name");
                } else {
                    gameObject.put("Player3TurnPoints", gameObject.getInt("Player3TurnPoints") + turnpoint);
                    gameObject.put("CurrentPlayer", gameObject.getString("Player3Name"));
                    winner = gameObject.getString("Player3Name");
                }
                gameObject.put("FirstCard", "");
                gameObject.put("Player1Card", "");
                gameObject.put("Player2Card", "");
                gameObject.put("Player3Card", "");
                int end = 0;
                // The deal continues only while all three hands still hold cards. One empty hand
                // ends it.
                if (!gameObject.getString("Player1Cards").replace("[","").replace("]","").equals("")){end++;}
                if (!gameObject.getString("Player2Cards").replace("[","").replace("]","").equals("")){end++;}
                if (!gameObject.getString("Player3Cards").replace("[","").replace("]","").equals("")){end++;}
                if (end == 3) {
                    warpClient.setCustomRoomData(mRoomId, String.valueOf(gameObject));
                } else {
                    if (gameObject.getString("Player1BidStatus").equals("Continue")) {
                        int bid = gameObject.getInt("Bid");
                        int player1turnpoints = gameObject.getInt("Player1TurnPoints");
                        if(winner.equals(gameObject.getString("Player1Name"))) {
                            player1turnpoints += turnpoint;
                        }
                        if (player1turnpoints >= bid) {
                            gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + bid);
                        } else {
                            gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") - bid);
                        }
                    } else {
                        int player1turnpoints = gameObject.getInt("Player1TurnPoints");
                        if(winner.equals(gameObject.getString("Player1Name"))) {
                            player1turnpoints += turnpoint;
                        }
                        if (player1turnpoints - (int)(player1turnpoints / 10) * 10 >= 5) {
                            player1turnpoints = (int) (player1turnpoints / 10) * 10 + 10;
                        } else {
                            player1turnpoints = (int) (player1turnpoints / 10) * 10;
                        }
                        if(gameObject.getInt("Player1GamePoints") < 800) {
                            gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + player1turnpoints);
                        }
                    }
                    if (gameObject.getString("Player2BidStatus").equals("Continue")) {
                        int bid = gameObject.getInt("Bid");
                        int player2turnpoints = gameObject.getInt("Player2TurnPoints");
                        if(winner.equals(gameObject.getString("Player2Name"))) {
                            player2turnpoints += turnpoint;
                        }
                        if (player2turnpoints >= bid) {
                            gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + bid);
                        } else {
                            gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") - bid);
                        }
                    } else {
                        int player2turnpoints = gameObject.getInt("Player2TurnPoints");
                        if(winner.equals(gameObject.getString("Player2Name"))) {
                            player2turnpoints += turnpoint;
                        }
                        if (player2turnpoints - (int)(player2turnpoints / 10) * 10 >= 5) {
                            player2turnpoints = (int) (player2turnpoints / 10) * 10 + 10;
                        } else {
                            player2turnpoints = (int) (player2turnpoints / 10) * 10;
                        }
                        if(gameObject.getInt("Player2GamePoints") < 800) {
                            gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + player2turnpoints);
                        }
                    }
                    if (gameObject.getString("Player3BidStatus").equals("Continue")) {
                        int bid = gameObject.getInt("Bid");
                        int player3turnpoints = gameObject.getInt("Player3TurnPoints");
                        if(winner.equals(gameObject.getString("Player3Name"))) {
                            player3turnpoints += turnpoint;
                        }
                        if (player3turnpoints >= bid) {
                            gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") + bid);
                        } else {
                            gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") - bid);
                        }
                    } else {
                        int player3turnpoints = gameObject.getInt("Player3TurnPoints");
                        if(winner.equals(gameObject.getString("Player3Name"))) {
                            player3turnpoints += turnpoint;
                        }
                        if (player3turnpoints - (int)(player3turnpoints / 10) * 10 >= 5) {
                            player3turnpoints = (int) (player3turnpoints / 10) * 10 + 10;
                        } else {
                            player3turnpoints = (int) (player3turnpoints / 10) * 10;
                        }
                        if(gameObject.getInt("Player3GamePoints") < 800) {
                            gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") + player3turnpoints);
                        }
                    }
                    String dealer = "";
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
                    // The dealer moves from 1 to 2, 2 to 3 and 3 to 1. If no role reads Dealer,
                    // dealer stays empty, and so does CurrentPlayer.
                    if (gameObject.getString("Player1Role").equals("Dealer")) {
                        gameObject.put("Player1Role", "Player");
                        gameObject.put("Player2Role", "Dealer");
                        gameObject.put("Player3Role", "Player");
                        dealer = gameObject.getString("Player2Name");
                    } else if (gameObject.getString("Player2Role").equals("Dealer")) {
                        gameObject.put("Player1Role", "Player");
                        gameObject.put("Player2Role", "Player");
                        gameObject.put("Player3Role", "Dealer");
                        dealer = gameObject.getString("Player3Name");
                    } else if (gameObject.getString("Player3Role").equals("Dealer")) {
                        gameObject.put("Player1Role", "Dealer");
                        gameObject.put("Player2Role", "Player");
                        gameObject.put("Player3Role", "Player");
                        dealer = gameObject.getString("Player1Name");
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
                    gameObject.put("CurrentPlayer", dealer);
                    warpClient.setCustomRoomData(mRoomId, String.valueOf(gameObject));

                }
            }
        }
    }

}
