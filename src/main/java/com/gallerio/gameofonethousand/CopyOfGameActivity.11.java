package com.gallerio.gameofonethousand;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import com.shephertz.app42.paas.sdk.android.App42Response;
import com.shephertz.app42.paas.sdk.android.user.User;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most service callbacks here only log. onGetUserAttributes seats the joining player into the
 * shared game object.
 */
public class CopyOfGameActivity extends Activity implements RoomRequestListener, ConnectionRequestListener, NotifyListener, AsyncApp42ServiceApi.App42ServiceListener {

	/**
	 * The client and service are static, so they are shared by every instance of this activity.
	 */
	private static WarpClient warpClient;
	private static AsyncApp42ServiceApi asyncService;

	private boolean gameStarted = false;

	/**
	 * This is the shared room state pushed as custom room data. It holds PlayerNName,
	 * PlayerNStatus and PlayerNProfile for each seat, plus GameStatus.
	 */
	private static JSONObject gameObject;
	private String mRoomId;

	private String mUser;
	private String mProfile;
	private int mPlayers;
	private JSONObject playerProfile;

	@Override
	public void onUserCreated(User response) {
		logMethodName();
		logToFile("");
	}

	@Override
	public void onUserAuthenticated(App42Response response) {
		logMethodName();
		logToFile("");
	}

	@Override
	public void onUserNotFound() {
		logMethodName();
		logToFile("");
	}

	@Override
	public void onUserExists() {
		logMethodName();
		logToFile("");
	}
	
	@Override
	public void onEmailExists() {
		logMethodName();
		logToFile("");
	}
	
	@Override
	public void onGetUserAttributes(JSONObject userAttributes) {
		logMethodName();
		logToFile("");
		try {
			// In two-player games seat 2 is overwritten unconditionally.
			if(mPlayers == 2) {
				gameObject.put("Player2Name", userAttributes.getString("Name"));
				gameObject.put("Player2Status", "Online");
				gameObject.put("Player2Profile", userAttributes.toString());
				gameObject.put("GameStatus", "WaitingForDeal");
			} else if(mPlayers == 3) {
				// Joining players fill seat 2 first, then seat 3. If both names are already set,
				// nothing changes.
				if(gameObject.getString("Player2Name").equals("")) {
					gameObject.put("Player2Name", userAttributes.getString("Name"));
					gameObject.put("Player2Status", "Online");
					gameObject.put("Player2Profile", userAttributes.toString());
				} else if(gameObject.getString("Player3Name").equals("")) {
					gameObject.put("Player3Name", userAttributes.getString("Name"));
					gameObject.put("Player3Status", "Online");
					gameObject.put("Player3Profile", userAttributes.toString());
				}
				
				// Both status keys must exist; the non-short-circuit & reads both. The deal waits
				// until both seats are Online.
				if(gameObject.getString("Player2Status").equals("Online")
						& gameObject.getString("Player3Status").equals("Online")) {
					gameObject.put("GameStatus", "WaitingForDeal");
				}
			}
			logToFile("userAttributes:" + userAttributes.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
			logToFile("JSONException:" + e.getMessage());
		}
		
		// Room data is pushed after the try, so it is sent even when a JSONException cut the
		// update short.
		warpClient.setCustomRoomData(mRoomId, gameObject.toString());
	}
	
	@Override
	public void onGetPlayerProfile(JSONObject playerProfile) {
		logMethodName();
		logToFile("");
	}
	
	@Override
	public void onEmptyUserProfile() {
		logMethodName();
		logToFile("");
	}

	@Override
	public void onSetUserAttributesDone() {
		logMethodName();
		logToFile("");
	}

	public void logMethodName() {
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		// Frame 3 is read as the caller's name, so this must be called directly from the method
		// being logged. Calling it through another helper shifts the frame and logs the wrong
		// name.
		Log.i(getLocalClassName(), ste[3].getMethodName());
	}

	public void logToFile(String param) {
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		// Logs go to goot/goot.log on external storage. mkdirs does nothing when the folder
		// already exists.
		File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/goot/");
		directory.mkdirs();
		
		File logFile = new File(directory, "goot.log");
		if(!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
			    e.printStackTrace();
			}
		}
		
		BufferedWriter buf;
		try {
			// The file is opened in append mode and closed after every line, so earlier entries
			// are kept.
			buf = new BufferedWriter(new FileWriter(logFile, true));
			
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
			
		    buf.append(format.format(cal.getTime())); 
		    buf.append(":"); 
		    buf.append(getLocalClassName());
		    buf.append(":");
		    // Same frame-3 rule as logMethodName. Each call appends one line such as
		    // "14:05:09:CopyOfGameActivity:onUserExists:".
		    buf.append(ste[3].getMethodName());
		    buf.append(":");
		    buf.append(param); 
		    buf.append("\r\n");
		    buf.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}

	public void playerLeft_Clicked(View param) {
		logMethodName();
		logToFile("");
		try {
			// Left neighbour follows seat order 1→2→3→1. With two players it is simply the other
			// player.
			if(mPlayers == 2) {
				if(gameObject.getString("Player1Name").equals(mUser)) {
					playerProfile = new JSONObject(gameObject.getString("Player2Profile"));
				} else if(gameObject.getString("Player2Name").equals(mUser)) {
					playerProfile = new JSONObject(gameObject.getString("Player1Profile"));
				}
			} else if(mPlayers == 3) {
				if(gameObject.getString("Player1Name").equals(mUser)) {
					playerProfile = new JSONObject(gameObject.getString("Player2Profile"));
				} else if(gameObject.getString("Player2Name").equals(mUser)) {
					playerProfile = new JSONObject(gameObject.getString("Player3Profile"));
				} else if(gameObject.getString("Player3Name").equals(mUser)) {
					playerProfile = new JSONObject(gameObject.getString("Player1Profile"));
				}
			}
		

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.player_profile, null);
			((TextView) view.findViewById(R.id.playerName)).setText(playerProfile.getString("Name"));
			// Stats are stored as strings and must parse as integers. Surrenders cost double: 10
			// wins, 4 lost, 1 surrendered gives 10 - 4 - 2 = 4.
			int score = Integer.parseInt(playerProfile.getString("GamesWin"))
					- Integer.parseInt(playerProfile.getString("GamesLost"))
					- Integer.parseInt(playerProfile.getString("GamesSurrended"))*2;
			((TextView) view.findViewById(R.id.playerPointsValue)).setText(String.valueOf(score));
			((TextView) view.findViewById(R.id.playerWinValue)).setText(playerProfile.getString("GamesWin"));
			((TextView) view.findViewById(R.id.playerLostValue)).setText(playerProfile.getString("GamesLost"));
			((TextView) view.findViewById(R.id.playerSurrendedValue)).setText(playerProfile.getString("GamesSurrended"));
			((TextView) view.findViewById(R.id.playerKickedValue)).setText(playerProfile.getString("GamesKicked"));
			((TextView) view.findViewById(R.id.playerKicksValue)).setText(playerProfile.getString("GamesKicks"));
			((ImageView) view.findViewById(R.id.playerAvatar)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier(playerProfile.getString("Avatar"), "drawable", getPackageName())));
			builder.setView(view);
			
			// Kick and ban are offered only to the room owner, and only before the game has
			// started.
			if(isUserOwner() && !gameStarted) {
				builder.setPositiveButton("Wyrzuć gracza", 
						new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {
						// The kick adds to the current user's GamesKicks, then tells peers which
						// seat to remove.
						asyncService.addPointsToUserAtribute(mUser, "GamesKicks", 1);
						warpClient.sendUpdatePeers(Constants.UpdateTriggerKickingPlayer2);
					}
				});
				 
				builder.setNegativeButton("Zablokuj gracza", 
						new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {
						try {
							playerProfile = new JSONObject(mProfile);
							// BannedUsers holds a list in its toString form, "[a, b]". Brackets
							// are stripped and the rest is split on commas and surrounding spaces.
							// A stored "[]" yields one empty entry, so adding c saves "[, c]".
							String bannedUsers = playerProfile.getString("BannedUsers").replace("[", "").replace("]", "");
							List<String> bannedUsersList = new ArrayList<String>(Arrays.asList(bannedUsers.split("\\s*,\\s*")));
							// The left-seat ban always adds Player2Name, whichever seat the viewer
							// holds.
							bannedUsersList.add(gameObject.getString("Player2Name"));
							asyncService.setUserAtribute(mUser, "BannedUsers", bannedUsersList.toString());
							// The local profile copy is updated too, so a second ban in the same
							// session extends the new list.
							playerProfile.put("BannedUsers", bannedUsersList.toString());
							mProfile = playerProfile.toString();
							asyncService.addPointsToUserAtribute(mUser, "GamesKicks", 1);
							warpClient.sendUpdatePeers(Constants.UpdateTriggerKickingPlayer2);
						} catch (JSONException e) {
							e.printStackTrace();
							BugSenseHandler.sendException(e);
							logToFile("JSONException:"+e.getMessage());
						}
					}
				});
			}	
	
			// Showing a dialog on a finishing activity fails with a window token error, so it is
			// skipped.
			if (!isFinishing()) {
				builder.show();
			} 
		} catch (JSONException e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
			logToFile("JSONException:"+e.getMessage());
		}
	}

	public void playerRight_Clicked(View param) {
		logMethodName();
		logToFile("");
		try {
			// Right neighbour is the previous seat, 1→3→2→1. Only three-player games set a profile
			// here.
			if(mPlayers == 3) {
				if(gameObject.getString("Player1Name").equals(mUser)) {
					playerProfile = new JSONObject(gameObject.getString("Player3Profile"));
				} else if(gameObject.getString("Player2Name").equals(mUser)) {
					playerProfile = new JSONObject(gameObject.getString("Player1Profile"));
				} else if(gameObject.getString("Player3Name").equals(mUser)) {
					playerProfile = new JSONObject(gameObject.getString("Player2Profile"));
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.player_profile, null);
			((TextView) view.findViewById(R.id.playerName)).setText(playerProfile.getString("Name"));
			// Same score rule as the left seat: wins minus losses minus twice the surrenders.
			int score = Integer.parseInt(playerProfile.getString("GamesWin"))
					- Integer.parseInt(playerProfile.getString("GamesLost"))
					- Integer.parseInt(playerProfile.getString("GamesSurrended"))*2;
			((TextView) view.findViewById(R.id.playerPointsValue)).setText(String.valueOf(score));
			((TextView) view.findViewById(R.id.playerWinValue)).setText(playerProfile.getString("GamesWin"));
			((TextView) view.findViewById(R.id.playerLostValue)).setText(playerProfile.getString("GamesLost"));
			((TextView) view.findViewById(R.id.playerSurrendedValue)).setText(playerProfile.getString("GamesSurrended"));
			((TextView) view.findViewById(R.id.playerKickedValue)).setText(playerProfile.getString("GamesKicked"));
			((TextView) view.findViewById(R.id.playerKicksValue)).setText(playerProfile.getString("GamesKicks"));
			((ImageView) view.findViewById(R.id.playerAvatar)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier(playerProfile.getString("Avatar"), "drawable", getPackageName())));
			builder.setView(view);
	
			if(isUserOwner() && !gameStarted) {
				builder.setPositiveButton("Wyrzuć gracza", 
						new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {
						asyncService.addPointsToUserAtribute(mUser, "GamesKicks", 1);
						warpClient.sendUpdatePeers(Constants.UpdateTriggerKickingPlayer3);
					}
				});
				 
				builder.setNegativeButton("Zablokuj gracza", 
						new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {
						try {
							playerProfile = new JSONObject(mProfile);
							String bannedUsers = playerProfile.getString("BannedUsers").replace("[", "").replace("]", "");
							List<String> bannedUsersList = new ArrayList<String>(Arrays.asList(bannedUsers.split("\\s*,\\s*")));
							// The right-seat ban always adds Player3Name, whichever seat the
							// viewer holds.
							bannedUsersList.add(gameObject.getString("Player3Name"));
							asyncService.setUserAtribute(mUser, "BannedUsers", bannedUsersList.toString());
							playerProfile.put("BannedUsers", bannedUsersList.toString());
							mProfile = playerProfile.toString();
							asyncService.addPointsToUserAtribute(mUser, "GamesKicks", 1);
							warpClient.sendUpdatePeers(Constants.UpdateTriggerKickingPlayer3);
						} catch (JSONException e) {
							e.printStackTrace();
							BugSenseHandler.sendException(e);
							logToFile("JSONException:"+e.getMessage());
						}
					}
				});
			}	
	
			if (!isFinishing()) {
				builder.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
			logToFile("JSONException:"+e.getMessage());
		}
	}
}
