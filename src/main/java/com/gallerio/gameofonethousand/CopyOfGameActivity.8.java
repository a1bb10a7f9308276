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
 * Game screen whose shared state lives in one JSON object. Each change is written back to the room
 * as custom room data through WarpClient.
 */
public class CopyOfGameActivity extends Activity implements RoomRequestListener, ConnectionRequestListener, NotifyListener, AsyncApp42ServiceApi.App42ServiceListener {

	/**
	 * Static, so the game state and the client are shared by every instance of this activity.
	 */
	private static JSONObject gameObject;
	private static WarpClient warpClient;

	private StringBuilder chatMessagesString;
	private boolean chatOpened;

	private boolean canTouchButtons;
	private boolean canTouchCards;

	/**
	 * View ids of the image views showing this player's hand.
	 */
	private int[] myCardsId;

	private boolean checkForBackButtonPressed;

	private int mPlayers;
	private String mRoomId;
	private String mUser;
	private boolean reactDone;



	public void buttonDealCards_Clicked(View view) {
		logMethodName();
		logToFile("");
		// Every action button checks this flag and clears it before sending, so a second tap does
		// nothing until the flag is set again.
		if(canTouchButtons) {
			reactDone = true;
			canTouchButtons = false;

			String[] wholeDeck = new String[] {
					"1_1_ha", "1_2_ht", "1_3_hk", "1_4_hq", "1_5_hj", "1_6_hn",
					"2_1_sa", "2_2_st", "2_3_sk", "2_4_sq", "2_5_sj", "2_6_sn",
					"3_1_da", "3_2_dt", "3_3_dk", "3_4_dq", "3_5_dj", "3_6_dn",
					"4_1_ca", "4_2_ct", "4_3_ck", "4_4_cq", "4_5_cj", "4_6_cn"};

			// shuffle the deck between 10 and 19 times
			Random rnd2 = new Random();
			int numberOfShuffles;
			// Draws that come out below 10 are redrawn, so the count ends up between 10 and 19
			// with equal chance.
			do {
				numberOfShuffles = rnd2.nextInt(20);
			} while(numberOfShuffles < 10);
			for(int m = 0; m < numberOfShuffles; m++) {
				// Each pass swaps every position with a random position anywhere in the deck. The
				// bound 24 must equal wholeDeck.length.
				for(int i = 0; i < wholeDeck.length; i++)   {
					int newPosition = rnd2.nextInt(24);
					String cardTemp = wholeDeck[newPosition];
					wholeDeck[newPosition] = wholeDeck[i];
					wholeDeck[i] = cardTemp;
				}
			}

			try {
				if(mPlayers == 2) {
					// Two players get alternate cards from positions 0 to 19, ten each. The last
					// four cards form two prikups of two: the left one gets positions 20 and 22,
					// the right one 21 and 23.
					String[] player1Cards = {wholeDeck[0], wholeDeck[2], wholeDeck[4], wholeDeck[6], wholeDeck[8], wholeDeck[10], wholeDeck[12], wholeDeck[14], wholeDeck[16], wholeDeck[18]};
					String[] player2Cards = {wholeDeck[1], wholeDeck[3], wholeDeck[5], wholeDeck[7], wholeDeck[9], wholeDeck[11], wholeDeck[13], wholeDeck[15], wholeDeck[17], wholeDeck[19]};
					String[] leftPrikupCards = {wholeDeck[20], wholeDeck[22]};
					String[] rightPrikupCards = {wholeDeck[21], wholeDeck[23]};

					// Arrays.asList wraps the array in a fixed-size list. Sorting works in place,
					// and toString() gives the "[a, b]" text that other code parses back.
					List<String> player1CardsList = Arrays.asList(player1Cards);
					List<String> player2CardsList = Arrays.asList(player2Cards);
					List<String> leftPrikupCardsList = Arrays.asList(leftPrikupCards);
					List<String> rightPrikupCardsList = Arrays.asList(rightPrikupCards);

					// Every card name starts with a suit number and then a rank number, so sorting
					// puts each suit together in rank order: "1_1_ha" comes before "1_2_ht", which
					// comes before "2_1_sa".
					Collections.sort(player1CardsList, Collator.getInstance());
					Collections.sort(player2CardsList, Collator.getInstance());
					Collections.sort(leftPrikupCardsList, Collator.getInstance());
					Collections.sort(rightPrikupCardsList, Collator.getInstance());

					gameObject.put("Player1Cards", player1CardsList.toString());
					gameObject.put("Player2Cards", player2CardsList.toString());
					gameObject.put("LeftPrikupCards", leftPrikupCardsList.toString());
					gameObject.put("RightPrikupCards", rightPrikupCardsList.toString());
				}
				else if(mPlayers == 3) {
					// Three players get every third card from positions 0 to 20, seven each.
					// Positions 21 to 23 form the three-card middle prikup.
					String[] player1Cards = {wholeDeck[0], wholeDeck[3], wholeDeck[6], wholeDeck[9], wholeDeck[12], wholeDeck[15], wholeDeck[18]};
					String[] player2Cards = {wholeDeck[1], wholeDeck[4], wholeDeck[7], wholeDeck[10], wholeDeck[13], wholeDeck[16], wholeDeck[19]};
					String[] player3Cards = {wholeDeck[2], wholeDeck[5], wholeDeck[8], wholeDeck[11], wholeDeck[14], wholeDeck[17], wholeDeck[20]};
					String[] middlePrikupCards = {wholeDeck[21], wholeDeck[22], wholeDeck[23]};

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
			} catch (JSONException e) {
				logToFile("JSONException:" + e.getMessage());
				e.printStackTrace();
				BugSenseHandler.sendException(e);
			}
			warpClient.setCustomRoomData(mRoomId, gameObject.toString());
		}
	}

	public void buttonPutBackCards_Clicked(View view) {
		logMethodName();
		logToFile("");
		if(canTouchButtons) {
			reactDone = true;
			canTouchButtons = false;
			canTouchCards = false;

			try {
				String playerCards = "";
				if(mUser.equals(gameObject.getString("Player1Name"))) {
					playerCards = gameObject.getString("Player1Cards");
				}
				else if(mUser.equals(gameObject.getString("Player2Name"))) {
					playerCards = gameObject.getString("Player2Cards");
				}
				else if(mUser.equals(gameObject.getString("Player3Name"))) {
					playerCards = gameObject.getString("Player3Cards");
				}
				playerCards = playerCards.replace("[","");
				playerCards = playerCards.replace("]","");
				// Reverses the List.toString() format written elsewhere: "[1_1_ha, 1_2_ht]" loses
				// its brackets and is split on commas with any surrounding spaces. If mUser
				// matches no player name, the input is "" and the list holds one empty string.
				List<String> cards = new ArrayList<String>(Arrays.asList(playerCards.split("\\s*,\\s*")));
				ImageView iv;

				List<String> selectedCards = new ArrayList<String>();
				for(int viewId : myCardsId) {
					iv = (ImageView)findViewById(viewId);
					if(iv != null) {
						// selected cards are the raised ones
						if(((RelativeLayout.LayoutParams)iv.getLayoutParams()).bottomMargin == 20) {
							cards.remove((String)iv.getTag());
							selectedCards.add((String)iv.getTag());
						}
					}
				}

				// Exactly two cards must be put back. Any other count shows a message asking the
				// player to choose again and redraws the UI.
				if(selectedCards.size() != 2) {
					Toast.makeText(getApplicationContext(), "Ups, co\u015b posz\u0142o nie tak, wybierz karty ponownie", Toast.LENGTH_SHORT).show();
					updateUI();
				}

				if(mUser.equals(gameObject.getString("Player1Name"))) {
					gameObject.put("Player1Cards", cards.toString());
				}
				else if(mUser.equals(gameObject.getString("Player2Name"))) {
					gameObject.put("Player2Cards", cards.toString());
				}
				else if(mUser.equals(gameObject.getString("Player3Name"))) {
					gameObject.put("Player3Cards", cards.toString());
				}

				// With two players the two put-back cards replace the stored contents of whichever
				// prikup "TakenPrikup" names.
				if(mPlayers == 2) {
					if(gameObject.getString("TakenPrikup").equals("Left")) {
						gameObject.put("LeftPrikupCards", selectedCards.toString());
					}
					else if(gameObject.getString("TakenPrikup").equals("Right")) {
						gameObject.put("RightPrikupCards", selectedCards.toString());
					}
				}
				else if(mPlayers == 3) {
					// With three players the middle prikup is emptied, and the two put-back cards
					// go one to each other player: the first selected card to the lower-numbered
					// of the other two and the second to the higher. For example, if Player2 puts
					// back, Player1 gets the first card and Player3 the second.
					if(gameObject.getString("TakenPrikup").equals("Middle")) {
						gameObject.put("MiddlePrikupCards", "");
						if(mUser.equals(gameObject.getString("Player1Name"))) {

							playerCards = gameObject.getString("Player2Cards");
							playerCards = playerCards.replace("[","");
							playerCards = playerCards.replace("]","");
							List<String> cards1 = new ArrayList<String>(Arrays.asList(playerCards.split("\\s*,\\s*")));
							// Needs exactly two selected cards, since get(1) is read next. The
							// list is re-sorted so the hand keeps the same order as after the
							// deal.
							cards1.add(selectedCards.get(0));
							Collections.sort(cards1, Collator.getInstance());
							gameObject.put("Player2Cards", cards1.toString());

							playerCards = gameObject.getString("Player3Cards");
							playerCards = playerCards.replace("[","");
							playerCards = playerCards.replace("]","");
							List<String> cards2 = new ArrayList<String>(Arrays.asList(playerCards.split("\\s*,\\s*")));
							cards2.add(selectedCards.get(1));
							Collections.sort(cards2, Collator.getInstance());
							gameObject.put("Player3Cards", cards2.toString());
						}
						else if(mUser.equals(gameObject.getString("Player2Name"))) {
							playerCards = gameObject.getString("Player1Cards");
							playerCards = playerCards.replace("[","");
							playerCards = playerCards.replace("]","");
							List<String> cards1 = new ArrayList<String>(Arrays.asList(playerCards.split("\\s*,\\s*")));
							cards1.add(selectedCards.get(0));
							Collections.sort(cards1, Collator.getInstance());
							gameObject.put("Player1Cards", cards1.toString());

							playerCards = gameObject.getString("Player3Cards");
							playerCards = playerCards.replace("[","");
							playerCards = playerCards.replace("]","");
							List<String> cards2 = new ArrayList<String>(Arrays.asList(playerCards.split("\\s*,\\s*")));
							cards2.add(selectedCards.get(1));
							Collections.sort(cards2, Collator.getInstance());
							gameObject.put("Player3Cards", cards2.toString());
						}
						else if(mUser.equals(gameObject.getString("Player3Name"))) {
							playerCards = gameObject.getString("Player1Cards");
							playerCards = playerCards.replace("[","");
							playerCards = playerCards.replace("]","");
							List<String> cards1 = new ArrayList<String>(Arrays.asList(playerCards.split("\\s*,\\s*")));
							cards1.add(selectedCards.get(0));
							Collections.sort(cards1, Collator.getInstance());
							gameObject.put("Player1Cards", cards1.toString());

							playerCards = gameObject.getString("Player2Cards");
							playerCards = playerCards.replace("[","");
							playerCards = playerCards.replace("]","");
							List<String> cards2 = new ArrayList<String>(Arrays.asList(playerCards.split("\\s*,\\s*")));
							cards2.add(selectedCards.get(1));
							Collections.sort(cards2, Collator.getInstance());
							gameObject.put("Player2Cards", cards2.toString());
						}
					}
				}
				gameObject.put("GameStatus", "Playing");
				// Moves the turn counter on by one once the put-back cards have been stored.
				gameObject.put("GameTurn", gameObject.getInt("GameTurn") + 1);
				warpClient.setCustomRoomData(mRoomId, gameObject.toString());

			} catch (JSONException e) {
				logToFile("JSONException:" + e.getMessage());
				e.printStackTrace();
				BugSenseHandler.sendException(e);
			}

		}
	}

	public void buttonStop_Clicked(View view) {
		logMethodName();
		logToFile("");
		if(canTouchButtons) {
			reactDone = true;
			canTouchButtons = false;

			try {
				// The value is unused; this call only makes sure "Bid" exists and is numeric,
				// because otherwise JSONException skips every update below and the room data is
				// not sent.
				gameObject.getInt("Bid");
				// With two players, one stop ends the bidding. The other player becomes current
				// and takes the prikup.
				if(mPlayers == 2) {
					if(mUser.equals(gameObject.getString("Player1Name"))) {
						gameObject.put("Player1BidStatus", "Stop");
						gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
						gameObject.put("GameStatus", "PrikupTaking");
					}
					else {
						gameObject.put("Player2BidStatus", "Stop");
						gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
						gameObject.put("GameStatus", "PrikupTaking");
					}
				}
				else if(mPlayers == 3) {
					if(mUser.equals(gameObject.getString("Player1Name"))) {
						gameObject.put("Player1BidStatus", "Stop");
						// With three players, if either of the other two has already stopped, only
						// one bidder remains. That player becomes current and prikup taking
						// starts. Otherwise the turn passes on in the order 1, 2, 3, 1.
						if(gameObject.getString("Player2BidStatus").equals("Stop")) {
							gameObject.put("CurrentPlayer", gameObject.getString("Player3Name"));
							gameObject.put("GameStatus", "PrikupTaking");
						}
						else if(gameObject.getString("Player3BidStatus").equals("Stop")) {
							gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
							gameObject.put("GameStatus", "PrikupTaking");
						}
						else {
							gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
						}
					}
					else if(mUser.equals(gameObject.getString("Player2Name"))) {
						gameObject.put("Player2BidStatus", "Stop");
						if(gameObject.getString("Player3BidStatus").equals("Stop")) {
							gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
							gameObject.put("GameStatus", "PrikupTaking");
						}
						else if(gameObject.getString("Player1BidStatus").equals("Stop")) {
							gameObject.put("CurrentPlayer", gameObject.getString("Player3Name"));
							gameObject.put("GameStatus", "PrikupTaking");
						}
						else {
							gameObject.put("CurrentPlayer", gameObject.getString("Player3Name"));
						}
					}
					else if(mUser.equals(gameObject.getString("Player3Name"))) {
						gameObject.put("Player3BidStatus", "Stop");
						if(gameObject.getString("Player1BidStatus").equals("Stop")) {
							gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
							gameObject.put("GameStatus", "PrikupTaking");
						}
						else if(gameObject.getString("Player2BidStatus").equals("Stop")) {
							gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
							gameObject.put("GameStatus", "PrikupTaking");
						}
						else {
							gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
						}
					}
				}
				warpClient.setCustomRoomData(mRoomId, gameObject.toString());

			} catch (JSONException e) {
				logToFile("JSONException:" + e.getMessage());
				e.printStackTrace();
				BugSenseHandler.sendException(e);
			}

		}
	}

	public void buttonMore_Clicked(View view) {
		logMethodName();
		logToFile("");
		if(canTouchButtons) {
			reactDone = true;
			canTouchButtons = false;
			// The amount to bid comes from the tag on buttonMore, which must hold a decimal
			// integer string. It becomes both the table-wide "Bid" and this player's own bid.
			int currentBid = Integer.parseInt((String) ((Button)findViewById(R.id.buttonMore)).getTag());
			try {
				gameObject.put("Bid", currentBid);
				if(mPlayers == 2) {
					if(mUser.equals(gameObject.getString("Player1Name"))) {
						gameObject.put("Player1Bid", currentBid);
						gameObject.put("Player1BidStatus", "Continue");
						gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
					}
					else {
						gameObject.put("Player2Bid", currentBid);
						gameObject.put("Player2BidStatus", "Continue");
						gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
					}
				}
				else if(mPlayers == 3) {
					if(mUser.equals(gameObject.getString("Player1Name"))) {
						gameObject.put("Player1Bid", currentBid);
						gameObject.put("Player1BidStatus", "Continue");
						// The turn goes to the next player in the order 1, 2, 3, 1 if that player
						// is still "Continue". Otherwise it skips to the remaining player.
						if(gameObject.getString("Player2BidStatus").equals("Continue")) {
							gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
						}
						else
							gameObject.put("CurrentPlayer", gameObject.getString("Player3Name"));
					}
					else if(mUser.equals(gameObject.getString("Player2Name"))) {
						gameObject.put("Player2Bid", currentBid);
						gameObject.put("Player2BidStatus", "Continue");
						if(gameObject.getString("Player3BidStatus").equals("Continue"))
							gameObject.put("CurrentPlayer", gameObject.getString("Player3Name"));
						else
							gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
					}
					else if(mUser.equals(gameObject.getString("Player3Name"))) {
						gameObject.put("Player3Bid", currentBid);
						gameObject.put("Player3BidStatus", "Continue");
						if(gameObject.getString("Player1BidStatus").equals("Continue"))
							gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
						else
							gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
					}
				}
				warpClient.setCustomRoomData(mRoomId, gameObject.toString());

			} catch (JSONException e) {
				logToFile("JSONException:" + e.getMessage());
				e.printStackTrace();
				BugSenseHandler.sendException(e);
			}
		}
	}

	public void buttonBomb_Clicked(View view) {
		logMethodName();
		logToFile("");
		// Unlike the other action buttons, this one is not gated by canTouchButtons.
		reactDone = true;
		endPartByBomb();
	}

	public void buttonChat_Clicked(View view) {
		logMethodName();
		logToFile("");
		// Turned off while the chat panel is open and turned back on when it closes.
		checkForBackButtonPressed = false;
		((Button)findViewById(R.id.buttonChat)).setBackgroundDrawable(getResources().getDrawable(R.drawable.button_yellow));

		((RelativeLayout)findViewById(R.id.layoutPlayerCards)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.layoutMiddleDealCards)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.layoutMiddleBidButtons)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.layoutMiddle2ndBid)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.layoutMiddlePutBackCards)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.layoutMiddlePrikupThreePlayers)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.layoutMiddlePrikupTwoPlayers)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.layoutMiddlePlayingTable)).setVisibility(View.GONE);

		((RelativeLayout)findViewById(R.id.layoutChat)).setVisibility(View.VISIBLE);

		chatOpened = true;

		((TextView)findViewById(R.id.chatMessages)).setText(chatMessagesString.toString());
		((TextView)findViewById(R.id.chatMessages)).requestLayout();
		((TextView)findViewById(R.id.chatMessages)).invalidate();
	}

	public void buttonSendChat_Clicked(View view) {
		logMethodName();
		logToFile("");
		EditText chatMessage = ((EditText)findViewById(R.id.chatMessage));
		// Clears the error left from an earlier empty send.
		chatMessage.setError(null);
		String chatMessageString = chatMessage.getText().toString();
		// Only a zero-length message is rejected; a message of spaces is still sent.
		if(chatMessageString.length() == 0) {
			chatMessage.setError("Nie wpisa\u0142e\u015b wiadomo\u015bci");
		}
		else {
			// Sent as "name: text" so receivers can tell who wrote it. The input box is cleared
			// only after sending.
			warpClient.sendChat(mUser+": "+chatMessageString);
			chatMessage.setText(null);
		}
	}

	public void buttonEndChat_Clicked(View view) {
		logMethodName();
		logToFile("");
		checkForBackButtonPressed = true;
		((RelativeLayout)findViewById(R.id.layoutChat)).setVisibility(View.GONE);
		chatOpened = false;
		// Restores the game panels that were hidden when the chat opened.
		updateUI();
	}

}
