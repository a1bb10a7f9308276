package com.gallerio.gameofonethousand;
import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game state is one JSON object shared through the room's custom data. Every action edits
 * gameObject and sends all of it back with setCustomRoomData.
 */
public class GameActivity extends Activity implements RoomRequestListener, ConnectionRequestListener, NotifyListener, AsyncApp42ServiceApi.App42ServiceListener {
	private static WarpClient warpClient; 
	private String mUser;
	private String mRoomId;
	private int mPlayers = 0;
	private static JSONObject gameObject;
	private StringBuilder chatMessagesString;
	private boolean chatOpened;
	private boolean canTouchButtons;
	private boolean canTouchCards;
	private int[] myCardsId;
	private boolean reactDone;
	private boolean checkForBackButtonPressed;
	


	public void buttonDealCards_Clicked(View v) {
		logMethodName();
		logToFile("");
		
		// canTouchButtons is cleared before the room update, so a second tap cannot submit twice.
		// Every successful path ends by writing the whole gameObject to the room data.
		if(canTouchButtons){
			reactDone = true;
			canTouchButtons = false;
			//generate shuffled deck
			String[] wholeDeck = {"1_1_ha","1_2_ht","1_3_hk","1_4_hq","1_5_hj","1_6_hn",
									"2_1_sa","2_2_st","2_3_sk","2_4_sq","2_5_sj","2_6_sn",
									"3_1_da","3_2_dt","3_3_dk","3_4_dq","3_5_dj","3_6_dn",
									"4_1_ca","4_2_ct","4_3_ck","4_4_cq","4_5_cj","4_6_cn"};
			
			// nextInt(20) yields 0..19 and the loop redraws until the value is at least 10, so the
			// deck gets between 10 and 19 shuffle passes.
			Random randomGenerator = new Random();
			int tries = 0;
			do{
				tries = randomGenerator.nextInt(20);
			}while(tries < 10);
			
			for(int i = 0; i < tries; i++){
				for(int j=0; j<wholeDeck.length; j++){
			        // Each pass swaps every position j with a random position in 0..23. The bound
			        // 24 must stay equal to the deck size.
			        int newPosition = randomGenerator.nextInt(24);
			        String cardTemp = wholeDeck[newPosition];
			        wholeDeck[newPosition] = wholeDeck[j];
			        wholeDeck[j] = cardTemp;
			    }
			}
			
			String[] player1Cards;
			String[] player2Cards;
			String[] player3Cards;
			String[] leftPrikupCards;
			String[] rightPrikupCards;
			String[] middlePrikupCards;
			try {
				if(mPlayers == 2){
					// With two players, cards 0..19 are dealt alternately, 10 each, and the last
					// four go to two prikups of 2 (10+10+2+2 = 24).
					player1Cards = new String[] {wholeDeck[0], wholeDeck[2], wholeDeck[4], wholeDeck[6], wholeDeck[8], wholeDeck[10], wholeDeck[12], wholeDeck[14], wholeDeck[16], wholeDeck[18]};
					player2Cards = new String[] {wholeDeck[1], wholeDeck[3], wholeDeck[5], wholeDeck[7], wholeDeck[9], wholeDeck[11], wholeDeck[13], wholeDeck[15], wholeDeck[17], wholeDeck[19]};
					leftPrikupCards = new String[] {wholeDeck[20], wholeDeck[22]};
					rightPrikupCards = new String[] {wholeDeck[21], wholeDeck[23]};
					
					// Arrays.asList wraps the array, so sorting the list reorders it in place.
					// toString then gives the "[a, b, c]" form that later reads strip and split on
					// commas.
					List<String> player1CardsList = Arrays.asList(player1Cards);
					List<String> player2CardsList = Arrays.asList(player2Cards);
					List<String> leftPrikupCardsList = Arrays.asList(leftPrikupCards);
					List<String> rightPrikupCardsList = Arrays.asList(rightPrikupCards);
						
					Collections.sort(player1CardsList, Collator.getInstance());
					Collections.sort(player2CardsList, Collator.getInstance());
					Collections.sort(leftPrikupCardsList, Collator.getInstance());
					Collections.sort(rightPrikupCardsList, Collator.getInstance());
					
					gameObject.put("Player1Cards", player1CardsList.toString());
					gameObject.put("Player2Cards", player2CardsList.toString());
					gameObject.put("LeftPrikupCards", leftPrikupCardsList.toString());
					gameObject.put("RightPrikupCards", rightPrikupCardsList.toString());
				}
				else if(mPlayers == 3){
					// With three players, cards 0..20 are dealt round-robin, 7 each, and the last
					// three form the middle prikup (7*3+3 = 24).
					player1Cards = new String[] {wholeDeck[0], wholeDeck[3], wholeDeck[6], wholeDeck[9], wholeDeck[12], wholeDeck[15], wholeDeck[18]};
					player2Cards = new String[] {wholeDeck[1], wholeDeck[4], wholeDeck[7], wholeDeck[10], wholeDeck[13], wholeDeck[16], wholeDeck[19]};
					player3Cards = new String[] {wholeDeck[2], wholeDeck[5], wholeDeck[8], wholeDeck[11], wholeDeck[14], wholeDeck[17], wholeDeck[20]};
					middlePrikupCards = new String[] {wholeDeck[21], wholeDeck[22], wholeDeck[23]};
					
					List<String> player1CardsList = Arrays.asList(player1Cards);
					List<String> player2CardsList = Arrays.asList(player2Cards);
					List<String> player3CardsList = Arrays.asList(player3Cards);
					List<String> middlePrikupCardsList = Arrays.asList(middlePrikupCards);
					
					Collections.sort(player1CardsList, Collator.getInstance());
					Collections.sort(player2CardsList, Collator.getInstance());
					Collections.sort(player3CardsList, Collator.getInstance());
					Collections.sort(middlePrikupCardsList, Collator.getInstance());
					
					gameObject.put("Player1Cards", player1CardsList.toString());
					gameObject.put("Player2Cards", player2CardsList.toString());
					gameObject.put("Player3Cards", player3CardsList.toString());
					gameObject.put("MiddlePrikupCards", middlePrikupCardsList.toString());
				}

			
				gameObject.put("GameStatus", "Bidding");
			}catch (final JSONException e) {
				logToFile("JSONException:"+e.getMessage());
				e.printStackTrace();
				BugSenseHandler.sendException(e);
			}
			warpClient.setCustomRoomData(mRoomId, gameObject.toString());
		}
	}

	
	public void buttonPutBackCards_Clicked(View v) {
		logMethodName();
		logToFile("");
		
		if(canTouchButtons){
			reactDone = true;
			canTouchButtons = false;
			canTouchCards = false;
			try {
				String playerCards = "";
				if(mUser.equals(gameObject.getString("Player1Name"))){
					playerCards = gameObject.getString("Player1Cards");
				}else if(mUser.equals(gameObject.getString("Player2Name"))){
					playerCards = gameObject.getString("Player2Cards");
				}else if(mUser.equals(gameObject.getString("Player3Name"))){
					playerCards = gameObject.getString("Player3Cards");
				}
				// This reverses List.toString: brackets are removed and the text is split at
				// commas with surrounding spaces. If mUser matches no player name, this parses an
				// empty string into a single empty entry.
				playerCards=playerCards.replace("[","").replace("]","");
				List<String> cards = new ArrayList<String>(
					    Arrays.asList(playerCards.split("\\s*,\\s*")));
				
				// selected cards are the ones raised by a bottom margin of 20
				List<String> selectedCards = new ArrayList<String>();
				for(int cardId : myCardsId){
					ImageView iv = (ImageView)findViewById(cardId);
					if(iv!=null){
						RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams)iv.getLayoutParams();
						if(l.bottomMargin == 20){
							cards.remove((String)iv.getTag());
							selectedCards.add((String)iv.getTag());
						}
					}
				}
				if(selectedCards.size() != 2){
					Toast.makeText(getApplicationContext(), "Ups, coś poszło nie tak, wybierz karty ponownie", Toast.LENGTH_SHORT).show();
					updateUI();
				}
				
				if(mUser.equals(gameObject.getString("Player1Name"))){
					gameObject.put("Player1Cards", cards.toString());
				}else if(mUser.equals(gameObject.getString("Player2Name"))){
					gameObject.put("Player2Cards", cards.toString());
				}else if(mUser.equals(gameObject.getString("Player3Name"))){
					gameObject.put("Player3Cards", cards.toString());
				}
				
				// With two players, the two selected cards become the new content of whichever
				// prikup was taken.
				if(mPlayers==2){
					if(gameObject.getString("TakenPrikup").equals("Left")){
						gameObject.put("LeftPrikupCards", selectedCards.toString());
					}else if(gameObject.getString("TakenPrikup").equals("Right")){
						gameObject.put("RightPrikupCards", selectedCards.toString());
					}
				}else if(mPlayers==3){
					// With three players, the middle prikup is emptied. The first selected card
					// goes to the lower-numbered other player and the second to the remaining one,
					// so exactly two selections are expected here.
					if(gameObject.getString("TakenPrikup").equals("Middle")){
						// This stores an empty string rather than "[]", so readers of this key see
						// no brackets.
						gameObject.put("MiddlePrikupCards", "");
						if(mUser.equals(gameObject.getString("Player1Name"))){
							playerCards = gameObject.getString("Player2Cards");
							playerCards=playerCards.replace("[","").replace("]","");
							cards = new ArrayList<String>(Arrays.asList(playerCards.split("\\s*,\\s*")));
							cards.add(selectedCards.get(0));
							Collections.sort(cards, Collator.getInstance());
							gameObject.put("Player2Cards", cards.toString());
							
							playerCards = gameObject.getString("Player3Cards");
							playerCards=playerCards.replace("[","").replace("]","");
							cards = new ArrayList<String>(Arrays.asList(playerCards.split("\\s*,\\s*")));
							cards.add(selectedCards.get(1));
							Collections.sort(cards, Collator.getInstance());
							gameObject.put("Player3Cards", cards.toString());
							
						}else if(mUser.equals(gameObject.getString("Player2Name"))){
							playerCards = gameObject.getString("Player1Cards");
							playerCards=playerCards.replace("[","").replace("]","");
							cards = new ArrayList<String>(Arrays.asList(playerCards.split("\\s*,\\s*")));
							cards.add(selectedCards.get(0));
							Collections.sort(cards, Collator.getInstance());
							gameObject.put("Player1Cards", cards.toString());
							
							playerCards = gameObject.getString("Player3Cards");
							playerCards=playerCards.replace("[","").replace("]","");
							cards = new ArrayList<String>(Arrays.asList(playerCards.split("\\s*,\\s*")));
							cards.add(selectedCards.get(1));
							Collections.sort(cards, Collator.getInstance());
							gameObject.put("Player3Cards", cards.toString());							
							
						}else if(mUser.equals(gameObject.getString("Player3Name"))){
							playerCards = gameObject.getString("Player1Cards");
							playerCards=playerCards.replace("[","").replace("]","");
							cards = new ArrayList<String>(Arrays.asList(playerCards.split("\\s*,\\s*")));
							cards.add(selectedCards.get(0));
							Collections.sort(cards, Collator.getInstance());
							gameObject.put("Player1Cards", cards.toString());
							
							playerCards = gameObject.getString("Player2Cards");
							playerCards=playerCards.replace("[","").replace("]","");
							cards = new ArrayList<String>(Arrays.asList(playerCards.split("\\s*,\\s*")));
							cards.add(selectedCards.get(1));
							Collections.sort(cards, Collator.getInstance());
							gameObject.put("Player2Cards", cards.toString());
						}
					}
				}
				
				gameObject.put("GameStatus", "Playing");
				// getInt throws JSONException if GameTurn is absent or not numeric, which skips
				// the send below.
				gameObject.put("GameTurn", gameObject.getInt("GameTurn")+1);
				
				warpClient.setCustomRoomData(mRoomId, gameObject.toString());	
			}catch (final JSONException e) {
				logToFile("JSONException:"+e.getMessage());
				e.printStackTrace();
				BugSenseHandler.sendException(e);
			}
		}
	}
	
	
	public void buttonStop_Clicked(View v) {
		logMethodName();
		logToFile("");
		
		if(canTouchButtons){
			reactDone = true;
			canTouchButtons = false;
			
			try {
				// The value is discarded. The call only makes a missing or non-numeric Bid throw,
				// which skips every update and the send.
				gameObject.getInt("Bid");
				if(mPlayers==2){
					if(mUser.equals(gameObject.getString("Player1Name"))){
						gameObject.put("Player1BidStatus", "Stop");
						gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
						gameObject.put("GameStatus", "PrikupTaking");
					}else{
						gameObject.put("Player2BidStatus", "Stop");
						gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
						gameObject.put("GameStatus", "PrikupTaking");
					}
				}else if(mPlayers==3){
					if(mUser.equals(gameObject.getString("Player1Name"))){
						gameObject.put("Player1BidStatus", "Stop");
						// With three players, stopping when one other player has already stopped
						// leaves a single bidder. That player becomes current and the game moves
						// to PrikupTaking. Otherwise the turn passes in the order 1 -> 2 -> 3 ->
						// 1.
						if(gameObject.getString("Player2BidStatus").equals("Stop")){
							gameObject.put("CurrentPlayer", gameObject.getString("Player3Name"));
							gameObject.put("GameStatus", "PrikupTaking");
						}else if(gameObject.getString("Player3BidStatus").equals("Stop")){
							gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
							gameObject.put("GameStatus", "PrikupTaking");
						}else{
							gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
						}
					}else if(mUser.equals(gameObject.getString("Player2Name"))){
						gameObject.put("Player2BidStatus", "Stop");
						if(gameObject.getString("Player3BidStatus").equals("Stop")){
							gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
							gameObject.put("GameStatus", "PrikupTaking");
						}else if(gameObject.getString("Player1BidStatus").equals("Stop")){
							gameObject.put("CurrentPlayer", gameObject.getString("Player3Name"));
							gameObject.put("GameStatus", "PrikupTaking");
						}else{
							gameObject.put("CurrentPlayer", gameObject.getString("Player3Name"));
						}
					}else if(mUser.equals(gameObject.getString("Player3Name"))){
						gameObject.put("Player3BidStatus", "Stop");
						if(gameObject.getString("Player1BidStatus").equals("Stop")){
							gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
							gameObject.put("GameStatus", "PrikupTaking");
						}else if(gameObject.getString("Player2BidStatus").equals("Stop")){
							gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
							gameObject.put("GameStatus", "PrikupTaking");
						}else{
							gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
						}
					}
				}

				warpClient.setCustomRoomData(mRoomId, gameObject.toString());	
			}catch (final JSONException e) {
				logToFile("JSONException:"+e.getMessage());
				e.printStackTrace();
				BugSenseHandler.sendException(e);
			}
		}
	}
	
	public void buttonMore_Clicked(View v) {
		logMethodName();
		logToFile("");
		
		if(canTouchButtons){
			reactDone = true;
			canTouchButtons = false;
			Button btn = (Button)findViewById(R.id.buttonMore);
			// The bid value is carried in the button tag as a string. A non-numeric tag throws
			// NumberFormatException, which the JSONException handler below does not catch.
			int currentBid = Integer.parseInt((String) btn.getTag());
			try {
				gameObject.put("Bid", currentBid);
				if(mPlayers == 2){
					if(mUser.equals(gameObject.getString("Player1Name"))){
						gameObject.put("Player1Bid", currentBid);
						gameObject.put("Player1BidStatus", "Continue");
						gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
					}else {
						gameObject.put("Player2Bid", currentBid);
						gameObject.put("Player2BidStatus", "Continue");
						gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
					}
				}else if(mPlayers == 3){
					if(mUser.equals(gameObject.getString("Player1Name"))){
						gameObject.put("Player1Bid", currentBid);
						gameObject.put("Player1BidStatus", "Continue");
						// The turn passes to the next player in 1 -> 2 -> 3 order if they are
						// still bidding, otherwise to the one after. For example, if Player1
						// raises and Player2 has stopped, Player3 becomes current.
						if(gameObject.getString("Player2BidStatus").equals("Continue")){
							gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
						}else{
							gameObject.put("CurrentPlayer", gameObject.getString("Player3Name"));
						}
					}else if(mUser.equals(gameObject.getString("Player2Name"))){
						gameObject.put("Player2Bid", currentBid);
						gameObject.put("Player2BidStatus", "Continue");
						if(gameObject.getString("Player3BidStatus").equals("Continue")){
							gameObject.put("CurrentPlayer", gameObject.getString("Player3Name"));
						}else{
							gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
						}
					}else if(mUser.equals(gameObject.getString("Player3Name"))){
						gameObject.put("Player3Bid", currentBid);
						gameObject.put("Player3BidStatus", "Continue");
						if(gameObject.getString("Player1BidStatus").equals("Continue")){
							gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
						}else{
							gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
						}
					}	
				}
				
				warpClient.setCustomRoomData(mRoomId, gameObject.toString());	
			}catch (final JSONException e) {
				logToFile("JSONException:"+e.getMessage());
				e.printStackTrace();
				BugSenseHandler.sendException(e);
			}
		}
	}
	
	public void buttonBomb_Clicked(View v) {
		logMethodName();
		logToFile("");
		
		// Unlike the other buttons, the bomb ignores canTouchButtons, so it works even while the
		// other buttons are blocked.
		reactDone = true; //dont block button for bomb
		endPartByBomb();
	}

	
	public void buttonChat_Clicked(View v) {
		logMethodName();
		logToFile("");
		
		// Back-button handling is turned off while chat is open and restored in
		// buttonEndChat_Clicked.
		checkForBackButtonPressed = false;
		Button btn = (Button)findViewById(R.id.buttonChat);
		btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_yellow));
		
		((RelativeLayout)findViewById(R.id.layoutPlayerCards)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.layoutMiddleDealCards)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.layoutMiddleBidButtons)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.layoutMiddle2ndBid)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.layoutMiddlePutBackCards)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.layoutMiddlePrikupThreePlayers)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.layoutMiddlePrikupTwoPlayers)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.layoutMiddlePlayingTable)).setVisibility(View.GONE);
		
		((RelativeLayout)findViewById(R.id.layoutChat)).setVisibility(View.VISIBLE);
		// The chat view is filled from the stored history each time it opens.
		chatOpened = true;
		((TextView)findViewById(R.id.chatMessages)).setText(chatMessagesString.toString());
		((TextView)findViewById(R.id.chatMessages)).requestLayout();
		((TextView)findViewById(R.id.chatMessages)).invalidate();
	}
	
	public void buttonSendChat_Clicked(View v) {
		logMethodName();
		logToFile("");
		
		EditText chatMessage = (EditText) findViewById(R.id.chatMessage);
		chatMessage.setError(null);
		String chatMessageString = chatMessage.getText().toString();
		// Only an empty message is rejected. A message of spaces passes and is sent.
		if (chatMessageString.length() == 0) {
			chatMessage.setError("Nie wpisałeś wiadomości");
		} else {
			// The sender's name is prefixed so receivers can tell who wrote the message.
			warpClient.sendChat(mUser+": "+chatMessageString);
			chatMessage.setText(null);
		}
	}
	
	public void buttonEndChat_Clicked(View v) {
		logMethodName();
		logToFile("");
		
		checkForBackButtonPressed = true;
		((RelativeLayout)findViewById(R.id.layoutChat)).setVisibility(View.GONE);
		chatOpened = false;
		// updateUI restores whichever game layouts were hidden when the chat opened.
		updateUI();
	}
}
