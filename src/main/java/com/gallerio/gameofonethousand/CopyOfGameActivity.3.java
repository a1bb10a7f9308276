package com.gallerio.gameofonethousand;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bugsense.trace.BugSenseHandler;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows the game's middle area from the shared room state, and reacts to touches
 * there by writing the state back to the room.
 */
@SuppressWarnings("deprecation")
public class CopyOfGameActivity extends Activity implements RoomRequestListener, ConnectionRequestListener,
		NotifyListener, AsyncApp42ServiceApi.App42ServiceListener {

	private String mUser, mRoomId;
	/**
	 * bombCount is the number of bombs a player may use. The second-bid step compares each
	 * player's used count against it.
	 */
	private int mPlayers, bombCount = 2;
	private int[] tableCardsId, leftPrikupCardsId, rightPrikupCardsId,
			middlePrikupCardsId;
	/**
	 * Static, so every instance of this activity reads and writes the same game state and the same
	 * client.
	 */
	private static JSONObject gameObject;
	private static WarpClient warpClient;
	private boolean gamePaused, checkForBackButtonPressed, chatOpened;
	private boolean canTouchPrikup, canTouchButtons, reactDone;

	/**
	 * Rebuilds the middle area from gameObject. Each branch sets every middle layout explicitly,
	 * because the previous call may have left any of them visible. A missing key throws
	 * JSONException, which skips the rest of the method, so the layouts keep whatever state they
	 * had reached.
	 */
	public void updateMiddleField() {
		this.logMethodName();
		this.logToFile("");
		try {
			String gameStatus = gameObject.getString("GameStatus");
			String currentPlayer = gameObject.getString("CurrentPlayer");

			// Pausing takes precedence over the game status. All middle layouts are hidden,
			// whatever stage the game is in.
			if (gamePaused) {
				// close the chat and hide the whole middle area while paused
				if (chatOpened) {
					checkForBackButtonPressed = true;
					((RelativeLayout) findViewById(R.id.layoutChat))
							.setVisibility(View.GONE);
					chatOpened = false;
				}
				((RelativeLayout) findViewById(R.id.layoutMiddleDealCards))
						.setVisibility(View.INVISIBLE);
				((RelativeLayout) findViewById(R.id.layoutMiddleBidButtons))
						.setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.layoutMiddle2ndBid))
						.setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.layoutMiddlePutBackCards))
						.setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
						.setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
						.setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.layoutMiddlePlayingTable))
						.setVisibility(View.GONE);
			} else {
				// While the chat is open, nothing in the middle is changed. The next call after
				// the chat closes redraws it.
				if (!chatOpened) {
					if (gameStatus.equals("WaitingForPlayers")) {
						((RelativeLayout) findViewById(R.id.layoutMiddleDealCards))
								.setVisibility(View.INVISIBLE);
						((RelativeLayout) findViewById(R.id.layoutMiddleBidButtons))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddle2ndBid))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddlePutBackCards))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
								.setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddlePlayingTable))
								.setVisibility(View.GONE);
					} else if (gameStatus.equals("WaitingForDeal")) {
						// Only the current player gets the deal controls. For the others,
						// INVISIBLE keeps the layout's space, so the surrounding views do not
						// shift.
						if (currentPlayer.equals(mUser)) {
							((RelativeLayout) findViewById(R.id.layoutMiddleDealCards))
									.setVisibility(View.VISIBLE);
							((RelativeLayout) findViewById(R.id.layoutMiddleBidButtons))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddle2ndBid))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddlePutBackCards))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
									.setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddlePlayingTable))
									.setVisibility(View.GONE);
						} else {
							((RelativeLayout) findViewById(R.id.layoutMiddleDealCards))
									.setVisibility(View.INVISIBLE);
							((RelativeLayout) findViewById(R.id.layoutMiddleBidButtons))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddle2ndBid))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddlePutBackCards))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
									.setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddlePlayingTable))
									.setVisibility(View.GONE);
						}
					} else if (gameStatus.equals("Bidding")) {
						if (currentPlayer.equals(mUser)) {
							((RelativeLayout) findViewById(R.id.layoutMiddleDealCards))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddleBidButtons))
									.setVisibility(View.VISIBLE);
							((RelativeLayout) findViewById(R.id.layoutMiddle2ndBid))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddlePutBackCards))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
									.setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddlePlayingTable))
									.setVisibility(View.GONE);

							// The first-round offer is always the stored bid plus 10. For example,
							// Bid 120 shows "Gram 130", and the button is disabled if 130 is above
							// getMaxPlayerBid().
							int maxBid = getMaxPlayerBid();
							int bid = gameObject.getInt("Bid");
							bid += 10;
							((Button) findViewById(R.id.buttonMore))
									.setText("Gram " + String.valueOf(bid));
							((Button) findViewById(R.id.buttonMore))
									.setTag(String.valueOf(bid));
							if (bid > maxBid) {
								((Button) findViewById(R.id.buttonMore))
										.setEnabled(false);
							} else {
								((Button) findViewById(R.id.buttonMore))
										.setEnabled(true);
							}
						} else {
							((RelativeLayout) findViewById(R.id.layoutMiddleDealCards))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddleBidButtons))
									.setVisibility(View.INVISIBLE);
							((RelativeLayout) findViewById(R.id.layoutMiddle2ndBid))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddlePutBackCards))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
									.setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddlePlayingTable))
									.setVisibility(View.GONE);
						}
					} else if (gameStatus.equals("PrikupTaking")) {
						((RelativeLayout) findViewById(R.id.layoutMiddleDealCards))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddleBidButtons))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddle2ndBid))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddlePutBackCards))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddlePlayingTable))
								.setVisibility(View.GONE);

						// Only two- and three-player games draw a pile. Any other count leaves
						// both pile layouts as they were.
						if (mPlayers == 2) {
							((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
									.setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
									.setVisibility(View.VISIBLE);
							// The list text is parsed by stripping the brackets and splitting on
							// commas with any surrounding spaces. "[a, b]" gives two tags. "[]"
							// still gives one element, an empty string.
							String prikupCards = gameObject.getString(
									"LeftPrikupCards").replace("[", "");
							prikupCards = prikupCards.replace("]", "");
							List<String> prikupCardsList = Arrays
									.asList(prikupCards.split("\\s*,\\s*"));
							int cardsCount = prikupCardsList.size();
							// delete if any cards are already on screen
							for (int cardId : leftPrikupCardsId) {
								ImageView iv = (ImageView) findViewById(cardId);
								if (iv != null) {
									((ViewManager) iv.getParent())
											.removeView(iv);
								}
							}
							// Every card is drawn with the "xx" drawable until the pile is taken.
							// The real face is looked up from the tag when the pile is revealed.
							int XX_id = getResources().getIdentifier("xx",
									"drawable", getPackageName());
							Drawable d = getResources().getDrawable(XX_id);
							// Half the card width sets the fan step. For a width of 80, the left
							// paddings are 0, 40 and 80.
							int paddingLeft = d.getMinimumWidth() / 2;
							for (int i = 0; i < cardsCount; i++) {
								RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								// -1 is RelativeLayout.TRUE. All cards are centred on the same
								// point and fanned only by their left padding, so they overlap.
								childParams
										.addRule(RelativeLayout.CENTER_IN_PARENT,
												-1);
								ImageView card = new ImageView(
										getApplicationContext());
								card.setPadding(paddingLeft * i, 0, 0, 0);
								String cardTag = prikupCardsList.get(i);
								card.setTag(cardTag);
								card.setImageDrawable(getResources().getDrawable(
										XX_id));
								card.setLayoutParams(childParams);
								// Ids come from the preallocated array, so the reveal and removal
								// loops can find these views again. The pile must not hold more
								// cards than the array has ids.
								card.setId(leftPrikupCardsId[i]);
								card.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Only the first tap on either pile counts. The flag is
										// cleared at once, so a second tap on either pile does
										// nothing until it is set again.
										if (canTouchPrikup) {
											reactDone = true;
											canTouchPrikup = false;
											for (int cardId : leftPrikupCardsId) {
												ImageView iv = (ImageView) findViewById(cardId);
												if (iv != null) {
													// The drawable name is the tag's characters at
													// indices 4 and 5. Every tag must therefore be at
													// least 6 characters long, or substring throws.
													iv.setImageDrawable(getResources()
															.getDrawable(
																	getResources()
																			.getIdentifier(
																					((String) iv
																							.getTag())
																							.substring(
																									4,
																									6),
																					"drawable",
																					getPackageName())));
												}
											}
											// The pile is shown face up locally before takePrikup
											// is called.
											takePrikup("left");
										}
									}
								});
								((RelativeLayout) findViewById(R.id.layoutMiddlePrikupLeft))
										.addView(card);
							}

							prikupCards = gameObject.getString(
									"RightPrikupCards").replace("[", "");
							prikupCards = prikupCards.replace("]", "");
							prikupCardsList = Arrays.asList(prikupCards
									.split("\\s*,\\s*"));
							cardsCount = prikupCardsList.size();
							// delete if any cards are already on screen
							for (int cardId : rightPrikupCardsId) {
								ImageView iv = (ImageView) findViewById(cardId);
								if (iv != null) {
									((ViewManager) iv.getParent())
											.removeView(iv);
								}
							}
							// The same fan step as the left pile, so both piles line up.
							XX_id = getResources().getIdentifier("xx",
									"drawable", getPackageName());
							d = getResources().getDrawable(XX_id);
							paddingLeft = d.getMinimumWidth() / 2;

							for (int i = 0; i < cardsCount; i++) {
								RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								childParams
										.addRule(RelativeLayout.CENTER_IN_PARENT,
												-1);
								ImageView card = new ImageView(
										getApplicationContext());
								card.setPadding(paddingLeft * i, 0, 0, 0);
								String cardTag = prikupCardsList.get(i);
								card.setTag(cardTag);
								card.setImageDrawable(getResources().getDrawable(
										XX_id));
								card.setLayoutParams(childParams);
								card.setId(rightPrikupCardsId[i]);
								card.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (canTouchPrikup) {
											reactDone = true;
											canTouchPrikup = false;
											for (int cardId : rightPrikupCardsId) {
												ImageView iv = (ImageView) findViewById(cardId);
												if (iv != null) {
													iv.setImageDrawable(getResources()
															.getDrawable(
																	getResources()
																			.getIdentifier(
																					((String) iv
																							.getTag())
																							.substring(
																									4,
																									6),
																					"drawable",
																					getPackageName())));
												}
											}
											takePrikup("right");
										}
									}
								});
								((RelativeLayout) findViewById(R.id.layoutMiddlePrikupRight))
										.addView(card);
							}

						} else if (mPlayers == 3) {
							((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
									.setVisibility(View.VISIBLE);
							((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
									.setVisibility(View.GONE);
							String prikupCards = gameObject.getString(
									"MiddlePrikupCards").replace("[", "");
							prikupCards = prikupCards.replace("]", "");
							List<String> prikupCardsList = Arrays
									.asList(prikupCards.split("\\s*,\\s*"));
							int cardsCount = prikupCardsList.size();
							// delete if any cards are already on screen
							for (int cardId : middlePrikupCardsId) {
								ImageView iv = (ImageView) findViewById(cardId);
								if (iv != null) {
									((ViewManager) iv.getParent())
											.removeView(iv);
								}
							}
							int XX_id = getResources().getIdentifier("xx",
									"drawable", getPackageName());
							Drawable d = getResources().getDrawable(XX_id);
							int paddingLeft = d.getMinimumWidth() / 2;
							for (int i = 0; i < cardsCount; i++) {
								RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								childParams
										.addRule(RelativeLayout.CENTER_IN_PARENT,
												-1);
								ImageView card = new ImageView(
										getApplicationContext());
								// In the three-player pile, card 0 is padded on the right and card
								// 2 on the left, while card 1 stays centred. Any card after index
								// 2 gets no padding and sits on top of card 1.
								if (i == 0) {
									card.setPadding(0, 0, paddingLeft, 0);
								} else if (i == 2) {
									card.setPadding(paddingLeft, 0, 0, 0);
								}
								String cardTag = prikupCardsList.get(i);
								card.setTag(cardTag);
								card.setImageDrawable(getResources().getDrawable(
										XX_id));
								card.setLayoutParams(childParams);
								card.setId(middlePrikupCardsId[i]);
								card.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (canTouchPrikup) {
											reactDone = true;
											canTouchPrikup = false;
											for (int cardId : middlePrikupCardsId) {
												ImageView iv = (ImageView) findViewById(cardId);
												if (iv != null) {
													iv.setImageDrawable(getResources()
															.getDrawable(
																	getResources()
																			.getIdentifier(
																					((String) iv
																							.getTag())
																							.substring(
																									4,
																									6),
																					"drawable",
																					getPackageName())));
												}
											}
											takePrikup("middle");
										}
									}
								});
								((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
										.addView(card);
							}
						}
					} else if (gameStatus.equals("LeftPrikupTaken")
							| gameStatus.equals("RightPrikupTaken")
							| gameStatus.equals("MiddlePrikupTaken")) {
						((RelativeLayout) findViewById(R.id.layoutMiddleDealCards))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddleBidButtons))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddlePutBackCards))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddlePlayingTable))
								.setVisibility(View.GONE);
						// Only the player who took the pile sees the second-bid controls.
						if (currentPlayer.equals(mUser)) {
							((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
									.setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddle2ndBid))
									.setVisibility(View.VISIBLE);
							int maxBid = getMaxPlayerBid();
							int bid = gameObject.getInt("Bid");
							// The bomb button is fetched before removeAllViews, because once it is
							// detached findViewById can no longer find it. Re-adding it first
							// keeps it at the start of the row.
							Button bombButton = (Button) findViewById(R.id.buttonBomb);

							((LinearLayout) findViewById(R.id.layoutMiddle2ndBidButtons))
									.removeAllViews();
							((LinearLayout) findViewById(R.id.layoutMiddle2ndBidButtons))
									.addView(bombButton);

							// disable the bomb once the player has used all of them
							boolean usedAllBombs = false;
							// Every slot's name key is read, including Player3Name in a two-player
							// game. A slot's count is read only when the name matches mUser. A
							// count equal to bombCount disables the bomb. Any other value,
							// including one above bombCount, leaves it enabled.
							if (mUser.equals(gameObject.getString("Player1Name"))
									&& gameObject.getInt("Player1BombCount") == bombCount)
								usedAllBombs |= true;
							if (mUser.equals(gameObject.getString("Player2Name"))
									&& gameObject.getInt("Player2BombCount") == bombCount)
								usedAllBombs |= true;
							if (mUser.equals(gameObject.getString("Player3Name"))
									&& gameObject.getInt("Player3BombCount") == bombCount)
								usedAllBombs |= true;
							if (usedAllBombs)
								((Button) findViewById(R.id.buttonBomb))
										.setEnabled(false);
							else
								((Button) findViewById(R.id.buttonBomb))
										.setEnabled(true);

							// do-while always creates at least one button, at the current bid,
							// even when the bid already exceeds the maximum. Unlike the first
							// round, the offers start at the bid itself. For example, Bid 120 with
							// a maximum of 150 gives 120, 130, 140 and 150.
							do {
								Button btn = new Button(this);
								// Stored as an Integer, which the click handler casts back.
								btn.setTag(bid);
								btn.setText(" " + String.valueOf(bid) + " ");
								LinearLayout.LayoutParams layoutpars = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								layoutpars.leftMargin = 2;
								layoutpars.rightMargin = 2;
								btn.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.button_yellow));
								btn.setLayoutParams(layoutpars);
								btn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Only the first pressed button is sent. The flag is
										// cleared before anything else so a second press does
										// nothing.
										if (canTouchButtons) {
											reactDone = true;
											canTouchButtons = false;
											try {
												// The whole gameObject is serialised into the room
												// data, so any other local edits to it are sent
												// along with the bid and status.
												gameObject.put("Bid",
														(Integer) v.getTag());
												gameObject.put("GameStatus",
														"PuttingCardsBack");
												warpClient.setCustomRoomData(
														mRoomId,
														gameObject.toString());
											} catch (JSONException e) {
												e.printStackTrace();
												BugSenseHandler.sendException(e);
												logToFile("JSONException:"
														+ e.getMessage());
											}
										}
									}
								});

								((LinearLayout) findViewById(R.id.layoutMiddle2ndBidButtons))
										.addView(btn);
								bid += 10;
							} while (bid <= maxBid);
						} else {
							if (mPlayers == 2) {
								((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
										.setVisibility(View.GONE);
								((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
										.setVisibility(View.VISIBLE);
								// Other players see only the taken pile turned face up. In a
								// two-player game the other pile stays face down.
								if (gameStatus.equals("LeftPrikupTaken")) {
									for (int cardId : leftPrikupCardsId) {
										ImageView iv = (ImageView) findViewById(cardId);
										if (iv != null) {
											iv.setImageDrawable(getResources().getDrawable(
													getResources().getIdentifier(
															((String) iv.getTag()).substring(4, 6),
															"drawable", getPackageName())));
										}
									}
								} else if (gameStatus.equals("RightPrikupTaken")) {
									for (int cardId : rightPrikupCardsId) {
										ImageView iv = (ImageView) findViewById(cardId);
										if (iv != null) {
											iv.setImageDrawable(getResources().getDrawable(
													getResources().getIdentifier(
															((String) iv.getTag()).substring(4, 6),
															"drawable", getPackageName())));
										}
									}
								}
							} else if (mPlayers == 3) {
								((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
										.setVisibility(View.VISIBLE);
								((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
										.setVisibility(View.GONE);
								if (gameStatus.equals("MiddlePrikupTaken")) {
									for (int cardId : middlePrikupCardsId) {
										ImageView iv = (ImageView) findViewById(cardId);
										if (iv != null) {
											iv.setImageDrawable(getResources().getDrawable(
												getResources().getIdentifier(
													((String) iv.getTag()).substring(4, 6),
													"drawable", getPackageName())));
										}
									}
								}
							}
						}
					} else if (gameStatus.equals("PuttingCardsBack")) {
						if (currentPlayer.equals(mUser)) { // for bidder
							((RelativeLayout) findViewById(R.id.layoutMiddleDealCards))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddleBidButtons))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddle2ndBid))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddlePutBackCards))
									.setVisibility(View.VISIBLE);
							((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
									.setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddlePlayingTable))
									.setVisibility(View.GONE);

							((RelativeLayout) findViewById(R.id.layoutPlayerCards))
									.setVisibility(View.VISIBLE);
						} else {
							// for other players
							((RelativeLayout) findViewById(R.id.layoutMiddleDealCards))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddleBidButtons))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddle2ndBid))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddlePutBackCards))
									.setVisibility(View.GONE);
							// During the put-back step, the other players keep the pile layout on
							// screen while the bidder sees the put-back controls.
							if (mPlayers == 2) {
								((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
										.setVisibility(View.VISIBLE);
								((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
										.setVisibility(View.GONE);
							} else if (mPlayers == 3) {
								((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
										.setVisibility(View.VISIBLE);
								((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
										.setVisibility(View.GONE);
							}
							((RelativeLayout) findViewById(R.id.layoutMiddlePlayingTable))
									.setVisibility(View.GONE);

							((RelativeLayout) findViewById(R.id.layoutPlayerCards))
									.setVisibility(View.VISIBLE);
						}
					} else if (gameStatus.equals("Playing")) {
						((RelativeLayout) findViewById(R.id.layoutMiddleDealCards))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddleBidButtons))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddle2ndBid))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddlePutBackCards))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
								.setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddlePlayingTable))
								.setVisibility(View.VISIBLE);

						// The current table is drawn first. The clearing below runs after these
						// views exist.
						drawTableCards();
						drawPreviousTableCards();
						drawReport();

						// A 500 ms pause keeps a full table on screen briefly before it is
						// cleared. isTableFilled is checked after the pause against the current
						// gameObject, and the views are removed on the UI thread because they may
						// not be touched from this thread.
						new Thread(new Runnable() { // clearing table from game
													// cards
							@Override
							public void run() {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
									BugSenseHandler.sendException(e);
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											// clean the table once it is filled
											if (isTableFilled()) {
												for (int cardId : tableCardsId) {
													ImageView iv = (ImageView) findViewById(cardId);
													if (iv != null) {
														((ViewManager) iv
																.getParent())
																.removeView(iv);
													}
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
											BugSenseHandler.sendException(e);
											logToFile("JSONException:"
													+ e.getMessage());
										}
									}
								});
							}
						}).start();

					} else if (gameStatus.equals("Ended")) {
						((RelativeLayout) findViewById(R.id.layoutMiddleDealCards))
								.setVisibility(View.INVISIBLE);
						((RelativeLayout) findViewById(R.id.layoutMiddleBidButtons))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddle2ndBid))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddlePutBackCards))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
								.setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
								.setVisibility(View.GONE);
						((RelativeLayout) findViewById(R.id.layoutMiddlePlayingTable))
								.setVisibility(View.GONE);
					}
				}
			}
		} catch (JSONException e) {
			// Every JSON failure in this method ends here, after the layouts set so far have
			// already changed.
			e.printStackTrace();
			BugSenseHandler.sendException(e);
			Log.i("JSONException", e.getMessage());
			this.logToFile("JSONException:" + e.getMessage());
		}
	}

}
