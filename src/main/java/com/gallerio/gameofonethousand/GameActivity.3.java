package com.gallerio.gameofonethousand;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
 * Game screen for one room. It reacts to room, connection and notify events and to App42 service
 * results, and redraws itself from the shared gameObject.
 */
public class GameActivity extends Activity implements
		RoomRequestListener, ConnectionRequestListener, NotifyListener,
		AsyncApp42ServiceApi.App42ServiceListener {
	/**
	 * Static, so every instance of this activity reads and writes the same game state. That state
	 * is sent whole to the room by setCustomRoomData.
	 */
	private static JSONObject gameObject = null;
	private static WarpClient warpClient = null;
	private String mRoomId;
	private String mUser;
	/**
	 * Only 2 and 3 are handled when drawing the prikup. Any other value leaves the prikup layouts
	 * as they were.
	 */
	private int mPlayers = 0;
	private boolean reactDone = false;
	private boolean canTouchPrikup = false;
	private boolean canTouchButtons = false;
	private boolean gamePaused = false;
	private boolean chatOpened = false;
	private boolean checkForBackButtonPressed = false;
	/**
	 * Limit compared with the PlayerNBombCount fields. A player whose count equals this value can
	 * no longer bomb.
	 */
	private int bombCount = 2;
	/**
	 * Child view ids for the prikup cards. Each array's length caps how many cards can be drawn in
	 * that prikup.
	 */
	private int[] leftPrikupCardsId;
	private int[] rightPrikupCardsId;
	private int[] middlePrikupCardsId;
	private int[] tableCardsId;

	/**
	 * Shows exactly one set of middle controls, chosen by GameStatus and by whether mUser is
	 * CurrentPlayer. A missing JSON key ends the redraw early and leaves the layouts half updated.
	 */
	public void updateMiddleField() {
		logMethodName();
		logToFile("");
		try {
			String gameStatus = gameObject.getString("GameStatus");
			String currentPlayer = gameObject.getString("CurrentPlayer");

			// When paused, any open chat is closed and every middle layout is hidden.
			// checkForBackButtonPressed records that the chat was closed from here.
			if (gamePaused) {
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
				return;
			}

			// While chat is open the middle field is left as it is, so it does not draw over the
			// chat.
			if (chatOpened) {
				return;
			}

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
				// Only the dealer sees the deal layout. Others get INVISIBLE rather than GONE, so
				// the layout keeps its space.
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

					// The "Gram" button offers one step of 10 above the current bid. Example: Bid
					// 120 gives 130, and the button is disabled if the player's maximum is 120.
					int maxPlayersBid = getMaxPlayerBid();
					int gameBid = gameObject.getInt("Bid");
					int addBid = gameBid + 10;

					((Button) findViewById(R.id.buttonMore)).setText("Gram "
							+ String.valueOf(addBid));
					((Button) findViewById(R.id.buttonMore)).setTag(String
							.valueOf(addBid));
					if (addBid > maxPlayersBid) {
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
				// Two players choose between a left and a right prikup. Three players have a
				// single middle prikup.
				if (mPlayers == 2) {
					((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
							.setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
							.setVisibility(View.VISIBLE);

					// Turns a bracketed list such as "[a, b]" into its entries, trimming the
					// spaces around each comma.
					String sCards = gameObject.getString("LeftPrikupCards")
							.replace("[", "").replace("]", "");
					List<String> listCards = Arrays.asList(sCards
							.split("\\s*,\\s*"));
					int cardsAmount = listCards.size();

					// Removes cards left over from an earlier redraw, so each id belongs to only
					// one view before it is reused.
					for (int card : leftPrikupCardsId) {
						ImageView view = (ImageView) findViewById(card);
						if (view != null) {
							((ViewManager) view.getParent()).removeView(view);
						}
					}

					// Every prikup card is first shown face down using the "xx" drawable.
					int idXX = getResources().getIdentifier("xx", "drawable",
							getPackageName());
					Drawable backCard = getResources().getDrawable(idXX);
					int cardWidth = backCard.getMinimumWidth();

					// cardsAmount must not exceed leftPrikupCardsId.length, or the setId call
					// throws ArrayIndexOutOfBoundsException.
					for (int iCard = 0; iCard < cardsAmount; iCard++) {
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						// -1 is RelativeLayout.TRUE, so every card is centred and the padding
						// alone offsets it.
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
								-1);
						ImageView image = new ImageView(getApplicationContext());
						// Cards overlap by half a card width. Example: width 100 gives left
						// paddings 0, 50 and 100.
						image.setPadding(iCard * (cardWidth / 2), 0, 0, 0);
						// The tag keeps the card string. A later click reads its characters 4 to 5
						// as a drawable name, so the tag must be at least 6 characters long.
						image.setTag(listCards.get(iCard));
						image.setImageDrawable(getResources().getDrawable(idXX));
						image.setLayoutParams(layoutParams);
						image.setId(leftPrikupCardsId[iCard]);
						image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The flag is cleared before any work, so a second tap on any
								// prikup card is ignored until it is set again.
								if (canTouchPrikup) {
									reactDone = true;
									canTouchPrikup = false;

									// Taking one card turns every card of that prikup face up, not
									// just the tapped one.
									for (int card : leftPrikupCardsId) {
										ImageView view = (ImageView) findViewById(card);
										if (view != null) {
											String cardDigitsInName = ((String) view
													.getTag()).substring(4, 6);
											view.setImageDrawable(getResources()
													.getDrawable(
															getResources()
																	.getIdentifier(
																			cardDigitsInName,
																			"drawable",
																			getPackageName())));
										}
									}

									takePrikup("left");
								}
							}
						});
						((RelativeLayout) findViewById(R.id.layoutMiddlePrikupLeft))
								.addView(image);
					}

					sCards = gameObject.getString("RightPrikupCards")
							.replace("[", "").replace("]", "");
					listCards = Arrays.asList(sCards.split("\\s*,\\s*"));
					cardsAmount = listCards.size();

					for (int card : rightPrikupCardsId) {
						ImageView view = (ImageView) findViewById(card);
						if (view != null) {
							((ViewManager) view.getParent()).removeView(view);
						}
					}

					idXX = getResources().getIdentifier("xx", "drawable",
							getPackageName());
					backCard = getResources().getDrawable(idXX);
					cardWidth = backCard.getMinimumWidth();

					for (int iCard = 0; iCard < cardsAmount; iCard++) {
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
								-1);
						ImageView image = new ImageView(getApplicationContext());
						image.setPadding(iCard * (cardWidth / 2), 0, 0, 0);
						image.setTag(listCards.get(iCard));
						image.setImageDrawable(getResources().getDrawable(idXX));
						image.setLayoutParams(layoutParams);
						image.setId(rightPrikupCardsId[iCard]);
						image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (canTouchPrikup) {
									reactDone = true;
									canTouchPrikup = false;

									for (int card : rightPrikupCardsId) {
										ImageView view = (ImageView) findViewById(card);
										if (view != null) {
											String cardDigitsInName = ((String) view
													.getTag()).substring(4, 6);
											view.setImageDrawable(getResources()
													.getDrawable(
															getResources()
																	.getIdentifier(
																			cardDigitsInName,
																			"drawable",
																			getPackageName())));
										}
									}

									takePrikup("right");
								}
							}
						});
						((RelativeLayout) findViewById(R.id.layoutMiddlePrikupRight))
								.addView(image);
					}

				} else if (mPlayers == 3) {
					((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
							.setVisibility(View.VISIBLE);
					((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
							.setVisibility(View.GONE);

					String sCards = gameObject.getString("MiddlePrikupCards")
							.replace("[", "").replace("]", "");
					List<String> listCards = Arrays.asList(sCards
							.split("\\s*,\\s*"));
					int cardsAmount = listCards.size();

					for (int card : middlePrikupCardsId) {
						ImageView view = (ImageView) findViewById(card);
						if (view != null) {
							((ViewManager) view.getParent()).removeView(view);
						}
					}

					int idXX = getResources().getIdentifier("xx", "drawable",
							getPackageName());
					Drawable backCard = getResources().getDrawable(idXX);
					int cardWidth = backCard.getMinimumWidth();

					for (int iCard = 0; iCard < cardsAmount; iCard++) {
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
								-1);
						ImageView image = new ImageView(getApplicationContext());
						// Three cards are spread around the centre. Card 0 is pushed left, card 2
						// right, and card 1 stays centred. Example: width 100 gives 50 of padding
						// each way.
						if (iCard == 0) {
							image.setPadding(0, 0, cardWidth / 2, 0);
						} else if (iCard == 2) {
							image.setPadding(cardWidth / 2, 0, 0, 0);
						}
						image.setTag(listCards.get(iCard));
						image.setImageDrawable(getResources().getDrawable(idXX));
						image.setLayoutParams(layoutParams);
						image.setId(middlePrikupCardsId[iCard]);
						image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (canTouchPrikup) {
									reactDone = true;
									canTouchPrikup = false;

									for (int card : middlePrikupCardsId) {
										ImageView view = (ImageView) findViewById(card);
										if (view != null) {
											String cardDigitsInName = ((String) view
													.getTag()).substring(4, 6);
											view.setImageDrawable(getResources()
													.getDrawable(
															getResources()
																	.getIdentifier(
																			cardDigitsInName,
																			"drawable",
																			getPackageName())));
										}
									}

									takePrikup("middle");
								}
							}
						});
						((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
								.addView(image);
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
				// The player who took the prikup makes the second bid. Everyone else keeps seeing
				// the prikup.
				if (currentPlayer.equals(mUser)) {
					((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
							.setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
							.setVisibility(View.GONE);

					((RelativeLayout) findViewById(R.id.layoutMiddle2ndBid))
							.setVisibility(View.VISIBLE);
					int maxPlayersBid = getMaxPlayerBid();
					int gameBid = gameObject.getInt("Bid");

					// Clearing the row drops bid buttons from earlier redraws. Re-adding the bomb
					// button keeps it first in the row.
					Button button = (Button) findViewById(R.id.buttonBomb);
					((LinearLayout) findViewById(R.id.layoutMiddle2ndBidButtons))
							.removeAllViews();
					((LinearLayout) findViewById(R.id.layoutMiddle2ndBidButtons))
							.addView(button);

					// the bomb is unavailable once the current player has used all of them
					boolean disableBomb = false;
					// A player counts only if mUser matches that slot's name. If no slot matches,
					// the bomb stays enabled.
					disableBomb |= mUser.equals(gameObject.getString("Player1Name"))
							&& gameObject.getInt("Player1BombCount") == bombCount;
					disableBomb |= mUser.equals(gameObject.getString("Player2Name"))
							&& gameObject.getInt("Player2BombCount") == bombCount;
					disableBomb |= mUser.equals(gameObject.getString("Player3Name"))
							&& gameObject.getInt("Player3BombCount") == bombCount;

					if (disableBomb) {
						((Button) findViewById(R.id.buttonBomb))
								.setEnabled(false);
					} else {
						((Button) findViewById(R.id.buttonBomb))
								.setEnabled(true);
					}

					// The do-while always adds at least one button, the current bid, even when it
					// is above maxPlayersBid. Example: Bid 100 and maximum 130 give 100, 110, 120
					// and 130.
					int iBid = gameBid;
					do {
						Button b = new Button(this);
						// The onClick handler casts this tag back to Integer, so it must stay an
						// Integer.
						b.setTag(Integer.valueOf(iBid));
						b.setText(" " + String.valueOf(iBid) + " ");
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						layoutParams.leftMargin = 2;
						layoutParams.rightMargin = 2;
						b.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.button_yellow));
						b.setLayoutParams(layoutParams);
						b.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cleared first so only one bid is sent per turn.
								if (canTouchButtons) {
									reactDone = true;
									canTouchButtons = false;
									try {
										// Changes the local shared object, then sends the whole
										// object as the room's custom data.
										gameObject.put("Bid", (Integer) v.getTag());
										gameObject.put("GameStatus",
												"PuttingCardsBack");

										warpClient
												.setCustomRoomData(
														mRoomId,
														gameObject.toString());
									} catch (JSONException e) {
										e.printStackTrace();
										BugSenseHandler.sendException(e);
										logToFile("JSONException:" + e.getMessage());
									}
								}
							}
						});
						((LinearLayout) findViewById(R.id.layoutMiddle2ndBidButtons))
								.addView(b);
						iBid += 10;
					} while (iBid <= maxPlayersBid);
				} else {
					if (mPlayers == 2) {
						((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
								.setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
								.setVisibility(View.VISIBLE);

						// Other players see the chosen prikup turned face up. The other prikup
						// stays face down.
						if (gameStatus.equals("LeftPrikupTaken")) {
							for (int card : leftPrikupCardsId) {
								ImageView view = (ImageView) findViewById(card);
								if (view != null) {
									String cardDigitsInName = ((String) view
											.getTag()).substring(4, 6);
									view.setImageDrawable(getResources()
											.getDrawable(
													getResources()
															.getIdentifier(
																	cardDigitsInName,
																	"drawable",
																	getPackageName())));
								}
							}
						} else if (gameStatus.equals("RightPrikupTaken")) {
							for (int card : rightPrikupCardsId) {
								ImageView view = (ImageView) findViewById(card);
								if (view != null) {
									String cardDigitsInName = ((String) view
											.getTag()).substring(4, 6);
									view.setImageDrawable(getResources()
											.getDrawable(
													getResources()
															.getIdentifier(
																	cardDigitsInName,
																	"drawable",
																	getPackageName())));
								}
							}
						}
					} else if (mPlayers == 3) {
						((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
								.setVisibility(View.VISIBLE);
						((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
								.setVisibility(View.GONE);

						if (gameStatus.equals("MiddlePrikupTaken")) {
							for (int card : middlePrikupCardsId) {
								ImageView view = (ImageView) findViewById(card);
								if (view != null) {
									String cardDigitsInName = ((String) view
											.getTag()).substring(4, 6);
									view.setImageDrawable(getResources()
											.getDrawable(
													getResources()
															.getIdentifier(
																	cardDigitsInName,
																	"drawable",
																	getPackageName())));
								}
							}
						}
					}
				}
			} else if (gameStatus.equals("PuttingCardsBack")) {
				// The current player chooses cards to put back. The others keep seeing the prikup.
				// Both see their own hand.
				if (currentPlayer.equals(mUser)) {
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
					((RelativeLayout) findViewById(R.id.layoutMiddleDealCards))
							.setVisibility(View.GONE);
					((RelativeLayout) findViewById(R.id.layoutMiddleBidButtons))
							.setVisibility(View.GONE);
					((RelativeLayout) findViewById(R.id.layoutMiddle2ndBid))
							.setVisibility(View.GONE);
					((RelativeLayout) findViewById(R.id.layoutMiddlePutBackCards))
							.setVisibility(View.GONE);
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

				// The current table is drawn before the previous one and the report.
				drawTableCards();
				drawPreviousTableCards();
				drawReport();

				// clear a filled table shortly after it has been drawn
				new Thread(new Runnable() {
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
									// The state is checked again after the delay, so the table is
									// only cleared if it is still full at that moment.
									if (isTableFilled()) {
										for (int card : tableCardsId) {
											ImageView view = (ImageView) findViewById(card);
											if (view != null) {
												((ViewManager) view.getParent())
														.removeView(view);
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									BugSenseHandler.sendException(e);
									logToFile("JSONException:" + e.getMessage());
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
		} catch (JSONException e) {
			// A JSON error stops the rest of this redraw. It is logged and reported instead of
			// being thrown.
			e.printStackTrace();
			BugSenseHandler.sendException(e);
			Log.i("JSONException", e.getMessage());
			logToFile("JSONException:" + e.getMessage());
		}
	}

}
