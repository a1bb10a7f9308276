/*
 * Runs one table of a two- or three-player card game over a WarpClient room, with the whole table
 * state held in gameObject and stored as the room's custom data. onResume connects, and the
 * callbacks chain on through join, subscribe and live room info until the data passes
 * parseGameObject and is drawn by updateUI, whose last step sets the touch flags and starts a move
 * timer for the current player. Button and card handlers edit gameObject, checkCards and
 * endPartByBomb settle tricks and deals, and every write goes out through setCustomRoomData, after
 * which onSetCustomRoomDataDone sends a trigger that makes peers fetch the state again. Peer
 * triggers and room events handle players who leave, are kicked or drop offline, and onPause
 * decides how this user leaves and which statistics change. Background threads drive the pause
 * overlay, the move timeout and the offline waits, and post their view changes to the UI thread.
 */
package com.gallerio.gameofonethousand;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveRoomInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LobbyData;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.UpdateEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import com.shephertz.app42.paas.sdk.android.App42Response;
import com.shephertz.app42.paas.sdk.android.user.User;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game screen for two or three players. It draws the opponents' seats and the status line from the
 * shared game JSON object, seen from the viewpoint of mUser.
 * <p>
 * Activity that shows the game's middle area from the shared room state, and reacts to touches
 * there by writing the state back to the room.
 * <p>
 * Game screen that joins a multiplayer room and keeps the whole game state in one JSON object,
 * which it also pushes as the room's custom data.
 * <p>
 * Game screen that receives room, connection, notification and App42 service callbacks. It reads
 * all table state from gameObject.
 * <p>
 * Activity that scores tricks and deals of a game for two or three players. The whole game state
 * lives in one JSON object, which is published as custom room data through the WarpClient.
 * warpClient and gameObject are static, so every instance of this activity shares them.
 * <p>
 * Activity that holds the shared game state in one JSONObject and publishes it as custom room data
 * through WarpClient. Each method edits gameObject and then pushes the whole object. Player slots
 * run 1 to 3, and mPlayers is 2 or 3.
 * <p>
 * Game screen whose shared state lives in one JSON object. Each change is written back to the room
 * as custom room data through WarpClient.
 * <p>
 * Game screen driven by WarpClient callbacks. The normal chain is connect, join room, subscribe,
 * fetch live room info, then parse the room's custom data as the game state.
 * <p>
 * Game screen. It reacts to room, chat and peer-update events and tracks the players who leave,
 * are kicked or go offline.
 * <p>
 * Most service callbacks here only log. onGetUserAttributes seats the joining player into the
 * shared game object.
 */
@SuppressWarnings("deprecation")
public class CopyOfGameActivity extends Activity implements RoomRequestListener, ConnectionRequestListener,
		NotifyListener, AsyncApp42ServiceApi.App42ServiceListener {
	/**
	 * Static fields: a new instance of this activity sees whatever the previous instance left
	 * here.
	 * <p>
	 * Static, so every instance of the activity shares the same client and game state.
	 * <p>
	 * Static, so the client and the last parsed game state are shared by every instance of this
	 * activity and outlive it.
	 * <p>
	 * These fields are static and shared by every instance. gameObject is read and written both by
	 * the watcher threads and by the UI thread.
	 * <p>
	 * The client and service are static, so they are shared by every instance of this activity.
	 */
	private static WarpClient warpClient;
	/**
	 * Static, so the game state is shared by every instance of this activity.
	 * <p>
	 * Static, so every instance of this activity reads and writes the same game state and the same
	 * client.
	 * <p>
	 * This is static, so one game state is shared by all instances of this activity.
	 * <p>
	 * Static, so all instances of this activity share one game state and one client.
	 * <p>
	 * Static, so the game state and the client are shared by every instance of this activity.
	 * <p>
	 * This is the shared room state pushed as custom room data. It holds PlayerNName,
	 * PlayerNStatus and PlayerNProfile for each seat, plus GameStatus.
	 */
	private static volatile JSONObject gameObject;
	/**
	 * Holds only the most recently started move timer: reactionWatcher overwrites it on every call
	 * and onPause sets it to null. Earlier timer threads keep running on their own. The id each
	 * one captured is what stops them from acting once a newer timer exists.
	 */
	private static Thread reactionWatcherThread;
	/**
	 * Set in every onResume from AsyncApp42ServiceApi.instance(). It is used to add to a user's
	 * GamesWin, GamesLost, GamesSurrended, GamesKicked and GamesKicks counters, to save
	 * BannedUsers, and to fetch a newcomer's attributes, whose answer comes back to
	 * onGetUserAttributes.
	 */
	private static AsyncApp42ServiceApi asyncService;
	/**
	 * Volatile because the pause watcher, the move timers and the UI thread all read it. It is
	 * true while a seated player is offline or the connection failed. While it is set, the pause
	 * overlay shows, the middle and hand areas are hidden, every touch flag is cleared and move
	 * timers stop counting down.
	 */
	private volatile boolean gamePaused;
	/**
	 * updateGameStatus sets this true when it sees Bidding and false on WaitingForPlayers or
	 * Ended. It decides whether leaving counts as a surrender, whether an Ended game is recorded,
	 * whether a move timer may remove the player, and whether the owner may kick from a profile
	 * dialog.
	 */
	private boolean gameStarted;
	/**
	 * True once this user is known to have lost the seat, either from the live room info or from a
	 * kick trigger. onPause then clears the saved room id and leaves the room without sending any
	 * leaving trigger to peers.
	 */
	private boolean mUserKicked;
	/**
	 * Set by the back key and by an expired move timer, and cleared in onResume. In onPause it
	 * selects the surrender path: peers are told which seat left, the owner also deletes the room,
	 * and a started game may count as surrendered.
	 */
	private boolean backPressed;
	/**
	 * In seconds.
	 * <p>
	 * Offline grace period in seconds. It is also quoted in the dialog text.
	 */
	private int offlineTimeout = 120;	// czas nieaktywności użytkownika
	/**
	 * Seconds a player has to act once it is their turn. reactionWatcher counts it down only while
	 * the game is not paused, and the removal toast quotes the same value.
	 */
	private int reactTimeout = 120;		// czas na zareagowanie na ruch innego gracza
	/**
	 * Id of the newest move timer. updateUserBehavior increments it before each reactionWatcher
	 * call, and a timer removes the player only if its own captured id still equals this field
	 * when its countdown ends.
	 */
	private int mReactThreadId = 0;
	/**
	 * Volatile flag shared with the move timer thread. Every move handler sets it so the running
	 * countdown stops early, and each new timer clears it again when its thread starts.
	 */
	private volatile boolean reactDone;
	/**
	 * Consumed by onUserLeftRoom: the first departure after a kick trigger clears this flag
	 * instead of being treated as a player going offline.
	 */
	private boolean userKicked;	//flag variable determing if user has been kicked from the room by room owner or not
	/**
	 * Set when a leaving trigger arrives from a peer. Like userKicked, it makes the next
	 * onUserLeftRoom skip the offline handling and is cleared there; both new-game methods also
	 * reset it.
	 */
	private boolean userSurrended;
	/**
	 * The three canTouch flags gate every input handler and are set by updateUserBehavior.
	 * Handlers clear their own flag before acting, so a second tap before the next room update
	 * does nothing.
	 */
	private boolean canTouchButtons;
	/**
	 * True only for the current player in PuttingCardsBack and Playing. The card click handler
	 * clears it on a play and sets it again only when the card is refused.
	 */
	private boolean canTouchCards;
	/**
	 * True only for the current player in PrikupTaking. The first tap on any prikup card clears
	 * it, so only one prikup can be taken.
	 */
	private boolean canTouchPrikup;
	/**
	 * While true, updateMiddleField and updateBottomField leave the table alone so the chat panel
	 * stays in front. Closing the chat calls updateUI to bring the table back.
	 */
	private boolean chatOpened;
	/**
	 * Set only by the Yes button of the dialog shown when the table owner stays offline. onPause
	 * then takes the branch that leaves the room and settles statistics for the remaining player.
	 */
	private boolean leavingAfterOwnerOffline;
	/**
	 * When false, onKeyDown swallows the back key and at most closes the chat. It is false while
	 * the chat is open and after onPause, and becomes true again in onResume and whenever the chat
	 * is closed.
	 */
	private boolean checkForBackButtonPressed;
	/**
	 * Profile JSON of the opponent whose dialog is open. The block handlers reuse it to hold this
	 * user's own profile while adding to BannedUsers.
	 */
	private JSONObject playerProfile;
	/**
	 * Bombs allowed per player in one game. The bomb button is disabled once the seat's BombCount
	 * equals this value; BombCount goes back to 0 only when a new game object is built.
	 */
	private int bombCount = 2;
	/**
	 * Set to 0 whenever the hand is redrawn. In PuttingCardsBack it counts raised cards, stays
	 * within 0 to 2, and the put-back button is enabled only at exactly 2.
	 */
	private int cardsSelected;	//liczba karty wybrane przez użytkownika
	/**
	 * Cleared when seat 2 leaves, is kicked or is removed after going offline, and set again in
	 * onResume and createNewGameObject. createNewGameObjectAfterUserLeft reads both flags to
	 * decide who stays in seat 2.
	 */
	private boolean player2InGame;
	/**
	 * Same as player2InGame, for seat 3.
	 */
	private boolean player3InGame;
	/**
	 * Chat history shown in the chat panel, newest message first. A new buffer is made in every
	 * onResume, so the history does not survive a pause.
	 */
	private StringBuffer chatMessagesString;
	/**
	 * Room owner, read in onSubscribeRoomDone and null before that. Compared with mUser to pick
	 * owner-only actions: deleting the room on exit, seating newcomers, kicking, rebuilding the
	 * table and watching seats 2 and 3 when they go offline.
	 */
	private String mOwner;
	/**
	 * User name from the launching intent; seats are found everywhere by comparing it with
	 * Player1Name, Player2Name and Player3Name in that order.
	 */
	private String mUser;
	/**
	 * Room id from the intent, used in every WarpClient call and saved to shared preferences once
	 * subscribing succeeds.
	 */
	private String mRoomId;
	/**
	 * This user's profile JSON from the intent. It becomes seat 1's profile in a new game, and the
	 * block handlers write it back so a later block extends the same list.
	 */
	private String mProfile;
	/**
	 * Room capacity from onSubscribeRoomDone, expected to be 2 or 3. It stays 0 until then, and
	 * with any other value most branches in the update and scoring methods do nothing.
	 */
	private int mPlayers;
	
	/**
	 * View ids made at runtime by generateRandomViewsId. The hand needs up to 12 slots: with two
	 * players 10 dealt cards plus a 2-card prikup, with three players 7 plus 3.
	 */
	private int[] myCardsId;	//tablica przechowująca id kart gracza
	/**
	 * Ids for the two 2-card prikups of a two-player game; takePrikup reads the card codes back
	 * from the tags of these views.
	 */
	private int[] leftPrikupCardsId;
	private int[] rightPrikupCardsId;
	/**
	 * Ids for the 3-card middle prikup used when three play.
	 */
	private int[] middlePrikupCardsId;
	/**
	 * Ids for the cards of the current trick and of the previous trick, at most one per player,
	 * followed by a single id for the report card.
	 */
	private int[] tableCardsId;
	private int[] previousCardsId;
	private int reportCardId;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		logMethodName();
		logToFile("");
		super.onCreate(savedInstanceState);
		// From Honeycomb on, the action bar feature is requested and then hidden; older versions
		// drop the title bar instead. Both window requests have to happen before setContentView.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			ActionBar actionBar = getActionBar();
		    actionBar.hide();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.activity_game);
		// Only the user, room and profile come from the intent. The owner and the player count
		// stay unknown until onSubscribeRoomDone, which the connect chain started in onResume
		// reaches.
		Intent thisIntent = getIntent();
		mUser = thisIntent.getStringExtra("intentUserName");
		mRoomId = thisIntent.getStringExtra("intentRoomId");
		mProfile = thisIntent.getStringExtra("intentProfile");
		logToFile("mUser:" + mUser);
		logToFile("mRoomId:" + mRoomId);
		logToFile("mProfile:" + mProfile);
		
		// Both flags start false; the connect chain and updateGameStatus later set them from the
		// room state.
		gamePaused = false;
		gameStarted = false;
		// shows the pause overlay while the game is paused and hides it otherwise
		Thread pauseWatcher = new Thread(new Runnable(){
			@Override
			public void run() {
				// The watcher alternates two phases until the activity is destroyed: hide the
				// overlay and poll every 100 ms until gamePaused turns true, then show the overlay
				// and poll until it turns false. View changes are posted to the UI thread;
				// isDestroyed needs API 17.
				while(isDestroyed()==false) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RelativeLayout pauseLayout = (RelativeLayout)findViewById(R.id.pauseLayout);
							pauseLayout.setVisibility(ViewGroup.GONE);
						}
					});
					while(gamePaused==false && isDestroyed()==false) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
							BugSenseHandler.sendException(e);
							BugSenseHandler.sendException(e);
						}
					}
					// Checked between the phases so a destroyed activity is not asked to show the
					// overlay.
					if(isDestroyed()) break;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RelativeLayout pauseLayout = (RelativeLayout)findViewById(R.id.pauseLayout);
							pauseLayout.setVisibility(ViewGroup.VISIBLE);
						}
					});
					while(gamePaused==true && isDestroyed()==false) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
							BugSenseHandler.sendException(e);
							BugSenseHandler.sendException(e);
						}
					}
				}
			}
		});
		pauseWatcher.start();
		// Ids are generated after setContentView so the findViewById checks see the inflated
		// layout.
		generateRandomViewsId();
	}
	
	public void generateRandomViewsId() {
		// Starts from a random base and walks upward, taking each number that no view in the
		// layout uses. Example: base 1000 with no clashes gives hand 1000–1011, left prikup
		// 1012–1013, right prikup 1014–1015, middle prikup 1016–1018, table 1019–1021, previous
		// trick 1022–1024 and report 1025.
		logMethodName();
		logToFile("");
		Random random = new Random();
		int randNum = random.nextInt();
		// Halving leaves room for the up to 26 increments below without passing Integer.MAX_VALUE.
		randNum = Math.abs(randNum)/2;
		myCardsId = new int[12];
		for(int i=0; i<12; i++) {
			if(findViewById(randNum)==null) {
				myCardsId[i]=randNum;
				randNum++;
			} else {
				randNum++;
			}
		}
		leftPrikupCardsId = new int[2];
		for(int i=0; i<2; i++) {
			if(findViewById(randNum)==null) {
				leftPrikupCardsId[i]=randNum;
				randNum++;
			} else {
				randNum++;
			}
		}
		rightPrikupCardsId = new int[2];
		for(int i=0; i<2; i++) {
			if(findViewById(randNum)==null) {
				rightPrikupCardsId[i]=randNum;
				randNum++;
			} else {
				randNum++;
			}
		}
		middlePrikupCardsId = new int[3];
		for(int i=0; i<3; i++) {
			if(findViewById(randNum)==null) {
				middlePrikupCardsId[i]=randNum;
				randNum++;
			} else {
				randNum++;
			}
		}
		tableCardsId = new int[3];
		for(int i=0; i<3; i++) {
			if(findViewById(randNum)==null) {
				tableCardsId[i]=randNum;
				randNum++;
			} else {
				randNum++;
			}
		}
		previousCardsId = new int[3];
		for(int i=0; i<3; i++) {
			if(findViewById(randNum)==null) {
				previousCardsId[i]=randNum;
				randNum++;
			} else {
				randNum++;
			}
		}
		// The report id is the last number taken in the sequence.
		if(findViewById(randNum)==null) {
			reportCardId = randNum;
			randNum++;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.game, menu);
		return true;
	}
	
	public void reactionWatcher(int reactThreadId) {
		// Starts a countdown thread for this player's current move. It ticks once a second, counts
		// only unpaused seconds and stops early when reactDone is set. Afterwards it removes the
		// player only if the game is running and unpaused, no move was made and its id is still
		// the newest. Example: timers 4 and 5 both start; timer 4 expires, sees mReactThreadId 5
		// and does nothing.
		logMethodName();
		reactionWatcherThread = new Thread(new Runnable(){
			@Override
			public void run() {
				int time = reactTimeout;
				// The id is fixed when the thread starts; comparing it with mReactThreadId after
				// the loop is what retires older timers.
				final int threadId = reactThreadId;
				Log.i("reactionWatcher started", String.valueOf(threadId));
				 logToFile("start:threadId:" + String.valueOf(threadId));
				// Cleared inside the new thread, so a move recorded for an earlier turn does not
				// stop this countdown.
				reactDone = false;
				while((time>0)&(!reactDone)) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						BugSenseHandler.sendException(e);
					}
					// Paused seconds are not counted, so a player waiting for someone to reconnect
					// keeps the full time.
					if(gamePaused==false) {
						time--;
					}
				}
				// Every condition is read again after the loop, since a pause, the end of the game
				// or a newer timer may have come in the meantime.
				if((gamePaused==false)&&(reactDone==false)&&(gameStarted==true)&&(threadId==mReactThreadId)) {
					Log.i("reactionWatcher checking", String.valueOf(threadId));
					logToFile("checking:threadId:" + String.valueOf(threadId));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Setting backPressed makes onPause take the surrender path, so timing
							// out counts the same as leaving with the back key.
							if(!isFinishing()) {
								Toast.makeText(CopyOfGameActivity.this, "Zostałeś wyrzucony z gry, ponieważ nie wykonałeś ruchu przez " + String.valueOf(reactTimeout) + " sekund.", Toast.LENGTH_LONG).show();
								backPressed = true;
								finish();
							}
						}
					});
				}
			}
		});
		reactionWatcherThread.start();
	}
	
	private void unbindDrawables(View view) {
	    // Works depth first: each child is handled before its parent ViewGroup is emptied with
	    // removeAllViews, and background drawables lose their callback so they no longer refer to
	    // the views. A null view ends the recursion.
	    if (view!=null) {
	        if (view.getBackground()!=null) {
	            view.getBackground().setCallback(null);
	        }
	        if (view instanceof ViewGroup) {
	            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
	                unbindDrawables(((ViewGroup)view).getChildAt(i));
	            }
	            ((ViewGroup)view).removeAllViews();
	        }
	    }
	}
	
	@Override
	protected void onPause() {
		// Settles how this screen is left, checked in this order: back key or timeout, leaving
		// after the owner stayed offline, being kicked, and any other pause. The first three store
		// an empty saved room id; only the last keeps it.
		logMethodName();
		super.onPause();
		checkForBackButtonPressed = false;
		// Listeners are removed before leaving the room, and also before any game was read, so
		// later server callbacks do not reach a paused activity.
		warpClient.removeConnectionRequestListener(this);
		warpClient.removeRoomRequestListener(this);
		warpClient.removeNotificationListener(this);
		// Without a game object nothing was read from the room, so apart from removing the
		// listeners there is nothing to announce or leave.
		if(gameObject!=null) {
			// Drops the reference to the current move timer; the thread itself is not stopped
			// here.
			reactionWatcherThread = null;
			if(backPressed) {
				logToFile("backPressed");
				//Save data that room was closed like this
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// An empty saved room id records that this room was left for good, unlike the
				// plain pause below, which keeps it.
				prefs.edit().putString("mRoomId", "").commit();
				
				try {
					// komunikaty o wyjściu gracza
					boolean surrenderAfterTurn = ((gameStarted==true)&(gamePaused==false)&(gameObject.getInt("GameTurn")>1));
					if(surrenderAfterTurn) {
						asyncService.addPointsToUserAtribute(mUser, "GamesSurrended", 1);	//poddanie gry
					}
					// The owner's leaving trigger makes every other client show a message and
					// finish, and the room is deleted, so the table ends with its owner.
					if(mUser.equals(mOwner)) {
						warpClient.sendUpdatePeers(Constants.UpdateTriggerLeavingPlayer1);
					
						//delete room as its admin is leaving
						warpClient.deleteRoom(mRoomId);
						
					} else if(mUser.equals(gameObject.get("Player2Name"))) {
						// get returns an Object; String.equals still compares it by value when it
						// holds a String.
						warpClient.sendUpdatePeers(Constants.UpdateTriggerLeavingPlayer2);
					} else if((mPlayers==3)&&(mUser.equals(gameObject.get("Player3Name")))) {
						warpClient.sendUpdatePeers(Constants.UpdateTriggerLeavingPlayer3);
					}
				
					// The trigger goes out before leaving. On peers it sets userSurrended, which
					// makes their onUserLeftRoom skip the offline handling for this departure.
					warpClient.leaveRoom(mRoomId);
					
				} catch (JSONException e) {
					e.printStackTrace();
					BugSenseHandler.sendException(e);
					logToFile("JSONException:" + e.getMessage());
				}
			} else {
				// Reached when this player chose to leave after the owner did not come back. The
				// surrender is counted against the owner, not this user, when GameTurn is above 1.
				if(leavingAfterOwnerOffline) {
					logToFile("leavingAfterOwnerOffline");
					//Save data that room was closed like this
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					prefs.edit().putString("mRoomId", "").commit();
					
					try {
						// komunikaty o wyjściu gracza
						boolean surrenderAfterTurn = (gameObject.getInt("GameTurn")>1);
						if(surrenderAfterTurn) {
							asyncService.addPointsToUserAtribute(mOwner, "GamesSurrended", 1);
						}
						if(mUser.equals(gameObject.get("Player2Name"))) {
							warpClient.sendUpdatePeers(Constants.UpdateTriggerLeavingPlayer2);
							// The remaining player is credited a win above 500 points; with three
							// players they must also be strictly ahead of the other non-owner.
							// Example: 520 in a two-player game wins; 600 against 550 wins; 600
							// against 700 does not.
							boolean won = ((mPlayers==2)&&(gameObject.getInt("Player2GamePoints")>500));
							won |= ((mPlayers==3)&&(gameObject.getInt("Player2GamePoints")>500)&&(gameObject.getInt("Player2GamePoints")>gameObject.getInt("Player3GamePoints")));
							if(won) {
								asyncService.addPointsToUserAtribute(mUser, "GamesWin", 1);
							}
						} else if((mPlayers==3)&&(mUser.equals(gameObject.get("Player3Name")))) {
							warpClient.sendUpdatePeers(Constants.UpdateTriggerLeavingPlayer3);
							// Seat 3 gets the same check against seat 2; equal points give no win.
							if(gameObject.getInt("Player3GamePoints")>500) {
								if(gameObject.getInt("Player3GamePoints")>gameObject.getInt("Player2GamePoints")) {
									asyncService.addPointsToUserAtribute(mUser, "GamesWin", 1);
								}
							}
						}
					
						warpClient.leaveRoom(mRoomId);
						
					} catch (JSONException e) {
						e.printStackTrace();
						BugSenseHandler.sendException(e);
						logToFile("JSONException:" + e.getMessage());
					}
				} else {
					// A kicked user leaves without a trigger, since peers already learned of the
					// kick from the owner's kick trigger.
					if(mUserKicked==true) {
						logToFile("mUserKicked");
						//Save data that room was closed like this
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						prefs.edit().putString("mRoomId", "").commit();
						warpClient.leaveRoom(mRoomId);
					} else {
						// Any other pause, such as the app going to the background, pauses the
						// game and leaves the room but keeps the saved room id; the next onResume
						// reconnects and rejoins the same mRoomId.
						logToFile("disturbed");
						gamePaused = true;
						warpClient.leaveRoom(mRoomId);
					}
				}
			}
		}
	}
	
	@Override
	protected void onStop() {
		logMethodName();
		logToFile("");
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		// Resets the per-visit flags, takes the shared client, registers this activity for
		// connection, room and notification callbacks, and connects. The rest of start-up runs in
		// callbacks: onConnectDone joins, onJoinRoomDone subscribes, onSubscribeRoomDone reads
		// owner and size, and onGetLiveRoomInfoDone loads the game.
		logMethodName();
		super.onResume();
		logToFile("");
		// Re-enables leaving by back key, which onPause turned off.
		checkForBackButtonPressed = true;
		backPressed = false;
		// Assumes both other seats are present again; peer triggers clear these flags when someone
		// leaves.
		player2InGame = true;
		player3InGame = true;
		mUserKicked = false;
		chatOpened = false;
		leavingAfterOwnerOffline = false;
		
		//a single StringBuffer object which for storing list of messages typed by the user and received from other users in the room
		chatMessagesString = new StringBuffer();	
	
		asyncService = AsyncApp42ServiceApi.instance();
		warpClient = AsyncApp42ServiceApi.getMyWarpClient();
		
		// Listeners are added before connecting so the result of connectWithUserName reaches
		// onConnectDone.
		warpClient.addNotificationListener(this);
		warpClient.addRoomRequestListener(this);
		warpClient.addConnectionRequestListener(this);
		
		//When app gets resumed, we re-connect with WarpServer using user name again. 
		warpClient.connectWithUserName(mUser);
		checkForBackButtonPressed = true;
	}
	
	@Override
	protected void onRestart() {
		logMethodName();
		logToFile("");
		super.onRestart();
	}
	
	@Override
    protected void onDestroy() { 
		// Closes the crash-report session, detaches and removes every view under layoutFrame, then
		// asks for a garbage collection. The pause watcher's loop ends once isDestroyed is true.
		logMethodName();
		logToFile("");
        super.onDestroy();
        BugSenseHandler.closeSession(this);
        unbindDrawables(findViewById(R.id.layoutFrame));
        System.gc();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While checkForBackButtonPressed is false the back key never leaves the screen: it closes
		// the chat if it is open and is reported as not handled. Otherwise backPressed is set
		// before the default handling finishes the activity, so onPause takes the surrender path.
		logMethodName();
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 logToFile("KEYCODE_BACK");
			 if(checkForBackButtonPressed==false) {
				 if(chatOpened==true) {
					 checkForBackButtonPressed = true;
					 RelativeLayout layoutChat = (RelativeLayout) findViewById(R.id.layoutChat);
					 layoutChat.setVisibility(ViewGroup.GONE);
					 chatOpened = false;
					 updateUI();
				 }
				 return false;
			 }
			 backPressed = true;
		 }
        return super.onKeyDown(keyCode, event);
	}
	
	//Refreshes all game views on the UI thread
	public void updateUI() {
		// All seven refreshes run in one UI-thread task, in this order. updateGameStatus sets
		// gameStarted before updateUserBehavior runs last, and a move timer started there checks
		// gameStarted before it removes anyone.
		logMethodName();
		logToFile("");
		runOnUiThread(new Runnable() {
		     @Override
		     public void run() {
		    	 updatePlayerInfo();
					updatePlayerLeftInfo();
					updatePlayerRightInfo();
					updateMiddleField();
					updateBottomField();
					updateGameStatus();
					updateUserBehavior();
		     }
	    });
	}
	
	/**
	 * Shows this user's game and turn points, finding the seat by comparing mUser with each seat
	 * name in order 1, 2, 3. While waiting for players the text is n/d, and if no seat matches the
	 * text is left as it was.
	 */
	public void updatePlayerInfo() {
		logMethodName();
		logToFile("");
		try {
			if(!gameObject.getString("GameStatus").equals("WaitingForPlayers")) {
				if(gameObject.getString("Player1Name").equals(mUser)) {
					String gamePoints = gameObject.getString("Player1GamePoints");
					String turnPoints = gameObject.getString("Player1TurnPoints");
					TextView playerStatus = (TextView) findViewById(R.id.playerStatus);
					playerStatus.setText("Punkty w grze: " + gamePoints + ", w turze: " + turnPoints);
				} else if(gameObject.getString("Player2Name").equals(mUser)) {
					String gamePoints = gameObject.getString("Player2GamePoints");
					String turnPoints = gameObject.getString("Player2TurnPoints");
					TextView playerStatus = (TextView) findViewById(R.id.playerStatus);
					playerStatus.setText("Punkty w grze: " + gamePoints + ", w turze: " + turnPoints);
				} else if(gameObject.getString("Player3Name").equals(mUser)) {
					String gamePoints = gameObject.getString("Player3GamePoints");
					String turnPoints = gameObject.getString("Player3TurnPoints");
					TextView playerStatus = (TextView) findViewById(R.id.playerStatus);
					playerStatus.setText("Punkty w grze: " + gamePoints + ", w turze: " + turnPoints);
				}
			} else {
				TextView playerStatus = (TextView) findViewById(R.id.playerStatus);
				playerStatus.setText("n/d");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
			logToFile("JSONException:" + e.getMessage());
			Log.i("JSONException", e.getMessage());
		}
		
	}
	
	//********************************************Update methods ****************************************************
	public void updatePlayerLeftInfo(){
		// Fills the left opponent panel. With two players it shows the other seat; with three it
		// shows the seat after this user in the order 1, 2, 3, 1, which plays next in a trick:
		// seat 1 sees seat 2, seat 2 sees seat 3, seat 3 sees seat 1.
		logMethodName();logToFile("");
		try {
			String playerName="";
			String playerBidStatus="";
			int playerBid=0;
			String playerGamePoints="";
			String playerStatus="";
			JSONObject playerProfile=null;
			boolean thisPlayerTurn=false;
			// Bid, status and current player are read first; a missing key throws and skips the
			// whole update into the catch.
			String bid=gameObject.getString("Bid");
			String gameStatus=gameObject.getString("GameStatus");
			String currentPlayer=gameObject.getString("CurrentPlayer");
			
			if (mPlayers==2) {
				if (gameObject.getString("Player1Name").equals(mUser)) {
					playerName=gameObject.getString("Player2Name");		
					if (!playerName.equals("")) {
						if (currentPlayer.equals(playerName))
							thisPlayerTurn=true;					
						playerBid=gameObject.getInt("Player2Bid");
						playerBidStatus=gameObject.getString("Player2BidStatus");
						playerGamePoints=gameObject.getString("Player2GamePoints");		
						playerStatus=gameObject.getString("Player2Status");		
						// Profiles are stored as JSON text inside the game object, so they are
						// parsed again here to get the avatar name.
						playerProfile=new JSONObject(gameObject.getString("Player2Profile"));
					}				
				}else if (gameObject.getString("Player2Name").equals(mUser)){	
					playerName=gameObject.getString("Player1Name");
					if (!playerName.equals("")) {
						if (currentPlayer.equals(playerName))
							thisPlayerTurn=true;
						playerBid=gameObject.getInt("Player1Bid");
						playerBidStatus=gameObject.getString("Player1BidStatus");
						playerGamePoints=gameObject.getString("Player1GamePoints");	
						playerStatus=gameObject.getString("Player1Status");	
						playerProfile=new JSONObject(gameObject.getString("Player1Profile"));
					}				
				}
			}else if (mPlayers==3) {
				if (gameObject.getString("Player1Name").equals(mUser)) {
					playerName=gameObject.getString("Player2Name");
					if (!playerName.equals("")) {
						if (currentPlayer.equals(playerName))
							thisPlayerTurn=true;
						playerBid=gameObject.getInt("Player2Bid");
						playerBidStatus=gameObject.getString("Player2BidStatus");
						playerGamePoints=gameObject.getString("Player2GamePoints");	
						playerStatus=gameObject.getString("Player2Status");	
						playerProfile=new JSONObject(gameObject.getString("Player2Profile"));
					}       												
				}else if (gameObject.getString("Player2Name").equals(mUser)) {
					playerName=gameObject.getString("Player3Name");
					if (!playerName.equals("")) {
						if (currentPlayer.equals(playerName))
							thisPlayerTurn=true;
						playerBid=gameObject.getInt("Player3Bid");
						playerBidStatus=gameObject.getString("Player3BidStatus");
						playerGamePoints=gameObject.getString("Player3GamePoints");	
						playerStatus=gameObject.getString("Player3Status");	
						playerProfile=new JSONObject(gameObject.getString("Player3Profile"));
					}  
				}else if (gameObject.getString("Player3Name").equals(mUser)) {
					playerName=gameObject.getString("Player1Name");
					if (!playerName.equals("")) {
						if (currentPlayer.equals(playerName))
							thisPlayerTurn=true;
						playerBid=gameObject.getInt("Player1Bid");
						playerBidStatus=gameObject.getString("Player1BidStatus");
						playerGamePoints=gameObject.getString("Player1GamePoints");	
						playerStatus=gameObject.getString("Player1Status");	
						playerProfile=new JSONObject(gameObject.getString("Player1Profile"));
					}     												
				}													
			}
			// An empty name means the seat is not filled or mUser matched no seat; the panel is
			// then made invisible but keeps its space.
			if (!playerName.equals("")) {
				// A yellow background marks the seat whose turn it is; black otherwise.
				if (thisPlayerTurn) {
					((ImageView) findViewById(R.id.avatarPlayerLeft)).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_yellow));
				}else {
					((ImageView) findViewById(R.id.avatarPlayerLeft)).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_black));
				}
				((RelativeLayout) findViewById(R.id.layoutPlayerLeft)).setVisibility(RelativeLayout.VISIBLE);		
				// Any status other than Online, Offline included, shows the offline marker.
				if (playerStatus.equals("Online")) {
					((ImageView) findViewById(R.id.offlinePlayerLeft)).setVisibility(View.GONE);
				}else{
					((ImageView) findViewById(R.id.offlinePlayerLeft)).setVisibility(View.VISIBLE);
				}
				// The avatar drawable is looked up by the name stored under Avatar in the seat's
				// profile.
				Drawable avatar=getResources().getDrawable(getResources().getIdentifier(playerProfile.getString("Avatar"), "drawable", getPackageName()));		
				((ImageView) findViewById(R.id.avatarPlayerLeft)).setImageDrawable(avatar);												
				// Text per phase: name only while waiting for players; game points after a deal or
				// at game end; during prikup and play the contract on the seat still marked
				// Continue; during bidding the seat's own raise or pass.
				if (gameStatus.equals("WaitingForPlayers")) {										
					((TextView) findViewById(R.id.namePlayerLeft)).setText(playerName);
					((TextView) findViewById(R.id.pointsPlayerLeft)).setText("");					
					((TextView) findViewById(R.id.contractPlayerLeft)).setVisibility(RelativeLayout.GONE);
					((TextView) findViewById(R.id.contractPlayerLeft)).setText("");	
				}else if (gameStatus.equals("WaitingForDeal") | gameStatus.equals("Ended")) {					
					((TextView) findViewById(R.id.namePlayerLeft)).setText(playerName);
					((TextView) findViewById(R.id.pointsPlayerLeft)).setText(playerGamePoints+" pkt.");					
					((TextView) findViewById(R.id.contractPlayerLeft)).setVisibility(RelativeLayout.GONE);
					((TextView) findViewById(R.id.contractPlayerLeft)).setText("");																	
				}else if (gameStatus.equals("PrikupTaking") | gameStatus.equals("LeftPrikupTaken") | gameStatus.equals("RightPrikupTaken") | gameStatus.equals("MiddlePrikupTaken") | gameStatus.equals("PuttingCardsBack") | gameStatus.equals("Playing")) {				
					((TextView) findViewById(R.id.namePlayerLeft)).setText(playerName);
					((TextView) findViewById(R.id.pointsPlayerLeft)).setText(playerGamePoints+" pkt.");
					// After bidding, Continue marks the seat that won the bid, since passing sets
					// Stop, so only that seat shows the contract value.
					if (playerBidStatus.equals("Continue")) {
						((TextView) findViewById(R.id.contractPlayerLeft)).setVisibility(RelativeLayout.VISIBLE);
						((TextView) findViewById(R.id.contractPlayerLeft)).setText("Kontrakt "+bid);	
					}else {
						((TextView) findViewById(R.id.contractPlayerLeft)).setVisibility(RelativeLayout.GONE);
						((TextView) findViewById(R.id.contractPlayerLeft)).setText("");
					}														
				}else if (gameStatus.equals("Bidding")) {	
					((TextView) findViewById(R.id.namePlayerLeft)).setText(playerName);
					((TextView) findViewById(R.id.pointsPlayerLeft)).setText(playerGamePoints+" pkt.");					
					// Example: bid 120 with Continue shows the raise to 120; Continue with bid 0
					// means the seat has not bid yet and shows nothing; Stop shows a pass.
					if (playerBidStatus.equals("Continue") && playerBid!=0) {
						((TextView) findViewById(R.id.contractPlayerLeft)).setVisibility(RelativeLayout.VISIBLE);
						((TextView) findViewById(R.id.contractPlayerLeft)).setText("Licytuje "+String.valueOf(playerBid));	
					}else if (playerBidStatus.equals("Continue") && playerBid==0){
						((TextView) findViewById(R.id.contractPlayerLeft)).setVisibility(RelativeLayout.GONE);
						((TextView) findViewById(R.id.contractPlayerLeft)).setText("");
					}else{
						((TextView) findViewById(R.id.contractPlayerLeft)).setVisibility(RelativeLayout.VISIBLE);
						((TextView) findViewById(R.id.contractPlayerLeft)).setText("Pas");
					}
				}									
			}else {
				((RelativeLayout) findViewById(R.id.layoutPlayerLeft)).setVisibility(RelativeLayout.INVISIBLE);	
			}						
		} catch (JSONException e) {
			e.printStackTrace();BugSenseHandler.sendException(e);logToFile("JSONException:"+e.getMessage());
			Log.i("JSONException", e.getMessage());
		}
	}
	
	public void updatePlayerRightInfo(){
		// Fills the right opponent panel, used only with three players: the seat before this user
		// in the order 1, 2, 3, 1, so seat 1 sees seat 3, seat 2 sees seat 1 and seat 3 sees seat
		// 2. With two players the panel is hidden.
		logMethodName();logToFile("");
		try {
			String playerName="";
			int playerBid=0;
			String playerBidStatus="";
			String playerGamePoints="";
			String playerStatus="";
			JSONObject playerProfile=null;
			boolean thisPlayerTurn=false;
			String bid=gameObject.getString("Bid");						
			String gameStatus=gameObject.getString("GameStatus");
			String currentPlayer=gameObject.getString("CurrentPlayer");
			if (mPlayers==2) {
				((RelativeLayout) findViewById(R.id.layoutPlayerRight)).setVisibility(RelativeLayout.INVISIBLE);
			}else if (mPlayers==3) {
				if (gameObject.getString("Player1Name").equals(mUser)) {
					playerName=gameObject.getString("Player3Name");
					if (!playerName.equals("")) {
						if (currentPlayer.equals(playerName))
							thisPlayerTurn=true;
						playerBid=gameObject.getInt("Player3Bid");
						playerBidStatus=gameObject.getString("Player3BidStatus");
						playerGamePoints=gameObject.getString("Player3GamePoints");	
						playerStatus=gameObject.getString("Player3Status");	
						playerProfile=new JSONObject(gameObject.getString("Player3Profile"));
					}               												
				}else if (gameObject.getString("Player2Name").equals(mUser)) {
					playerName=gameObject.getString("Player1Name");
					if (!playerName.equals("")) {
						if (currentPlayer.equals(playerName))
							thisPlayerTurn=true;
						playerBid=gameObject.getInt("Player1Bid");
						playerBidStatus=gameObject.getString("Player1BidStatus");
						playerGamePoints=gameObject.getString("Player1GamePoints");	
						playerStatus=gameObject.getString("Player1Status");	
						playerProfile=new JSONObject(gameObject.getString("Player1Profile"));
					}	
				}else if (gameObject.getString("Player3Name").equals(mUser)) {
					playerName=gameObject.getString("Player2Name");
					if (!playerName.equals("")) {
						if (currentPlayer.equals(playerName))
							thisPlayerTurn=true;
						playerBid=gameObject.getInt("Player2Bid");
						playerBidStatus=gameObject.getString("Player2BidStatus");
						playerGamePoints=gameObject.getString("Player2GamePoints");	
						playerStatus=gameObject.getString("Player2Status");	
						playerProfile=new JSONObject(gameObject.getString("Player2Profile"));
					}       												
				}       											
			}
			// The rest matches updatePlayerLeftInfo: an empty name hides the panel, yellow marks
			// the turn and the text follows the phase.
			if (!playerName.equals("")) {
				if (thisPlayerTurn) {
					((ImageView) findViewById(R.id.avatarPlayerRight)).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_yellow));
				}else {
					((ImageView) findViewById(R.id.avatarPlayerRight)).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_black));
				}				
				((RelativeLayout) findViewById(R.id.layoutPlayerRight)).setVisibility(RelativeLayout.VISIBLE);
				if (playerStatus.equals("Online")) {
					((ImageView) findViewById(R.id.offlinePlayerRight)).setVisibility(View.GONE);
				}else{
					((ImageView) findViewById(R.id.offlinePlayerRight)).setVisibility(View.VISIBLE);
				}
				Drawable avatar=getResources().getDrawable(getResources().getIdentifier(playerProfile.getString("Avatar"), "drawable", getPackageName()));		
				((ImageView) findViewById(R.id.avatarPlayerRight)).setImageDrawable(avatar);

				if (gameStatus.equals("WaitingForPlayers")) {										
					((TextView) findViewById(R.id.namePlayerRight)).setText(playerName);
					((TextView) findViewById(R.id.pointsPlayerRight)).setText("");					
					((TextView) findViewById(R.id.contractPlayerRight)).setVisibility(RelativeLayout.GONE);
					((TextView) findViewById(R.id.contractPlayerRight)).setText("");	
				}else if (gameStatus.equals("WaitingForDeal") | gameStatus.equals("Ended")) {					
					((TextView) findViewById(R.id.namePlayerRight)).setText(playerName);
					((TextView) findViewById(R.id.pointsPlayerRight)).setText(playerGamePoints+" pkt.");					
					((TextView) findViewById(R.id.contractPlayerRight)).setVisibility(RelativeLayout.GONE);
					((TextView) findViewById(R.id.contractPlayerRight)).setText("");																	
				}else if (gameStatus.equals("PrikupTaking") | gameStatus.equals("LeftPrikupTaken") | gameStatus.equals("RightPrikupTaken") | gameStatus.equals("MiddlePrikupTaken") | gameStatus.equals("PuttingCardsBack") | gameStatus.equals("Playing")) {				
					((TextView) findViewById(R.id.namePlayerRight)).setText(playerName);					
					((TextView) findViewById(R.id.pointsPlayerRight)).setText(playerGamePoints+" pkt.");
					if (playerBidStatus.equals("Continue")) {
						((TextView) findViewById(R.id.contractPlayerRight)).setVisibility(RelativeLayout.VISIBLE);
						((TextView) findViewById(R.id.contractPlayerRight)).setText("Kontrakt "+bid);	
					}else {
						((TextView) findViewById(R.id.contractPlayerRight)).setVisibility(RelativeLayout.GONE);
						((TextView) findViewById(R.id.contractPlayerRight)).setText("");
					}														
				}else if (gameStatus.equals("Bidding")) {	
					((TextView) findViewById(R.id.namePlayerRight)).setText(playerName);
					((TextView) findViewById(R.id.pointsPlayerRight)).setText(playerGamePoints+" pkt.");										
					if (playerBidStatus.equals("Continue") && playerBid!=0) {
						((TextView) findViewById(R.id.contractPlayerRight)).setVisibility(RelativeLayout.VISIBLE);
						((TextView) findViewById(R.id.contractPlayerRight)).setText("Licytuje "+String.valueOf(playerBid));	
					}else if (playerBidStatus.equals("Continue") && playerBid==0){
						((TextView) findViewById(R.id.contractPlayerRight)).setVisibility(RelativeLayout.GONE);
						((TextView) findViewById(R.id.contractPlayerRight)).setText("");
					}else{
						((TextView) findViewById(R.id.contractPlayerRight)).setVisibility(RelativeLayout.VISIBLE);
						((TextView) findViewById(R.id.contractPlayerRight)).setText("Pas");
					}
				}									
			}else {
				((RelativeLayout) findViewById(R.id.layoutPlayerRight)).setVisibility(RelativeLayout.INVISIBLE);	
			}
		} catch (JSONException e) {
			e.printStackTrace();BugSenseHandler.sendException(e);logToFile("JSONException:"+e.getMessage());
			Log.i("JSONException", e.getMessage());
		}
	}
	
	public void updateGameStatus(){		
		// Writes the status line from GameStatus and whether this user is CurrentPlayer; a paused
		// game replaces every phase with the waiting-for-return text. It also moves gameStarted,
		// false on WaitingForPlayers and true on Bidding.
		logMethodName();
		logToFile("");
		try {
			TextView gameStatusTextView=(TextView)findViewById(R.id.gameStatus);
			String gameStatus=gameObject.getString("GameStatus");
			String currentPlayer=gameObject.getString("CurrentPlayer");
			if (gamePaused) {
				gameStatusTextView.setText("Oczekiwanie na powr\u00f3t gracza");
			}else if (gameStatus.equals("WaitingForPlayers")) {
				// A table back in the waiting phase, such as after a player left, counts as
				// neither started nor paused.
				gameStarted=false;
				gamePaused=false;
				gameStatusTextView.setText(mPlayers==2 ? "Oczekiwanie na przeciwnika..." : "Oczekiwanie na przeciwnik\u00f3w");
			}else if (gameStatus.equals("WaitingForDeal")) {
				if (currentPlayer.equals(mUser)) {	
					gameStatusTextView.setText("Tw\u00f3j ruch");
				}else {
					gameStatusTextView.setText("Poczekaj na rozdanie kart");
				}									
			}else if (gameStatus.equals("Bidding")) {
				// Bidding is the first phase of a dealt game, so it marks the game started;
				// leaving from here on can count as a surrender.
				gameStarted=true;				 			
				if (currentPlayer.equals(mUser)) {						
					gameStatusTextView.setText("Grasz dalej?");
				}else {						
					gameStatusTextView.setText(mPlayers==2 ? "Poczekaj a\u017c przeciwnik zalicytuje" : "Poczekaj a\u017c przeciwnicy zalicytuj\u0105");
				}									
			}else if (gameStatus.equals("PrikupTaking")) {
				if (currentPlayer.equals(mUser)) {
					gameStatusTextView.setText("Wybierz musik");					
				}else {
					gameStatusTextView.setText("Poczekaj a\u017c przeciwnik wybierze musik");
				}
			}else if (gameStatus.equals("LeftPrikupTaken") | gameStatus.equals("RightPrikupTaken") | gameStatus.equals("MiddlePrikupTaken")) {	
				 
				if (currentPlayer.equals(mUser)) {					
					gameStatusTextView.setText("Grasz dalej?");
				}else {
					gameStatusTextView.setText("Poczekaj a\u017c przeciwnik zadecyduje");
				}									
			}else if (gameStatus.equals("PuttingCardsBack")) {
				if (currentPlayer.equals(mUser)) {
					// Two players put two cards back into the prikup; three players hand one card
					// to each opponent, matching buttonPutBackCards_Clicked.
					gameStatusTextView.setText(mPlayers==2 ? "Od\u0142\u00f3\u017C dwie karty do musika" : "Oddaj po jednej karcie graczom");						
				}else {
					gameStatusTextView.setText(mPlayers==2 ? "Poczekaj a\u017c przeciwnik od\u0142o\u017Cy karty" : "Poczekaj a\u017c przeciwnik odda karty");	
				}
			}else if (gameStatus.equals("Playing")) {
				if (currentPlayer.equals(mUser)) {						
					gameStatusTextView.setText("Tw\u00f3j ruch");
				}else{
					gameStatusTextView.setText(mPlayers==2 ? "Poczekaj a\u017c przeciwnik zagra" : "Poczekaj a\u017c przeciwnicy zagraj\u0105");
				}
			}else if (gameStatus.equals("Ended")) {
				boolean recordResult = gameStarted;
				gameStarted=false;
				// A win needs the seat's GamePoints to be at least 1000 and its name to equal
				// mUser. Seats are checked in order 1, 2, 3. Any other outcome is recorded as
				// GamesLost. Only the call that finds the started game Ended adds 1 through
				// asyncService; later refreshes show the result without counting it again.
				if (gameObject.getInt("Player1GamePoints")>=1000&mUser.equals(gameObject.getString("Player1Name"))) {
					if(recordResult) asyncService.addPointsToUserAtribute(mUser, "GamesWin", 1);
					gameStatusTextView.setText("Gratulacje, wygra\u0142e\u015B!");
				}else if (gameObject.getInt("Player2GamePoints")>=1000&mUser.equals(gameObject.getString("Player2Name"))) {
					if(recordResult) asyncService.addPointsToUserAtribute(mUser, "GamesWin", 1);
					gameStatusTextView.setText("Gratulacje, wygra\u0142e\u015B!");
		        }else if (gameObject.getInt("Player3GamePoints")>=1000&mUser.equals(gameObject.getString("Player3Name"))) {
		        	if(recordResult) asyncService.addPointsToUserAtribute(mUser, "GamesWin", 1);
		        	gameStatusTextView.setText("Gratulacje, wygra\u0142e\u015B!");
		        }else {
		        	if(recordResult) asyncService.addPointsToUserAtribute(mUser, "GamesLost", 1);
		            gameStatusTextView.setText("Niestety, przegra\u0142e\u015B...");
		        }
			}						
		} catch (JSONException e) {
			e.printStackTrace();BugSenseHandler.sendException(e);		
			Log.i("JSONException", e.getMessage());
			logToFile("JSONException:"+e.getMessage());
		}		
	}

	public void updateMiddleField() {
		// Picks which middle panel is shown from GameStatus and whether this user is
		// CurrentPlayer, and rebuilds the dynamic parts: the raise button, the prikup cards, the
		// final contract buttons and the table. Pausing hides every panel; an open chat leaves
		// them untouched.
		this.logMethodName();
		this.logToFile("");
		try {
			String gameStatus = gameObject.getString("GameStatus");
			String currentPlayer = gameObject.getString("CurrentPlayer");

			if (gamePaused) {
				// close the chat and hide the whole middle area while paused
				if (chatOpened) {
					// Closing the chat here also re-enables leaving by back key.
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
				if (!chatOpened) {
					// Hidden panels use GONE, except the deal panel, which is INVISIBLE in the
					// phases where it keeps its space.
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
						// At WaitingForDeal CurrentPlayer is the dealer, so only the dealer sees
						// the deal button.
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

							// The raise button offers Bid + 10 and keeps that value in its tag for
							// buttonMore_Clicked. It is disabled once the raise would pass
							// getMaxPlayerBid. Example: Bid 100 and no q-k pairs give a maximum of
							// 120, so 110 is offered and enabled; at Bid 120 the offer of 130 is
							// disabled.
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

						// Two players see two face-down 2-card prikups, left and right; three
						// players see one 3-card middle prikup.
						if (mPlayers == 2) {
							((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
									.setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
									.setVisibility(View.VISIBLE);
							// Card lists are stored as List.toString text such as [a, b]; removing
							// the brackets and splitting on commas with optional spaces gives the
							// card codes back.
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
							// The xx drawable is shown until a prikup is revealed, and its
							// intrinsic size is also the reference for card sizes in the hand and
							// on the table.
							int XX_id = getResources().getIdentifier("xx",
									"drawable", getPackageName());
							Drawable d = getResources().getDrawable(XX_id);
							// Each card is shifted right by half a card width per position.
							// Example: with an 80 px drawable, card 0 has no padding and card 1
							// has 40 px.
							int paddingLeft = d.getMinimumWidth() / 2;
							for (int i = 0; i < cardsCount; i++) {
								RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								// All cards are centred on the same
								// point and fanned only by their left padding, so they overlap.
								childParams
										.addRule(RelativeLayout.CENTER_IN_PARENT,
												RelativeLayout.TRUE);
								ImageView card = new ImageView(
										getApplicationContext());
								card.setPadding(paddingLeft * i, 0, 0, 0);
								String cardTag = prikupCardsList.get(i);
								// The tag keeps the card's code; revealing and taking the prikup
								// read it back from the view.
								card.setTag(cardTag);
								card.setImageDrawable(getResources().getDrawable(
										XX_id));
								card.setLayoutParams(childParams);
								// The fixed ids let takePrikup and later refreshes find these
								// views again.
								card.setId(leftPrikupCardsId[i]);
								card.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The flag is cleared first so a second tap, on this or
										// another prikup, does nothing. The tapped prikup is
										// turned face up on this screen and then takePrikup
										// publishes the choice.
										if (canTouchPrikup) {
											reactDone = true;
											canTouchPrikup = false;
											for (int cardId : leftPrikupCardsId) {
												ImageView iv = (ImageView) findViewById(cardId);
												if (iv != null) {
													// Characters 4 and 5 of a card code name its face
													// drawable; for example 1_4_hq shows the drawable
													// hq.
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
											takePrikup("left");
										}
									}
								});
								((RelativeLayout) findViewById(R.id.layoutMiddlePrikupLeft))
										.addView(card);
							}

							// The right prikup is rebuilt the same way, with its own ids and
							// container.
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
												RelativeLayout.TRUE);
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
							// The middle prikup uses the same tag and id scheme with its own id
							// array.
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
												RelativeLayout.TRUE);
								ImageView card = new ImageView(
										getApplicationContext());
								// All three cards are centred; right padding on the first and left
								// padding on the third spread them around the middle one. Example:
								// with an 80 px card, card 0 gets 40 px of right padding and card
								// 2 gets 40 px of left padding.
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
						// The player who took the prikup fixes the final contract. The container
						// is emptied, the bomb button put back, and one button added per step of
						// 10 from Bid up to getMaxPlayerBid. Example: Bid 120 with an h q-k pair
						// in hand (maximum 220) gives 11 buttons, 120 to 220.
						if (currentPlayer.equals(mUser)) {
							((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
									.setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
									.setVisibility(View.GONE);
							((RelativeLayout) findViewById(R.id.layoutMiddle2ndBid))
									.setVisibility(View.VISIBLE);
							int maxBid = getMaxPlayerBid();
							int bid = gameObject.getInt("Bid");
							// The bomb button is looked up before the container is emptied, so it
							// can be added back as the first child.
							Button bombButton = (Button) findViewById(R.id.buttonBomb);

							((LinearLayout) findViewById(R.id.layoutMiddle2ndBidButtons))
									.removeAllViews();
							((LinearLayout) findViewById(R.id.layoutMiddle2ndBidButtons))
									.addView(bombButton);

							// disable the bomb once the player has used all of them
							boolean usedAllBombs = false;
							// A seat has used all its bombs when its BombCount equals bombCount;
							// only the seat matching mUser is checked.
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

							// A do-while, so at least one button appears even when Bid is already
							// above the maximum; for example Bid 130 with a maximum of 120 gives
							// one button, 130.
							do {
								Button btn = new Button(this);
								// The Integer tag carries the button's value to its click handler.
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
										// Choosing a value sets Bid and moves to PuttingCardsBack.
										// CurrentPlayer is not changed, so the same player goes on
										// to put cards back.
										if (canTouchButtons) {
											reactDone = true;
											canTouchButtons = false;
											try {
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
							// The other players see the taken prikup turned face up; prikups not
							// taken stay face down.
							if (mPlayers == 2) {
								((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
										.setVisibility(View.GONE);
								((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
										.setVisibility(View.VISIBLE);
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
						// The bidder sees the put-back panel above their hand; the others keep
						// seeing the prikup area.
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

						// The current trick, the previous trick and the report card are redrawn
						// from the game object on every refresh.
						drawTableCards();
						drawPreviousTableCards();
						drawReport();

						new Thread(new Runnable() { // clearing table from game
													// cards
							@Override
							public void run() {
								// checkCards copies a full trick to PreviousTableCards but leaves
								// TableCards full during a deal, so the finished trick stays on
								// screen for 500 ms before its views are removed; the next card
								// played starts a new list.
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
			e.printStackTrace();
			BugSenseHandler.sendException(e);
			Log.i("JSONException", e.getMessage());
			this.logToFile("JSONException:" + e.getMessage());
		}
	}

    // update the bottom field
    public void updateBottomField() {
        // Shows or hides this user's hand and rebuilds its card views in every active phase. Each
        // card's click handler carries the play rules: in PuttingCardsBack it toggles selection,
        // and in Playing it checks the card against the trick, records announcements and publishes
        // the move.
        logMethodName();
        logToFile("");

        try {
            String gameStatus = gameObject.getString("GameStatus");

            // A paused game hides the hand; an open chat leaves it as it is.
            if (gamePaused) {
                RelativeLayout pc = (RelativeLayout) findViewById(R.id.layoutPlayerCards);
                pc.setVisibility(View.GONE);
            } else if (!chatOpened) {
                if (gameStatus.equals("WaitingForPlayers")) {
                    RelativeLayout pc = (RelativeLayout) findViewById(R.id.layoutPlayerCards);
                    pc.setVisibility(View.GONE);
                } else if (gameStatus.equals("WaitingForDeal")) {
                    RelativeLayout pc = (RelativeLayout) findViewById(R.id.layoutPlayerCards);
                    pc.setVisibility(View.GONE);
                } else if (gameStatus.equals("Bidding") | gameStatus.equals("PrikupTaking") | gameStatus.equals("LeftPrikupTaken") | gameStatus.equals("RightPrikupTaken") | gameStatus.equals("MiddlePrikupTaken") | gameStatus.equals("PuttingCardsBack") | gameStatus.equals("Playing")) {
                    RelativeLayout pc = (RelativeLayout) findViewById(R.id.layoutPlayerCards);
                    pc.setVisibility(View.VISIBLE);
                    // The hand is rebuilt with every card lowered, so the selection count starts
                    // again from 0.
                    cardsSelected = 0;

                    String myCards = "";
                    // The hand comes from the seat whose name matches mUser; with no match it
                    // stays empty and nothing is drawn.
                    if (mUser.equals(gameObject.getString("Player1Name"))) {
                        myCards = gameObject.getString("Player1Cards");
                    } else if (mUser.equals(gameObject.getString("Player2Name"))) {
                        myCards = gameObject.getString("Player2Cards");
                    } else if (mUser.equals(gameObject.getString("Player3Name"))) {
                        myCards = gameObject.getString("Player3Cards");
                    }
                    myCards = myCards.replace("[", "").replace("]", "");
                    List<String> myCardsList = Arrays.asList(myCards.split("\\s*,\\s*"));
                    int playerCardsArraySize = myCardsList.size();

                    // Old card views release their bitmaps before removal, since a new bitmap is
                    // loaded for every card on each refresh.
                    for (int cardId : myCardsId) {
                        ImageView iv = (ImageView) findViewById(cardId);
                        if (iv != null) {
                            Drawable d = iv.getDrawable();
                            if (d instanceof BitmapDrawable) {
                                BitmapDrawable bd = (BitmapDrawable) d;
                                Bitmap b = bd.getBitmap();
                                b.recycle();
                            }
                            ((ViewManager) iv.getParent()).removeView(iv);
                        }
                    }

                    // split always returns at least one element, so the emptiness test rests on
                    // myCards itself.
                    if (playerCardsArraySize > 0 & !myCards.equals("")) {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layoutPlayerCards);
                        // 10 px of inset on each axis, and 20 px more of height kept free for
                        // raising a card.
                        int width = layout.getWidth() - 10;
                        int height = layout.getHeight() - 10 - 20;

                        // count scale factor
                        int rscId = this.getResources().getIdentifier("xx", "drawable", this.getPackageName());
                        Drawable d = this.getResources().getDrawable(rscId);
                        int originalWidth = d.getMinimumWidth();
                        int originalHeight = d.getMinimumHeight();
                        // Cards are scaled to the free height. If they do not fit side by side
                        // they overlap evenly from the left edge; otherwise they sit edge to edge,
                        // centred. Example: width 600, height 200, drawable 100x150 give a card
                        // width of 133; 10 cards need 1330, so the margin is (600-133)/9 = 51; 4
                        // cards need 532, so start is 34 and the margin 133.
                        float heightRatio = (float) height / originalHeight;
                        int ratioWidth = (int) (originalWidth * heightRatio);
                        int margin;
                        int start;
                        if (width < (ratioWidth * playerCardsArraySize)) {
                            start = 0;
                            int dif = width - ratioWidth;
                            margin = (int) ((float) dif / (playerCardsArraySize - 1));
                        } else {
                            int dif = width - (ratioWidth * playerCardsArraySize);
                            start = (int) ((float) dif / 2);
                            margin = ratioWidth;
                        }

                        // Empties the hand layout entirely before the new cards are added.
                        unbindDrawables(layout);
                        // add cards to view
                        for (int i = 0; i < playerCardsArraySize; i++) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Each card is pinned to the bottom left
                            // and placed only by its left margin.
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

                            ImageView imageView = new ImageView(getApplicationContext());
                            // Lowered cards have top margin 20 and raised ones bottom margin 20.
                            // The selection toggle and buttonPutBackCards_Clicked read these
                            // margins to know which cards are chosen.
                            layoutParams.setMargins((i * margin) + start, 20, 0, 0);
                            // draw a card
                            rscId = this.getResources().getIdentifier(myCardsList.get(i).substring(4, 6), "drawable", this.getPackageName());
                            imageView.setTag(myCardsList.get(i));
                            // The face bitmap is loaded with the reference drawable's size.
                            imageView.setImageBitmap(BitmapLoader.loadBitmap(rscId, originalWidth, originalHeight, this.getResources()));
                            imageView.setLayoutParams(layoutParams);
                            imageView.setId(myCardsId[i]);
                            imageView.setAdjustViewBounds(true);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Every tap is logged with its card code, whether or not
                                    // touching is allowed.
                                    logToFile(v.getTag().toString());

                                    if (canTouchCards) {
                                        try {
                                            String gameStatus = gameObject.getString("GameStatus");

                                            // Tapping a lowered card raises it while fewer than
                                            // two are raised; tapping a raised card lowers it. The
                                            // put-back button works only at exactly two. Example:
                                            // tap A gives 1 and buttons off, tap B gives 2 and
                                            // buttons on, tap A again gives 1 and buttons off.
                                            if (gameStatus.equals("PuttingCardsBack")) {
                                                if (((RelativeLayout.LayoutParams) v.getLayoutParams()).topMargin == 20) {
                                                    if (cardsSelected < 2) {
                                                        cardsSelected = cardsSelected + 1;
                                                        RelativeLayout.LayoutParams myLayoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                                        myLayoutParams.setMargins(myLayoutParams.leftMargin, 0, 0, 20);
                                                        v.setLayoutParams(myLayoutParams);

                                                        if (cardsSelected == 2) {
                                                            canTouchButtons = true;
                                                        } else {
                                                            canTouchButtons = false;
                                                        }
                                                    }
                                                } else if (((RelativeLayout.LayoutParams) v.getLayoutParams()).bottomMargin == 20) {
                                                    cardsSelected = cardsSelected - 1;
                                                    canTouchButtons = false;
                                                    RelativeLayout.LayoutParams myLayoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                                    myLayoutParams.setMargins(myLayoutParams.leftMargin, 20, 0, 0);
                                                    v.setLayoutParams(myLayoutParams);
                                                }

                                                v.requestLayout();
                                                v.invalidate();
                                            } else if (gameStatus.equals("Playing")) {
                                                // Cleared first so no other card can be played while
                                                // this one is checked; a refused card sets it back.
                                                canTouchCards = false;

                                                boolean canPlay = true;
                                                boolean isEmptyTable = true;
                                                String tableCards = gameObject.getString("TableCards");

                                                // getting table cards
                                                tableCards = tableCards.replace("[", "").replace("]", "");
                                                List<String> tableCardsList = new ArrayList<String>(Arrays.asList(tableCards.split("\\s*,\\s*")));
                                                // A table holding a full earlier trick, or nothing,
                                                // counts as empty; the card then leads a new trick
                                                // and the list starts afresh. Example with three
                                                // players: [x, y, z] on the table means this card
                                                // leads.
                                                boolean playersTableFilled = ((mPlayers == 2 & tableCardsList.size() == 2) | (mPlayers == 3 & tableCardsList.size() == 3) | (tableCards.equals("")));
                                                if (playersTableFilled) {
                                                    isEmptyTable = true;
                                                    tableCardsList = new ArrayList<String>();
                                                } else {
                                                    isEmptyTable = false;
                                                }

                                                // get player cards from game table
                                                String myCards = "";
                                                if (mUser.equals(gameObject.getString("Player1Name"))) {
                                                    myCards = gameObject.getString("Player1Cards");
                                                } else if (mUser.equals(gameObject.getString("Player2Name"))) {
                                                    myCards = gameObject.getString("Player2Cards");
                                                } else if (mUser.equals(gameObject.getString("Player3Name"))) {
                                                    myCards = gameObject.getString("Player3Cards");
                                                }

                                                myCards = myCards.replace("[", "").replace("]", "");
                                                List<String> myCardsList = new ArrayList<String>(Arrays.asList(myCards.split("\\s*,\\s*")));
                                                String thrownCard = (String) v.getTag();

                                                // Following rules as the code applies them: a player
                                                // holding the led suit must follow it. After a
                                                // report just announced, a player able to beat the
                                                // led q or k card must do so. Otherwise a player
                                                // must beat the highest card on the table when any
                                                // card in hand can. A player without the led suit
                                                // must play the report suit when holding it.
                                                if (!isEmptyTable) {
                                                    // check if the player has a card of the first table card's colour
                                                    String firstCardColor = tableCardsList.get(0).substring(4, 5);
                                                    boolean playersHasColorCard = false;
                                                    for (String card : myCardsList) {
                                                        if (card.substring(4, 5).equals(firstCardColor)) {
                                                            playersHasColorCard = true;
                                                            break;
                                                        }
                                                    }

                                                    // player has the same color card
                                                    String thrownCardColor = thrownCard.substring(4, 5);
                                                    if (playersHasColorCard) {
                                                        if (thrownCardColor.equals(firstCardColor)) {
                                                            if (gameObject.getString("ReportStatus").equals("New")) {
                                                                // check if player can reply
                                                                boolean canReply = false;
                                                                // A new report can be answered by a higher card of
                                                                // its suit: a q card by the k, a or t, a k card by
                                                                // the a or t. Example: led 1_4_hq while holding
                                                                // 1_1_ha means a reply is possible.
                                                                if (tableCardsList.get(0).equals("1_4_hq") & (myCardsList.contains("1_3_hk") | myCardsList.contains("1_1_ha") | myCardsList.contains("1_2_ht"))) {
                                                                    canReply = true;
                                                                } else if (tableCardsList.get(0).equals("1_3_hk") & (myCardsList.contains("1_1_ha") | myCardsList.contains("1_2_ht"))) {
                                                                    canReply = true;
                                                                } else if (tableCardsList.get(0).equals("3_4_dq") & (myCardsList.contains("3_3_dk") | myCardsList.contains("3_1_da") | myCardsList.contains("3_2_dt"))) {
                                                                    canReply = true;
                                                                } else if (tableCardsList.get(0).equals("3_3_dk") & (myCardsList.contains("3_1_da") | myCardsList.contains("3_2_dt"))) {
                                                                    canReply = true;
                                                                } else if (tableCardsList.get(0).equals("4_4_cq") & (myCardsList.contains("4_3_ck") | myCardsList.contains("4_1_ca") | myCardsList.contains("4_2_ct"))) {
                                                                    canReply = true;
                                                                } else if (tableCardsList.get(0).equals("4_3_ck") & (myCardsList.contains("4_1_ca") | myCardsList.contains("4_2_ct"))) {
                                                                    canReply = true;
                                                                } else if (tableCardsList.get(0).equals("2_4_sq") & (myCardsList.contains("2_3_sk") | myCardsList.contains("2_1_sa") | myCardsList.contains("2_2_st"))) {
                                                                    canReply = true;
                                                                } else if (tableCardsList.get(0).equals("2_3_sk") & (myCardsList.contains("2_1_sa") | myCardsList.contains("2_2_st"))) {
                                                                    canReply = true;
                                                                }

                                                                // When a reply was possible the played card must be
                                                                // one of those higher cards, and playing it turns
                                                                // the report to Old.
                                                                if (canReply) {
                                                                    // player can reply, check if he did it
                                                                    boolean canThrowHigher = false;
                                                                    if (tableCardsList.get(0).equals("1_4_hq") & (thrownCard.equals("1_3_hk") | thrownCard.equals("1_1_ha") | thrownCard.equals("1_2_ht"))) {
                                                                        canThrowHigher = true;
                                                                    } else if (tableCardsList.get(0).equals("1_3_hk") & (thrownCard.equals("1_1_ha") | thrownCard.equals("1_2_ht"))) {
                                                                        canThrowHigher = true;
                                                                    } else if (tableCardsList.get(0).equals("3_4_dq") & (thrownCard.equals("3_3_dk") | thrownCard.equals("3_1_da") | thrownCard.equals("3_2_dt"))) {
                                                                        canThrowHigher = true;
                                                                    } else if (tableCardsList.get(0).equals("3_3_dk") & (thrownCard.equals("3_1_da") | thrownCard.equals("3_2_dt"))) {
                                                                        canThrowHigher = true;
                                                                    } else if (tableCardsList.get(0).equals("4_4_cq") & (thrownCard.equals("4_3_ck") | thrownCard.equals("4_1_ca") | thrownCard.equals("4_2_ct"))) {
                                                                        canThrowHigher = true;
                                                                    } else if (tableCardsList.get(0).equals("4_3_ck") & (thrownCard.equals("4_1_ca") | thrownCard.equals("4_2_ct"))) {
                                                                        canThrowHigher = true;
                                                                    } else if (tableCardsList.get(0).equals("2_4_sq") & (thrownCard.equals("2_3_sk") | thrownCard.equals("2_1_sa") | thrownCard.equals("2_2_st"))) {
                                                                        canThrowHigher = true;
                                                                    } else if (tableCardsList.get(0).equals("2_3_sk") & (thrownCard.equals("2_1_sa") | thrownCard.equals("2_2_st"))) {
                                                                        canThrowHigher = true;
                                                                    }

                                                                    // remove report
                                                                    if (canThrowHigher) {
                                                                        gameObject.put("ReportStatus", "Old");
                                                                    } else {
                                                                        canPlay = false;
                                                                    }
                                                                } else {
                                                                    // check this is last player, so report isn't new
                                                                    boolean lastPlayer = (mPlayers == 2) ? true : (mPlayers == 3 & tableCardsList.size() == 2);
                                                                    if (lastPlayer) {
                                                                        gameObject.put("ReportStatus", "Old");
                                                                    }
                                                                }
                                                            } else {
                                                                // collect the player's cards higher than the highest table card
                                                                String higherCard = "";
                                                                // The card to beat is the led card with two players;
                                                                // with three it is the higher of the two already
                                                                // down, where higherCard keeps the first card when
                                                                // the suits differ.
                                                                if (mPlayers == 2) {
                                                                    higherCard = tableCardsList.get(0);
                                                                } else if (mPlayers == 3) {
                                                                    if (tableCardsList.size() == 1) {
                                                                        higherCard = tableCardsList.get(0);
                                                                    } else {
                                                                        higherCard = higherCard(tableCardsList.get(0), tableCardsList.get(1));
                                                                    }
                                                                }

                                                                ArrayList<String> playerHigherCards = new ArrayList<>();
                                                                for (String card: myCardsList) {
                                                                    // higherCard returns its second argument when it is
                                                                    // of the same suit and worth at least as much.
                                                                    // Example: led 1_4_hq (3 points) while holding
                                                                    // 1_3_hk (4) and 1_5_hj (2): only the k card counts
                                                                    // as higher, so playing the j card is refused.
                                                                    String tHigherCard = higherCard(higherCard, card);
                                                                    if (tHigherCard.equals(card)) {
                                                                        playerHigherCards.add(card);
                                                                    }
                                                                }

                                                                // With no higher card in hand, any card of the led
                                                                // suit is allowed.
                                                                if (playerHigherCards.size() > 0) {
                                                                    if (!playerHigherCards.contains(thrownCard)) {
                                                                        // this is not higher card
                                                                        canPlay = false;
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            // throwing card of different colour, it is not allowed
                                                            canPlay = false;
                                                        }
                                                    } else {
                                                        // check if player has report color
                                                        boolean playersHasReportColorCard = false;
                                                        // The report suit is the stored letter; while Report
                                                        // is empty no card matches and any card may be
                                                        // played.
                                                        for (String card : myCardsList) {
                                                            if (card.substring(4, 5).equals(gameObject.getString("Report"))) {
                                                                playersHasReportColorCard = true;
                                                                break;
                                                            }
                                                        }

                                                        if (playersHasReportColorCard) {
                                                            if (thrownCardColor.equals(gameObject.getString("Report"))) {
                                                                canPlay = true;
                                                            } else {
                                                                canPlay = false;
                                                            }
                                                        } else {
                                                            canPlay = true;
                                                        }
                                                    }
                                                } else {
                                                    // Leading is always allowed. Leading a k or q card
                                                    // while the hand still holds its partner of the same
                                                    // suit announces a report worth 100 for h, 80 for d,
                                                    // 60 for c and 40 for s, added to this seat's
                                                    // TurnPoints. Example: holding 1_4_hq and 1_3_hk and
                                                    // leading the k card sets Report to h and adds 100.
                                                    canPlay = true;

                                                    // check if this card is report
                                                    if ((myCardsList.contains("1_4_hq") & thrownCard.equals("1_3_hk")) | (myCardsList.contains("1_3_hk") & thrownCard.equals("1_4_hq"))) {
                                                        gameObject.put("Report", "h");
                                                        gameObject.put("ReportStatus", "New");
                                                        if (mUser.equals(gameObject.getString("Player1Name"))) {
                                                            gameObject.put("Player1TurnPoints", gameObject.getInt("Player1TurnPoints") + 100);
                                                        } else if (mUser.equals(gameObject.getString("Player2Name"))) {
                                                            gameObject.put("Player2TurnPoints", gameObject.getInt("Player2TurnPoints") + 100);
                                                        } else if (mUser.equals(gameObject.getString("Player3Name"))) {
                                                            gameObject.put("Player3TurnPoints", gameObject.getInt("Player3TurnPoints") + 100);
                                                        }
                                                    } else if ((myCardsList.contains("3_4_dq") & thrownCard.equals("3_3_dk")) | (myCardsList.contains("3_3_dk") & thrownCard.equals("3_4_dq"))) {
                                                        gameObject.put("Report", "d");
                                                        gameObject.put("ReportStatus", "New");
                                                        if (mUser.equals(gameObject.getString("Player1Name"))) {
                                                            gameObject.put("Player1TurnPoints", gameObject.getInt("Player1TurnPoints") + 80);
                                                        } else if (mUser.equals(gameObject.getString("Player2Name"))) {
                                                            gameObject.put("Player2TurnPoints", gameObject.getInt("Player2TurnPoints") + 80);
                                                        } else if (mUser.equals(gameObject.getString("Player3Name"))) {
                                                            gameObject.put("Player3TurnPoints", gameObject.getInt("Player3TurnPoints") + 80);
                                                        }
                                                    } else if ((myCardsList.contains("4_4_cq") & thrownCard.equals("4_3_ck")) | (myCardsList.contains("4_3_ck") & thrownCard.equals("4_4_cq"))) {
                                                        gameObject.put("Report", "c");
                                                        gameObject.put("ReportStatus", "New");
                                                        if (mUser.equals(gameObject.getString("Player1Name"))) {
                                                            gameObject.put("Player1TurnPoints", gameObject.getInt("Player1TurnPoints") + 60);
                                                        } else if (mUser.equals(gameObject.getString("Player2Name"))) {
                                                            gameObject.put("Player2TurnPoints", gameObject.getInt("Player2TurnPoints") + 60);
                                                        } else if (mUser.equals(gameObject.getString("Player3Name"))) {
                                                            gameObject.put("Player3TurnPoints", gameObject.getInt("Player3TurnPoints") + 60);
                                                        }
                                                    } else if ((myCardsList.contains("2_4_sq") & thrownCard.equals("2_3_sk")) | (myCardsList.contains("2_3_sk") & thrownCard.equals("2_4_sq"))) {
                                                        gameObject.put("Report", "s");
                                                        gameObject.put("ReportStatus", "New");
                                                        if (mUser.equals(gameObject.getString("Player1Name"))) {
                                                            gameObject.put("Player1TurnPoints", gameObject.getInt("Player1TurnPoints") + 40);
                                                        } else if (mUser.equals(gameObject.getString("Player2Name"))) {
                                                            gameObject.put("Player2TurnPoints", gameObject.getInt("Player2TurnPoints") + 40);
                                                        } else if (mUser.equals(gameObject.getString("Player3Name"))) {
                                                            gameObject.put("Player3TurnPoints", gameObject.getInt("Player3TurnPoints") + 40);
                                                        }
                                                    }

                                                    // FirstCard keeps the led card; checkCards gives +10
                                                    // to cards of its suit.
                                                    gameObject.put("FirstCard", thrownCard);
                                                }

                                                if (canPlay) {
                                                    // The played card is drawn raised until the next
                                                    // redraw replaces the hand.
                                                    RelativeLayout.LayoutParams myLayoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                                    myLayoutParams.setMargins(myLayoutParams.leftMargin, 0, 0, 20);
                                                    v.setLayoutParams(myLayoutParams);

                                                    // The card leaves the hand, becomes this seat's
                                                    // played card and joins the table list; seats are
                                                    // matched by name in order 1, 2, 3.
                                                    myCardsList.remove((String) v.getTag());
                                                    if (mUser.equals(gameObject.getString("Player1Name"))) {
                                                        gameObject.put("Player1Cards", myCardsList.toString());
                                                        gameObject.put("Player1Card", (String)v.getTag());
                                                    } else if (mUser.equals(gameObject.getString("Player2Name"))) {
                                                        gameObject.put("Player2Cards", myCardsList.toString());
                                                        gameObject.put("Player2Card", (String)v.getTag());
                                                    } else if (mUser.equals(gameObject.getString("Player3Name"))) {
                                                        gameObject.put("Player3Cards", myCardsList.toString());
                                                        gameObject.put("Player3Card", (String)v.getTag());
                                                    }

                                                    tableCardsList.add((String) v.getTag());
                                                    gameObject.put("TableCards", tableCardsList.toString());

                                                    // The turn passes in the order 1, 2, 3, 1, or
                                                    // between 1 and 2 with two players.
                                                    if (mPlayers == 2) {
                                                        if (mUser.equals(gameObject.getString("Player1Name"))) {
                                                            gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
                                                        } else {
                                                            gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                                                        }
                                                    } else if (mPlayers == 3) {
                                                        if (mUser.equals(gameObject.getString("Player1Name"))) {
                                                            gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
                                                        } else if (mUser.equals(gameObject.getString("Player2Name"))) {
                                                            gameObject.put("CurrentPlayer", gameObject.getString("Player3Name"));
                                                        } else if (mUser.equals(gameObject.getString("Player3Name"))) {
                                                            gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                                                        }
                                                    }

                                                    // Stops this player's timer. A completed trick is
                                                    // scored and published by checkCards; otherwise the
                                                    // move is published here. Either way the write ends
                                                    // in the peer trigger sent from
                                                    // onSetCustomRoomDataDone.
                                                    reactDone = true;
                                                    // check if the table is full
                                                    if (isTableFilled()) {
                                                        checkCards();
                                                    } else {
                                                        warpClient.setCustomRoomData(mRoomId, gameObject.toString());
                                                    }
                                                } else {
                                                    // A refused card gets no message; the player may
                                                    // simply tap another.
                                                    canTouchCards = true;
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            BugSenseHandler.sendException(e);
                                            logToFile("JSONException:" + e.getMessage());
                                        }
                                    }
                                }
                            });

                            layout.addView(imageView);
                        }
                    }
                } else if (gameStatus.equals("Ended")) {
                    RelativeLayout pc = (RelativeLayout) findViewById(R.id.layoutPlayerCards);
                    pc.setVisibility(View.INVISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            BugSenseHandler.sendException(e);
            Log.i("JSONException", e.getMessage());
            logToFile("JSONException:" + e.getMessage());
        }
    }

    /**
     * Compares two cards of the same suit, judged by character 0, by point value: a 11, t 10, k 4,
     * q 3, j 2 and any other letter 0. It returns card2 when card2 is worth at least as much as
     * card1, and card1 whenever the suits differ. Example: (1_4_hq, 1_1_ha) gives 1_1_ha; (1_4_hq,
     * 2_1_sa) gives 1_4_hq.
     */
    public String higherCard(String card1, String card2) {
        logToFile("");
        if (card1.substring(0, 1).equals(card2.substring(0, 1))) {
            int card1Value = 0;
            if (card1.substring(5, 6).equals("a")) {
                card1Value += 11;
            }
            if (card1.substring(5, 6).equals("t")) {
                card1Value += 10;
            }
            if (card1.substring(5, 6).equals("k")) {
                card1Value += 4;
            }
            if (card1.substring(5, 6).equals("q")) {
                card1Value += 3;
            }
            if (card1.substring(5, 6).equals("j")) {
                card1Value += 2;
            }
            int card2Value = 0;
            if (card2.substring(5, 6).equals("a")) {
                card2Value += 11;
            }
            if (card2.substring(5, 6).equals("t")) {
                card2Value += 10;
            }
            if (card2.substring(5, 6).equals("k")) {
                card2Value += 4;
            }
            if (card2.substring(5, 6).equals("q")) {
                card2Value += 3;
            }
            if (card2.substring(5, 6).equals("j")) {
                card2Value += 2;
            }
            if (card1Value <= card2Value) {
                return card2;
            } else
                return card1;
        } else
            return card1;
    }


    public void updateUserBehavior() {
        // Sets the three touch flags from GameStatus and whether this user is CurrentPlayer, and
        // starts a move timer with the next id in each phase where the current player must act.
        // Since this runs on every refresh, a refresh during one's turn restarts the countdown and
        // retires the older timer.
        logMethodName();
        logToFile("");

        try {
            String gameStatus = gameObject.getString("GameStatus");
            String currentPlayer = gameObject.getString("CurrentPlayer");

            if (gamePaused) {
                canTouchCards = false;
                canTouchPrikup = false;
                canTouchButtons = false;
            } else if (gameStatus.equals("WaitingForPlayers")) {
                canTouchCards = false;
                canTouchPrikup = false;
                canTouchButtons = false;
            } else if (gameStatus.equals("WaitingForDeal")) {
                if (currentPlayer.equals(mUser)) {
                    canTouchCards = false;
                    canTouchPrikup = false;
                    canTouchButtons = true;
                    reactionWatcher(++mReactThreadId);
                } else {
                    canTouchCards = false;
                    canTouchPrikup = false;
                    canTouchButtons = false;
                }
            } else if (gameStatus.equals("Bidding")) {
                if (currentPlayer.equals(mUser)) {
                    canTouchCards = false;
                    canTouchPrikup = false;
                    canTouchButtons = true;
                    reactionWatcher(++mReactThreadId);
                } else {
                    canTouchCards = false;
                    canTouchPrikup = false;
                    canTouchButtons = false;
                }
            } else if (gameStatus.equals("PrikupTaking")) {
                if (currentPlayer.equals(mUser)) {
                    canTouchCards = false;
                    canTouchPrikup = true;
                    canTouchButtons = false;
                    reactionWatcher(++mReactThreadId);
                } else {
                    canTouchCards = false;
                    canTouchPrikup = false;
                    canTouchButtons = false;
                }
            } else if (gameStatus.equals("LeftPrikupTaken") |
                    gameStatus.equals("RightPrikupTaken") |
                    gameStatus.equals("MiddlePrikupTaken")) {
                if (currentPlayer.equals(mUser)) {
                    canTouchCards = false;
                    canTouchPrikup = false;
                    canTouchButtons = true;
                    reactionWatcher(++mReactThreadId);
                } else {
                    canTouchCards = false;
                    canTouchPrikup = false;
                    canTouchButtons = false;
                }
            } else if (gameStatus.equals("PuttingCardsBack")) {
                if (currentPlayer.equals(mUser)) {
                    // Only the cards are live; the put-back button is enabled by the selection
                    // handler once two cards are raised.
                    canTouchCards = true;
                    canTouchPrikup = false;
                    canTouchButtons = false;
                    reactionWatcher(++mReactThreadId);
                } else {
                    canTouchCards = false;
                    canTouchPrikup = false;
                    canTouchButtons = false;
                }
            } else if (gameStatus.equals("Playing")) {
                if (currentPlayer.equals(mUser)) {
                    canTouchCards = true;
                    canTouchPrikup = false;
                    canTouchButtons = false;
                    reactionWatcher(++mReactThreadId);
                } else {
                    canTouchCards = false;
                    canTouchPrikup = false;
                    canTouchButtons = false;
                }
            } else if (gameStatus.equals("Ended")) {
                canTouchCards = false;
                canTouchPrikup = false;
                canTouchButtons = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            BugSenseHandler.sendException(e);
            Log.i("JSONException", e.getMessage());
            logToFile("JSONException:" + e.getMessage());
        }
    }


    public boolean isUserOwner() {
        // False while mOwner is still unknown, since comparing with null gives false.
        logMethodName();
        logToFile("");
        if (mUser.equals(mOwner)) return true;
        else return false;
    }

    /**
     * The highest contract this player may reach: 120 plus the report value of each suit where the
     * hand holds both the q and k cards, 100 for h, 80 for d, 60 for c and 40 for s. Example:
     * holding both the h and s pairs gives 120 + 100 + 40 = 260.
     */
    public int getMaxPlayerBid() throws JSONException {
        logMethodName();
        logToFile("");
        String playerCards = "";
        if (mUser.equals(gameObject.getString("Player1Name"))) {
            playerCards = gameObject.getString("Player1Cards");
        } else if (mUser.equals(gameObject.getString("Player2Name"))) {
            playerCards = gameObject.getString("Player2Cards");
        } else if (mUser.equals(gameObject.getString("Player3Name"))) {
            playerCards = gameObject.getString("Player3Cards");
        }
        List<String> cards = Arrays.asList(playerCards.replace("[", "").replace("]", "").split("\\s*,\\s*"));

        int maxBid = 120;
        if (cards.contains("1_4_hq") & cards.contains("1_3_hk")) maxBid += 100;
        if (cards.contains("3_4_dq") & cards.contains("3_3_dk")) maxBid += 80;
        if (cards.contains("4_4_cq") & cards.contains("4_3_ck")) maxBid += 60;
        if (cards.contains("2_4_sq") & cards.contains("2_3_sk")) maxBid += 40;

        return maxBid;
    }

    public void drawTableCards() throws JSONException {
        // Recycles and removes the previous trick views, then lays out up to three cards across
        // the table, scaled to its height and overlapping by half a card. Example: table 410x160
        // and drawable 100x150 give usable 400x150, ratio 1.0, shift 50 and x = 175, so the cards
        // start at 125, 175 and 225.
        logMethodName();
        logToFile("");

        // Remove old table cards
        for (int viewId : tableCardsId) {
            ImageView iv = (ImageView) findViewById(viewId);
            if (iv != null) {
                Drawable d = iv.getDrawable();
                if (d instanceof BitmapDrawable) {
                    BitmapDrawable bd = (BitmapDrawable) d;
                    Bitmap bm = bd.getBitmap();
                    bm.recycle();
                }
                ((ViewManager) iv.getParent()).removeView(iv);
            }
        }

        // Get new table cards
        String tableCards = gameObject.getString("TableCards");
        // An empty or bracket-only TableCards draws nothing once the old views are gone.
        if (tableCards.replace("[", "").replace("]", "").length() != 0) {
            tableCards = tableCards.replace("[", "").replace("]", "");
            List<String> cards = new ArrayList<String>(Arrays.asList(tableCards.split("\\s*,\\s*")));

            RelativeLayout table = (RelativeLayout) findViewById(R.id.layoutMiddlePlayingTable);
            int tableWidth = table.getWidth() - 10;
            int tableHeight = table.getHeight() - 10;
            int resId = getResources().getIdentifier("xx", "drawable", getPackageName());
            Drawable d = getResources().getDrawable(resId);
            int drawableWidthOrg = d.getMinimumWidth();
            int drawableHeightOrg = d.getMinimumHeight();
            float resizeRatio = (float) tableHeight / drawableHeightOrg;
            int horizontalShift = (int) (drawableWidthOrg * resizeRatio) / 2;

            int x = tableWidth / 2 - (horizontalShift / 2);
            for (int i = 0; i < cards.size(); i++) {
                ImageView iv = new ImageView(getApplicationContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                if (i == 0) {
                    layoutParams.setMargins(x - horizontalShift, 0, 0, 0);
                } else if (i == 1) {
                    layoutParams.setMargins(x, 0, 0, 0);
                } else if (i == 2) {
                    layoutParams.setMargins(x + horizontalShift, 0, 0, 0);
                }
                resId = getResources().getIdentifier(cards.get(i).substring(4, 6), "drawable", getPackageName());
                iv.setImageBitmap(BitmapLoader.loadBitmap(resId, drawableWidthOrg, drawableHeightOrg, getResources()));
                iv.setLayoutParams(layoutParams);
                iv.setId(tableCardsId[i]);
                iv.setAdjustViewBounds(true);
                ((RelativeLayout) findViewById(R.id.layoutMiddlePlayingTable)).addView(iv);
            }
        }
    }

    public void drawPreviousTableCards() throws JSONException {
        // Shows the last finished trick in layoutPreviousCards, from the left at 0, one shift and
        // two shifts, each shift half a scaled card width. Unlike the table it uses the full
        // height with no inset.
        logMethodName();
        logToFile("");

        // Remove old previous cards
        for (int viewId : previousCardsId) {
            ImageView iv = (ImageView) findViewById(viewId);
            if (iv != null) {
                Drawable d = iv.getDrawable();
                if (d instanceof BitmapDrawable) {
                    BitmapDrawable bd = (BitmapDrawable) d;
                    Bitmap bm = bd.getBitmap();
                    bm.recycle();
                }
                ((ViewManager) iv.getParent()).removeView(iv);
            }
        }

        // Get new previous cards
        String previousTableCards = gameObject.getString("PreviousTableCards");
        if (previousTableCards.replace("[", "").replace("]", "").length() != 0) {
            previousTableCards = previousTableCards.replace("[", "").replace("]", "");
            List<String> cards = new ArrayList<String>(Arrays.asList(previousTableCards.split("\\s*,\\s*")));

            RelativeLayout table = (RelativeLayout) findViewById(R.id.layoutPreviousCards);
            int tableHeight = table.getHeight();
            int resId = getResources().getIdentifier("xx", "drawable", getPackageName());
            Drawable d = getResources().getDrawable(resId);
            int drawableWidthOrg = d.getMinimumWidth();
            int drawableHeightOrg = d.getMinimumHeight();
            float resizeRatio = (float) tableHeight / drawableHeightOrg;
            int horizontalShift = (int) (drawableWidthOrg * resizeRatio) / 2;

            for (int i = 0; i < cards.size(); i++) {
                ImageView iv = new ImageView(getApplicationContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                if (i == 0) {
                    layoutParams.setMargins(0, 0, 0, 0);
                } else if (i == 1) {
                    layoutParams.setMargins(horizontalShift, 0, 0, 0);
                } else if (i == 2) {
                    layoutParams.setMargins(horizontalShift + horizontalShift, 0, 0, 0);
                }
                resId = getResources().getIdentifier(cards.get(i).substring(4, 6), "drawable", getPackageName());
                iv.setImageBitmap(BitmapLoader.loadBitmap(resId, drawableWidthOrg, drawableHeightOrg, getResources()));
                iv.setLayoutParams(layoutParams);
                iv.setId(previousCardsId[i]);
                iv.setAdjustViewBounds(true);
                ((RelativeLayout) findViewById(R.id.layoutPreviousCards)).addView(iv);
            }
        }
    }

    public void drawReport() throws JSONException {
        // Shows the report suit as one card image at the right of layoutReport; the drawable is
        // named by the Report value itself. Nothing is drawn while Report is empty.
        logMethodName();
        logToFile("");

        // Remove old report card
        ImageView iv = (ImageView) findViewById(reportCardId);
        if (iv != null) {
            Drawable d = iv.getDrawable();
            if (d instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) d;
                Bitmap bm = bd.getBitmap();
                bm.recycle();
            }
            ((ViewManager) iv.getParent()).removeView(iv);
        }

        // Get new report card
        String report = gameObject.getString("Report");
        if (!report.equals("")) {
            RelativeLayout table = (RelativeLayout) findViewById(R.id.layoutReport);
            int tableHeight = table.getHeight();
            int resId = getResources().getIdentifier("xx", "drawable", getPackageName());
            Drawable d = getResources().getDrawable(resId);
            int drawableWidthOrg = d.getMinimumWidth();
            int drawableHeightOrg = d.getMinimumHeight();
            float resizeRatio = (float) tableHeight / drawableHeightOrg;
            int horizontalShift = (int) (drawableWidthOrg * resizeRatio);

            iv = new ImageView(getApplicationContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            resId = getResources().getIdentifier(report, "drawable", getPackageName());
            iv.setImageBitmap(BitmapLoader.loadBitmap(resId, drawableWidthOrg, drawableHeightOrg, getResources()));
            iv.setLayoutParams(layoutParams);
            iv.setId(reportCardId);
            iv.setAdjustViewBounds(true);
            ((RelativeLayout) findViewById(R.id.layoutReport)).addView(iv);
        }
    }

    public boolean isTableFilled() throws JSONException {
        // True when the trick holds one card per player, 2 or 3. An empty or bracket-only
        // TableCards is never full. Example: [a, b] with three players is false.
        logMethodName();
        logToFile("");
        // Get table cards
        String tableCards = gameObject.getString("TableCards");
        if (tableCards.length() != 0) {
            tableCards = tableCards.replace("[", "").replace("]", "");
            if (tableCards.length() != 0) {
                List<String> cards = new ArrayList<String>(Arrays.asList(tableCards.split("\\s*,\\s*")));
                if ((mPlayers == 2 && cards.size() == 2) | (mPlayers == 3 && cards.size() == 3)) {
                    Log.i("isTableFilled", gameObject.getString("TableCards"));
                    return true;
                } else return false;
            } else return false;
        } else return false;
    }

    public void checkCards() throws JSONException {
        // Scores a completed trick, then either publishes the state or, once a hand is empty,
        // settles the whole deal. Called only from the card click handler after the last card of a
        // trick.
        logMethodName();
        logToFile("");
        // Copied first, so during a deal every client shows this trick as the previous one; the
        // deal reset below empties it again.
        gameObject.put("PreviousTableCards",gameObject.get("TableCards"));
        if (mPlayers == 2) {
            int player1points = 0;
            int player2points = 0;
            int turnpoint = 0;
            String winner;
            // Trick strength: report suit +100, led suit +10, then 6 minus the rank digit
            if (!gameObject.getString("Report").equals("")) {
                if (gameObject.getString("Player1Card").substring(4, 5).equals(gameObject.getString("Report"))) {
                    player1points += 100;
                }
                if (gameObject.getString("Player2Card").substring(4, 5).equals(gameObject.getString("Report"))) {
                    player2points += 100;
                }
            }
            if (gameObject.getString("Player1Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5))) {
                player1points += 10;
            }
            if (gameObject.getString("Player2Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5))) {
                player2points += 10;
            }
            // Rank digit 1 adds 5 and digit 6 adds 0, so a lower digit wins inside a suit.
            // Example: Report h, seat 1 leads 2_1_sa for 10 + 5 = 15, seat 2 plays 1_5_hj for 100
            // + 1 = 101, so seat 2 takes the trick.
            player1points += 6 - Integer.parseInt(gameObject.getString("Player1Card").substring(2, 3));
            player2points += 6 - Integer.parseInt(gameObject.getString("Player2Card").substring(2, 3));
            // turnpoint sums the point values of both cards, a 11, t 10, k 4, q 3, j 2; for 2_1_sa
            // and 1_5_hj that is 13.
            if (gameObject.getString("Player1Card").substring(5, 6).equals("a")) {
                turnpoint += 11;
            }
            if (gameObject.getString("Player1Card").substring(5, 6).equals("t")) {
                turnpoint += 10;
            }
            if (gameObject.getString("Player1Card").substring(5, 6).equals("k")) {
                turnpoint += 4;
            }
            if (gameObject.getString("Player1Card").substring(5, 6).equals("q")) {
                turnpoint += 3;
            }
            if (gameObject.getString("Player1Card").substring(5, 6).equals("j")) {
                turnpoint += 2;
            }
            if (gameObject.getString("Player2Card").substring(5, 6).equals("a")) {
                turnpoint += 11;
            }
            if (gameObject.getString("Player2Card").substring(5, 6).equals("t")) {
                turnpoint += 10;
            }
            if (gameObject.getString("Player2Card").substring(5, 6).equals("k")) {
                turnpoint += 4;
            }
            if (gameObject.getString("Player2Card").substring(5, 6).equals("q")) {
                turnpoint += 3;
            }
            if (gameObject.getString("Player2Card").substring(5, 6).equals("j")) {
                turnpoint += 2;
            }
            // The winner gets the trick's points and leads the next trick; an equal score would go
            // to seat 2.
            if (player1points > player2points) {
                gameObject.put("Player1TurnPoints", gameObject.getInt("Player1TurnPoints") + turnpoint);
                gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                winner = gameObject.getString("Player1Name");
            } else {
                gameObject.put("Player2TurnPoints", gameObject.getInt("Player2TurnPoints") + turnpoint);
                gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
                winner = gameObject.getString("Player2Name");
            }
            gameObject.put("FirstCard", "");
            gameObject.put("Player1Card", "");
            gameObject.put("Player2Card", "");
            // If both hands still hold cards the deal goes on; otherwise it is settled below.
            if (!gameObject.getString("Player1Cards").replace("[","").replace("]","").equals("")&!gameObject.getString("Player2Cards").replace("[","").replace("]","").equals("")) {
                warpClient.setCustomRoomData(mRoomId, String.valueOf(gameObject));
            } else {
                // Deal is over: the prikup card values go to the last trick's winner
                int prikupPoints = 0;
                // The two prikups are summed card by card, two cards each. Example: left [1_3_hk,
                // 2_5_sj] and right [3_1_da, 4_6_cn] give 4 + 2 + 11 + 0 = 17.
                String leftPrikup = gameObject.getString("LeftPrikupCards").replace("[","").replace("]","");
                List<String> leftPrikupCards = new ArrayList<String>(Arrays.asList(leftPrikup.split("\\s*,\\s*")));
                String rightPrikup = gameObject.getString("RightPrikupCards").replace("[","").replace("]","");
                List<String> rightPrikupCards = new ArrayList<String>(Arrays.asList(rightPrikup.split("\\s*,\\s*")));
                if (leftPrikupCards.get(0).substring(5, 6).equals("a")) {
                    prikupPoints += 11;
                }
                if (leftPrikupCards.get(0).substring(5, 6).equals("t")) {
                    prikupPoints += 10;
                }
                if (leftPrikupCards.get(0).substring(5, 6).equals("k")) {
                    prikupPoints += 4;
                }
                if (leftPrikupCards.get(0).substring(5, 6).equals("q")) {
                    prikupPoints += 3;
                }
                if (leftPrikupCards.get(0).substring(5, 6).equals("j")) {
                    prikupPoints += 2;
                }
                if (leftPrikupCards.get(1).substring(5, 6).equals("a")) {
                    prikupPoints += 11;
                }
                if (leftPrikupCards.get(1).substring(5, 6).equals("t")) {
                    prikupPoints += 10;
                }
                if (leftPrikupCards.get(1).substring(5, 6).equals("k")) {
                    prikupPoints += 4;
                }
                if (leftPrikupCards.get(1).substring(5, 6).equals("q")) {
                    prikupPoints += 3;
                }
                if (leftPrikupCards.get(1).substring(5, 6).equals("j")) {
                    prikupPoints += 2;
                }
                if (rightPrikupCards.get(0).substring(5, 6).equals("a")) {
                    prikupPoints += 11;
                }
                if (rightPrikupCards.get(0).substring(5, 6).equals("t")) {
                    prikupPoints += 10;
                }
                if (rightPrikupCards.get(0).substring(5, 6).equals("k")) {
                    prikupPoints += 4;
                }
                if (rightPrikupCards.get(0).substring(5, 6).equals("q")) {
                    prikupPoints += 3;
                }
                if (rightPrikupCards.get(0).substring(5, 6).equals("j")) {
                    prikupPoints += 2;
                }
                if (rightPrikupCards.get(1).substring(5, 6).equals("a")) {
                    prikupPoints += 11;
                }
                if (rightPrikupCards.get(1).substring(5, 6).equals("t")) {
                    prikupPoints += 10;
                }
                if (rightPrikupCards.get(1).substring(5, 6).equals("k")) {
                    prikupPoints += 4;
                }
                if (rightPrikupCards.get(1).substring(5, 6).equals("q")) {
                    prikupPoints += 3;
                }
                if (rightPrikupCards.get(1).substring(5, 6).equals("j")) {
                    prikupPoints += 2;
                }
                // Continue marks the bidder, who gains Bid if their turn points, plus the prikup
                // when they took the last trick, reach it, and loses Bid otherwise. Example: Bid
                // 120 and 118 points give minus 120.
                if (gameObject.getString("Player1BidStatus").equals("Continue")) {
                    int bid = gameObject.getInt("Bid");
                    int player1turnpoints = gameObject.getInt("Player1TurnPoints");
                    if(winner.equals(gameObject.getString("Player1Name"))) {
                        player1turnpoints += prikupPoints;
                    }
                    if (player1turnpoints >= bid) {
                        gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + bid);
                    } else {
                        gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") - bid);
                    }
                } else {
                    // The other seat's points are rounded and added only while its game total is
                    // below 800. Example: 45 becomes 50 and 44 becomes 40; at 800 or more nothing
                    // is added.
                    int player1turnpoints = gameObject.getInt("Player1TurnPoints");
                    if(winner.equals(gameObject.getString("Player1Name"))) {
                        player1turnpoints += prikupPoints;
                    }
                    // Round to the nearest ten
                    if (player1turnpoints - (player1turnpoints / 10) * 10 >= 5) {
                        player1turnpoints = (player1turnpoints / 10) * 10 + 10;
                    } else {
                        player1turnpoints = (player1turnpoints / 10) * 10;
                    }
                    if(gameObject.getInt("Player1GamePoints") < 800) {
                        gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + player1turnpoints);
                    }
                }
                if (gameObject.getString("Player2BidStatus").equals("Continue")) {
                    int bid = gameObject.getInt("Bid");
                    int player2turnpoints = gameObject.getInt("Player2TurnPoints");
                    if(winner.equals(gameObject.getString("Player2Name"))) {
                        player2turnpoints += prikupPoints;
                    }
                    if (player2turnpoints >= bid) {
                        gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + bid);
                    } else {
                        gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") - bid);
                    }
                } else {
                    int player2turnpoints = gameObject.getInt("Player2TurnPoints");
                    if(winner.equals(gameObject.getString("Player2Name"))) {
                        player2turnpoints += prikupPoints;
                    }
                    if (player2turnpoints - (player2turnpoints / 10) * 10 >= 5) {
                        player2turnpoints = (player2turnpoints / 10) * 10 + 10;
                    } else {
                        player2turnpoints = (player2turnpoints / 10) * 10;
                    }
                    if(gameObject.getInt("Player2GamePoints") < 800) {
                        gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + player2turnpoints);
                    }
                }
                // Reaching 1000 on either seat ends the game, with CurrentPlayer set to seat 1.
                if (gameObject.getInt("Player1GamePoints") >= 1000 | gameObject.getInt("Player2GamePoints") >= 1000) {
                    gameObject.put("GameStatus", "Ended");
                    gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                    warpClient.setCustomRoomData(mRoomId, String.valueOf(gameObject));
                } else {
                    // Otherwise the next deal is prepared: turn data cleared, dealer moved to the
                    // other seat, Bid back to 100 and CurrentPlayer set to the new dealer, who
                    // then sees the deal button. Bomb counts and game points carry over.
                    gameObject.put("Player1TurnPoints", 0);
                    gameObject.put("Player2TurnPoints", 0);
                    gameObject.put("Player1Card", "");
                    gameObject.put("Player2Card", "");
                    gameObject.put("Player1Cards", "");
                    gameObject.put("Player2Cards", "");
                    String dealer;
                    if (gameObject.getString("Player1Role").equals("Dealer")) {
                        gameObject.put("Player1Role", "Player");
                        gameObject.put("Player2Role", "Dealer");
                        dealer = gameObject.getString("Player2Name");
                    } else {
                        gameObject.put("Player1Role", "Dealer");
                        gameObject.put("Player2Role", "Player");
                        dealer = gameObject.getString("Player1Name");
                    }
                    gameObject.put("Player1BidStatus", "Continue");
                    gameObject.put("Player2BidStatus", "Continue");
                    gameObject.put("LeftPrikupCards", "");
                    gameObject.put("RightPrikupCards", "");
                    gameObject.put("TableCards", "");
                    gameObject.put("PreviousTableCards", "");
                    gameObject.put("Report", "");
                    gameObject.put("ReportStatus", "Old");
                    gameObject.put("Bid", 100);
                    gameObject.put("FirstCard", "");
                    gameObject.put("GameStatus", "WaitingForDeal");
                    gameObject.put("TakenPrikup", "");
                    gameObject.put("CurrentPlayer", dealer);
                    warpClient.setCustomRoomData(mRoomId, String.valueOf(gameObject));
                }
            }
        }else if (mPlayers == 3) {
            // Here the 1000 check runs before the trick is scored. Totals raised when a deal ends
            // in this call are checked again once the deal is scored below.
            if (gameObject.getInt("Player1GamePoints") >= 1000 | gameObject.getInt("Player2GamePoints") >= 1000 | gameObject.getInt("Player3GamePoints") >= 1000) {
                gameObject.put("GameStatus", "Ended");
                gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                warpClient.setCustomRoomData(mRoomId, String.valueOf(gameObject));
            } else {
                int player1points = 0;
                int player2points = 0;
                int player3points = 0;
                int turnpoint = 0;
                String winner;
                if (!gameObject.getString("Report").equals("")) {
                    if (gameObject.getString("Player1Card").substring(4, 5).equals(gameObject.getString("Report"))) {
                        player1points += 100;
                    }
                    if (gameObject.getString("Player2Card").substring(4, 5).equals(gameObject.getString("Report"))) {
                        player2points += 100;
                    }
                    if (gameObject.getString("Player3Card").substring(4, 5).equals(gameObject.getString("Report"))) {
                        player3points += 100;
                    }
                }
                if (gameObject.getString("Player1Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5))) {
                    player1points += 10;
                }
                if (gameObject.getString("Player2Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5))) {
                    player2points += 10;
                }
                if (gameObject.getString("Player3Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5))) {
                    player3points += 10;
                }
                player1points += 6 - Integer.parseInt(gameObject.getString("Player1Card").substring(2, 3));
                player2points += 6 - Integer.parseInt(gameObject.getString("Player2Card").substring(2, 3));
                player3points += 6 - Integer.parseInt(gameObject.getString("Player3Card").substring(2, 3));
                if (gameObject.getString("Player1Card").substring(5, 6).equals("a")) {
                    turnpoint += 11;
                }
                if (gameObject.getString("Player1Card").substring(5, 6).equals("t")) {
                    turnpoint += 10;
                }
                if (gameObject.getString("Player1Card").substring(5, 6).equals("k")) {
                    turnpoint += 4;
                }
                if (gameObject.getString("Player1Card").substring(5, 6).equals("q")) {
                    turnpoint += 3;
                }
                if (gameObject.getString("Player1Card").substring(5, 6).equals("j")) {
                    turnpoint += 2;
                }
                if (gameObject.getString("Player2Card").substring(5, 6).equals("a")) {
                    turnpoint += 11;
                }
                if (gameObject.getString("Player2Card").substring(5, 6).equals("t")) {
                    turnpoint += 10;
                }
                if (gameObject.getString("Player2Card").substring(5, 6).equals("k")) {
                    turnpoint += 4;
                }
                if (gameObject.getString("Player2Card").substring(5, 6).equals("q")) {
                    turnpoint += 3;
                }
                if (gameObject.getString("Player2Card").substring(5, 6).equals("j")) {
                    turnpoint += 2;
                }
                if (gameObject.getString("Player3Card").substring(5, 6).equals("a")) {
                    turnpoint += 11;
                }
                if (gameObject.getString("Player3Card").substring(5, 6).equals("t")) {
                    turnpoint += 10;
                }
                if (gameObject.getString("Player3Card").substring(5, 6).equals("k")) {
                    turnpoint += 4;
                }
                if (gameObject.getString("Player3Card").substring(5, 6).equals("q")) {
                    turnpoint += 3;
                }
                if (gameObject.getString("Player3Card").substring(5, 6).equals("j")) {
                    turnpoint += 2;
                }
                // Seat 1 or seat 2 wins only with a score strictly above both others; every other
                // case goes to seat 3.
                if ((player1points > player2points) & (player1points > player3points)) {
                    gameObject.put("Player1TurnPoints", gameObject.getInt("Player1TurnPoints") + turnpoint);
                    gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                    winner = gameObject.getString("Player1Name");
                } else if ((player2points > player1points) & (player2points > player3points)) {
                    gameObject.put("Player2TurnPoints", gameObject.getInt("Player2TurnPoints") + turnpoint);
                    gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
                    winner = gameObject.getString("Player2Name");
                } else {
                    gameObject.put("Player3TurnPoints", gameObject.getInt("Player3TurnPoints") + turnpoint);
                    gameObject.put("CurrentPlayer", gameObject.getString("Player3Name"));
                    winner = gameObject.getString("Player3Name");
                }
                gameObject.put("FirstCard", "");
                gameObject.put("Player1Card", "");
                gameObject.put("Player2Card", "");
                gameObject.put("Player3Card", "");
                // Any empty hand ends the deal. No prikup points are added with three players,
                // since buttonPutBackCards_Clicked empties MiddlePrikupCards and hands both
                // returned cards to the opponents.
                int handsWithCards = 0;
                if (!gameObject.getString("Player1Cards").replace("[","").replace("]","").equals("")){handsWithCards++;}
                if (!gameObject.getString("Player2Cards").replace("[","").replace("]","").equals("")){handsWithCards++;}
                if (!gameObject.getString("Player3Cards").replace("[","").replace("]","").equals("")){handsWithCards++;}
                if (handsWithCards == 3) {
                    warpClient.setCustomRoomData(mRoomId, String.valueOf(gameObject));
                } else {
                    // The trick points are already in the winner's TurnPoints, so adding
                    // turnpoint again would count them twice.
                    turnpoint = 0;
                    // The bidder and rounding rules match the two-player case.
                    if (gameObject.getString("Player1BidStatus").equals("Continue")) {
                        int bid = gameObject.getInt("Bid");
                        int player1turnpoints = gameObject.getInt("Player1TurnPoints");
                        if(winner.equals(gameObject.getString("Player1Name"))) {
                            player1turnpoints += turnpoint;
                        }
                        if (player1turnpoints >= bid) {
                            gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + bid);
                        } else {
                            gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") - bid);
                        }
                    } else {
                        int player1turnpoints = gameObject.getInt("Player1TurnPoints");
                        if(winner.equals(gameObject.getString("Player1Name"))) {
                            player1turnpoints += turnpoint;
                        }
                        if (player1turnpoints - (player1turnpoints / 10) * 10 >= 5) {
                            player1turnpoints = (player1turnpoints / 10) * 10 + 10;
                        } else {
                            player1turnpoints = (player1turnpoints / 10) * 10;
                        }
                        if(gameObject.getInt("Player1GamePoints") < 800) {
                            gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + player1turnpoints);
                        }
                    }
                    if (gameObject.getString("Player2BidStatus").equals("Continue")) {
                        int bid = gameObject.getInt("Bid");
                        int player2turnpoints = gameObject.getInt("Player2TurnPoints");
                        if(winner.equals(gameObject.getString("Player2Name"))) {
                            player2turnpoints += turnpoint;
                        }
                        if (player2turnpoints >= bid) {
                            gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + bid);
                        } else {
                            gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") - bid);
                        }
                    } else {
                        int player2turnpoints = gameObject.getInt("Player2TurnPoints");
                        if(winner.equals(gameObject.getString("Player2Name"))) {
                            player2turnpoints += turnpoint;
                        }
                        if (player2turnpoints - (player2turnpoints / 10) * 10 >= 5) {
                            player2turnpoints = (player2turnpoints / 10) * 10 + 10;
                        } else {
                            player2turnpoints = (player2turnpoints / 10) * 10;
                        }
                        if(gameObject.getInt("Player2GamePoints") < 800) {
                            gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + player2turnpoints);
                        }
                    }
                    if (gameObject.getString("Player3BidStatus").equals("Continue")) {
                        int bid = gameObject.getInt("Bid");
                        int player3turnpoints = gameObject.getInt("Player3TurnPoints");
                        if(winner.equals(gameObject.getString("Player3Name"))) {
                            player3turnpoints += turnpoint;
                        }
                        if (player3turnpoints >= bid) {
                            gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") + bid);
                        } else {
                            gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") - bid);
                        }
                    } else {
                        int player3turnpoints = gameObject.getInt("Player3TurnPoints");
                        if(winner.equals(gameObject.getString("Player3Name"))) {
                            player3turnpoints += turnpoint;
                        }
                        if (player3turnpoints - (player3turnpoints / 10) * 10 >= 5) {
                            player3turnpoints = (player3turnpoints / 10) * 10 + 10;
                        } else {
                            player3turnpoints = (player3turnpoints / 10) * 10;
                        }
                        if(gameObject.getInt("Player3GamePoints") < 800) {
                            gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") + player3turnpoints);
                        }
                    }
                    // A deal that brings anyone to 1000 ends the game at once, as with two players.
                    if (gameObject.getInt("Player1GamePoints") >= 1000 | gameObject.getInt("Player2GamePoints") >= 1000 | gameObject.getInt("Player3GamePoints") >= 1000) {
                        gameObject.put("GameStatus", "Ended");
                        gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                        warpClient.setCustomRoomData(mRoomId, String.valueOf(gameObject));
                        return;
                    }
                    // The dealer moves from seat 1 to 2, 2 to 3 and 3 to 1.
                    String dealer = "";
                    gameObject.put("Player1TurnPoints", 0);
                    gameObject.put("Player2TurnPoints", 0);
                    gameObject.put("Player3TurnPoints", 0);
                    gameObject.put("Player1Card", "");
                    gameObject.put("Player2Card", "");
                    gameObject.put("Player3Card", "");
                    gameObject.put("Player1Cards", "");
                    gameObject.put("Player2Cards", "");
                    gameObject.put("Player3Cards", "");
                    gameObject.put("TakenPrikup", "");
                    if (gameObject.getString("Player1Role").equals("Dealer")) {
                        gameObject.put("Player1Role", "Player");
                        gameObject.put("Player2Role", "Dealer");
                        gameObject.put("Player3Role", "Player");
                        dealer = gameObject.getString("Player2Name");
                    } else if (gameObject.getString("Player2Role").equals("Dealer")) {
                        gameObject.put("Player1Role", "Player");
                        gameObject.put("Player2Role", "Player");
                        gameObject.put("Player3Role", "Dealer");
                        dealer = gameObject.getString("Player3Name");
                    } else if (gameObject.getString("Player3Role").equals("Dealer")) {
                        gameObject.put("Player1Role", "Dealer");
                        gameObject.put("Player2Role", "Player");
                        gameObject.put("Player3Role", "Player");
                        dealer = gameObject.getString("Player1Name");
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
                    gameObject.put("CurrentPlayer", dealer);
                    warpClient.setCustomRoomData(mRoomId, String.valueOf(gameObject));

                }
            }
        }
    }
	
	public void endPartByBomb() {
		// Ends the current deal without playing it: this seat's BombCount rises by one and every
		// opponent whose total is below 800 gets 60, while the bomber's own total stays as it is.
		// The game then ends if someone has 1000, else the next deal is prepared as in checkCards.
		// Example: an opponent at 790 goes to 850; one at 800 stays there.
		logMethodName();
		logToFile("");
		try {
			if (mPlayers == 2) {
		    	if (mUser.equals(gameObject.getString("Player1Name"))) {
		    		int playerBombcount = gameObject.getInt("Player1BombCount");
		    		gameObject.put("Player1BombCount", playerBombcount + 1);
		    		if (gameObject.getInt("Player2GamePoints") < 800)
		    			gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + 60);
		    	} else if (mUser.equals(gameObject.getString("Player2Name"))) {
		    		int playerBombcount = gameObject.getInt("Player2BombCount");
		    		gameObject.put("Player2BombCount", playerBombcount + 1);
		    		if (gameObject.getInt("Player1GamePoints") < 800)
		    			gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + 60);
		    	}
			
		    	String nextDealer;
		    	if ((gameObject.getInt("Player1GamePoints") >= 1000) | (gameObject.getInt("Player2GamePoints") >= 1000)) {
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
			    	// Dealer rotation and resets match checkCards.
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
			    	gameObject.put("Bid", 100);
			    	gameObject.put("FirstCard", "");
		    		gameObject.put("GameStatus", "WaitingForDeal");
			    	gameObject.put("CurrentPlayer", nextDealer);
			    	warpClient.setCustomRoomData(mRoomId, gameObject.toString());
		    	}
		    } else if (mPlayers == 3) {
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
	
	public void takePrikup (String prikup) {
		// Moves the chosen prikup's cards into this user's hand, reading them from the tags of the
		// prikup views, sorts the hand with the default Collator as after the deal, records which
		// prikup was taken and publishes. The prikup views must still be on screen, since their
		// tags are the only source of the cards here.
		logMethodName();
		logToFile("");
		try {
			reactDone = true;
	    	String playerCards = "";
	    	if (mUser.equals(gameObject.getString("Player1Name"))) {
	    		playerCards = gameObject.getString("Player1Cards");
	    	} else if (mUser.equals(gameObject.getString("Player2Name"))) {
	    		playerCards = gameObject.getString("Player2Cards");
	    	} else if (mUser.equals(gameObject.getString("Player3Name"))) {
	    		playerCards = gameObject.getString("Player3Cards");
	    	}
	    	playerCards = playerCards.replace("[", "");
	    	playerCards = playerCards.replace("]", "");
	    	
	    	// Convert the string to List
		    List<String> listCards = new ArrayList<String>(Arrays.asList(playerCards.split("\\s*,\\s*"))); 
		    if (prikup.equals("left")) {
		    	listCards.add((String)((ImageView)findViewById(leftPrikupCardsId[0])).getTag());
		    	listCards.add((String)((ImageView)findViewById(leftPrikupCardsId[1])).getTag());
		    	gameObject.put("GameStatus", "LeftPrikupTaken");
		    	// TakenPrikup tells buttonPutBackCards_Clicked which prikup receives the returned
		    	// cards.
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
	
	public void createNewGameObject() {
		// Builds the empty state for a new table with this user in seat 1 as Dealer and
		// CurrentPlayer, so this user deals first once the table fills. It sets every key
		// parseGameObject requires, plus GameTurn, and publishes the result. onGetLiveRoomInfoDone
		// calls it when the room has no custom data and no game has started.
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
	    	// Bid starts at 100, so the first raise offered is 110.
	    	gameObject.put("Bid", 100);
	    	gameObject.put("ReportStatus", "Old");
			gameStarted = false;
			gamePaused = false;
			userSurrended = false;
			player2InGame = true;
			player3InGame = true;
			warpClient.setCustomRoomData(mRoomId, gameObject.toString());
		} catch (JSONException e) {
			logToFile("JSONException:" + e.getMessage());
			e.printStackTrace();
			BugSenseHandler.sendException(e);
		}
	}
	
	public void createNewGameObjectAfterUserLeft() {
		// Run by the owner after a player leaves or is removed: the table goes back to
		// WaitingForPlayers with all scores, bombs and cards cleared, but remaining players keep a
		// seat. Example: owner A with B and C; B leaves, so C becomes seat 2 and seat 3 is free
		// for the next joiner.
		logMethodName();
		logToFile("");
		try {
			gameObject.put("GameStatus", "WaitingForPlayers");
			gameObject.put("CurrentPlayer", mUser);
			gameObject.put("GameTurn", 0);
			gameObject.put("Player1Name", mUser);
			gameObject.put("Player1Status", "Online");
			gameObject.put("Player1Profile", mProfile);
			// With two players the only other seat is always emptied.
			if (mPlayers == 2) {
				gameObject.put("Player2Name", "");
				gameObject.put("Player2Status", "");
				gameObject.put("Player2Profile", "");
			} else if (mPlayers == 3) {
				// player2InGame still true means it was seat 3 that left, so seat 2 stays as it
				// is; otherwise a remaining seat-3 player moves up.
				if (player2InGame) {
					gameObject.put("Player2Name", gameObject.get("Player2Name"));
					gameObject.put("Player2Status", "Online");
					gameObject.put("Player2Profile", gameObject.get("Player2Profile"));
					gameObject.put("Player3Name", "");
					gameObject.put("Player3Status", "");
					gameObject.put("Player3Profile", "");
				} else if (player3InGame) {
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



	public void buttonDealCards_Clicked(View view) {
		// The button is live only for the dealer. The 24-card deck uses codes whose character 0 is
		// a suit digit 1 to 4 and character 2 a rank digit 1 to 6. After shuffling, two players
		// get 10 cards each and two 2-card prikups; three players get 7 each and a 3-card middle
		// prikup. Every list is sorted and stored, and bidding starts.
		logMethodName();
		logToFile("");
		if(canTouchButtons) {
			reactDone = true;
			canTouchButtons = false;

			String[] wholeDeck = new String[] {
					"1_1_ha", "1_2_ht", "1_3_hk", "1_4_hq", "1_5_hj", "1_6_hn",
					"2_1_sa", "2_2_st", "2_3_sk", "2_4_sq", "2_5_sj", "2_6_sn",
					"3_1_da", "3_2_dt", "3_3_dk", "3_4_dq", "3_5_dj", "3_6_dn",
					"4_1_ca", "4_2_ct", "4_3_ck", "4_4_cq", "4_5_cj", "4_6_cn"};

			// shuffle the deck between 10 and 19 times
			Random randomGenerator = new Random();
			int numberOfShuffles;
			do {
				numberOfShuffles = randomGenerator.nextInt(20);
			} while(numberOfShuffles < 10);
			// Each pass swaps every position with a randomly chosen one.
			for(int m = 0; m < numberOfShuffles; m++) {
				for(int i = 0; i < wholeDeck.length; i++)   {
					int newPosition = randomGenerator.nextInt(24);
					String cardTemp = wholeDeck[newPosition];
					wholeDeck[newPosition] = wholeDeck[i];
					wholeDeck[i] = cardTemp;
				}
			}

			try {
				if(mPlayers == 2) {
					// Two players: even positions 0 to 18 go to seat 1, odd positions 1 to 19 to
					// seat 2, then 20 and 22 form the left prikup and 21 and 23 the right.
					String[] player1Cards = {wholeDeck[0], wholeDeck[2], wholeDeck[4], wholeDeck[6], wholeDeck[8], wholeDeck[10], wholeDeck[12], wholeDeck[14], wholeDeck[16], wholeDeck[18]};
					String[] player2Cards = {wholeDeck[1], wholeDeck[3], wholeDeck[5], wholeDeck[7], wholeDeck[9], wholeDeck[11], wholeDeck[13], wholeDeck[15], wholeDeck[17], wholeDeck[19]};
					String[] leftPrikupCards = {wholeDeck[20], wholeDeck[22]};
					String[] rightPrikupCards = {wholeDeck[21], wholeDeck[23]};

					List<String> player1CardsList = Arrays.asList(player1Cards);
					List<String> player2CardsList = Arrays.asList(player2Cards);
					List<String> leftPrikupCardsList = Arrays.asList(leftPrikupCards);
					List<String> rightPrikupCardsList = Arrays.asList(rightPrikupCards);

					// Arrays.asList is backed by the array, so sorting rewrites it in place.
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
					// Three players: positions 0 to 20 go round the seats in turn, seven each, and
					// 21 to 23 form the middle prikup.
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
				// Every part's bidding starts here, so no one shows a bid from the previous part.
				gameObject.put("Player1Bid", 0);
				gameObject.put("Player2Bid", 0);
				gameObject.put("Player3Bid", 0);
				// CurrentPlayer is not changed, so the dealer opens the bidding.
				gameObject.put("GameStatus", "Bidding");
			} catch (JSONException e) {
				logToFile("JSONException:" + e.getMessage());
				e.printStackTrace();
				BugSenseHandler.sendException(e);
			}
			// Published outside the try, so the state goes out even if a put failed.
			warpClient.setCustomRoomData(mRoomId, gameObject.toString());
		}
	}

	public void buttonPutBackCards_Clicked(View view) {
		// Removes the two raised cards from this user's hand. With two players they become the
		// taken prikup again and count for whoever wins the last trick; with three they go one to
		// each opponent. Play then starts with GameTurn raised by one, and the bidder, still
		// CurrentPlayer, leads.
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
				List<String> cards = new ArrayList<String>(Arrays.asList(playerCards.split("\\s*,\\s*")));
				ImageView iv;

				List<String> selectedCards = new ArrayList<String>();
				// Only card views still on screen are checked, and their tags give the codes
				// removed from the hand.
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
				// player to choose again, redraws the UI and saves nothing.
				if(selectedCards.size() != 2) {
					Toast.makeText(getApplicationContext(), "Ups, co\u015b posz\u0142o nie tak, wybierz karty ponownie", Toast.LENGTH_SHORT).show();
					updateUI();
					return;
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

				if(mPlayers == 2) {
					if(gameObject.getString("TakenPrikup").equals("Left")) {
						gameObject.put("LeftPrikupCards", selectedCards.toString());
					}
					else if(gameObject.getString("TakenPrikup").equals("Right")) {
						gameObject.put("RightPrikupCards", selectedCards.toString());
					}
				}
				else if(mPlayers == 3) {
					if(gameObject.getString("TakenPrikup").equals("Middle")) {
						gameObject.put("MiddlePrikupCards", "");
						// Seat 1 gives the first card to seat 2 and the second to seat 3; seat 2
						// gives to seats 1 and 3; seat 3 to seats 1 and 2. Example: seat 1 holding
						// 10 cards gives away 2 and keeps 8, and each opponent goes from 7 to 8.
						if(mUser.equals(gameObject.getString("Player1Name"))) {

							playerCards = gameObject.getString("Player2Cards");
							playerCards = playerCards.replace("[","");
							playerCards = playerCards.replace("]","");
							List<String> cards1 = new ArrayList<String>(Arrays.asList(playerCards.split("\\s*,\\s*")));
							// Exactly two cards are selected here (any other count returned
							// above), so get(1) below exists. The list is re-sorted so the hand
							// keeps the same order as after the deal.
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
				// GameTurn counts deals that reached play; onPause and the offline dialogs count a
				// surrender only above 1.
				gameObject.put("GameStatus", "Playing");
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
		// Passes. With two players one pass ends the bidding and the other seat takes the prikup
		// at the current Bid. With three, the passer is marked Stop; if another seat has already
		// passed, the remaining one takes the prikup, otherwise the turn moves to the next seat.
		// Example: seat 1 passes after seat 3 did, so seat 2 takes the prikup.
		logMethodName();
		logToFile("");
		if(canTouchButtons) {
			reactDone = true;
			canTouchButtons = false;

			try {
				gameObject.getInt("Bid");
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
		// Raises to the value kept in buttonMore's tag by updateMiddleField, Bid + 10, records it
		// as this seat's bid, keeps the seat in Continue and passes the turn to the next seat
		// still bidding. Example: Bid 110 gives tag 120, so Bid and this seat's bid become 120.
		logMethodName();
		logToFile("");
		if(canTouchButtons) {
			reactDone = true;
			canTouchButtons = false;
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
						// With three players a seat that has passed is skipped.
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
		// Counts as a move for the timer and ends the deal through endPartByBomb;
		// updateMiddleField enables the bomb button only while this seat has bombs left.
		logMethodName();
		logToFile("");
		reactDone = true;
		endPartByBomb();
	}

	public void buttonChat_Clicked(View view) {
		// Opens the chat over the table: leaving by back key is turned off, the chat button goes
		// back to yellow after an unread red, every play area is hidden and the panel shows the
		// stored history.
		logMethodName();
		logToFile("");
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

		// While set, refreshes from the room leave the chat in front.
		chatOpened = true;

		((TextView)findViewById(R.id.chatMessages)).setText(chatMessagesString.toString());
		((TextView)findViewById(R.id.chatMessages)).requestLayout();
		((TextView)findViewById(R.id.chatMessages)).invalidate();
	}

	public void buttonSendChat_Clicked(View view) {
		// Sends the message prefixed with the user name. An empty message shows an error on the
		// field and sends nothing; the local history grows only in onChatReceived.
		logMethodName();
		logToFile("");
		EditText chatMessage = ((EditText)findViewById(R.id.chatMessage));
		chatMessage.setError(null);
		String chatMessageString = chatMessage.getText().toString();
		if(chatMessageString.length() == 0) {
			chatMessage.setError("Nie wpisa\u0142e\u015b wiadomo\u015bci");
		}
		else {
			warpClient.sendChat(mUser+": "+chatMessageString);
			chatMessage.setText(null);
		}
	}

	public void buttonEndChat_Clicked(View view) {
		// Closes the chat, re-enables leaving by back key and redraws the table the chat covered.
		logMethodName();
		logToFile("");
		checkForBackButtonPressed = true;
		((RelativeLayout)findViewById(R.id.layoutChat)).setVisibility(View.GONE);
		chatOpened = false;
		updateUI();
	}
	
	// Result codes: 0 = success, 2 = room not found, 5 = connection error
	@Override
	public void onConnectDone(ConnectEvent arg0) {
		// Success hides the connection-lost panel and joins the room, which continues in
		// onJoinRoomDone. Result 5 pauses the game, shows the panel and schedules a retry. Nothing
		// happens once the activity is finishing.
		logMethodName();
		logToFile("");
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
		if(isFinishing()==false)
		{
		if (arg0.getResult() == 0) {
			Log.i("GameActivity","SUCCESS");
			runOnUiThread(new Runnable() {
			    public void run() {	
			    	((RelativeLayout)findViewById(R.id.connectionLostLayout)).setVisibility(View.INVISIBLE); 
			    }
			});
			warpClient.joinRoom(mRoomId);
		} else if (arg0.getResult() == 5) {
			Log.i("GameActivity","CONNECTION_ERR");
			gamePaused = true;
			runOnUiThread(new Runnable() {
			    public void run() {
			    	((RelativeLayout)findViewById(R.id.connectionLostLayout)).setVisibility(View.VISIBLE);
					// Retrying calls back into onConnectDone, so a failing connection keeps
					// retrying every 5 s, waited on the main looper without blocking it, until it
					// succeeds or the activity finishes. Result codes other than 0 and 5 end the
					// chain here.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							warpClient.connectWithUserName(mUser); 
						}
					}, 5000);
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
	
	public boolean parseGameObject(JSONObject gameObject) throws JSONException
	{
		// Returns true only when every listed key is present; GameTurn is not checked. Each
		// present value is also attached to crash reports as extra data. The parameter shadows the
		// static field, so it checks whatever object is passed in.
		logToFile("");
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
		
		// Crash data is attached whether or not the check passed, so a report shows the state that
		// was read.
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
		// Loads the room's custom data as the whole game state, checks it, sets each seat's online
		// status from the joined users, pauses if anyone seated is missing and redraws. Without
		// data it asks again once a game has started, or otherwise builds a new game. Result 5
		// reconnects, 2 closes the screen, and any other result asks again.
		logMethodName();
		logToFile("");
		if(isFinishing()==false)
		{
		BugSenseHandler.addCrashExtraData("gameStarted", String.valueOf(gameStarted));
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
		if (arg0.getResult() == 0) {
			String joinedUsers = "";
			for(String userJoined : arg0.getJoinedUsers())
			{
				joinedUsers += userJoined + ";";
			}
			logToFile("arg0.getJoinedUsers:" + joinedUsers);
			logToFile("arg0.getData.getId:" + arg0.getData().getId());
			String customData = arg0.getCustomData();
			if(customData != null && customData.length() > 0)
			{
				logToFile("arg0.getCustomData:" + arg0.getCustomData());
				try 
				{
					BugSenseHandler.addCrashExtraData("arg0.getCustomData()", arg0.getCustomData());
					Log.i("GameActivity", arg0.getCustomData());
					// The static state is replaced by each fetch, so every client works from the
					// last published object.
					gameObject = new JSONObject(arg0.getCustomData());
					// An incomplete object is not drawn; the room info is requested again from the
					// UI thread.
					if(parseGameObject(gameObject) == false) 
					{
						runOnUiThread(new Runnable() {
					    public void run() {
					    	warpClient.getLiveRoomInfo(mRoomId);
					    }
					});
						return;
					}
					
					// While waiting for players the table is never paused, whoever is listed.
					if(gameObject.getString("GameStatus").equals("WaitingForPlayers"))
					{
						gamePaused = false;
					}
					else
					{
						List<String> joinedUsersList = Arrays.asList(arg0.getJoinedUsers());
						// The room is full and this user is not in it
						boolean kicked = false;
						// Example: a three-player room listing A, B and C while mUser is D means
						// this user lost the seat. A room that is not full never counts as
						// removal.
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
									if(isFinishing()==false)
									{
									Toast.makeText(CopyOfGameActivity.this, "Zostałeś wyrzucony z gry", Toast.LENGTH_SHORT).show();
									mUserKicked = true;
									CopyOfGameActivity.this.finish();
									}
								}
							});
							return;
						}
						
						// Seats whose names are missing from the joined list become Offline, empty
						// seats included; with two players seat 3 is then left out of the check
						// below.
						if(joinedUsersList.contains(gameObject.getString("Player1Name"))) gameObject.put("Player1Status", "Online");
						else gameObject.put("Player1Status", "Offline");
						if(joinedUsersList.contains(gameObject.getString("Player2Name"))) gameObject.put("Player2Status", "Online");
						else gameObject.put("Player2Status", "Offline");
						if(joinedUsersList.contains(gameObject.getString("Player3Name"))) gameObject.put("Player3Status", "Online");
						else gameObject.put("Player3Status", "Offline");
						
						// Example: three players with C missing gives Player3Status Offline, so
						// the game pauses; when C is back, the next fetch marks C Online and
						// unpauses.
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
				// A started game with no data is asked for again instead of being replaced by a
				// new one.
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
			// Result 5 reconnects, which starts the whole chain again from onConnectDone.
			runOnUiThread(new Runnable() {
			    public void run() {
					warpClient.connectWithUserName(mUser); 
			    }
			});
			
		}
		else if(arg0.getResult() == 2)
		{
			// Result 2: the room is gone, so the flags are cleared and the screen closes.
			runOnUiThread(new Runnable() {
			    public void run() {
			    	Toast.makeText(getApplicationContext(), "Niestety, ale gra została usunięta...", Toast.LENGTH_SHORT).show();
			    	gameStarted = false;
			    	gamePaused = false;
			    	CopyOfGameActivity.this.finish();	
			    }
			});
			
		}
		else {
			// Any other result asks for the room info again.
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
		// Joining leads to subscribing, whose result arrives in onSubscribeRoomDone. Result 2
		// means the room was deleted and closes the screen; 5 reconnects; other codes do nothing.
		logMethodName();
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
		if(isFinishing()==false)
		{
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
		// After every write, whatever its result, a normal trigger goes to peers;
		// onUpdatePeersReceived answers it by fetching the live room info, which redraws from the
		// new state.
		logMethodName();
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
		if (arg0.getResult() == 0) {
			logToFile("mroomId:" + mRoomId);
			logToFile("arg0.getData.getId:" + arg0.getData().getId());
			logToFile("arg0.getData.getCustomData:" + arg0.getCustomData());
		}
		warpClient.sendUpdatePeers(Constants.UpdateTriggerNormal);
	}
	
	@Override
	public void onSubscribeRoomDone(RoomEvent arg0) {
		// On success saves the room id in shared preferences, reads the owner and the capacity,
		// then fetches the live room info. Result 2 closes the screen and 5 reconnects.
		logMethodName();
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
		if(isFinishing()==false)
		{
			if (arg0.getResult() == 0) {
				logToFile("mroomId:" + mRoomId);
				logToFile("arg0.getData.getId:" + arg0.getData().getId());
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
				sharedPref.edit().putString("mRoomId",mRoomId).commit();
				mOwner = arg0.getData().getRoomOwner();
				// mPlayers is the room's user limit, so every later branch on two or three players
				// depends on this call.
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

	@Override
	public void onChatReceived(ChatEvent chatEvent) {
		// Prepends each message and a line break, so the newest is on top. Example: with A: hi
		// stored, B: yo arriving gives B: yo above A: hi. With the chat closed the button turns
		// red to show an unread message.
		logMethodName();
		logToFile("");
		chatMessagesString.insert(0, "\r\n");
		chatMessagesString.insert(0, chatEvent.getMessage());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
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
		// Acts on the first byte of each update, compared with the first byte of each trigger in
		// Constants. A normal trigger fetches room info. Leaving triggers show who left; for seat
		// 1 this screen closes, for seats 2 and 3 the owner rebuilds the table. Kick triggers
		// close the kicked user's screen and show a message to the others.
		logMethodName();
		StringBuilder sb = new StringBuilder();

		// Logs the bytes as their decimal values run together.
		for (byte b : arg0.getUpdate()) {
			sb.append(String.valueOf(b));
		}

		Log.i("UpdateEvent", sb.toString());
		logToFile("arg0.getUpdate:" + sb.toString());

		// Logged even while finishing, but not acted on after that.
		if (isFinishing()) {
			return;
		}

		// The first byte of the update tells what happened in the room
		if (arg0.getUpdate()[0] == Constants.UpdateTriggerNormal[0]) {
			warpClient.getLiveRoomInfo(mRoomId);
		} else if (arg0.getUpdate()[0] == Constants.UpdateTriggerLeavingPlayer1[0]) {
			// userSurrended makes the coming onUserLeftRoom skip the offline handling for this
			// departure.
			userSurrended = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						// In a started game the owner's leaving is shown as a surrender;
						// gameStarted is cleared first.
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
				// The name is read before posting, since the owner's rebuild may empty seat 2.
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
							// Only the owner rewrites the table; the others receive the new state
							// through the room update.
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
			final String kickedUser;
			try {
				kickedUser = gameObject.getString("Player2Name");
				// mUserKicked makes onPause leave without a trigger, and the kicked user's
				// GamesKicked counter grows by one.
				if (mUser.equals(kickedUser)) {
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
							Toast.makeText(getApplicationContext(),
									"Gracz " + kickedUser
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
			// Unlike the leaving branches, the owner's rebuild here runs directly on the callback
			// thread.
			if (isUserOwner()) {
				createNewGameObjectAfterUserLeft();
			}
		} else if (arg0.getUpdate()[0] == Constants.UpdateTriggerKickingPlayer3[0]) {
			userKicked = true;
			player3InGame = false;
			final String kickedUser;
			try {
				kickedUser = gameObject.getString("Player3Name");
				if (mUser.equals(kickedUser)) {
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
										"Gracz " + kickedUser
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
		// Ignores this user's own join. While paused a join is taken as a returning player and the
		// room info is fetched to update statuses; otherwise the owner asks for the newcomer's
		// attributes, whose answer seats them in onGetUserAttributes.
		logMethodName();
		logToFile("arg0.getId" + arg0.getId());
		logToFile("userThatJoined:" + userThatJoined);
		logToFile("mroomId:" + mRoomId);
		logToFile("arg0.getData.getId:" + arg0.getId());
		if ((isFinishing()) | (mUser.equals(userThatJoined))) {
			return;
		}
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
		// A departure not announced by a leaving or kick trigger is treated as going offline: the
		// game pauses, the seat is marked Offline locally and a watcher waits up to offlineTimeout
		// seconds. If seat 1 left, every other client watches and may then leave; for seats 2 and
		// 3 only the owner watches and may then remove them.
		logMethodName();
		logToFile("arg0.getId" + arg0.getId());
		logToFile("userThatLeft:" + userThatLeft);
		logToFile("mroomId:" + mRoomId);
		logToFile("arg0.getData.getId:" + arg0.getId());
		if (isFinishing()) {
			return;
		}
		// Announced departures only clear their flag.
		if (userSurrended) {
			userSurrended = false;
		} else if (userKicked) {
			userKicked = false;
		} else {
			try {
				if (gameObject.getString("Player1Name").equals(userThatLeft)) {
					gamePaused = true;
					// This local status is not published; the next live room fetch rewrites all
					// statuses from the joined users, which is how the watcher sees a return.
					gameObject.put("Player1Status", "Offline");
					// Waits for the owner to come back, then offers to leave
					Thread player1OfflineWatcher = new Thread(new Runnable() {

						@Override
						public void run() {
							int waitTime = offlineTimeout;
							try {
								// Polls once a second and reads the static object each time, so a
								// fetch that replaces gameObject is noticed.
								while (waitTime > 0
										& gameObject.getString("Player1Status")
												.equals("Offline")) {
									Thread.sleep(1000);
									waitTime--;
								}

								if (gameObject.getString("Player1Status")
										.equals("Offline")) {
									// The dialog is built on the watcher thread and shown through
									// the UI thread, only if the activity is not finishing.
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
													// Leaving here takes onPause's branch that settles
													// statistics for the remaining player.
													leavingAfterOwnerOffline = true;
													finish();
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
													player2InGame = false;
													try {
														// Removing an absent player counts as their
														// surrender only in a started game with GameTurn
														// above 1.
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
					// Only the owner can rebuild the table, so only the owner runs this watcher.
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

	@Override
	public void onUserCreated(User response) {
		// Like the other App42 user callbacks here apart from onGetUserAttributes, this only logs
		// its call.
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
		// Seats the newcomer from their attributes, storing Name and the whole attribute JSON as
		// the profile. With two players seat 2 is filled and the deal phase starts; with three,
		// the first empty seat of 2 and 3 is filled and dealing starts once both are Online. The
		// state is published even if a put failed.
		logMethodName();
		logToFile("");
		try {
			if(mPlayers == 2) {
				gameObject.put("Player2Name", userAttributes.getString("Name"));
				gameObject.put("Player2Status", "Online");
				gameObject.put("Player2Profile", userAttributes.toString());
				gameObject.put("GameStatus", "WaitingForDeal");
			} else if(mPlayers == 3) {
				// If both seats are already taken nobody is seated, but the state is still
				// published.
				if(gameObject.getString("Player2Name").equals("")) {
					gameObject.put("Player2Name", userAttributes.getString("Name"));
					gameObject.put("Player2Status", "Online");
					gameObject.put("Player2Profile", userAttributes.toString());
				} else if(gameObject.getString("Player3Name").equals("")) {
					gameObject.put("Player3Name", userAttributes.getString("Name"));
					gameObject.put("Player3Status", "Online");
					gameObject.put("Player3Profile", userAttributes.toString());
				}
				
				// Example: B already in seat 2 and C joins: C takes seat 3, both are Online and
				// the table moves to WaitingForDeal.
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
		// Logs the caller's method name under the activity's class name. Index 3 skips the frames
		// of getStackTrace itself and of this method to reach the caller.
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		Log.i(getLocalClassName(), ste[3].getMethodName());
	}

	public void logToFile(String message) {
		// Appends one line per call to goot/goot.log on external storage, in the form
		// time:class:caller:message with the time as HH:mm:ss. The directory and file are created
		// when missing, the file is opened and closed on every call, and write errors are only
		// printed. Background threads call it too, so lines from several threads may interleave.
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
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
			buf = new BufferedWriter(new FileWriter(logFile, true));
			
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
			
		    buf.append(format.format(cal.getTime())); 
		    buf.append(":"); 
		    buf.append(getLocalClassName());
		    buf.append(":");
		    buf.append(ste[3].getMethodName());
		    buf.append(":");
		    buf.append(message); 
		    buf.append("\r\n");
		    buf.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}

	public void playerLeft_Clicked(View v) {
		// Shows the profile of the seat in the left panel, using the same seat order as
		// updatePlayerLeftInfo. The score is wins minus losses minus twice the surrenders; for
		// example 12, 5 and 2 give 3. Before the game starts the owner, whose left seat is seat 2,
		// also gets buttons to kick or to block and kick that player.
		logMethodName();
		logToFile("");
		try {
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
			
			// Kick and block are offered only to the owner before a game starts; both send the
			// seat-2 kick trigger and add to the owner's GamesKicks.
			if(isUserOwner() && !gameStarted) {
				builder.setPositiveButton("Wyrzuć gracza", 
						new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {
						asyncService.addPointsToUserAtribute(mUser, "GamesKicks", 1);
						warpClient.sendUpdatePeers(Constants.UpdateTriggerKickingPlayer2);
					}
				});
				 
				builder.setNegativeButton("Zablokuj gracza", 
						new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Blocking adds the player's name to this user's BannedUsers, saves it
							// through the service and in mProfile, then kicks as above.
							playerProfile = new JSONObject(mProfile);
							String bannedUsers = playerProfile.getString("BannedUsers").replace("[", "").replace("]", "");
							List<String> bannedUsersList = new ArrayList<String>(Arrays.asList(bannedUsers.split("\\s*,\\s*")));
							bannedUsersList.add(gameObject.getString("Player2Name"));
							asyncService.setUserAtribute(mUser, "BannedUsers", bannedUsersList.toString());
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
	
			if (!isFinishing()) {
				builder.show();
			} 
		} catch (JSONException e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
			logToFile("JSONException:"+e.getMessage());
		}
	}

	public void playerRight_Clicked(View v) {
		// Same dialog for the right panel, which exists only with three players; for the owner
		// that seat is seat 3, so its kick trigger is the seat-3 one.
		logMethodName();
		logToFile("");
		try {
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
