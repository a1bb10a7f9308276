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
 * Activity that holds the shared game state in one JSONObject and publishes it as custom room data
 * through WarpClient. Each method edits gameObject and then pushes the whole object. Player slots
 * run 1 to 3, and mPlayers is 2 or 3.
 */
public class CopyOfGameActivity extends Activity implements RoomRequestListener, ConnectionRequestListener, NotifyListener, AsyncApp42ServiceApi.App42ServiceListener {

	private static WarpClient warpClient;
	/**
	 * Static, so all instances of this activity share one game state and one client.
	 */
	private static JSONObject gameObject;
	private int[] leftPrikupCardsId, middlePrikupCardsId, rightPrikupCardsId;
	private String mRoomId, mUser, mProfile;
	private int mPlayers;
	private boolean gameStarted, gamePaused, userSurrended, player2InGame, player3InGame, reactDone;
	
	/**
	 * Ends the current part with a bomb by the local user. It raises that user's bomb count,
	 * scores the opponents, then either ends the game or resets the part for the next deal. On
	 * JSONException nothing is pushed, but edits already made stay in the local gameObject.
	 */
	public void endPartByBomb() {
		logMethodName();
		logToFile("");
		try {
			if (mPlayers == 2) {
		    	if (mUser.equals(gameObject.getString("Player1Name"))) {
		    		int playerBombcount = gameObject.getInt("Player1BombCount");
		    		gameObject.put("Player1BombCount", playerBombcount + 1);
		    		// Only the bomber's opponents score. Each gains 60 unless already at 800 or
		    		// more, so 780 becomes 840 but 800 stays 800.
		    		if (gameObject.getInt("Player2GamePoints") < 800)
		    			gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + 60);
		    	} else if (mUser.equals(gameObject.getString("Player2Name"))) {
		    		int playerBombcount = gameObject.getInt("Player2BombCount");
		    		gameObject.put("Player2BombCount", playerBombcount + 1);
		    		if (gameObject.getInt("Player1GamePoints") < 800)
		    			gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + 60);
		    	}
			
		    	String nextDealer;
		    	// The non-short-circuit | runs every getInt, so a missing points key throws even
		    	// when an earlier score already reached 1000.
		    	if ((gameObject.getInt("Player1GamePoints") >= 1000) | (gameObject.getInt("Player2GamePoints") >= 1000)) {
		    		// When the game ends, the turn always goes to Player1.
		    		gameObject.put("GameStatus", "Ended");
		    		gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
		    		warpClient.setCustomRoomData(mRoomId, gameObject.toString());
		    	} else {
		    		// Update part details
			    	gameObject.put("Player1TurnPoints", 0);
			    	gameObject.put("Player2TurnPoints", 0);
			    	gameObject.put("Player1Card", "");
			    	gameObject.put("Player2Card", "");
			    	gameObject.put("Player1Cards", "");
			    	gameObject.put("Player2Cards", "");
			    	// With two players the dealer role swaps. Any Player1Role other than "Dealer"
			    	// makes Player1 the next dealer.
			    	if (gameObject.getString("Player1Role").equals("Dealer")) {
			    		gameObject.put("Player1Role", "Player");
			    		gameObject.put("Player2Role", "Dealer");
			    		nextDealer = gameObject.getString("Player2Name");
			    	} else {
			    		gameObject.put("Player1Role", "Dealer");
			    		gameObject.put("Player2Role", "Player");
			    		nextDealer = gameObject.getString("Player1Name");
			    	}
			    	gameObject.put("Player1BidStatus", "Continue");
			    	gameObject.put("Player2BidStatus", "Continue");
			    	gameObject.put("LeftPrikupCards", "");
			    	gameObject.put("RightPrikupCards", "");
			    	gameObject.put("TableCards", "");
			    	gameObject.put("PreviousTableCards", "");
			    	gameObject.put("Report", "");
			    	gameObject.put("ReportStatus", "Old");
			    	// Bidding restarts at 100 for every part.
			    	gameObject.put("Bid", 100);
			    	gameObject.put("FirstCard", "");
		    		gameObject.put("GameStatus", "WaitingForDeal");
			    	gameObject.put("CurrentPlayer", nextDealer);
			    	warpClient.setCustomRoomData(mRoomId, gameObject.toString());
		    	}
		    } else if (mPlayers == 3) {
		    	// If mUser matches none of the names, no count or score changes, but the part is
		    	// still reset and the dealer still rotates.
		    	if (mUser.equals(gameObject.getString("Player1Name"))) {
		    		int playerBombcount = gameObject.getInt("Player1BombCount");
		    		gameObject.put("Player1BombCount", playerBombcount + 1);
		    		if (gameObject.getInt("Player2GamePoints") < 800)
		    			gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + 60);
		    		if (gameObject.getInt("Player3GamePoints") < 800)
		    			gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") + 60);
		    	} else if (mUser.equals(gameObject.getString("Player2Name"))) {
		    		int playerBombcount = gameObject.getInt("Player2BombCount");
		    		gameObject.put("Player2BombCount", playerBombcount + 1);
		    		if (gameObject.getInt("Player1GamePoints") < 800)
		    			gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + 60);
		    		if (gameObject.getInt("Player3GamePoints") < 800)
		    			gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") + 60);
		    	} else if (mUser.equals(gameObject.getString("Player3Name"))) {
		    		int playerBombcount = gameObject.getInt("Player3BombCount");
		    		gameObject.put("Player3BombCount", playerBombcount + 1);
		    		if (gameObject.getInt("Player1GamePoints") < 800)
		    			gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + 60);
		    		if (gameObject.getInt("Player2GamePoints") < 800)
		    			gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + 60);
		    	}
			
		    	String nextDealer = "";
		    	if ((gameObject.getInt("Player1GamePoints") >= 1000) | (gameObject.getInt("Player2GamePoints") >= 1000) | (gameObject.getInt("Player3GamePoints") >= 1000)) {
		    		gameObject.put("GameStatus", "Ended");
		    		gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
		    		warpClient.setCustomRoomData(mRoomId, gameObject.toString());
		    	} else {
		    		// Update part details
			    	gameObject.put("Player1TurnPoints", 0);
			    	gameObject.put("Player2TurnPoints", 0);
			    	gameObject.put("Player3TurnPoints", 0);
			    	gameObject.put("Player1Card", "");
			    	gameObject.put("Player2Card", "");
			    	gameObject.put("Player3Card", "");
			    	gameObject.put("Player1Cards", "");
			    	gameObject.put("Player2Cards", "");
			    	gameObject.put("Player3Cards", "");
			    	// The dealer passes from slot 1 to 2 to 3 and back to 1. If no slot holds
			    	// "Dealer", roles stay as they are and CurrentPlayer is set to the initial
			    	// nextDealer value.
			    	if (gameObject.getString("Player1Role").equals("Dealer")) {
			    		gameObject.put("Player1Role", "Player");
			    		gameObject.put("Player2Role", "Dealer");
			    		gameObject.put("Player3Role", "Player");
			    		nextDealer = gameObject.getString("Player2Name");
			    	} else if (gameObject.getString("Player2Role").equals("Dealer")) {
			    		gameObject.put("Player1Role", "Player");
			    		gameObject.put("Player2Role", "Player");
			    		gameObject.put("Player3Role", "Dealer");
			    		nextDealer = gameObject.getString("Player3Name");
			    	} else if (gameObject.getString("Player3Role").equals("Dealer")) {
			    		gameObject.put("Player1Role", "Dealer");
			    		gameObject.put("Player2Role", "Player");
			    		gameObject.put("Player3Role", "Player");
			    		nextDealer = gameObject.getString("Player1Name");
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
			    	gameObject.put("CurrentPlayer", nextDealer);
			    	warpClient.setCustomRoomData(mRoomId, gameObject.toString());
		    	}
		    }
		} catch (JSONException e) {
			logToFile("JSONException:" + e.getMessage());
			e.printStackTrace();
			BugSenseHandler.sendException(e);
		}
	}
	
	/**
	 * Adds the chosen prikup's cards, read from the ImageView tags, to the local user's hand and
	 * records which pile was taken.
	 */
	public void takePrikup (String prikup) {
		logMethodName();
		logToFile("");
		try {
			// Set before any JSON read, so it stays true even if the method fails with
			// JSONException.
			reactDone = true;
	    	String playerPrikup = "";
	    	if (mUser.equals(gameObject.getString("Player1Name"))) {
	    		playerPrikup = gameObject.getString("Player1Cards");
	    	} else if (mUser.equals(gameObject.getString("Player2Name"))) {
	    		playerPrikup = gameObject.getString("Player2Cards");
	    	} else if (mUser.equals(gameObject.getString("Player3Name"))) {
	    		playerPrikup = gameObject.getString("Player3Cards");
	    	}
	    	// Hands are stored as List.toString() text such as "[a, b]". Stripping the brackets
	    	// and splitting on commas rebuilds the list, so card tags must not contain commas or
	    	// brackets.
	    	playerPrikup = playerPrikup.replace("[", "");
	    	playerPrikup = playerPrikup.replace("]", "");
	    	
	    	// Convert the string to List
		    List<String> listCards = new ArrayList<String>(Arrays.asList(playerPrikup.split("\\s*,\\s*"))); 
		    // The left and right piles add two cards each and the middle pile adds three. Any
		    // other value adds none and leaves GameStatus unchanged, but the hand is still
		    // re-sorted and pushed.
		    if (prikup.equals("left")) {
		    	listCards.add((String)((ImageView)findViewById(leftPrikupCardsId[0])).getTag());
		    	listCards.add((String)((ImageView)findViewById(leftPrikupCardsId[1])).getTag());
		    	gameObject.put("GameStatus", "LeftPrikupTaken");
		    	gameObject.put("TakenPrikup", "Left");
		    } else if (prikup.equals("right")) {
		    	listCards.add((String)((ImageView)findViewById(rightPrikupCardsId[0])).getTag());
		    	listCards.add((String)((ImageView)findViewById(rightPrikupCardsId[1])).getTag());
		    	gameObject.put("GameStatus", "RightPrikupTaken");
		    	gameObject.put("TakenPrikup", "Right");
		    } else if (prikup.equals("middle")) {
		    	listCards.add((String)((ImageView)findViewById(middlePrikupCardsId[0])).getTag());
		    	listCards.add((String)((ImageView)findViewById(middlePrikupCardsId[1])).getTag());
		    	listCards.add((String)((ImageView)findViewById(middlePrikupCardsId[2])).getTag());
		    	gameObject.put("GameStatus", "MiddlePrikupTaken");
		    	gameObject.put("TakenPrikup", "Middle");
		    }
		    // Collator.getInstance() compares by the device's default locale, so the stored card
		    // order follows that locale.
		    Collections.sort(listCards, Collator.getInstance());
			if (mUser.equals(gameObject.getString("Player1Name"))) {
				gameObject.put("Player1Cards", listCards.toString());
	    	} else if (mUser.equals(gameObject.getString("Player2Name"))) {
	    		gameObject.put("Player2Cards", listCards.toString());
	    	} else if (mUser.equals(gameObject.getString("Player3Name"))) {
	    		gameObject.put("Player3Cards", listCards.toString());
	    	}
	    	warpClient.setCustomRoomData(mRoomId, gameObject.toString());
		} catch (JSONException e) {
			logToFile("JSONException:" + e.getMessage());
			e.printStackTrace();
			BugSenseHandler.sendException(e);
		}
	}
	
	/**
	 * Builds a fresh room state with the local user as Player1 and first dealer. Slots 2 and 3
	 * stay empty until others join.
	 */
	public void createNewGameObject() {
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
			gameStarted = false;
			gamePaused = false;
			userSurrended = false;
			// Both opponents count as present from the start. createNewGameObjectAfterUserLeft
			// reads these flags to decide who stays.
			player2InGame = true;
			player3InGame = true;
			warpClient.setCustomRoomData(mRoomId, gameObject.toString());
		} catch (JSONException e) {
			logToFile("JSONException:" + e.getMessage());
			e.printStackTrace();
			BugSenseHandler.sendException(e);
		}
	}
	
	/**
	 * Resets scores and the part but keeps the existing object. The local user takes slot 1, and
	 * in a three-player game the one remaining opponent moves into slot 2.
	 */
	public void createNewGameObjectAfterUserLeft() {
		logMethodName();
		logToFile("");
		try {
			gameObject.put("GameStatus", "WaitingForPlayers");
			gameObject.put("CurrentPlayer", mUser);
			gameObject.put("GameTurn", 0);
			gameObject.put("Player1Name", mUser);
			gameObject.put("Player1Status", "Online");
			gameObject.put("Player1Profile", mProfile);
			if (mPlayers == 2) {
				gameObject.put("Player2Name", "");
				gameObject.put("Player2Status", "");
				gameObject.put("Player2Profile", "");
			} else if (mPlayers == 3) {
				// player2InGame is checked first, so if both flags are still true, slot 2 is kept
				// and slot 3 is cleared.
				if (player2InGame) {
					// Writes slot 2's own name and profile back, so only its status changes.
					gameObject.put("Player2Name", gameObject.get("Player2Name"));
					gameObject.put("Player2Status", "Online");
					gameObject.put("Player2Profile", gameObject.get("Player2Profile"));
					gameObject.put("Player3Name", "");
					gameObject.put("Player3Status", "");
					gameObject.put("Player3Profile", "");
				} else if (player3InGame) {
					// Moves player 3 into slot 2 so the free slot is always the last one.
					gameObject.put("Player2Name", gameObject.get("Player3Name"));
					gameObject.put("Player2Status", "Online");
					gameObject.put("Player2Profile", gameObject.get("Player3Profile"));
					gameObject.put("Player3Name", "");
					gameObject.put("Player3Status", "");
					gameObject.put("Player3Profile", "");
				} else {
					gameObject.put("Player3Name", "");
					gameObject.put("Player3Status", "");
					gameObject.put("Player3Profile", "");
					gameObject.put("Player2Name", "");
					gameObject.put("Player2Status", "");
					gameObject.put("Player2Profile", "");
				}
			}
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
			// player2InGame and player3InGame are not reset here and keep their last values.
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
