package com.gallerio.gameofonethousand;
import android.app.Activity;
import android.widget.ImageView;

import com.bugsense.trace.BugSenseHandler;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a game of two or three players. The whole shared state lives in one JSON object,
 * and every change here ends by sending the full object to the room with setCustomRoomData.
 */
public class GameActivity extends Activity implements   RoomRequestListener,
														ConnectionRequestListener,
														NotifyListener,
														AsyncApp42ServiceApi.App42ServiceListener{
	
	/**
	 * View ids of the prikup card images. takePrikup reads indexes 0 and 1 of left and right and 0
	 * to 2 of middle, so left and right need at least two ids and middle three.
	 */
	private int[] leftPrikupCardsId;
	private int[] middlePrikupCardsId;
	private int[] rightPrikupCardsId;
	/**
	 * Static, so it outlives a single activity instance. Every method changes it in place and then
	 * sends it whole.
	 */
	private static JSONObject gameObject;
	private static WarpClient warpClient;
	private String mUser ;
	private String mProfile; // current user's profile
	private String mRoomId ;
	/**
	 * Only 2 and 3 are handled. With any other value, endPartByBomb changes and sends nothing.
	 */
	private int mPlayers;
	private boolean reactDone;
	private boolean gamePaused;
	private boolean gameStarted;
	private boolean userSurrended;
	private boolean player2InGame;
	private boolean player3InGame;

	
/**
 * Records a bomb for the local user (mUser) and ends the part. The game ends if anyone has reached
 * 1000; otherwise everything is reset for the next deal.
 */
public void endPartByBomb()
{
    logMethodName();
    logToFile("");
    try 
    {
        // A bomb gives every other player 60 points, unless they already have 800 or more
        if(mPlayers == 2)
        {
            // If mUser matches no seat name, no bomb is counted, but the part is still reset and
            // sent.
            if(mUser.equals(gameObject.getString("Player1Name")))
            {
                int bc = gameObject.getInt("Player1BombCount");
                gameObject.put("Player1BombCount", bc + 1);
                // The cap check is strict: 790 becomes 850, while 800 stays 800.
                if(gameObject.getInt("Player2GamePoints") < 800)
                    gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + 60) ;
            }
            else if(mUser.equals(gameObject.getString("Player2Name")))
            {
                int bc = gameObject.getInt("Player2BombCount");
                gameObject.put("Player2BombCount", bc + 1);
                if(gameObject.getInt("Player1GamePoints") < 800)
                    gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + 60) ;
            }

            // Any player at 1000 or more ends the game. `|` evaluates both comparisons.
            if( gameObject.getInt("Player1GamePoints") >= 1000 | 
                gameObject.getInt("Player2GamePoints") >= 1000)
            {
                gameObject.put("GameStatus", "Ended");
                // On a finished game, CurrentPlayer always points at Player1.
                gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                warpClient.setCustomRoomData(mRoomId, gameObject.toString());
            }
            else
            {
                // Clears per-part state only. GamePoints and BombCount carry over to the next
                // part.
                gameObject.put("Player1TurnPoints", 0);
                gameObject.put("Player2TurnPoints", 0);
                gameObject.put("Player1Card", "");
                gameObject.put("Player2Card", "");
                gameObject.put("Player1Cards", "");
                gameObject.put("Player2Cards", "");
                String nextPlayerBid = "";

                // The dealer role passes to the other seat. That new dealer becomes CurrentPlayer,
                // since the status is WaitingForDeal.
                if(gameObject.getString("Player1Role").equals("Dealer"))
                {
                    gameObject.put("Player1Role", "Player");
                    gameObject.put("Player2Role", "Dealer");
                    nextPlayerBid = gameObject.getString("Player2Name");
                }
                else
                {
                    gameObject.put("Player1Role", "Dealer");
                    gameObject.put("Player2Role", "Player");
                    nextPlayerBid = gameObject.getString("Player1Name");
                }


                gameObject.put("Player1BidStatus", "Continue");
                gameObject.put("Player2BidStatus", "Continue");
                gameObject.put("LeftPrikupCards", "");
                gameObject.put("RightPrikupCards", "");
                gameObject.put("TableCards", "");
                gameObject.put("PreviousTableCards", "");
                gameObject.put("Report", "");
                gameObject.put("ReportStatus", "Old");
                // Bidding restarts at 100 each part, the same as in a new game.
                gameObject.put("Bid", 100);
                gameObject.put("FirstCard", "");
                gameObject.put("GameStatus", "WaitingForDeal");
                gameObject.put("CurrentPlayer", nextPlayerBid );
                warpClient.setCustomRoomData(mRoomId, gameObject.toString());
            }
        }
        else if(mPlayers == 3)
        {
        	
        	
            if(mUser.equals(gameObject.getString("Player1Name")))
            {
                int bc = gameObject.getInt("Player1BombCount");
                gameObject.put("Player1BombCount", bc + 1);
                if(gameObject.getInt("Player2GamePoints") < 800)
                    gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + 60) ;
                if(gameObject.getInt("Player3GamePoints") < 800)
                    gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") + 60) ;
            }
            else if(mUser.equals(gameObject.getString("Player2Name")))
            {
                int bc = gameObject.getInt("Player2BombCount");
                gameObject.put("Player2BombCount", bc + 1);
                if(gameObject.getInt("Player1GamePoints") < 800)
                    gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + 60);
                if(gameObject.getInt("Player3GamePoints") < 800)
                    gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") + 60);
            }
            else if(mUser.equals(gameObject.getString("Player3Name")))
            {
                int bc = gameObject.getInt("Player3BombCount");
                gameObject.put("Player3BombCount", bc + 1);
                if(gameObject.getInt("Player1GamePoints") < 800)
                    gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + 60) ;
                if(gameObject.getInt("Player2GamePoints") < 800)
                    gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + 60);
            }

            if( gameObject.getInt("Player1GamePoints") >= 1000 | 
                gameObject.getInt("Player2GamePoints") >= 1000 | 
                gameObject.getInt("Player3GamePoints") >= 1000)
            {
                gameObject.put("GameStatus", "Ended");
                gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                warpClient.setCustomRoomData(mRoomId, gameObject.toString());
            }
            else
            {
                String nextPlayerBid = "";
                gameObject.put("Player1TurnPoints", 0);
                gameObject.put("Player2TurnPoints", 0);
                gameObject.put("Player3TurnPoints", 0);
                gameObject.put("Player1Card", "");
                gameObject.put("Player2Card", "");
                gameObject.put("Player3Card", "");
                gameObject.put("Player1Cards", "");
                gameObject.put("Player2Cards", "");
                gameObject.put("Player3Cards", "");
                // The dealer rotates 1 → 2 → 3 → 1 and the new dealer becomes CurrentPlayer. If no
                // seat holds "Dealer", roles stay as they are and CurrentPlayer becomes "".
                if(gameObject.getString("Player1Role").equals("Dealer"))
                {
                    gameObject.put("Player1Role", "Player");
                    gameObject.put("Player2Role", "Dealer");
                    gameObject.put("Player3Role", "Player");
                    nextPlayerBid = gameObject.getString("Player2Name");
                }
                else if(gameObject.getString("Player2Role").equals("Dealer"))
                {
                    gameObject.put("Player1Role", "Player");
                    gameObject.put("Player2Role", "Player");
                    gameObject.put("Player3Role", "Dealer");
                    nextPlayerBid = gameObject.getString("Player3Name");
                }
                else if(gameObject.getString("Player3Role").equals("Dealer"))
                {
                    gameObject.put("Player1Role", "Dealer");
                    gameObject.put("Player2Role", "Player");
                    gameObject.put("Player3Role", "Player");
                    nextPlayerBid = gameObject.getString("Player1Name");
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
                gameObject.put("CurrentPlayer", nextPlayerBid);
                warpClient.setCustomRoomData(mRoomId, gameObject.toString());

            }
        }
    }
    catch (JSONException e) {
        // On a JSON error the object may be half updated locally and is not sent, so other clients
        // keep the previous state.
        logToFile("JSONException:" + e.getMessage());
        e.printStackTrace();
        BugSenseHandler.sendException(e);
    }
}

/**
 * Adds the chosen prikup's cards, read from the ImageView tags, to the local user's hand and
 * records which prikup was taken. prikup_location is "left", "right" or "middle". Any other value
 * adds no cards and leaves GameStatus unchanged, but the hand is still re-sorted and sent.
 */
public void takePrikup (final String prikup_location)
{
    logMethodName();
    logToFile("");
    try {
        // Set before anything that can throw, so it stays true even if the JSON work fails.
        reactDone = true;
        String num = "";
        if(mUser.equals(gameObject.getString("Player1Name")))
            num = gameObject.getString("Player1Cards") ; 
        else if(mUser.equals(gameObject.getString("Player2Name")))
            num = gameObject.getString("Player2Cards") ;
        else if(mUser.equals(gameObject.getString("Player3Name")))
            num = gameObject.getString("Player3Cards") ;

        // Hands are stored as List.toString() output, e.g. "[a, b, c]". Stripping the brackets and
        // splitting on commas with any surrounding spaces gives back a, b, c. An empty hand string
        // yields one empty element, which stays in the list.
        num = num.replace("[", "");
        num = num.replace("]", "");
        List<String> playerCardsList = new ArrayList<String>(Arrays.asList(num.split("\\s*,\\s*")));

        if(prikup_location.equals("left"))
        {
            // The tags must be Strings. Any other type throws ClassCastException, which is not
            // caught here.
            playerCardsList.add( (String) ((ImageView)findViewById(leftPrikupCardsId[0])).getTag());
            playerCardsList.add( (String) ((ImageView)findViewById(leftPrikupCardsId[1])).getTag());
            gameObject.put("GameStatus", "LeftPrikupTaken");
            gameObject.put("TakenPrikup", "Left");
        }
        else if(prikup_location.equals("right"))
        {
            playerCardsList.add( (String) ((ImageView)findViewById(rightPrikupCardsId[0])).getTag());
            playerCardsList.add( (String) ((ImageView)findViewById(rightPrikupCardsId[1])).getTag());
            gameObject.put("GameStatus", "RightPrikupTaken");
            gameObject.put("TakenPrikup", "Right");
        }
        else if(prikup_location.equals("middle"))
        {
            playerCardsList.add( (String) ((ImageView)findViewById(middlePrikupCardsId[0])).getTag());
            playerCardsList.add( (String) ((ImageView)findViewById(middlePrikupCardsId[1])).getTag());
            playerCardsList.add( (String) ((ImageView)findViewById(middlePrikupCardsId[2])).getTag());
            gameObject.put("GameStatus", "MiddlePrikupTaken");
            gameObject.put("TakenPrikup", "Middle");
        }

        // Sorted with the default locale's Collator, so the stored hand order follows that
        // locale's rules rather than plain character codes.
        Collections.sort(playerCardsList, Collator.getInstance());

        if(mUser.equals(gameObject.getString("Player1Name")))
            gameObject.put("Player1Cards", playerCardsList.toString());
        else if(mUser.equals(gameObject.getString("Player2Name")))
            gameObject.put("Player2Cards", playerCardsList.toString());
        else if(mUser.equals(gameObject.getString("Player3Name")))
            gameObject.put("Player3Cards", playerCardsList.toString());
        warpClient.setCustomRoomData(mRoomId, gameObject.toString());

    } 
    catch (JSONException e) {
        logToFile("JSONException:" + e.getMessage());
        e.printStackTrace();
        BugSenseHandler.sendException(e);
    }
}

/**
 * Builds a fresh state with the local user as Player1, dealer and current player. Seats 2 and 3
 * stay empty until others join, and all three seats are written even for a two-player game.
 */
public void createNewGameObject()
{
    logMethodName();
    logToFile("");
    try {
        gameObject = new JSONObject();
        gameObject.put("GameStatus", "WaitingForPlayers");
        gameObject.put("CurrentPlayer", mUser);
        gameObject.put("GameTurn", 0);
        gameObject.put("Player1Profile", mProfile);
        gameObject.put("Player2Profile", "");
        gameObject.put("Player3Profile", "");
        gameObject.put("Player1Name", mUser);
        gameObject.put("Player2Name", "");
        gameObject.put("Player3Name", "");
        gameObject.put("Player1Status", "Online");
        gameObject.put("Player2Status", "");
        gameObject.put("Player3Status", "");
        gameObject.put("Player1GamePoints", 0);
        gameObject.put("Player2GamePoints", 0);
        gameObject.put("Player3GamePoints", 0);
        gameObject.put("Player1TurnPoints", 0);
        gameObject.put("Player2TurnPoints", 0);
        gameObject.put("Player3TurnPoints", 0);
        gameObject.put("Player1Card", "");
        gameObject.put("Player2Card", "");
        gameObject.put("Player3Card", "");
        gameObject.put("Player1Cards", "");
        gameObject.put("Player2Cards", "");
        gameObject.put("Player3Cards", "");
        gameObject.put("Player1BombCount", 0);
        gameObject.put("Player2BombCount", 0);
        gameObject.put("Player3BombCount", 0);
        gameObject.put("Player1Bid", 0);
        gameObject.put("Player2Bid", 0);
        gameObject.put("Player3Bid", 0);
        gameObject.put("Player1Role", "Dealer");
        gameObject.put("Player2Role", "Player");
        gameObject.put("Player3Role", "Player");
        gameObject.put("Player1BidStatus", "Continue");
        gameObject.put("Player2BidStatus", "Continue");
        gameObject.put("Player3BidStatus", "Continue");
        gameObject.put("LeftPrikupCards", "");
        gameObject.put("RightPrikupCards", "");
        gameObject.put("MiddlePrikupCards", "");
        gameObject.put("TakenPrikup", "");
        gameObject.put("TableCards", "");
        gameObject.put("PreviousTableCards", "");
        gameObject.put("Report", "");
        gameObject.put("Bid", 100);
        gameObject.put("ReportStatus", "Old");
        // Local flags are reset along with the shared state, and both other players are marked as
        // present.
        gameStarted = false;
        gamePaused = false;
        userSurrended = false;
        player2InGame = true;
        player3InGame = true;

        warpClient.setCustomRoomData(mRoomId, gameObject.toString());
    } 
    catch (JSONException e) {
        logToFile("JSONException:" + e.getMessage());
        e.printStackTrace();
        BugSenseHandler.sendException(e);
    }
}

/**
 * Reuses the existing object after a player left. The local user takes seat 1, a remaining
 * opponent is packed into seat 2, and scores and deal state are reset as in createNewGameObject.
 * player2InGame and player3InGame are read here but not changed.
 */
public void createNewGameObjectAfterUserLeft()
{
    logMethodName();
    logToFile("");
    try {
        gameObject.put("GameStatus", "WaitingForPlayers");
        gameObject.put("CurrentPlayer", mUser);
        gameObject.put("GameTurn", 0);
        gameObject.put("Player1Name", mUser);
        gameObject.put("Player1Status", "Online");
        gameObject.put("Player1Profile", mProfile);

        if(mPlayers == 2)
        {
            gameObject.put("Player2Name", "");
            gameObject.put("Player2Status", "");
            gameObject.put("Player2Profile", "");
        }
        else if(mPlayers == 3)
        {
            // Keep the remaining player in the Player2 slot
            if(player2InGame)
            {
                // Player2's own values are written back unchanged. player2InGame is checked first,
                // so when both flags are true Player3 is cleared.
                gameObject.put("Player2Name", gameObject.get("Player2Name"));
                gameObject.put("Player2Status", "Online");
                gameObject.put("Player2Profile", gameObject.get("Player2Profile"));
                gameObject.put("Player3Name", "");
                gameObject.put("Player3Status", "");
                gameObject.put("Player3Profile", "");
            }
            else if(player3InGame)
            {
                // Player3 moves down into seat 2, so seat 3 is the one left free for a newcomer.
                gameObject.put("Player2Name", gameObject.get("Player3Name"));
                gameObject.put("Player2Status", "Online");
                gameObject.put("Player2Profile", gameObject.get("Player3Profile"));
                gameObject.put("Player3Name", "");
                gameObject.put("Player3Status", "");
                gameObject.put("Player3Profile", "");
            }
            else
            {
                gameObject.put("Player3Name", "");
                gameObject.put("Player3Status", "");
                gameObject.put("Player3Profile", "");
                gameObject.put("Player2Name", "");
                gameObject.put("Player2Status", "");
                gameObject.put("Player2Profile", "");
            }
        }

        // GamePoints and BombCount are reset here, unlike in endPartByBomb, which keeps them.
        gameObject.put("Player1GamePoints", 0);
        gameObject.put("Player2GamePoints", 0);
        gameObject.put("Player3GamePoints", 0);
        gameObject.put("Player1TurnPoints", 0);
        gameObject.put("Player2TurnPoints", 0);
        gameObject.put("Player3TurnPoints", 0);
        gameObject.put("Player1Card", "");
        gameObject.put("Player2Card", "");
        gameObject.put("Player3Card", "");
        gameObject.put("Player1Cards", "");
        gameObject.put("Player2Cards", "");
        gameObject.put("Player3Cards", "");
        gameObject.put("Player1BombCount", 0);
        gameObject.put("Player2BombCount", 0);
        gameObject.put("Player3BombCount", 0);
        gameObject.put("Player1Bid", 0);
        gameObject.put("Player2Bid", 0);
        gameObject.put("Player3Bid", 0);
        gameObject.put("Player1Role", "Dealer");
        gameObject.put("Player2Role", "Player");
        gameObject.put("Player3Role", "Player");
        gameObject.put("Player1BidStatus", "Continue");
        gameObject.put("Player2BidStatus", "Continue");
        gameObject.put("Player3BidStatus", "Continue");
        gameObject.put("LeftPrikupCards", "");
        gameObject.put("RightPrikupCards", "");
        gameObject.put("MiddlePrikupCards", "");
        gameObject.put("TakenPrikup", "");
        gameObject.put("TableCards", "");
        gameObject.put("PreviousTableCards", "");
        gameObject.put("Report", "");
        gameObject.put("Bid", 100);
        gameObject.put("ReportStatus", "Old");
        gameStarted = false;
        gamePaused = false;
        userSurrended = false;
        warpClient.setCustomRoomData(mRoomId, gameObject.toString());
    } catch (JSONException e) {
        logToFile("JSONException:" + e.getMessage());
        e.printStackTrace();
        BugSenseHandler.sendException(e);
    }
}

}
