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
 * Game screen driven by WarpClient callbacks. The normal chain is connect, join room, subscribe,
 * fetch live room info, then parse the room's custom data as the game state.
 */
public class CopyOfGameActivity extends Activity implements RoomRequestListener, ConnectionRequestListener, NotifyListener, AsyncApp42ServiceApi.App42ServiceListener {
	
	private String mRoomId, mUser, mOwner;
	private boolean mUserKicked, gamePaused, gameStarted;
	private int mPlayers;
	/**
	 * Static, so the client and the last parsed game state are shared by every instance of this
	 * activity and outlive it.
	 */
	private static WarpClient warpClient;
	private static JSONObject gameObject;
	
	// Result codes: 0 = success, 2 = room not found, 5 = connection error
	@Override
	public void onConnectDone(ConnectEvent arg0) {
		logMethodName();
		logToFile("");
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
		// Callbacks that arrive after finish() are dropped, which also stops the retry loops below
		// from restarting.
		if(isFinishing()==false)
		{
		if (arg0.getResult() == 0) {
			Log.i("GameActivity","SUCCESS");
			runOnUiThread(new Runnable() {
			    public void run() {	
			    	((RelativeLayout)findViewById(R.id.connectionLostLayout)).setVisibility(View.INVISIBLE); 
			    }
			});
			// Success always rejoins mRoomId, so a reconnect after a dropped link re-enters the
			// join, subscribe and room-info chain from the start.
			warpClient.joinRoom(mRoomId);
		} else if (arg0.getResult() == 5) {
			Log.i("GameActivity","CONNECTION_ERR");
			gamePaused = true;
			runOnUiThread(new Runnable() {
			    public void run() {
			    	((RelativeLayout)findViewById(R.id.connectionLostLayout)).setVisibility(View.VISIBLE);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						BugSenseHandler.sendException(e);
					}
					// Retrying calls back into onConnectDone, so a failing connection keeps
					// retrying every 5 s until it succeeds or the activity finishes. Result codes
					// other than 0 and 5 end the chain here.
					warpClient.connectWithUserName(mUser); 
			    }
			});
			
		}
		}
	}
	
	@Override
	public void onDisconnectDone(ConnectEvent arg0) {
		logMethodName();
		logToFile("");
	}
	
	/**
	 * Returns true only if all 44 keys are present. Every key that is present is also attached to
	 * crash reports, even when the check fails, so a later crash carries the last state received.
	 */
	public boolean parseGameObject(JSONObject gameObject) throws JSONException
	{
		logToFile("");
		// The check does not stop at the first missing key; it simply ends false if any key is
		// absent.
		boolean check = true;
		check &= gameObject.has("GameStatus");
		check &= gameObject.has("CurrentPlayer");
		check &= gameObject.has("Player1Profile");
		check &= gameObject.has("Player2Profile");
		check &= gameObject.has("Player3Profile");
		check &= gameObject.has("Player1Name");
		check &= gameObject.has("Player2Name");
		check &= gameObject.has("Player3Name");
		check &= gameObject.has("Player1Status");
		check &= gameObject.has("Player2Status");
		check &= gameObject.has("Player3Status");
		check &= gameObject.has("Player1GamePoints");
		check &= gameObject.has("Player2GamePoints");
		check &= gameObject.has("Player3GamePoints");
		check &= gameObject.has("Player1TurnPoints");
		check &= gameObject.has("Player2TurnPoints");
		check &= gameObject.has("Player3TurnPoints");
		check &= gameObject.has("Player1Card");
		check &= gameObject.has("Player2Card");
		check &= gameObject.has("Player3Card");
		check &= gameObject.has("Player1Cards");
		check &= gameObject.has("Player2Cards");
		check &= gameObject.has("Player3Cards");
		check &= gameObject.has("Player1BombCount");
		check &= gameObject.has("Player2BombCount");
		check &= gameObject.has("Player3BombCount");
		check &= gameObject.has("TableCards");
		check &= gameObject.has("PreviousTableCards");
		check &= gameObject.has("Report");
		check &= gameObject.has("Player1Bid");
		check &= gameObject.has("Player2Bid");
		check &= gameObject.has("Player3Bid");
		check &= gameObject.has("Player1BidStatus");
		check &= gameObject.has("Player2BidStatus");
		check &= gameObject.has("Player3BidStatus");
		check &= gameObject.has("TakenPrikup");
		check &= gameObject.has("Bid");
		check &= gameObject.has("Player1Role");
		check &= gameObject.has("Player2Role");
		check &= gameObject.has("Player3Role");
		check &= gameObject.has("ReportStatus");
		check &= gameObject.has("LeftPrikupCards");
		check &= gameObject.has("RightPrikupCards");
		check &= gameObject.has("MiddlePrikupCards");
		
		// getString can throw JSONException here, and the caller's catch handles it.
		if(gameObject.has("GameStatus")) BugSenseHandler.addCrashExtraData("GameStatus", String.valueOf(gameObject.getString("GameStatus")));
		if(gameObject.has("CurrentPlayer")) BugSenseHandler.addCrashExtraData("CurrentPlayer", String.valueOf(gameObject.getString("CurrentPlayer")));
		if(gameObject.has("Player1Profile")) BugSenseHandler.addCrashExtraData("Player1Profile", String.valueOf(gameObject.getString("Player1Profile")));
		if(gameObject.has("Player2Profile")) BugSenseHandler.addCrashExtraData("Player2Profile", String.valueOf(gameObject.getString("Player2Profile")));
		if(gameObject.has("Player3Profile")) BugSenseHandler.addCrashExtraData("Player3Profile", String.valueOf(gameObject.getString("Player3Profile")));
		if(gameObject.has("Player1Name")) BugSenseHandler.addCrashExtraData("Player1Name", String.valueOf(gameObject.getString("Player1Name")));
		if(gameObject.has("Player2Name")) BugSenseHandler.addCrashExtraData("Player2Name", String.valueOf(gameObject.getString("Player2Name")));
		if(gameObject.has("Player3Name")) BugSenseHandler.addCrashExtraData("Player3Name", String.valueOf(gameObject.getString("Player3Name")));
		if(gameObject.has("Player1Status")) BugSenseHandler.addCrashExtraData("Player1Status", String.valueOf(gameObject.getString("Player1Status")));
		if(gameObject.has("Player2Status")) BugSenseHandler.addCrashExtraData("Player2Status", String.valueOf(gameObject.getString("Player2Status")));
		if(gameObject.has("Player3Status")) BugSenseHandler.addCrashExtraData("Player3Status", String.valueOf(gameObject.getString("Player3Status")));
		if(gameObject.has("Player1GamePoints")) BugSenseHandler.addCrashExtraData("Player1GamePoints", String.valueOf(gameObject.getString("Player1GamePoints")));
		if(gameObject.has("Player2GamePoints")) BugSenseHandler.addCrashExtraData("Player2GamePoints", String.valueOf(gameObject.getString("Player2GamePoints")));
		if(gameObject.has("Player3GamePoints")) BugSenseHandler.addCrashExtraData("Player3GamePoints", String.valueOf(gameObject.getString("Player3GamePoints")));
		if(gameObject.has("Player1TurnPoints")) BugSenseHandler.addCrashExtraData("Player1TurnPoints", String.valueOf(gameObject.getString("Player1TurnPoints")));
		if(gameObject.has("Player2TurnPoints")) BugSenseHandler.addCrashExtraData("Player2TurnPoints", String.valueOf(gameObject.getString("Player2TurnPoints")));
		if(gameObject.has("Player3TurnPoints")) BugSenseHandler.addCrashExtraData("Player3TurnPoints", String.valueOf(gameObject.getString("Player3TurnPoints")));
		if(gameObject.has("Player1Card")) BugSenseHandler.addCrashExtraData("Player1Card", String.valueOf(gameObject.getString("Player1Card")));
		if(gameObject.has("Player2Card")) BugSenseHandler.addCrashExtraData("Player2Card", String.valueOf(gameObject.getString("Player2Card")));
		if(gameObject.has("Player3Card")) BugSenseHandler.addCrashExtraData("Player3Card", String.valueOf(gameObject.getString("Player3Card")));
		if(gameObject.has("Player1Cards")) BugSenseHandler.addCrashExtraData("Player1Cards", String.valueOf(gameObject.getString("Player1Cards")));
		if(gameObject.has("Player2Cards")) BugSenseHandler.addCrashExtraData("Player2Cards", String.valueOf(gameObject.getString("Player2Cards")));
		if(gameObject.has("Player3Cards")) BugSenseHandler.addCrashExtraData("Player3Cards", String.valueOf(gameObject.getString("Player3Cards")));
		if(gameObject.has("Player1BombCount")) BugSenseHandler.addCrashExtraData("Player1BombCount", String.valueOf(gameObject.getString("Player1BombCount")));
		if(gameObject.has("Player2BombCount")) BugSenseHandler.addCrashExtraData("Player2BombCount", String.valueOf(gameObject.getString("Player2BombCount")));
		if(gameObject.has("Player3BombCount")) BugSenseHandler.addCrashExtraData("Player3BombCount", String.valueOf(gameObject.getString("Player3BombCount")));
		if(gameObject.has("TableCards")) BugSenseHandler.addCrashExtraData("TableCards", String.valueOf(gameObject.getString("TableCards")));
		if(gameObject.has("PreviousTableCards")) BugSenseHandler.addCrashExtraData("PreviousTableCards", String.valueOf(gameObject.getString("PreviousTableCards")));
		if(gameObject.has("Report")) BugSenseHandler.addCrashExtraData("Report", String.valueOf(gameObject.getString("Report")));
		if(gameObject.has("Player1Bid")) BugSenseHandler.addCrashExtraData("Player1Bid", String.valueOf(gameObject.getString("Player1Bid")));
		if(gameObject.has("Player2Bid")) BugSenseHandler.addCrashExtraData("Player2Bid", String.valueOf(gameObject.getString("Player2Bid")));
		if(gameObject.has("Player3Bid")) BugSenseHandler.addCrashExtraData("Player3Bid", String.valueOf(gameObject.getString("Player3Bid")));
		if(gameObject.has("Player1BidStatus")) BugSenseHandler.addCrashExtraData("Player1BidStatus", String.valueOf(gameObject.getString("Player1BidStatus")));
		if(gameObject.has("Player2BidStatus")) BugSenseHandler.addCrashExtraData("Player2BidStatus", String.valueOf(gameObject.getString("Player2BidStatus")));
		if(gameObject.has("Player3BidStatus")) BugSenseHandler.addCrashExtraData("Player3BidStatus", String.valueOf(gameObject.getString("Player3BidStatus")));
		if(gameObject.has("TakenPrikup")) BugSenseHandler.addCrashExtraData("TakenPrikup", String.valueOf(gameObject.getString("TakenPrikup")));
		if(gameObject.has("Bid")) BugSenseHandler.addCrashExtraData("Bid", String.valueOf(gameObject.getString("Bid")));
		if(gameObject.has("Player1Role")) BugSenseHandler.addCrashExtraData("Player1Role", String.valueOf(gameObject.getString("Player1Role")));
		if(gameObject.has("Player2Role")) BugSenseHandler.addCrashExtraData("Player2Role", String.valueOf(gameObject.getString("Player2Role")));
		if(gameObject.has("Player3Role")) BugSenseHandler.addCrashExtraData("Player3Role", String.valueOf(gameObject.getString("Player3Role")));
		if(gameObject.has("ReportStatus")) BugSenseHandler.addCrashExtraData("ReportStatus", String.valueOf(gameObject.getString("ReportStatus")));
		if(gameObject.has("LeftPrikupCards")) BugSenseHandler.addCrashExtraData("LeftPrikupCards", String.valueOf(gameObject.getString("LeftPrikupCards")));
		if(gameObject.has("RightPrikupCards")) BugSenseHandler.addCrashExtraData("RightPrikupCards", String.valueOf(gameObject.getString("RightPrikupCards")));
		if(gameObject.has("MiddlePrikupCards")) BugSenseHandler.addCrashExtraData("MiddlePrikupCards", String.valueOf(gameObject.getString("MiddlePrikupCards")));
		
		return check;
	}
	
	@Override
	public void onGetLiveRoomInfoDone(LiveRoomInfoEvent arg0) {
		logMethodName();
		logToFile("");
		if(isFinishing()==false)
		{
		BugSenseHandler.addCrashExtraData("gameStarted", String.valueOf(gameStarted));
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
		if (arg0.getResult() == 0) {
			// Builds a log line such as "a;b;" for users a and b.
			String joinedUsers = "";
			for(String userJoined : arg0.getJoinedUsers())
			{
				joinedUsers += userJoined + ";";
			}
			logToFile("arg0.getJoinedUsers:" + joinedUsers);
			logToFile("arg0.getData.getId:" + arg0.getData().getId());
			String customData = arg0.getCustomData();
			// Null and empty custom data are handled alike, by the else branch below.
			if(customData != null && customData.length() > 0)
			{
				logToFile("arg0.getCustomData:" + arg0.getCustomData());
				try 
				{
					BugSenseHandler.addCrashExtraData("arg0.getCustomData()", arg0.getCustomData());
					Log.i("GameActivity", arg0.getCustomData());
					gameObject = new JSONObject(arg0.getCustomData());
					// Incomplete state is not applied. Room info is requested again, and this
					// repeats until every key arrives.
					if(parseGameObject(gameObject) == false) 
					{
						runOnUiThread(new Runnable() {
					    public void run() {
					    	warpClient.getLiveRoomInfo(mRoomId);
					    }
					});
						return;
					}
					
					// While the game waits for players, kick detection and online-status updates
					// are skipped, and the UI is updated with the state as received.
					if(gameObject.getString("GameStatus").equals("WaitingForPlayers"))
					{
						gamePaused = false;
					}
					else
					{
						List<String> joinedUsersList = Arrays.asList(arg0.getJoinedUsers());
						// The room is full and this user is not in it
						boolean kicked = false;
						// mPlayers comes from getMaxUsers in onSubscribeRoomDone. A user counts as
						// kicked only when the room holds exactly that many users and this user is
						// not among them. With any other mPlayers value no one is ever kicked.
						if(mPlayers == 2)
						{
							if(joinedUsersList.size() == 2)
							{
								if(!joinedUsersList.contains(mUser))
								{
									kicked = true;
								}
							}
						}
						else if(mPlayers == 3)
						{
							if(joinedUsersList.size() == 3)
							{
								if(!joinedUsersList.contains(mUser))
								{
									kicked = true;
								}
							}
						}
						if(kicked)
						{
							runOnUiThread(new Runnable() {
								public void run() {
									// Checked again on the UI thread, because the activity may
									// have started finishing after this was posted.
									if(isFinishing()==false)
									{
									Toast.makeText(CopyOfGameActivity.this, "Zostałeś wyrzucony z gry", Toast.LENGTH_SHORT).show();
									// Set before finish() so that teardown code can tell a kick
									// apart from a normal exit.
									mUserKicked = true;
									CopyOfGameActivity.this.finish();
									}
								}
							});
							return;
						}
						
						// Stored statuses are replaced with presence in the room, and only in the
						// local gameObject; nothing is written back to the room here.
						if(joinedUsersList.contains(gameObject.getString("Player1Name"))) gameObject.put("Player1Status", "Online");
						else gameObject.put("Player1Status", "Offline");
						if(joinedUsersList.contains(gameObject.getString("Player2Name"))) gameObject.put("Player2Status", "Online");
						else gameObject.put("Player2Status", "Offline");
						if(joinedUsersList.contains(gameObject.getString("Player3Name"))) gameObject.put("Player3Status", "Online");
						else gameObject.put("Player3Status", "Offline");
						
						// The game pauses while any required player is absent. Player 3 counts
						// only in a three-player room, so in a two-player room the Player3 status
						// is ignored.
						boolean waiting = false;
						waiting |= gameObject.getString("Player1Status").equals("Offline");
						waiting |= gameObject.getString("Player2Status").equals("Offline");
						if(mPlayers == 3)
						{
							waiting |= gameObject.getString("Player3Status").equals("Offline");
						}
						
						if(waiting) gamePaused = true;
						else gamePaused = false;
					}
					
					// Reached for every complete state that did not lead to a kick.
					updateUI();
					
				} catch (JSONException e1) 
				{
					e1.printStackTrace();
					BugSenseHandler.sendException(e1);
					logToFile("JSONException:" + e1.getMessage());
				}

			}
			else
			{
				// Once the game has started, empty room data is treated as not yet available and
				// refetched, repeating until data arrives. Before the start, empty data means a
				// fresh game object must be created.
				if(gameStarted)
				{
					BugSenseHandler.addCrashExtraData("arg0.getCustomData()", "null");
					warpClient.getLiveRoomInfo(mRoomId);
					return;
				}
				else createNewGameObject();		
			}
		}
		else if (arg0.getResult() == 5) {
			// Reconnecting leads back through onConnectDone to joinRoom and then a fresh room-info
			// request.
			runOnUiThread(new Runnable() {
			    public void run() {
					warpClient.connectWithUserName(mUser); 
			    }
			});
			
		}
		else if(arg0.getResult() == 2)
		{
			runOnUiThread(new Runnable() {
			    public void run() {
			    	Toast.makeText(getApplicationContext(), "Niestety, ale gra została usunięta...", Toast.LENGTH_SHORT).show();
			    	// Both flags are cleared before finishing so that nothing treats the deleted
			    	// room as a game in progress.
			    	gameStarted = false;
			    	gamePaused = false;
			    	CopyOfGameActivity.this.finish();	
			    }
			});
			
		}
		else {
			// Any other result code simply repeats the request, with no limit on the number of
			// tries.
			runOnUiThread(new Runnable() {
			    public void run() {
			    	warpClient.getLiveRoomInfo(mRoomId);
			    }
			});
		}
		}
	}
	
	@Override
	public void onJoinRoomDone(RoomEvent arg0) {
		logMethodName();
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
		if(isFinishing()==false)
		{
			// Subscribing only after a successful join keeps the order join, then subscribe, then
			// room info. Result codes other than 0, 2 and 5 stop the chain.
			if (arg0.getResult() == 0) {
				logToFile("mroomId:" + mRoomId);
				logToFile("arg0.getData.getId:" + arg0.getData().getId());
				warpClient.subscribeRoom(mRoomId);
			} else if(arg0.getResult() == 2)
			{
				runOnUiThread(new Runnable() {
				    public void run() {
				    	if(isFinishing()==false)
				    	{
				    	Toast.makeText(CopyOfGameActivity.this, "Gra została usunięta", Toast.LENGTH_SHORT).show();
				    	CopyOfGameActivity.this.finish();
				    	}
				    }
				});
				
			}
			else if (arg0.getResult() == 5) {
				runOnUiThread(new Runnable() {
				    public void run() {
				    	warpClient.connectWithUserName(mUser);
				    }
				});
				
			}
		}
	}
	
	@Override
	public void onLeaveRoomDone(RoomEvent arg0) {
		logMethodName();
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
		if (arg0.getResult() == 0) {
			logToFile("mroomId:" + mRoomId);
			logToFile("arg0.getData.getId:" + arg0.getData().getId());
		}
	}
	
	@Override
	public void onSetCustomRoomDataDone(LiveRoomInfoEvent arg0) {
		logMethodName();
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
		if (arg0.getResult() == 0) {
			logToFile("mroomId:" + mRoomId);
			logToFile("arg0.getData.getId:" + arg0.getData().getId());
			logToFile("arg0.getData.getCustomData:" + arg0.getCustomData());
		}
		// Peers are told to update whatever the result of the write.
		warpClient.sendUpdatePeers(Constants.UpdateTriggerNormal);
	}
	
	@Override
	public void onSubscribeRoomDone(RoomEvent arg0) {
		logMethodName();
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
		if(isFinishing()==false)
		{
			if (arg0.getResult() == 0) {
				logToFile("mroomId:" + mRoomId);
				logToFile("arg0.getData.getId:" + arg0.getData().getId());
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
				// commit() writes the room id synchronously under the key "mRoomId" before play
				// continues.
				sharedPref.edit().putString("mRoomId",mRoomId).commit();
				mOwner = arg0.getData().getRoomOwner();
				// Must be set before getLiveRoomInfo below, because onGetLiveRoomInfoDone relies
				// on it for kick and waiting checks.
				mPlayers = arg0.getData().getMaxUsers();
				warpClient.getLiveRoomInfo(mRoomId);
			} else if(arg0.getResult() == 2)
			{
				runOnUiThread(new Runnable() {
				    public void run() {
				    	Toast.makeText(getApplicationContext(), "Gra została usunięta...", Toast.LENGTH_SHORT).show();
				    	gameStarted = false;
				    	gamePaused = false;
				    	CopyOfGameActivity.this.finish();	
				    }
				});
				
			}
			else if (arg0.getResult() == 5) {
				runOnUiThread(new Runnable() {
				    public void run() {
				    	warpClient.connectWithUserName(mUser);
				    }
				});
			}
		}
	}
	
	@Override
	public void onUnSubscribeRoomDone(RoomEvent arg0) {
		logMethodName();
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
	}
}
