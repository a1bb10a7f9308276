package com.gallerio.gameofonethousand;
import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveRoomInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game screen bound to one WarpClient room. Game state travels as JSON in the room's custom data
 * and is re-read on every live room info event.
 */
public class GameActivity extends Activity implements RoomRequestListener,
		ConnectionRequestListener, NotifyListener,
		AsyncApp42ServiceApi.App42ServiceListener {

	/**
	 * Static, so it is shared by every instance of this activity and replaced whenever room data
	 * with custom data arrives.
	 */
	private static JSONObject gameObject;
	private static WarpClient warpClient;
	private String mRoomId, mOwner, mUser;
	private int mPlayers;
	/**
	 * gamePaused becomes true on a connection error or when a seated player is not in the room.
	 */
	private boolean gameStarted, gamePaused, mUserKicked;

	/**
	 * Result 0 hides the connection-lost overlay and rejoins mRoomId. Result 5 pauses the game,
	 * shows the overlay and retries the connect. Other results are only logged. Nothing happens
	 * once the activity is finishing.
	 */
	public void onConnectDone(ConnectEvent arg0) {
		logMethodName();
		logToFile("");
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));

		if (!isFinishing()) {
			if (arg0.getResult() == 0) {
				Log.i("GameActivity", "SUCCESS");

				runOnUiThread(new Runnable() {

					public void run() {
						((RelativeLayout) findViewById(R.id.connectionLostLayout))
								.setVisibility(View.INVISIBLE);
					}
				});

				// Starts the join, subscribe and fetch chain: onJoinRoomDone subscribes, then
				// onSubscribeRoomDone fetches live room info.
				warpClient.joinRoom(mRoomId);
			} else if (arg0.getResult() == 5) {

				Log.i("GameActivity", "CONNECTION_ERR");
				gamePaused = true;

				runOnUiThread(new Runnable() {

					public void run() {
						((RelativeLayout) findViewById(R.id.connectionLostLayout))
								.setVisibility(View.VISIBLE);
						try {
							// Retries of the connection are spaced at least 5 seconds apart.
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							BugSenseHandler.sendException(e);
						}
						warpClient.connectWithUserName(mUser);
					}
				});
			}
		}
	}

	public void onDisconnectDone(ConnectEvent arg0) {
		logMethodName();
		logToFile("");
	}

	/**
	 * Core state handler. The room's custom data holds the whole game as JSON. Missing keys
	 * trigger a re-fetch. WaitingForPlayers unpauses the game; any other status runs the kick
	 * check and then derives online status and pause from the joined users. Empty custom data
	 * re-fetches once the game has started, or otherwise creates a new game object. Result 5
	 * reconnects, result 2 ends the activity, and any other result re-fetches.
	 */
	public void onGetLiveRoomInfoDone(LiveRoomInfoEvent arg0) {
		logMethodName();
		logToFile("");

		if (!isFinishing()) {
			BugSenseHandler.addCrashExtraData("gameStarted",
					String.valueOf(gameStarted));

			logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
			if (arg0.getResult() == 0) {

				String usersJoined = "";
				for (String o : arg0.getJoinedUsers()) {
					usersJoined += o + ";";
				}

				logToFile("arg0.getJoinedUsers:" + usersJoined);
				logToFile("arg0.getData.getId:" + arg0.getData().getId());

				String test = arg0.getCustomData();
				if (test != null && test.length() > 0) {
					logToFile("arg0.getCustomData:" + arg0.getCustomData());

					try {
						BugSenseHandler.addCrashExtraData("arg0.getCustomData()",
								arg0.getCustomData());
						Log.i("GameActivity", arg0.getCustomData());
						gameObject = new JSONObject(arg0.getCustomData());
						// gameObject has already been replaced even when incomplete. The room info
						// is re-requested and updateUI is skipped, so this repeats until all keys
						// are present.
						if (!parseGameObject(gameObject)) {

							runOnUiThread(new Runnable() {

								public void run() {
									warpClient.getLiveRoomInfo(mRoomId);
								}
							});

							return;
						}

						if (gameObject
								.getString("GameStatus")
								.equals("WaitingForPlayers")) {
							// While players are still joining, no status or kick checks are made.
							gamePaused = false;
						} else {

							// Users currently in the room, compared against mUser and the three
							// player names.
							List<String> tmp = Arrays.asList(arg0
									.getJoinedUsers());

							// A full room without this user means the user was replaced
							boolean p3kick = (mPlayers == 2)
									&& (tmp.size() == 2) && (!tmp.contains(mUser));
							// Same check for three seats. Example: mPlayers 3, joined [a, b, c],
							// mUser "d" means kicked. A room that is not full, such as [a, b] of
							// 3, never counts as a kick.
							p3kick |= (mPlayers == 3) && (tmp.size() == 3)
									&& (!tmp.contains(mUser));

							if (p3kick) {
								runOnUiThread(new Runnable() {

									public void run() {
										if (!isFinishing()) {
											Toast.makeText(GameActivity.this,
													"Zostałeś wyrzucony z gry",
													Toast.LENGTH_SHORT).show();
											// mUserKicked is set only here, just before finishing.
											mUserKicked = true;
											finish();
										}
									}
								});

								return;
							}

							// Statuses are rebuilt from the joined-user list on every update,
							// overwriting whatever the received room data said. Only the local
							// copy changes here.
							if (tmp.contains(gameObject
									.getString("Player1Name"))) {
								gameObject.put("Player1Status", "Online");
							} else {
								gameObject.put("Player1Status", "Offline");
							}

							if (tmp.contains(gameObject
									.getString("Player2Name"))) {
								gameObject.put("Player2Status", "Online");
							} else {
								gameObject.put("Player2Status", "Offline");
							}

							if (tmp.contains(gameObject
									.getString("Player3Name"))) {
								gameObject.put("Player3Status", "Online");
							} else {
								gameObject.put("Player3Status", "Offline");
							}

							// Player 1 and 2 being offline always pauses. Player 3 only counts in
							// a three-seat room. Example: mPlayers 2, joined [a, b], Player3Name
							// "c" gives Player3Status Offline, but pause stays false.
							boolean pause = (gameObject.getString(
									"Player1Status").equals("Offline") | gameObject
									.getString("Player2Status").equals(
											"Offline"));
							pause |= ((mPlayers == 3) && (gameObject
									.getString("Player3Status")
									.equals("Offline")));

							gamePaused = pause;
						}

						updateUI();

					} catch (JSONException je) {
						je.printStackTrace();
						BugSenseHandler.sendException(je);
						logToFile("JSONException:" + je.getMessage());
					}

				} else {
					// No custom data. Once the game has started this is treated as transient and
					// fetched again; before that, a fresh game object is created.
					if (gameStarted) {
						BugSenseHandler.addCrashExtraData(
								"arg0.getCustomData()", "null");

						warpClient.getLiveRoomInfo(mRoomId);
					} else {
						createNewGameObject();
					}
				}

			} else if (arg0.getResult() == 5) {

				runOnUiThread(new Runnable() {

					public void run() {
						warpClient.connectWithUserName(mUser);
					}
				});

			} else if (arg0.getResult() == 2) {

				runOnUiThread(new Runnable() {

					public void run() {
						Toast.makeText(getApplicationContext(),
								"Niestety, ale gra została usunięta...",
								Toast.LENGTH_SHORT).show();
						// Flags are cleared before finishing so the activity ends neither started
						// nor paused.
						gameStarted = false;
						gamePaused = false;
						finish();
					}
				});

			} else {

				runOnUiThread(new Runnable() {

					public void run() {
						warpClient.getLiveRoomInfo(mRoomId);
					}
				});
			}
		}
	}

	/**
	 * Returns true only if all 44 keys are present. The &= does not short-circuit, and every
	 * present key is still recorded as crash extra data even when others are missing, so reports
	 * show partial state. getString may throw JSONException, which the caller catches.
	 */
	public boolean parseGameObject(JSONObject gameObject) throws JSONException {
		boolean ret = true;
		logToFile("");

		ret &= gameObject.has("GameStatus");
		ret &= gameObject.has("CurrentPlayer");
		ret &= gameObject.has("Player1Profile");
		ret &= gameObject.has("Player2Profile");
		ret &= gameObject.has("Player3Profile");
		ret &= gameObject.has("Player1Name");
		ret &= gameObject.has("Player2Name");
		ret &= gameObject.has("Player3Name");
		ret &= gameObject.has("Player1Status");
		ret &= gameObject.has("Player2Status");
		ret &= gameObject.has("Player3Status");
		ret &= gameObject.has("Player1GamePoints");
		ret &= gameObject.has("Player2GamePoints");
		ret &= gameObject.has("Player3GamePoints");
		ret &= gameObject.has("Player1TurnPoints");
		ret &= gameObject.has("Player2TurnPoints");
		ret &= gameObject.has("Player3TurnPoints");
		ret &= gameObject.has("Player1Card");
		ret &= gameObject.has("Player2Card");
		ret &= gameObject.has("Player3Card");
		ret &= gameObject.has("Player1Cards");
		ret &= gameObject.has("Player2Cards");
		ret &= gameObject.has("Player3Cards");
		ret &= gameObject.has("Player1BombCount");
		ret &= gameObject.has("Player2BombCount");
		ret &= gameObject.has("Player3BombCount");
		ret &= gameObject.has("TableCards");
		ret &= gameObject.has("PreviousTableCards");
		ret &= gameObject.has("Report");
		ret &= gameObject.has("Player1Bid");
		ret &= gameObject.has("Player2Bid");
		ret &= gameObject.has("Player3Bid");
		ret &= gameObject.has("Player1BidStatus");
		ret &= gameObject.has("Player2BidStatus");
		ret &= gameObject.has("Player3BidStatus");
		ret &= gameObject.has("TakenPrikup");
		ret &= gameObject.has("Bid");
		ret &= gameObject.has("Player1Role");
		ret &= gameObject.has("Player2Role");
		ret &= gameObject.has("Player3Role");
		ret &= gameObject.has("ReportStatus");
		ret &= gameObject.has("LeftPrikupCards");
		ret &= gameObject.has("RightPrikupCards");
		ret &= gameObject.has("MiddlePrikupCards");

		if (gameObject.has("GameStatus")) {
			BugSenseHandler.addCrashExtraData("GameStatus",
					String.valueOf(gameObject.getString("GameStatus")));
		}
		if (gameObject.has("CurrentPlayer")) {
			BugSenseHandler.addCrashExtraData("CurrentPlayer",
					String.valueOf(gameObject.getString("CurrentPlayer")));
		}
		if (gameObject.has("Player1Profile")) {
			BugSenseHandler.addCrashExtraData("Player1Profile",
					String.valueOf(gameObject.getString("Player1Profile")));
		}
		if (gameObject.has("Player2Profile")) {
			BugSenseHandler.addCrashExtraData("Player2Profile",
					String.valueOf(gameObject.getString("Player2Profile")));
		}
		if (gameObject.has("Player3Profile")) {
			BugSenseHandler.addCrashExtraData("Player3Profile",
					String.valueOf(gameObject.getString("Player3Profile")));
		}
		if (gameObject.has("Player1Name")) {
			BugSenseHandler.addCrashExtraData("Player1Name",
					String.valueOf(gameObject.getString("Player1Name")));
		}
		if (gameObject.has("Player2Name")) {
			BugSenseHandler.addCrashExtraData("Player2Name",
					String.valueOf(gameObject.getString("Player2Name")));
		}
		if (gameObject.has("Player3Name")) {
			BugSenseHandler.addCrashExtraData("Player3Name",
					String.valueOf(gameObject.getString("Player3Name")));
		}
		if (gameObject.has("Player1Status")) {
			BugSenseHandler.addCrashExtraData("Player1Status",
					String.valueOf(gameObject.getString("Player1Status")));
		}
		if (gameObject.has("Player2Status")) {
			BugSenseHandler.addCrashExtraData("Player2Status",
					String.valueOf(gameObject.getString("Player2Status")));
		}
		if (gameObject.has("Player3Status")) {
			BugSenseHandler.addCrashExtraData("Player3Status",
					String.valueOf(gameObject.getString("Player3Status")));
		}
		if (gameObject.has("Player1GamePoints")) {
			BugSenseHandler.addCrashExtraData("Player1GamePoints",
					String.valueOf(gameObject.getString("Player1GamePoints")));
		}
		if (gameObject.has("Player2GamePoints")) {
			BugSenseHandler.addCrashExtraData("Player2GamePoints",
					String.valueOf(gameObject.getString("Player2GamePoints")));
		}
		if (gameObject.has("Player3GamePoints")) {
			BugSenseHandler.addCrashExtraData("Player3GamePoints",
					String.valueOf(gameObject.getString("Player3GamePoints")));
		}
		if (gameObject.has("Player1TurnPoints")) {
			BugSenseHandler.addCrashExtraData("Player1TurnPoints",
					String.valueOf(gameObject.getString("Player1TurnPoints")));
		}
		if (gameObject.has("Player2TurnPoints")) {
			BugSenseHandler.addCrashExtraData("Player2TurnPoints",
					String.valueOf(gameObject.getString("Player2TurnPoints")));
		}
		if (gameObject.has("Player3TurnPoints")) {
			BugSenseHandler.addCrashExtraData("Player3TurnPoints",
					String.valueOf(gameObject.getString("Player3TurnPoints")));
		}
		if (gameObject.has("Player1Card")) {
			BugSenseHandler.addCrashExtraData("Player1Card",
					String.valueOf(gameObject.getString("Player1Card")));
		}
		if (gameObject.has("Player2Card")) {
			BugSenseHandler.addCrashExtraData("Player2Card",
					String.valueOf(gameObject.getString("Player2Card")));
		}
		if (gameObject.has("Player3Card")) {
			BugSenseHandler.addCrashExtraData("Player3Card",
					String.valueOf(gameObject.getString("Player3Card")));
		}
		if (gameObject.has("Player1Cards")) {
			BugSenseHandler.addCrashExtraData("Player1Cards",
					String.valueOf(gameObject.getString("Player1Cards")));
		}
		if (gameObject.has("Player2Cards")) {
			BugSenseHandler.addCrashExtraData("Player2Cards",
					String.valueOf(gameObject.getString("Player2Cards")));
		}
		if (gameObject.has("Player3Cards")) {
			BugSenseHandler.addCrashExtraData("Player3Cards",
					String.valueOf(gameObject.getString("Player3Cards")));
		}
		if (gameObject.has("Player1BombCount")) {
			BugSenseHandler.addCrashExtraData("Player1BombCount",
					String.valueOf(gameObject.getString("Player1BombCount")));
		}
		if (gameObject.has("Player2BombCount")) {
			BugSenseHandler.addCrashExtraData("Player2BombCount",
					String.valueOf(gameObject.getString("Player2BombCount")));
		}
		if (gameObject.has("Player3BombCount")) {
			BugSenseHandler.addCrashExtraData("Player3BombCount",
					String.valueOf(gameObject.getString("Player3BombCount")));
		}
		if (gameObject.has("TableCards")) {
			BugSenseHandler.addCrashExtraData("TableCards",
					String.valueOf(gameObject.getString("TableCards")));
		}
		if (gameObject.has("PreviousTableCards")) {
			BugSenseHandler
					.addCrashExtraData("PreviousTableCards", String
							.valueOf(gameObject.getString("PreviousTableCards")));
		}
		if (gameObject.has("Report")) {
			BugSenseHandler.addCrashExtraData("Report",
					String.valueOf(gameObject.getString("Report")));
		}
		if (gameObject.has("Player1Bid")) {
			BugSenseHandler.addCrashExtraData("Player1Bid",
					String.valueOf(gameObject.getString("Player1Bid")));
		}
		if (gameObject.has("Player2Bid")) {
			BugSenseHandler.addCrashExtraData("Player2Bid",
					String.valueOf(gameObject.getString("Player2Bid")));
		}
		if (gameObject.has("Player3Bid")) {
			BugSenseHandler.addCrashExtraData("Player3Bid",
					String.valueOf(gameObject.getString("Player3Bid")));
		}
		if (gameObject.has("Player1BidStatus")) {
			BugSenseHandler
					.addCrashExtraData("Player1BidStatus", String
							.valueOf(gameObject.getString("Player1BidStatus")));
		}
		if (gameObject.has("Player2BidStatus")) {
			BugSenseHandler
					.addCrashExtraData("Player2BidStatus", String
							.valueOf(gameObject.getString("Player2BidStatus")));
		}
		if (gameObject.has("Player3BidStatus")) {
			BugSenseHandler
					.addCrashExtraData("Player3BidStatus", String
							.valueOf(gameObject.getString("Player3BidStatus")));
		}
		if (gameObject.has("TakenPrikup")) {
			BugSenseHandler.addCrashExtraData("TakenPrikup",
					String.valueOf(gameObject.getString("TakenPrikup")));
		}
		if (gameObject.has("Bid")) {
			BugSenseHandler.addCrashExtraData("Bid",
					String.valueOf(gameObject.getString("Bid")));
		}
		if (gameObject.has("Player1Role")) {
			BugSenseHandler.addCrashExtraData("Player1Role",
					String.valueOf(gameObject.getString("Player1Role")));
		}
		if (gameObject.has("Player2Role")) {
			BugSenseHandler.addCrashExtraData("Player2Role",
					String.valueOf(gameObject.getString("Player2Role")));
		}
		if (gameObject.has("Player3Role")) {
			BugSenseHandler.addCrashExtraData("Player3Role",
					String.valueOf(gameObject.getString("Player3Role")));
		}
		if (gameObject.has("ReportStatus")) {
			BugSenseHandler.addCrashExtraData("ReportStatus",
					String.valueOf(gameObject.getString("ReportStatus")));
		}
		if (gameObject.has("LeftPrikupCards")) {
			BugSenseHandler.addCrashExtraData("LeftPrikupCards",
					String.valueOf(gameObject.getString("LeftPrikupCards")));
		}
		if (gameObject.has("RightPrikupCards")) {
			BugSenseHandler.addCrashExtraData("RightPrikupCards",
					String.valueOf(gameObject.getString("RightPrikupCards")));
		}
		if (gameObject.has("MiddlePrikupCards")) {
			BugSenseHandler.addCrashExtraData("MiddlePrikupCards",
					String.valueOf(gameObject.getString("MiddlePrikupCards")));
		}

		return ret;
	}

	/**
	 * Result 0 continues to subscribe, result 2 ends the activity, and result 5 reconnects. Other
	 * results are only logged.
	 */
	public void onJoinRoomDone(RoomEvent arg0) {
		logMethodName();
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
		if (!isFinishing()) {
			if (arg0.getResult() == 0) {
				logToFile("mroomId:" + mRoomId);
				logToFile("arg0.getData.getId:" + arg0.getData().getId());

				warpClient.subscribeRoom(mRoomId);

			} else if (arg0.getResult() == 2) {

				runOnUiThread(new Runnable() {

					public void run() {
						if (!isFinishing()) {
							Toast.makeText(GameActivity.this, "Gra została usunięta",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});

			} else if (arg0.getResult() == 5) {

				runOnUiThread(new Runnable() {

					public void run() {
						warpClient.connectWithUserName(mUser);
					}
				});
			}
		}
	}

	public void onLeaveRoomDone(RoomEvent arg0) {
		logMethodName();
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));

		if (arg0.getResult() == 0) {
			logToFile("mroomId:" + mRoomId);
			logToFile("arg0.getData.getId:" + arg0.getData().getId());
		}
	}

	/**
	 * Peers are told to update whatever the result, including after a failed write.
	 */
	public void onSetCustomRoomDataDone(LiveRoomInfoEvent arg0) {
		logMethodName();
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
		if (arg0.getResult() == 0) {
			logToFile("mroomId:" + mRoomId);
			logToFile("arg0.getData.getId:" + arg0.getData().getId());
			logToFile("arg0.getData.getCustomData:"
					+ arg0.getCustomData());
		}

		warpClient.sendUpdatePeers(Constants.UpdateTriggerNormal);
	}

	public void onSubscribeRoomDone(RoomEvent arg0) {
		logMethodName();
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
		if (!isFinishing()) {
			if (arg0.getResult() == 0) {
				logToFile("mroomId:" + mRoomId);
				logToFile("arg0.getData.getId:" + arg0.getData().getId());

				// The room id is saved to the default preferences under "mRoomId" only after a
				// successful subscription. commit() writes synchronously.
				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				sharedPref.edit().putString("mRoomId", mRoomId).commit();

				// mPlayers drives the kick and pause checks. It stays 0 until a subscription
				// succeeds, and at 0 neither kick check can match and Player 3 never pauses the
				// game.
				mOwner = arg0.getData().getRoomOwner();
				mPlayers = arg0.getData().getMaxUsers();

				warpClient.getLiveRoomInfo(mRoomId);

			} else if (arg0.getResult() == 2) {

				runOnUiThread(new Runnable() {

					public void run() {
						Toast.makeText(getApplicationContext(),
								"Gra została usunięta...", Toast.LENGTH_SHORT)
								.show();
						// Same reset as the deletion path in onGetLiveRoomInfoDone.
						gameStarted = false;
						gamePaused = false;
						finish();
					}
				});

			} else if (arg0.getResult() == 5) {

				runOnUiThread(new Runnable() {

					public void run() {
						warpClient.connectWithUserName(mUser);
					}
				});
			}
		}
	}

	public void onUnSubscribeRoomDone(RoomEvent arg0) {
		logMethodName();
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
	}
}
