package com.gallerio.gameofonethousand;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LobbyData;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;
import com.shephertz.app42.gaming.multiplayer.client.events.UpdateEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game screen. It reacts to room, chat and peer-update events and tracks the players who leave,
 * are kicked or go offline.
 */
public class CopyOfGameActivity extends Activity implements
		RoomRequestListener, ConnectionRequestListener, NotifyListener,
		AsyncApp42ServiceApi.App42ServiceListener {

	/**
	 * These fields are static and shared by every instance. gameObject is read and written both by
	 * the watcher threads and by the UI thread.
	 */
	private static WarpClient warpClient;
	private static AsyncApp42ServiceApi asyncService;
	private static JSONObject gameObject;

	/**
	 * Offline grace period in seconds. It is also quoted in the dialog text.
	 */
	private int offlineTimeout = 120;
	private boolean userSurrended;
	private boolean userKicked;
	private boolean player2InGame;
	private boolean player3InGame;
	private boolean leavingAfterOwnerOffline;
	private boolean chatOpened;
	private boolean gamePaused;
	private boolean gameStarted;
	private String mOwner;
	private int mPlayers;
	private String mRoomId;
	private String mUser;
	private boolean mUserKicked;

	private StringBuilder chatMessagesString;

	@Override
	public void onChatReceived(ChatEvent chatEvent) {
		logMethodName();
		logToFile("");
		// Newest message first: with "a" already stored, receiving "b" gives "b\r\na". The CRLF is
		// inserted before the message so it ends up after it.
		chatMessagesString.insert(0, "\r\n");
		chatMessagesString.insert(0, chatEvent.getMessage());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With chat closed, the chat button turns red instead, to flag unread messages.
				if (chatOpened) {
					((TextView) findViewById(R.id.chatMessages))
							.setText(chatMessagesString.toString());
					((TextView) findViewById(R.id.chatMessages))
							.requestLayout();
					((TextView) findViewById(R.id.chatMessages)).invalidate();
				} else {
					((Button) findViewById(R.id.buttonChat))
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.button_red));
				}
			}
		});
	}

	@Override
	public void onRoomCreated(RoomData arg0) {
		logMethodName();
		logToFile("arg0.getId" + arg0.getId());
	}

	@Override
	public void onRoomDestroyed(RoomData arg0) {
		logMethodName();
		logToFile("arg0.getId" + arg0.getId());
	}

	@Override
	public void onUpdatePeersReceived(UpdateEvent arg0) {
		logMethodName();
		StringBuilder sb = new StringBuilder();

		// Signed byte values are joined with no separator, so {1, -2} logs as "1-2".
		for (byte b : arg0.getUpdate()) {
			sb.append(String.valueOf(b));
		}

		Log.i("UpdateEvent", sb.toString());
		logToFile("arg0.getUpdate:" + sb.toString());

		// Updates that arrive while the activity is tearing down are logged but otherwise ignored.
		if (isFinishing()) {
			return;
		}

		// The first byte of the update tells what happened in the room
		if (arg0.getUpdate()[0] == Constants.UpdateTriggerNormal[0]) {
			// Only the first byte of the update is compared with the first byte of each trigger,
			// so the update must be non-empty. A normal update just refreshes the live room info.
			warpClient.getLiveRoomInfo(mRoomId);
		} else if (arg0.getUpdate()[0] == Constants.UpdateTriggerLeavingPlayer1[0]) {
			// Makes the next onUserLeftRoom skip the offline handling for this departure.
			userSurrended = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						// gameStarted is cleared before finishing, and the toast tells a mid-game
						// surrender apart from leaving before the start.
						if (gameStarted) {
							gameStarted = false;
							Toast.makeText(getApplicationContext(),
									"Właściciel stołu poddał się i opuścił grę",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"Właściciel stołu opuścił grę",
									Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				}
			});
		} else if (arg0.getUpdate()[0] == Constants.UpdateTriggerLeavingPlayer2[0]) {
			userSurrended = true;
			player2InGame = false;
			try {
				final String userThatLeft = gameObject.getString("Player2Name");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							if (gameStarted) {
								Toast.makeText(
										getApplicationContext(),
										"Gracz " + userThatLeft
												+ " poddał się i opuścił grę",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										getApplicationContext(),
										"Gracz " + userThatLeft
												+ " opuścił grę",
										Toast.LENGTH_SHORT).show();
							}
							// When a player leaves voluntarily, the owner rebuilds the game object
							// on the UI thread, and only if the activity is not finishing.
							if (isUserOwner()) {
								createNewGameObjectAfterUserLeft();
							}
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				BugSenseHandler.sendException(e);
				logToFile("JSONException:" + e.getMessage());
			}
		} else if (arg0.getUpdate()[0] == Constants.UpdateTriggerLeavingPlayer3[0]) {
			userSurrended = true;
			player3InGame = false;
			try {
				final String userThatLeft = gameObject.getString("Player3Name");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							if (gameStarted) {
								Toast.makeText(
										getApplicationContext(),
										"Gracz " + userThatLeft
												+ " poddał się i opuścił grę",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										getApplicationContext(),
										"Gracz " + userThatLeft
												+ " opuścił grę",
										Toast.LENGTH_SHORT).show();
							}
							if (isUserOwner()) {
								createNewGameObjectAfterUserLeft();
							}
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				BugSenseHandler.sendException(e);
				logToFile("JSONException:" + e.getMessage());
			}
		} else if (arg0.getUpdate()[0] == Constants.UpdateTriggerKickingPlayer2[0]) {
			userKicked = true;
			player2InGame = false;
			final String userThatLeft;
			try {
				userThatLeft = gameObject.getString("Player2Name");
				// The kicked player's own client records GamesKicked and closes. Every other
				// client only shows a toast.
				if (mUser.equals(userThatLeft)) {
					mUserKicked = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								Toast.makeText(
										CopyOfGameActivity.this,
										"Zostałeś wyrzucony z gry przez właściciela stołu",
										Toast.LENGTH_SHORT).show();
								// Counts the kick against the local user before closing.
								asyncService.addPointsToUserAtribute(mUser,
										"GamesKicked", 1);
								finish();
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Gracz " + userThatLeft
											+ " został wyrzucony z gry",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
				BugSenseHandler.sendException(e);
				logToFile("JSONException:" + e.getMessage());
			}
			// In kick cases the owner rebuilds on the calling thread, even after a JSONException
			// while reading the name.
			if (isUserOwner()) {
				createNewGameObjectAfterUserLeft();
			}
		} else if (arg0.getUpdate()[0] == Constants.UpdateTriggerKickingPlayer3[0]) {
			userKicked = true;
			player3InGame = false;
			final String userThatLeft;
			try {
				userThatLeft = gameObject.getString("Player3Name");
				if (mUser.equals(userThatLeft)) {
					mUserKicked = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								Toast.makeText(
										CopyOfGameActivity.this,
										"Zostałeś wyrzucony z gry przez właściciela stołu",
										Toast.LENGTH_SHORT).show();
								asyncService.addPointsToUserAtribute(mUser,
										"GamesKicked", 1);
								finish();
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								Toast.makeText(
										getApplicationContext(),
										"Gracz " + userThatLeft
												+ " został wyrzucony z gry",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
				BugSenseHandler.sendException(e);
				logToFile("JSONException:" + e.getMessage());
			}
			if (isUserOwner()) {
				createNewGameObjectAfterUserLeft();
			}
		}
	}

	@Override
	public void onUserJoinedLobby(LobbyData arg0, String arg1) {
		logMethodName();
		logToFile("");
	}

	@Override
	public void onUserJoinedRoom(RoomData arg0, final String userThatJoined) {
		logMethodName();
		logToFile("arg0.getId" + arg0.getId());
		logToFile("userThatJoined:" + userThatJoined);
		logToFile("mroomId:" + mRoomId);
		logToFile("arg0.getData.getId:" + arg0.getId());
		// The non-short-circuit | always evaluates mUser.equals, so mUser must be non-null even
		// while finishing. The local user's own join is ignored.
		if ((isFinishing()) | (mUser.equals(userThatJoined))) {
			return;
		}
		// While paused, a join is treated as a returning player and the room state is refreshed.
		// Otherwise only the owner fetches the newcomer's attributes, and the result comes back
		// through the App42ServiceListener callback.
		if (gamePaused) {
			warpClient.getLiveRoomInfo(mRoomId);
		} else if (mUser.equals(mOwner)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					asyncService.getUserAttributes(userThatJoined, CopyOfGameActivity.this);
				}
			});
		}
	}

	@Override
	public void onUserLeftLobby(LobbyData arg0, String arg1) {
		logMethodName();
		logToFile("");
	}

	@Override
	public void onUserLeftRoom(RoomData arg0, String userThatLeft) {
		logMethodName();
		logToFile("arg0.getId" + arg0.getId());
		logToFile("userThatLeft:" + userThatLeft);
		logToFile("mroomId:" + mRoomId);
		logToFile("arg0.getData.getId:" + arg0.getId());
		if (isFinishing()) {
			return;
		}
		// A leave announced through a peer update sets userSurrended or userKicked first, so the
		// room-leave event that follows is consumed here and not treated as a disconnect. Each
		// flag absorbs exactly one leave event.
		if (userSurrended) {
			userSurrended = false;
		} else if (userKicked) {
			userKicked = false;
		} else {
			try {
				if (gameObject.getString("Player1Name").equals(userThatLeft)) {
					gamePaused = true;
					gameObject.put("Player1Status", "Offline");
					// Waits for the owner to come back, then offers to leave
					Thread player1OfflineWatcher = new Thread(new Runnable() {

						@Override
						public void run() {
							int waitTime = offlineTimeout;
							try {
								// Polls once a second for up to offlineTimeout seconds (120 means
								// about two minutes) and stops early once Player1Status is no
								// longer "Offline". The non-short-circuit & reads the status on
								// every pass, and a JSONException there ends the watcher.
								while (waitTime > 0
										& gameObject.getString("Player1Status")
												.equals("Offline")) {
									Thread.sleep(1000);
									waitTime--;
								}

								if (gameObject.getString("Player1Status")
										.equals("Offline")) {
									// The dialog is built on the watcher thread, but it is only
									// shown through runOnUiThread, and only if the activity is not
									// finishing.
									AlertDialog.Builder builder = new AlertDialog.Builder(
											CopyOfGameActivity.this);
									builder.setMessage("Właściciel stołu nie wrócił w ciągu "
											+ String.valueOf(offlineTimeout)
											+ " sekund. Czy chcesz odejść z gry?");
									builder.setPositiveButton(
											"Tak",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Set before finish() so teardown can tell this exit
													// apart from a normal leave.
													leavingAfterOwnerOffline = true;
													finish();
												}
											});
									// Declining only dismisses the dialog. The game stays paused,
									// and no new watcher is started from here.
									builder.setNegativeButton(
											"Nie, poczekam",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (!isFinishing()) {
												builder.show();
											}
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
								BugSenseHandler.sendException(e);
								logToFile("JSONException:" + e.getMessage());
							} catch (InterruptedException e) {
								e.printStackTrace();
								BugSenseHandler.sendException(e);
								logToFile("InterruptedException:"
										+ e.getMessage());
							}
						}
					});
					// This watcher runs for every participant, because any player may choose to
					// leave when the owner stays away. The player2 and player3 watchers run only
					// for the owner.
					player1OfflineWatcher.start();
					updateUI();
				} else if (gameObject.getString("Player2Name").equals(
						userThatLeft)) {
					gamePaused = true;
					gameObject.put("Player2Status", "Offline");
					// Waits for the player to come back, then offers to kick them
					Thread player2OfflineWatcher = new Thread(new Runnable() {

						@Override
						public void run() {
							int waitTime = offlineTimeout;
							try {
								while (waitTime > 0
										& gameObject.getString("Player2Status")
												.equals("Offline")) {
									Thread.sleep(1000);
									waitTime--;
								}

								if (gameObject.getString("Player2Status")
										.equals("Offline")) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											CopyOfGameActivity.this);
									builder.setMessage("Gracz "
											+ gameObject.getString("Player2Name")
											+ " nie wrócił w ciągu "
											+ String.valueOf(offlineTimeout)
											+ " sekund. Czy chcesz wyrzucić gracza i zakończyć grę?");
									builder.setPositiveButton(
											"Tak",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													try {
														// GamesSurrended is charged only when the game has
														// started and GameTurn is past 1.
														if (gameStarted) {
															if (gameObject
																	.getInt("GameTurn") > 1) {
																asyncService
																		.addPointsToUserAtribute(
																				gameObject
																						.getString("Player2Name"),
																				"GamesSurrended",
																				1);
															}
														}
														// In a three-player game where player 3 has already
														// left, player3InGame is cleared too, so the rebuilt
														// game object drops both seats.
														if (mPlayers == 3
																&& gameObject
																		.getString(
																				"Player3Status")
																		.equals("Left")) {
															player3InGame = false;
														}
													} catch (JSONException e) {
														e.printStackTrace();
														BugSenseHandler
																.sendException(e);
														logToFile("JSONException:"
																+ e.getMessage());
													}
													createNewGameObjectAfterUserLeft();
												}
											});
									builder.setNegativeButton(
											"Nie, poczekam",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (!isFinishing()) {
												builder.show();
											}
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
								BugSenseHandler.sendException(e);
								logToFile("JSONException:" + e.getMessage());
							} catch (InterruptedException e) {
								e.printStackTrace();
								BugSenseHandler.sendException(e);
								logToFile("InterruptedException:"
										+ e.getMessage());
							}
						}
					});
					// Only the owner gets the offer to kick an absent player, so other clients
					// mark the player offline without starting a timer.
					if (mUser.equals(mOwner)) {
						player2OfflineWatcher.start();
					}
					updateUI();
				} else if (mPlayers == 3
						&& gameObject.getString("Player3Name").equals(
								userThatLeft)) {
					gamePaused = true;
					gameObject.put("Player3Status", "Offline");
					// Waits for the player to come back, then offers to kick them
					Thread player3OfflineWatcher = new Thread(new Runnable() {

						@Override
						public void run() {
							int waitTime = offlineTimeout;
							try {
								while (waitTime > 0
										& gameObject.getString("Player3Status")
												.equals("Offline")) {
									Thread.sleep(1000);
									waitTime--;
								}

								if (gameObject.getString("Player3Status")
										.equals("Offline")) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											CopyOfGameActivity.this);
									builder.setMessage("Gracz "
											+ gameObject.getString("Player3Name")
											+ " nie wrócił w ciągu "
											+ String.valueOf(offlineTimeout)
											+ " sekund. Czy chcesz wyrzucić gracza i rozpocząć nową grę?");
									builder.setPositiveButton(
											"Tak",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													player3InGame = false;
													try {
														if (gameStarted) {
															if (gameObject
																	.getInt("GameTurn") > 1) {
																asyncService
																		.addPointsToUserAtribute(
																				gameObject
																						.getString("Player3Name"),
																				"GamesSurrended",
																				1);
															}
														}
														// Mirrors the player2 case: a player 2 who has
														// already left is dropped along with the kicked
														// player 3.
														if (gameObject
																.getString(
																		"Player2Status")
																.equals("Left")) {
															player2InGame = false;
														}
													} catch (JSONException e) {
														e.printStackTrace();
														BugSenseHandler
																.sendException(e);
														logToFile("JSONException:"
																+ e.getMessage());
													}
													createNewGameObjectAfterUserLeft();
												}
											});
									builder.setNegativeButton(
											"Nie, poczekam",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (!isFinishing()) {
												builder.show();
											}
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
								BugSenseHandler.sendException(e);
								logToFile("JSONException:" + e.getMessage());
							} catch (InterruptedException e) {
								logToFile("InterruptedException:"
										+ e.getMessage());
								e.printStackTrace();
								BugSenseHandler.sendException(e);
							}
						}
					});
					if (mUser.equals(mOwner)) {
						player3OfflineWatcher.start();
					}
					updateUI();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				BugSenseHandler.sendException(e);
				logToFile("JSONException:" + e.getMessage());
			}
		}
	}
}
