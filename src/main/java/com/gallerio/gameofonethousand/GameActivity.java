/*
 * Runs one table of a two- or three-seat trick-taking card game over a WarpClient room, and keeps
 * all game state in one JSON object stored as the room's custom data. Start-up is a chain of
 * callbacks: onResume connects, onConnectDone joins, onJoinRoomDone subscribes,
 * onSubscribeRoomDone reads the owner and seat count, and onGetLiveRoomInfoDone parses the state
 * or, before any game exists, creates it. A player action edits gameObject and sends it whole;
 * onSetCustomRoomDataDone then sends the normal peer trigger, and a client that receives it reads
 * the room again and redraws through updateUI. updateUI paints the panels and ends in
 * updateUserBehavior, whose canTouch flags gate the handlers and which starts a move countdown for
 * the player who must act. Leaves, kicks and disconnects arrive as other peer triggers or
 * room-left events, and results are counted through the App42 service.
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
import android.view.ViewGroup.LayoutParams;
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
 * Shows the table for a two- or three-player game built from gameObject. Any other mPlayers value
 * hides both side slots.
 * <p>
 * Game screen for one room. It reacts to room, connection and notify events and to App42 service
 * results, and redraws itself from the shared gameObject.
 * <p>
 * Activity that listens for AppWarp room, connection and notification events and App42 service
 * replies. Game state lives in one JSON object that is written back to the room as custom data.
 * <p>
 * Activity for a game of two or three players. The whole shared state lives in one JSON object,
 * and every change here ends by sending the full object to the room with setCustomRoomData.
 * <p>
 * The game state is one JSON object shared through the room's custom data. Every action edits
 * gameObject and sends all of it back with setCustomRoomData.
 * <p>
 * Game screen bound to one WarpClient room. Game state travels as JSON in the room's custom data
 * and is re-read on every live room info event.
 * <p>
 * Handles the Warp room, lobby and chat events, including players leaving, being kicked
 * or going offline.
 */
public class GameActivity extends Activity implements RoomRequestListener,
		ConnectionRequestListener, NotifyListener,
		AsyncApp42ServiceApi.App42ServiceListener {

	/**
	 * When false, onKeyDown does not let back exit: an open chat is closed instead, and otherwise
	 * the key is dropped. buttonChat_Clicked and onPause clear it, while onResume and closing the
	 * chat set it again.
	 */
	private boolean checkForBackButtonPressed;
	/**
	 * Static and reassigned in every onResume from AsyncApp42ServiceApi.getMyWarpClient(). Every
	 * room call in this class goes through it, and onPause removes from it the three listeners
	 * that onResume added.
	 */
	private static WarpClient warpClient;
	/**
	 * Reassigned in onResume. It adds to profile counters such as GamesWin, GamesLost,
	 * GamesSurrended, GamesKicked and GamesKicks, stores BannedUsers, and fetches a joining user's
	 * attributes, which come back through onGetUserAttributes.
	 */
	private static AsyncApp42ServiceApi asyncService;
	/**
	 * Both fields are static, so every instance of this activity reads the same game state and
	 * service.
	 * <p>
	 * Static, so every instance of this activity reads and writes the same game state. That state
	 * is sent whole to the room by setCustomRoomData.
	 * <p>
	 * Whole game state, keyed by fields such as "Player1Card", "Bid" and "GameStatus". It is
	 * static, so every instance of this activity sees the same object.
	 * <p>
	 * Static, so it outlives a single activity instance. Every method changes it in place and then
	 * sends it whole.
	 * <p>
	 * Static, so it is shared by every instance of this activity and replaced whenever room data
	 * with custom data arrives.
	 */
	private static volatile JSONObject gameObject;
	/**
	 * Set true by updateGameStatus once the status reaches Bidding, and false at WaitingForPlayers
	 * and Ended. It decides whether leaving counts as a surrender, whether the move countdown may
	 * expel a player, whether the owner may kick from a profile dialog, and whether an Ended
	 * status records a result.
	 */
	private boolean gameStarted;
	/**
	 * Set by onKeyDown when a back press gets through, and by the move countdown just before
	 * finish(). onPause then takes the deliberate-leave path. onResume clears it, so a resumed
	 * screen starts without it.
	 */
	private boolean backPressed;
	/**
	 * Profile of the seat shown in the last profile dialog, parsed from that seat's ProfileN text.
	 * The ban button reuses it to hold this user's own profile, parsed from mProfile.
	 */
	private JSONObject playerProfile;
	/**
	 * Read by createNewGameObjectAfterUserLeft to decide which non-owner keeps seat 2 at a
	 * three-seat table. onResume and createNewGameObject set both flags to true; leaving and
	 * kicking triggers and the offline dialogs clear them.
	 */
	private boolean player2InGame;
	/**
	 * Same role as player2InGame for seat 3. When both are false, the rebuild empties both seats.
	 */
	private boolean player3InGame;
	/**
	 * Set when a leaving trigger arrives, so that the room-left event which follows is consumed
	 * once without marking the seat Offline or pausing. onUserLeftRoom clears it.
	 */
	private boolean userSurrended;
	/**
	 * One-shot flag like userSurrended, for kick triggers. The next onUserLeftRoom clears it
	 * instead of treating the kicked player as disconnected.
	 */
	private boolean userKicked;
	/**
	 * Written from the room callbacks and read by the pause watcher, the move countdown and the
	 * painters on other threads, which is why it is volatile. It is true while a needed seat is
	 * offline or this client has lost its connection. It freezes the countdown and hides every
	 * control.
	 */
	private volatile boolean gamePaused;
	/**
	 * Set when this user agrees to leave after the owner stayed offline. onPause then charges the
	 * owner with a surrender and may credit this user with a win.
	 */
	private boolean leavingAfterOwnerOffline;
	/**
	 * Number of one-second waits an offline watcher makes before it offers to leave or to remove
	 * the player. The value also appears in the dialog text.
	 */
	private int offlineTimeout = 120;
	/**
	 * Seconds of unpaused time a player has to make a move before reactionWatcher expels them. The
	 * value is also shown in the expulsion toast.
	 */
	private int reactTimeout = 120;
	/**
	 * Holds only the newest countdown. Older ones keep counting until their own loop ends, and the
	 * id check in reactionWatcher stops them from acting.
	 */
	private static Thread reactionWatcherThread;
	/**
	 * While true, updateMiddleField and updateBottomField leave the table views alone, so nothing
	 * is drawn over the chat panel. A pause closes the chat and clears this flag.
	 */
	private boolean chatOpened;
	/**
	 * Chat history, with each message and a line break inserted at index 0. onResume replaces the
	 * buffer, so history does not survive a pause of the screen.
	 */
	private StringBuffer chatMessagesString;
	/**
	 * Set when this user is kicked or is found missing from a full room. onPause then clears the
	 * saved room id and leaves without sending any leaving trigger.
	 */
	private boolean mUserKicked;
	/**
	 * Incremented before each countdown that updateUserBehavior starts. A countdown acts only if
	 * its own id still equals this value, so starting a newer one retires every older one.
	 */
	private int mReactThreadId = 0;
	/**
	 * Twelve view ids for the hand images, filled by generateRandomViewsId. Twelve covers the
	 * largest hand: ten dealt cards plus the two prikup cards a two-seat taker adds.
	 */
	private int[] myCardsId;
	/**
	 * Child view ids for the prikup cards. Each array's length caps how many cards can be drawn in
	 * that prikup.
	 * <p>
	 * View ids of the prikup card images. takePrikup reads indexes 0 and 1 of left and right and 0
	 * to 2 of middle, so left and right need at least two ids and middle three.
	 */
	private int[] leftPrikupCardsId;
	private int[] rightPrikupCardsId;
	private int[] middlePrikupCardsId;
	/**
	 * Three ids for the current trick's images. drawTableCards indexes this array by card
	 * position, so at most three table cards can be drawn.
	 */
	private int[] tableCardsId;
	/**
	 * Three ids for the images of the last finished trick. drawPreviousTableCards draws them from
	 * PreviousTableCards, which checkCards copies from TableCards.
	 */
	private int[] previousCardsId;
	/**
	 * Single id for the image of the announced suit that drawReport draws.
	 */
	private int reportCardId;
	/**
	 * Bombs allowed per seat. updateMiddleField disables the bomb button once the seat's
	 * BombCountN equals this value, and each bomb in endPartByBomb adds one to that count.
	 */
	private int bombCount = 2;
	/**
	 * Set by updateUserBehavior and by the hand's taps while cards are being put back. Each gated
	 * button handler clears it at once, so a double tap sends only one update.
	 */
	private boolean canTouchButtons;
	/**
	 * True only for the player who must put back or play cards. The Playing tap handler clears it
	 * while it checks a card.
	 */
	private boolean canTouchCards;
	/**
	 * True only for the prikup chooser. A prikup tap clears it at once, so only the first tap
	 * counts.
	 */
	private boolean canTouchPrikup;
	/**
	 * Number of hand cards raised while cards are being put back. It is set to 0 whenever the hand
	 * is redrawn, and the tap handler keeps it at no more than 2.
	 */
	private int cardsSelected;
	/**
	 * Room owner, read in onSubscribeRoomDone. Only the owner deletes the room when leaving, seats
	 * joining users, watches seats 2 and 3 while they are offline, and rebuilds the state after a
	 * player leaves.
	 */
	private String mOwner;
	/**
	 * Only 2 and 3 are handled when drawing the prikup. Any other value leaves the prikup layouts
	 * as they were.
	 * <p>
	 * Number of seats. checkCards acts only on 2 or 3 and does nothing for any other value.
	 * <p>
	 * Only 2 and 3 are handled. With any other value, endPartByBomb changes and sends nothing.
	 */
	private int mPlayers;
	/**
	 * User name from the starting intent. Every seat lookup compares it with Player1Name,
	 * Player2Name and Player3Name; a user in no seat matches none of the branches.
	 */
	private String mUser;
	/**
	 * Room id from the intent. It is saved in preferences after subscribing and overwritten with
	 * an empty string on a deliberate leave, a kick or a leave after an owner timeout.
	 */
	private String mRoomId;
	/**
	 * Copied into Player1Profile when this user creates the state. Banning someone writes the
	 * updated profile back here.
	 */
	private String mProfile; // current user's profile
	/**
	 * Set by every move handler to stop the running countdown; it is volatile because the
	 * countdown thread polls it. Each new countdown sets it back to false when its thread starts.
	 */
	private volatile boolean reactDone;



	/**
	 * Sets up a full-screen window and the layout, reads the user, room and profile from the
	 * intent, starts the pause watcher and reserves the view ids. Connecting to the room waits for
	 * onResume.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logMethodName();
		logToFile("");
		
		super.onCreate(savedInstanceState);
		
		/*
		 *  dla androida >3 robimy tak, żeby plansza zajmowała cały ekran
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// requestFeature and requestWindowFeature both have to run before setContentView,
			// which is why the layout is set only after this branch.
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			ActionBar actionBar = getActionBar();
			actionBar.hide();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// ustawienie ekranu
		setContentView(R.layout.activity_game);
		
		//pobranie wartości z bundla
		Intent thisIntent = getIntent();
		// The extras are read without defaults. mUser and mRoomId are later used with equals and
		// in room calls, so the intent has to carry intentUserName and intentRoomId.
		mUser = thisIntent.getStringExtra("intentUserName");
		mRoomId = thisIntent.getStringExtra("intentRoomId");
		mProfile = thisIntent.getStringExtra("intentProfile");
	
		logToFile("mUser:"+mUser);
		logToFile("mRoomId:"+mRoomId);
		logToFile("mProfile:"+mProfile);
		
		// Both flags start false. Their real values come from the room state in
		// onGetLiveRoomInfoDone and updateGameStatus.
		gamePaused = false;
		
		gameStarted = false;
		
		//pokazuje i ukrywa ekran pauzy zależnie od gamePaused
		Thread pauseWatcher = new Thread(new Runnable() {
			// Loops until the activity is destroyed. It polls gamePaused every 100 ms and switches
			// pauseLayout only on a change: hidden, wait for a pause, shown, wait for the pause to
			// end, and around again.
			public void run() {
				while (!isDestroyed()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((RelativeLayout) findViewById(R.id.pauseLayout))
								.setVisibility(View.GONE);
						}
					});
					// The single & evaluates both conditions every pass; the result is the same as
					// with && because neither has side effects.
					while (!gamePaused & !isDestroyed()) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
							BugSenseHandler.sendException(e);
							BugSenseHandler.sendException(e);
						}
					}
					// Leaves before posting the show step if the activity was destroyed while this
					// thread was waiting.
					if (isDestroyed()) break;
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((RelativeLayout) findViewById(R.id.pauseLayout))
								.setVisibility(View.VISIBLE);
						}
					});
					while (gamePaused & !isDestroyed()) {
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
		// The watcher is not kept in a field. It ends on its own once isDestroyed() turns true.
		pauseWatcher.start();
		
		// The ids must be reserved after setContentView, because the check for free ids searches
		// the inflated layout.
		generateRandomViewsId();
	}



	/**
	 * Hands out consecutive candidate ids, from one random start, to the 26 dynamically created
	 * card views: 12 for the hand, 2 left and 2 right prikup, 3 middle prikup, 3 table, 3 previous
	 * trick and 1 announced suit. A candidate is used only when no view in the current layout has
	 * it, so findViewById on these ids later finds the created cards.
	 */
	public void generateRandomViewsId(){
		logMethodName();
		logToFile("");
		
		Random random = new Random();
		int viewId = random.nextInt();
		//metoda abs może zwrócić ujemną liczbę
		viewId = (Math.abs(viewId))/2;
		int i=0;
		
		myCardsId = new int[12];
		
		for(i=0;i<12;i++){
			// viewId advances in both branches, so each slot tries the integer after the last
			// candidate.
			if(findViewById(viewId) == null){
				myCardsId[i] = viewId;
				viewId++;
			}else{
				viewId++;
			}
		}
		
		leftPrikupCardsId = new int[2];
		
		for(i=0;i<2;i++){
			if(findViewById(viewId) == null){
				leftPrikupCardsId[i] = viewId;
				viewId++;
			}else{
				viewId++;
			}
		}
		
		rightPrikupCardsId = new int[2];
		
		for(i=0;i<2;i++){
			if(findViewById(viewId) == null){
				rightPrikupCardsId[i] = viewId;
				viewId++;
			}else{
				viewId++;
			}
		}
		
		middlePrikupCardsId = new int[3];
		
		for(i=0;i<3;i++){
			if(findViewById(viewId) == null){
				middlePrikupCardsId[i] = viewId;
				viewId++;
			}else{
				viewId++;
			}
		}
		
		tableCardsId = new int[3];
		
		for(i=0;i<3;i++){
			if(findViewById(viewId) == null){
				tableCardsId[i] = viewId;
				viewId++;
			}else{
				viewId++;
			}
		}
		
		previousCardsId = new int[3];
		
		for(i=0;i<3;i++){
			if(findViewById(viewId) == null){
				previousCardsId[i] = viewId;
				viewId++;
			}else{
				viewId++;
			}
		}
		
		if(findViewById(viewId) == null){
			reportCardId = viewId;
			viewId++;
		}else{
			viewId++;
		}
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.game, menu);
		return true;
	}
	
	
	/**
	 * Starts a background countdown for the current player's move. reactThreadId is the value
	 * updateUserBehavior has just produced by incrementing mReactThreadId.
	 */
	public void reactionWatcher(final int reactThreadId){
		logMethodName();	
		reactionWatcherThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Both values are copied when the thread starts. time counts whole seconds,
				// because each pass of the loop below sleeps 1000 ms.
				int time = reactTimeout;
				int threadId = reactThreadId;
				Log.i("reactionWatcher started",String.valueOf(threadId));
				logToFile("start:threadId:"+String.valueOf(threadId));
				// Cleared inside the new thread, so a flag left true by the previous move does not
				// end this countdown at once.
				reactDone = false;
				
				// Stops early on a move. Example: with 120 seconds and a 30-second pause in the
				// middle, the loop runs about 150 times before the time runs out.
				while((time>0) & !reactDone){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						BugSenseHandler.sendException(e);
					}
					//podczas pauzy zegar stoi
					if(!gamePaused)time--;
				}
				
				// All four conditions are read after the loop ends. A pause at the end, a move, a
				// finished game or a newer countdown each prevent the expulsion.
				if(!gamePaused & !reactDone & gameStarted & (threadId == mReactThreadId)){
					Log.i("reactionWatcher checking",String.valueOf(threadId));
					logToFile("checking:threadId:"+String.valueOf(threadId));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!isFinishing()) {
							Toast.makeText(GameActivity.this,
									"Zostałeś wyrzucony z gry, ponieważ nie wykonałeś ruchu przez "+String.valueOf(reactTimeout)+" sekund."
									, Toast.LENGTH_LONG).show();
							
							// backPressed makes the onPause that follows treat this as a
							// deliberate leave: the saved room is cleared, a surrender is counted
							// when one is due, and the leaving trigger is sent.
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
	
	
	/**
	 * Detaches background callbacks through the whole subtree, then empties every ViewGroup from
	 * the bottom up. Children are visited before removeAllViews, because the loop reads them by
	 * index.
	 */
	private void unbindDrawables(View view) {
		if (view == null) return;
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}

	/**
	 * Every pause, not only a finish, ends this client's room membership. The listeners are
	 * removed, and when a state has been loaded one of four exits runs, chosen by the flags set
	 * before finishing.
	 */
	@Override
	protected void onPause() {
		logMethodName();	
		super.onPause();
		// Back stays disabled until onResume, so a key event that arrives during the pause cannot
		// become a leave.
		checkForBackButtonPressed = false;
		
		// removeListeners, also before any game was read, since onResume adds them again
		warpClient.removeConnectionRequestListener(this);
		warpClient.removeRoomRequestListener(this);
		warpClient.removeNotificationListener(this);
		
		if(gameObject != null){
			
			// Only the reference is dropped. A countdown that is already running is not
			// interrupted.
			reactionWatcherThread = null;
			
			// Order of checks: a deliberate leave first, then leaving after an owner timeout, then
			// a kick, and finally an ordinary interruption.
			if(backPressed){
				logToFile("backPressed");
				
				//czyścimy pokój
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences
						(getApplicationContext());
				// Overwrites the room id that onSubscribeRoomDone stored, so the saved value no
				// longer names this room.
				prefs.edit().putString("mRoomId", "").commit();
				
				try {
					// GameTurn rises by one each time a part moves from putting cards back into
					// play. A leave during the first part therefore does not count as a surrender.
					// A leave while paused does not count either.
					if(gameStarted & !gamePaused & (gameObject.getInt("GameTurn")>1))
						asyncService.addPointsToUserAtribute(mUser, "GamesSurrended", 1);
					
					// Peers that receive the owner's trigger finish their own screens, and the
					// owner then deletes the room. A non-owner only announces its own seat. Every
					// case ends with leaveRoom.
					if(mUser.equals(mOwner)){
						warpClient.sendUpdatePeers(Constants.UpdateTriggerLeavingPlayer1);
						warpClient.deleteRoom(mRoomId);
					}else if(mUser.equals(gameObject.get("Player2Name"))){
						warpClient.sendUpdatePeers(Constants.UpdateTriggerLeavingPlayer2);
					}else if(mPlayers == 3){
						if(mUser.equals(gameObject.get("Player3Name"))){
							warpClient.sendUpdatePeers(Constants.UpdateTriggerLeavingPlayer3);
						}
					}
					warpClient.leaveRoom(mRoomId);
					
				} catch (JSONException e) {
					e.printStackTrace();
					BugSenseHandler.sendException(e);
					logToFile("JSONException:"+e.getMessage());
				}
				
			}else{
				// The owner stayed offline past the timeout and this user chose to leave, so the
				// owner, not this user, is charged with the surrender.
				if(leavingAfterOwnerOffline){
					logToFile("leavingAfterOwnerOffline");
					
					//czyścimy pokój
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences
							(getApplicationContext());
					prefs.edit().putString("mRoomId", "").commit();
					
					try {
						// The same GameTurn rule as a deliberate leave: nothing is charged before
						// the second part has reached play.
						if(gameObject.getInt("GameTurn")>1)
							asyncService.addPointsToUserAtribute(mOwner, "GamesSurrended", 1);
						
						if(mUser.equals(gameObject.get("Player2Name"))){
							warpClient.sendUpdatePeers(Constants.UpdateTriggerLeavingPlayer2);
							// This player is credited with a win when having over 500
							// points and, with three players, more than the other non-owner.
							if(((mPlayers == 2) && (gameObject.getInt("Player2GamePoints")>500)) || // 2 graczy
									((mPlayers == 3) && (gameObject.getInt("Player2GamePoints")>500)	//3 graczy 
									&& (gameObject.getInt("Player2GamePoints")>gameObject.getInt("Player3GamePoints")))
									){
								asyncService.addPointsToUserAtribute(mUser, "GamesWin", 1);
							}
						}else if(mPlayers == 3){
							if(mUser.equals(gameObject.get("Player3Name"))){
								warpClient.sendUpdatePeers(Constants.UpdateTriggerLeavingPlayer3);
								if((gameObject.getInt("Player3GamePoints")>500) &&
										(gameObject.getInt("Player3GamePoints")>gameObject.getInt("Player2GamePoints"))){
									asyncService.addPointsToUserAtribute(mUser, "GamesWin", 1);
								}
							}
						}
						warpClient.leaveRoom(mRoomId);
					
					
					} catch (JSONException e) {
						e.printStackTrace();
						BugSenseHandler.sendException(e);
						logToFile("JSONException:"+e.getMessage());
					}
				}else if(mUserKicked){
					logToFile("mUserKicked");
					
					//czyścimy pokój
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences
							(getApplicationContext());
					prefs.edit().putString("mRoomId", "").commit();
					
					warpClient.leaveRoom(mRoomId);
				}else{
					// Any other pause keeps the seat. The game is marked paused and the room is
					// left, so the other clients see a room-left event, mark this seat Offline,
					// and wait for onResume to bring the user back.
					logToFile("disturbed");
					
					gamePaused = true;
					
					warpClient.leaveRoom(mRoomId);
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

	/**
	 * Resets the per-visit flags and starts the connection chain. Everything after
	 * connectWithUserName happens in callbacks, starting with onConnectDone.
	 */
	@Override
	protected void onResume() {
		logMethodName();	
		super.onResume();
		logToFile("");
		checkForBackButtonPressed = true;
		backPressed = false;
		player2InGame = true;
		player3InGame = true;
		mUserKicked = false;
		chatOpened = false;
		leavingAfterOwnerOffline = false;
		// A new buffer each time, so chat from before the pause is not shown again.
		chatMessagesString = new StringBuffer();
		
		asyncService = AsyncApp42ServiceApi.instance();
		warpClient = AsyncApp42ServiceApi.getMyWarpClient();
		
		// The listeners are added before connecting, so the connect result reaches onConnectDone.
		warpClient.addNotificationListener(this);
		warpClient.addRoomRequestListener(this);
		warpClient.addConnectionRequestListener(this);
		
		warpClient.connectWithUserName(mUser);
		
		checkForBackButtonPressed = true;
	}



	@Override
	protected void onRestart() {
		logMethodName();	
		logToFile("");
		super.onRestart();
	}



	/**
	 * Releases the whole layout tree after super.onDestroy. The pause watcher then sees
	 * isDestroyed() and ends.
	 */
	@Override
	protected void onDestroy() {
		logMethodName();	
		logToFile("");	
		super.onDestroy();
		BugSenseHandler.closeSession(this);
		
		//czyścimy cały layout z obiektów graficznych 
		unbindDrawables(findViewById(R.id.layoutFrame));
		
		// This only asks the collector to run; the runtime may ignore the request.
		System.gc();
	}
	
	/**
	 * Decides whether back leaves the game. Returning without calling super keeps the key from the
	 * activity's default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		logMethodName();

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			logToFile("KEYCODE_BACK");
			// Back is blocked while the chat is open and during a pause. With the chat open, the
			// first press closes the chat and redraws the table.
			if(!checkForBackButtonPressed){
				if(chatOpened){
					checkForBackButtonPressed = true;
					((RelativeLayout)findViewById(R.id.layoutChat)).setVisibility(View.GONE);
					chatOpened = false;
					updateUI();
					return false;
				}else{
					return false;
				}
			}
			
			// Only a back press that reaches the default handling sets backPressed, so the finish
			// that follows takes the leave path in onPause.
			backPressed = true;

		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Can be called from any thread, because the work is posted with runOnUiThread.
	 * updateUserBehavior runs last, so the touch flags and a new countdown follow the views just
	 * built. Because every call reaches it, each redraw for the player to move starts a fresh
	 * countdown and retires the older one.
	 */
	public void updateUI() {
		logMethodName();	
		logToFile("");
		runOnUiThread(new Runnable() {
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
	 * Shows this user's game points and part points in playerStatus, and n/d while the table is
	 * waiting for players. A user found in no seat leaves the text unchanged. getString also reads
	 * the numeric point fields and returns them as text.
	 */
	public void updatePlayerInfo() {
		logMethodName();	
		logToFile("");
		try {

			if(!gameObject.getString("GameStatus")
					.equals("WaitingForPlayers")){
					
				if(gameObject.getString("Player1Name")
						.equals(mUser)){					
					String playerGamePoints = gameObject
							.getString("Player1GamePoints");
					String playerTurnPoints = gameObject
							.getString("Player1TurnPoints");
					
					((TextView) findViewById(R.id.playerStatus))
							.setText("Punkty w grze: " + playerGamePoints + ", w turze: "
									+ playerTurnPoints);
					
				}else if(gameObject.getString("Player2Name")
						.equals(mUser)){					
					String playerGamePoints = gameObject
							.getString("Player2GamePoints");
					String playerTurnPoints = gameObject
							.getString("Player2TurnPoints");
					((TextView) findViewById(R.id.playerStatus))
							.setText("Punkty w grze: " + playerGamePoints + ", w turze: "
									+ playerTurnPoints);
				}else if(gameObject.getString("Player3Name")
						.equals(mUser)){					
					String playerGamePoints = gameObject
							.getString("Player3GamePoints");
					String playerTurnPoints = gameObject
							.getString("Player3TurnPoints");
					((TextView) findViewById(R.id.playerStatus))
							.setText("Punkty w grze: " + playerGamePoints + ", w turze: "
									+ playerTurnPoints);
				}
			}
			else{
				((TextView) findViewById(R.id.playerStatus)).setText("n/d");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
			logToFile("JSONException:"+e.getMessage());
			Log.i("JSONException", e.getMessage());
		}
	}

	/**
	 * Fills the left slot with the next seat in turn order, reading its name, bid, bid status,
	 * game points, online status and profile. An empty name hides the slot; otherwise the text
	 * shown depends on GameStatus.
	 */
	public void updatePlayerLeftInfo() {
		logMethodName();
		logToFile("");
		try {
			String tempStatus = "";
			String tempBidStatus = "", tempGamePoints = "";
			int tempBid = 0;
			boolean isCurrentPlayer = false;
			String tempName = "";
			JSONObject tempProfile = null;
			String bid = gameObject.getString("Bid"), gameStatus = gameObject.getString("GameStatus"), currentPlayer = gameObject
					.getString("CurrentPlayer");
			// The left slot is the next seat. With two seats it is the other seat; with three,
			// seat 1 sees 2, seat 2 sees 3, and seat 3 sees 1.
			if (mPlayers == 2) {
				if (gameObject.getString("Player1Name").equals(mUser)) {
					tempName = gameObject.getString("Player2Name");
					if (!tempName.equals("")) {
						if (currentPlayer.equals(tempName)) {
							isCurrentPlayer = true;
						}
						tempBid = gameObject.getInt("Player2Bid");
						tempBidStatus = gameObject.getString("Player2BidStatus");
						tempGamePoints = gameObject.getString("Player2GamePoints");
						tempStatus = gameObject.getString("Player2Status");
						// ProfileN holds the seat's attributes as JSON text, so it is parsed here.
						// Its Avatar value names a drawable resource.
						tempProfile = new JSONObject(gameObject.getString("Player2Profile"));
					}
				} else if (gameObject.getString("Player2Name").equals(mUser)) {
					tempName = gameObject.getString("Player1Name");
					if (!tempName.equals("")) {
						if (currentPlayer.equals(tempName)) {
							isCurrentPlayer = true;
						}
						tempBid = gameObject.getInt("Player1Bid");
						tempBidStatus = gameObject.getString("Player1BidStatus");
						tempGamePoints = gameObject.getString("Player1GamePoints");
						tempStatus = gameObject.getString("Player1Status");
						tempProfile = new JSONObject(gameObject.getString("Player1Profile"));
					}
				}
			} else if (mPlayers == 3) {
				if (gameObject.getString("Player1Name").equals(mUser)) {
					tempName = gameObject.getString("Player2Name");
					if (!tempName.equals("")) {
						if (currentPlayer.equals(tempName)) {
							isCurrentPlayer = true;
						}
						tempBid = gameObject.getInt("Player2Bid");
						tempBidStatus = gameObject.getString("Player2BidStatus");
						tempGamePoints = gameObject.getString("Player2GamePoints");
						tempStatus = gameObject.getString("Player2Status");
						tempProfile = new JSONObject(gameObject.getString("Player2Profile"));
					}
				} else if (gameObject.getString("Player2Name").equals(mUser)) {
					tempName = gameObject.getString("Player3Name");
					if (!tempName.equals("")) {
						if (currentPlayer.equals(tempName)) {
							isCurrentPlayer = true;
						}
						tempBid = gameObject.getInt("Player3Bid");
						tempBidStatus = gameObject.getString("Player3BidStatus");
						tempGamePoints = gameObject.getString("Player3GamePoints");
						tempStatus = gameObject.getString("Player3Status");
						tempProfile = new JSONObject(gameObject.getString("Player3Profile"));
					}
				} else if (gameObject.getString("Player3Name").equals(mUser)) {
					tempName = gameObject.getString("Player1Name");
					if (!tempName.equals("")) {
						if (currentPlayer.equals(tempName)) {
							isCurrentPlayer = true;
						}
						tempBid = gameObject.getInt("Player1Bid");
						tempBidStatus = gameObject.getString("Player1BidStatus");
						tempGamePoints = gameObject.getString("Player1GamePoints");
						tempStatus = gameObject.getString("Player1Status");
						tempProfile = new JSONObject(gameObject.getString("Player1Profile"));
					}
				}
			}
			// The avatar background turns yellow for the seat that must move and black otherwise.
			// An offline marker shows for any status other than Online.
			if (!tempName.equals("")) {
				// background set
				if (isCurrentPlayer)
					((ImageView) findViewById(R.id.avatarPlayerLeft)).setBackgroundDrawable(getResources().getDrawable(
							R.drawable.background_yellow));
				else
					((ImageView) findViewById(R.id.avatarPlayerLeft)).setBackgroundDrawable(getResources().getDrawable(
							R.drawable.background_black));

				// visibility set
				((RelativeLayout) findViewById(R.id.layoutPlayerLeft)).setVisibility(View.VISIBLE);

				// status set
				if (tempStatus.equals("Online"))
					((ImageView) findViewById(R.id.offlinePlayerLeft)).setVisibility(View.GONE);
				else
					((ImageView) findViewById(R.id.offlinePlayerLeft)).setVisibility(View.VISIBLE);

				// avatar set
				Drawable d1 = getResources().getDrawable(
						getResources().getIdentifier(tempProfile.getString("Avatar"), "drawable", getPackageName()));
				((ImageView) findViewById(R.id.avatarPlayerLeft)).setImageDrawable(d1);

				// GameStatus WaitingForPlayers
				if (gameStatus.equals("WaitingForPlayers")) {
					((TextView) findViewById(R.id.namePlayerLeft)).setText(tempName);
					((TextView) findViewById(R.id.pointsPlayerLeft)).setText("");
					((TextView) findViewById(R.id.contractPlayerLeft)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.contractPlayerLeft)).setText("");
				} else

				// GameStatus WaitingForDeal | Ended
				if (gameStatus.equals("WaitingForDeal") | gameStatus.equals("Ended")) {
					((TextView) findViewById(R.id.namePlayerLeft)).setText(tempName);
					((TextView) findViewById(R.id.pointsPlayerLeft)).setText(tempGamePoints + " pkt.");
					((TextView) findViewById(R.id.contractPlayerLeft)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.contractPlayerLeft)).setText("");
				} else

				// GameStatus PrikupTaking | *PrikupTaken | PuttingCardsBack | Playing
				if (gameStatus.equals("PrikupTaking") | gameStatus.equals("LeftPrikupTaken")
						| gameStatus.equals("RightPrikupTaken") | gameStatus.equals("MiddlePrikupTaken")
						| gameStatus.equals("PuttingCardsBack") | gameStatus.equals("Playing")) {
					((TextView) findViewById(R.id.namePlayerLeft)).setText(tempName);
					((TextView) findViewById(R.id.pointsPlayerLeft)).setText(tempGamePoints + " pkt.");
					// In the prikup, put-back and play phases, only a seat still at Continue shows
					// the contract, which is the shared Bid. Example: Bid 130 shows the contract
					// text with 130 for that seat.
					if (tempBidStatus.equals("Continue")) {
						((TextView) findViewById(R.id.contractPlayerLeft)).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.contractPlayerLeft)).setText("Kontrakt " + bid);
					} else {
						((TextView) findViewById(R.id.contractPlayerLeft)).setVisibility(View.GONE);
						((TextView) findViewById(R.id.contractPlayerLeft)).setText("");
					}
				} else

				// GameStatus Bidding
				if (gameStatus.equals("Bidding")) {
					((TextView) findViewById(R.id.namePlayerLeft)).setText(tempName);
					((TextView) findViewById(R.id.pointsPlayerLeft)).setText(tempGamePoints + " pkt.");
					// In bidding, a Continue seat with bid 0 has not raised yet and shows nothing.
					// A raised seat shows its own bid, and a seat at Stop shows the pass label.
					if (tempBidStatus.equals("Continue") && tempBid != 0) {
						((TextView) findViewById(R.id.contractPlayerLeft)).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.contractPlayerLeft)).setText("Licytuje " + String.valueOf(tempBid));
					} else if (tempBidStatus.equals("Continue") && tempBid == 0) {
						((TextView) findViewById(R.id.contractPlayerLeft)).setVisibility(View.GONE);
						((TextView) findViewById(R.id.contractPlayerLeft)).setText("");
					} else {
						((TextView) findViewById(R.id.contractPlayerLeft)).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.contractPlayerLeft)).setText("Pas");
					}
				}
			} else {
				((RelativeLayout) findViewById(R.id.layoutPlayerLeft)).setVisibility(View.INVISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
			logToFile("JSONException:" + e.getMessage());
			Log.i("JSONException", e.getMessage());
		}
	}

	/**
	 * Mirrors updatePlayerLeftInfo for the right slot. With two seats this slot is always hidden.
	 */
	public void updatePlayerRightInfo() {
		logMethodName();
		logToFile("");
		try {
			String tempStatus = "", tempGamePoints = "";
			String tempBidStatus = "";
			int tempBid = 0;
			boolean isCurrentPlayer = false;
			String tempName = "";
			JSONObject tempProfile = null;
			String bid = gameObject.getString("Bid"), gameStatus = gameObject.getString("GameStatus"), currentPlayer = gameObject
					.getString("CurrentPlayer");
			if (mPlayers == 2) {
				((RelativeLayout) findViewById(R.id.layoutPlayerRight)).setVisibility(View.INVISIBLE);
			} else if (mPlayers == 3) {
				if (gameObject.getString("Player1Name").equals(mUser)) {
					tempName = gameObject.getString("Player3Name");
					if (!tempName.equals("")) {
						if (currentPlayer.equals(tempName)) {
							isCurrentPlayer = true;
						}
						tempBid = gameObject.getInt("Player3Bid");
						tempBidStatus = gameObject.getString("Player3BidStatus");
						tempGamePoints = gameObject.getString("Player3GamePoints");
						tempStatus = gameObject.getString("Player3Status");
						tempProfile = new JSONObject(gameObject.getString("Player3Profile"));
					}
				} else if (gameObject.getString("Player2Name").equals(mUser)) {
					tempName = gameObject.getString("Player1Name");
					if (!tempName.equals("")) {
						if (currentPlayer.equals(tempName)) {
							isCurrentPlayer = true;
						}
						tempBid = gameObject.getInt("Player1Bid");
						tempBidStatus = gameObject.getString("Player1BidStatus");
						tempGamePoints = gameObject.getString("Player1GamePoints");
						tempStatus = gameObject.getString("Player1Status");
						tempProfile = new JSONObject(gameObject.getString("Player1Profile"));
					}
				} else if (gameObject.getString("Player3Name").equals(mUser)) {
					tempName = gameObject.getString("Player2Name");
					if (!tempName.equals("")) {
						if (currentPlayer.equals(tempName)) {
							isCurrentPlayer = true;
						}
						tempBid = gameObject.getInt("Player2Bid");
						tempBidStatus = gameObject.getString("Player2BidStatus");
						tempGamePoints = gameObject.getString("Player2GamePoints");
						tempStatus = gameObject.getString("Player2Status");
						tempProfile = new JSONObject(gameObject.getString("Player2Profile"));
					}
				}
			}
			if (!tempName.equals("")) {
				// background set
				if (isCurrentPlayer)
					((ImageView) findViewById(R.id.avatarPlayerRight)).setBackgroundDrawable(getResources().getDrawable(
							R.drawable.background_yellow));
				else
					((ImageView) findViewById(R.id.avatarPlayerRight)).setBackgroundDrawable(getResources().getDrawable(
							R.drawable.background_black));
				// visibility set
				((RelativeLayout) findViewById(R.id.layoutPlayerRight)).setVisibility(View.VISIBLE);

				// status set
				if (tempStatus.equals("Online"))
					((ImageView) findViewById(R.id.offlinePlayerRight)).setVisibility(View.GONE);
				else
					((ImageView) findViewById(R.id.offlinePlayerRight)).setVisibility(View.VISIBLE);

				// avatar set
				Drawable d1 = getResources().getDrawable(
						getResources().getIdentifier(tempProfile.getString("Avatar"), "drawable", getPackageName()));
				((ImageView) findViewById(R.id.avatarPlayerRight)).setImageDrawable(d1);

				// GameStatus WaitingForPlayers
				if (gameStatus.equals("WaitingForPlayers")) {
					((TextView) findViewById(R.id.namePlayerRight)).setText(tempName);
					((TextView) findViewById(R.id.pointsPlayerRight)).setText("");
					((TextView) findViewById(R.id.contractPlayerRight)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.contractPlayerRight)).setText("");
				} else

				// GameStatus WaitingForDeal | Ended
				if (gameStatus.equals("WaitingForDeal") | gameStatus.equals("Ended")) {
					((TextView) findViewById(R.id.namePlayerRight)).setText(tempName);
					((TextView) findViewById(R.id.pointsPlayerRight)).setText(tempGamePoints + " pkt.");
					((TextView) findViewById(R.id.contractPlayerRight)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.contractPlayerRight)).setText("");
				} else

				// GameStatus PrikupTaking | *PrikupTaken | PuttingCardsBack | Playing
				if (gameStatus.equals("PrikupTaking") | gameStatus.equals("LeftPrikupTaken")
						| gameStatus.equals("RightPrikupTaken") | gameStatus.equals("MiddlePrikupTaken")
						| gameStatus.equals("PuttingCardsBack") | gameStatus.equals("Playing")) {
					((TextView) findViewById(R.id.namePlayerRight)).setText(tempName);
					((TextView) findViewById(R.id.pointsPlayerRight)).setText(tempGamePoints + " pkt.");
					if (tempBidStatus.equals("Continue")) {
						((TextView) findViewById(R.id.contractPlayerRight)).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.contractPlayerRight)).setText("Kontrakt " + bid);
					} else {
						((TextView) findViewById(R.id.contractPlayerRight)).setVisibility(View.GONE);
						((TextView) findViewById(R.id.contractPlayerRight)).setText("");
					}
				} else

				// GameStatus Bidding
				if (gameStatus.equals("Bidding")) {
					((TextView) findViewById(R.id.namePlayerRight)).setText(tempName);
					((TextView) findViewById(R.id.pointsPlayerRight)).setText(tempGamePoints + " pkt.");
					if (tempBidStatus.equals("Continue") && tempBid != 0) {
						((TextView) findViewById(R.id.contractPlayerRight)).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.contractPlayerRight)).setText("Licytuje " + String.valueOf(tempBid));
					} else if (tempBidStatus.equals("Continue") && tempBid == 0) {
						((TextView) findViewById(R.id.contractPlayerRight)).setVisibility(View.GONE);
						((TextView) findViewById(R.id.contractPlayerRight)).setText("");
					} else {
						((TextView) findViewById(R.id.contractPlayerRight)).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.contractPlayerRight)).setText("Pas");
					}
				}
			} else {
				((RelativeLayout) findViewById(R.id.layoutPlayerRight)).setVisibility(View.INVISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
			logToFile("JSONException:" + e.getMessage());
			Log.i("JSONException", e.getMessage());
		}
	}

	/**
	 * Sets the status line from GameStatus and from whether CurrentPlayer is this user. It also
	 * keeps gameStarted in step: false while waiting for players, and true from Bidding on.
	 */
	public void updateGameStatus() {
		logMethodName();
		logToFile("");
		try {
			TextView gameStatusTextView = (TextView) findViewById(R.id.gameStatus);
			String gameStatus = gameObject.getString("GameStatus"), currentPlayer = gameObject.getString("CurrentPlayer");
			// A pause overrides every phase. The flag updates inside the phase branches are then
			// skipped too.
			if (gamePaused) {
				gameStatusTextView.setText("Oczekiwanie na powrót gracza");
			} else {
				// Waiting for players also clears gamePaused, because empty seats at this stage
				// are expected.
				if (gameStatus.equals("WaitingForPlayers")) {
					gameStarted = false;
					gamePaused = false;
					if (mPlayers == 2)
						gameStatusTextView.setText("Oczekiwanie na przeciwnika...");
					else
						gameStatusTextView.setText("Oczekiwanie na przeciwników");
				} else if (gameStatus.equals("WaitingForDeal")) {
					if (currentPlayer.equals(mUser))
						gameStatusTextView.setText("Twój ruch");
					else
						gameStatusTextView.setText("Poczekaj na rozdanie kart");
				} else if (gameStatus.equals("Bidding")) {
					gameStarted = true;
					if (currentPlayer.equals(mUser))
						gameStatusTextView.setText("Grasz dalej?");
					else if (mPlayers == 2)
						gameStatusTextView.setText("Poczekaj aż przeciwnik zalicytuje");
					else
						gameStatusTextView.setText("Poczekaj aż przeciwnicy zalicytują");
				} else if (gameStatus.equals("PrikupTaking")) {
					if (currentPlayer.equals(mUser))
						gameStatusTextView.setText("Wybierz musik");
					else
						gameStatusTextView.setText("Poczekaj aż przeciwnik wybierze musik");
				} else if (gameStatus.equals("LeftPrikupTaken") | gameStatus.equals("RightPrikupTaken")
						| gameStatus.equals("MiddlePrikupTaken")) {
					if (currentPlayer.equals(mUser))
						gameStatusTextView.setText("Grasz dalej?");
					else
						gameStatusTextView.setText("Poczekaj aż przeciwnik zadecyduje");
				} else if (gameStatus.equals("PuttingCardsBack")) {
					// The put-back text depends on the seat count: two cards go back to the prikup
					// with two seats, and one card goes to each other player with three.
					if (currentPlayer.equals(mUser)) {
						if (mPlayers == 2)
							gameStatusTextView.setText("Odłóż dwie karty do musika");
						else
							gameStatusTextView.setText("Oddaj po jednej karcie graczom");
					} else {
						if (mPlayers == 2)
							gameStatusTextView.setText("Poczekaj aż przeciwnik odłoży karty");
						else
							gameStatusTextView.setText("Poczekaj aż przeciwnik odda karty");
					}
				} else if (gameStatus.equals("Playing")) {
					if (currentPlayer.equals(mUser))
						gameStatusTextView.setText("Twój ruch");
					else if (mPlayers == 2)
						gameStatusTextView.setText("Poczekaj aż przeciwnik zagra");
					else
						gameStatusTextView.setText("Poczekaj aż przeciwnicy zagrają");
				} else if (gameStatus.equals("Ended")) {
					// Only the call that finds the started game Ended adds one to GamesWin or
					// GamesLost; later refreshes show the result without counting it again.
					boolean recordResult = gameStarted;
					gameStarted = false;
					// A win needs this user's own seat to be at 1000 or more; any other Ended case
					// goes to the loss branch. Example: Player2GamePoints 1020 shows the win text
					// to seat 2 and the loss text to the others.
					if (gameObject.getInt("Player1GamePoints") >= 1000 & mUser.equals(gameObject.getString("Player1Name"))) {
						if (recordResult) asyncService.addPointsToUserAtribute(mUser, "GamesWin", 1);
						gameStatusTextView.setText("Gratulacje, wygrałeś!");
					} else if (gameObject.getInt("Player2GamePoints") >= 1000 & mUser.equals(gameObject.getString("Player2Name"))) {
						if (recordResult) asyncService.addPointsToUserAtribute(mUser, "GamesWin", 1);
						gameStatusTextView.setText("Gratulacje, wygrałeś!");
					} else if (gameObject.getInt("Player3GamePoints") >= 1000 & mUser.equals(gameObject.getString("Player3Name"))) {
						if (recordResult) asyncService.addPointsToUserAtribute(mUser, "GamesWin", 1);
						gameStatusTextView.setText("Gratulacje, wygrałeś!");
					} else {
						if (recordResult) asyncService.addPointsToUserAtribute(mUser, "GamesLost", 1);
						gameStatusTextView.setText("Niestety, przegrałeś...");
					}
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
	 * Chooses which middle panel is visible for the phase and for this user's turn, and builds the
	 * dynamic parts: the face-down prikup cards, the contract buttons, and the current and last
	 * tricks. A pause hides every panel and closes the chat.
	 */
	public void updateMiddleField() {
		logMethodName();
		logToFile("");
		try {
			String gameStatus = gameObject.getString("GameStatus");
			String currentPlayer = gameObject.getString("CurrentPlayer");

			if (gamePaused) {
				// Closing the chat on a pause also makes back work again, so the chat cannot stay
				// open under the pause screen.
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

			// An open chat keeps the middle as buttonChat_Clicked left it. Closing the chat calls
			// updateUI again.
			if (chatOpened) {
				return;
			}

			// INVISIBLE rather than GONE keeps the deal panel's space in the layout while nothing
			// is shown.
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
				// Only the dealer, who is CurrentPlayer in this phase, sees the deal button.
				// createNewGameObject and the part resets all make the dealer current.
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
				// The player who must bid sees the raise and pass buttons. The others get the same
				// panel INVISIBLE, so the layout keeps its place.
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

					// Example: Bid 100 and a hand whose only pair is worth 60 give a maximum of
					// 180. The raise button then reads 110 and is enabled; at Bid 180 it offers
					// 190, which is above 180, so the button is disabled.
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
				// With two seats there are a left and a right prikup of two cards each; with three
				// seats there is one middle prikup of three.
				if (mPlayers == 2) {
					((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
							.setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
							.setVisibility(View.VISIBLE);

					// Prikup fields use List.toString form. Removing the brackets and splitting on
					// commas gives the card codes, for example "[1_1_ha, 2_3_sk]" becomes two
					// entries.
					String sCards = gameObject.getString("LeftPrikupCards")
							.replace("[", "").replace("]", "");
					List<String> listCards = Arrays.asList(sCards
							.split("\\s*,\\s*"));
					int cardsAmount = listCards.size();

					// The old images are removed first, because the new ones reuse the same ids.
					// Otherwise each redraw in this phase would add another set and findViewById
					// could return an old card.
					for (int cardId : leftPrikupCardsId) {
						ImageView view = (ImageView) findViewById(cardId);
						if (view != null) {
							((ViewManager) view.getParent()).removeView(view);
						}
					}

					// The drawable named xx is shown for cards that are not yet revealed, and its
					// size is the reference card size for every layout calculation.
					int idXX = getResources().getIdentifier("xx", "drawable",
							getPackageName());
					Drawable backCard = getResources().getDrawable(idXX);
					int cardWidth = backCard.getMinimumWidth();

					for (int iCard = 0; iCard < cardsAmount; iCard++) {
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						// Every card is centred, and the padding alone offsets it.
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
								RelativeLayout.TRUE);
						ImageView image = new ImageView(getApplicationContext());
						// Example: with a 60 px wide back, the second card gets 30 px of left
						// padding, so the pair overlaps by half a card.
						image.setPadding(iCard * (cardWidth / 2), 0, 0, 0);
						// The tag keeps the full card code. The click handler and takePrikup read
						// it back, and characters 4 and 5 name the face drawable.
						image.setTag(listCards.get(iCard));
						image.setImageDrawable(getResources().getDrawable(idXX));
						image.setLayoutParams(layoutParams);
						image.setId(leftPrikupCardsId[iCard]);
						image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A tap reveals every card of this prikup by swapping the back for
								// the face drawable, then passes the choice to takePrikup.
								// canTouchPrikup is cleared first, so a second tap on any prikup
								// does nothing.
								if (canTouchPrikup) {
									reactDone = true;
									canTouchPrikup = false;

									for (int cardId : leftPrikupCardsId) {
										ImageView view = (ImageView) findViewById(cardId);
										if (view != null) {
											String cardDrawableName = ((String) view
													.getTag()).substring(4, 6);
											view.setImageDrawable(getResources()
													.getDrawable(
															getResources()
																	.getIdentifier(
																			cardDrawableName,
																			"drawable",
																			getPackageName())));
										}
									}

									// takePrikup reads the tags of these same views, so they must
									// still exist when it runs.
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

					for (int cardId : rightPrikupCardsId) {
						ImageView view = (ImageView) findViewById(cardId);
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
								RelativeLayout.TRUE);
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

									for (int cardId : rightPrikupCardsId) {
										ImageView view = (ImageView) findViewById(cardId);
										if (view != null) {
											String cardDrawableName = ((String) view
													.getTag()).substring(4, 6);
											view.setImageDrawable(getResources()
													.getDrawable(
															getResources()
																	.getIdentifier(
																			cardDrawableName,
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

					// Three seats share one three-card prikup, drawn in the three-seat panel.
					String sCards = gameObject.getString("MiddlePrikupCards")
							.replace("[", "").replace("]", "");
					List<String> listCards = Arrays.asList(sCards
							.split("\\s*,\\s*"));
					int cardsAmount = listCards.size();

					for (int cardId : middlePrikupCardsId) {
						ImageView view = (ImageView) findViewById(cardId);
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
								RelativeLayout.TRUE);
						ImageView image = new ImageView(getApplicationContext());
						// The middle prikup fans out around its centre card: index 0, padded on
						// the right, moves left; index 2, padded on the left, moves right; index 1
						// stays centred.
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

									for (int cardId : middlePrikupCardsId) {
										ImageView view = (ImageView) findViewById(cardId);
										if (view != null) {
											String cardDrawableName = ((String) view
													.getTag()).substring(4, 6);
											view.setImageDrawable(getResources()
													.getDrawable(
															getResources()
																	.getIdentifier(
																			cardDrawableName,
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
				// The taker now fixes the final contract. The row gets the bomb plus one button
				// for each value from the current Bid up to the hand's maximum, in steps of 10.
				if (currentPlayer.equals(mUser)) {
					((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
							.setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
							.setVisibility(View.GONE);

					((RelativeLayout) findViewById(R.id.layoutMiddle2ndBid))
							.setVisibility(View.VISIBLE);
					int maxPlayersBid = getMaxPlayerBid();
					int gameBid = gameObject.getInt("Bid");

					// The bomb button comes from the layout and is added back first after
					// removeAllViews. It therefore always leads the row, and value buttons from an
					// earlier redraw are dropped.
					Button button = (Button) findViewById(R.id.buttonBomb);
					((LinearLayout) findViewById(R.id.layoutMiddle2ndBidButtons))
							.removeAllViews();
					((LinearLayout) findViewById(R.id.layoutMiddle2ndBidButtons))
							.addView(button);

					// the bomb is unavailable once the current player has used all of them
					boolean disableBomb = false;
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

					// do-while gives at least one button even when Bid is already above the
					// maximum. Example: Bid 120 and a maximum of 140 give buttons 120, 130 and
					// 140.
					int iBid = gameBid;
					do {
						Button b = new Button(this);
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
								if (canTouchButtons) {
									reactDone = true;
									canTouchButtons = false;
									try {
										// Choosing a value fixes Bid and moves straight to
										// PuttingCardsBack. CurrentPlayer does not change, so the
										// taker also puts cards back.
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
					// The other players see the taken prikup turned face up, using the images
					// built in the PrikupTaking branch; this branch creates no images of its own.
					if (mPlayers == 2) {
						((RelativeLayout) findViewById(R.id.layoutMiddlePrikupThreePlayers))
								.setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.layoutMiddlePrikupTwoPlayers))
								.setVisibility(View.VISIBLE);

						if (gameStatus.equals("LeftPrikupTaken")) {
							for (int cardId : leftPrikupCardsId) {
								ImageView view = (ImageView) findViewById(cardId);
								if (view != null) {
									String cardDrawableName = ((String) view
											.getTag()).substring(4, 6);
									view.setImageDrawable(getResources()
											.getDrawable(
													getResources()
															.getIdentifier(
																	cardDrawableName,
																	"drawable",
																	getPackageName())));
								}
							}
						} else if (gameStatus.equals("RightPrikupTaken")) {
							for (int cardId : rightPrikupCardsId) {
								ImageView view = (ImageView) findViewById(cardId);
								if (view != null) {
									String cardDrawableName = ((String) view
											.getTag()).substring(4, 6);
									view.setImageDrawable(getResources()
											.getDrawable(
													getResources()
															.getIdentifier(
																	cardDrawableName,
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
							for (int cardId : middlePrikupCardsId) {
								ImageView view = (ImageView) findViewById(cardId);
								if (view != null) {
									String cardDrawableName = ((String) view
											.getTag()).substring(4, 6);
									view.setImageDrawable(getResources()
											.getDrawable(
													getResources()
															.getIdentifier(
																	cardDrawableName,
																	"drawable",
																	getPackageName())));
								}
							}
						}
					}
				}
			} else if (gameStatus.equals("PuttingCardsBack")) {
				// Only the taker sees the put-back panel, while the others keep the prikup area.
				// Everyone's hand stays visible.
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

				// All three draw methods throw JSONException to this method's catch, so a failure
				// in one stops the ones after it.
				drawTableCards();
				drawPreviousTableCards();
				drawReport();

				// clear a filled table shortly after it has been drawn
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Shows a full trick for 500 ms. The check is repeated on the UI
							// thread, because gameObject may have been replaced during the wait.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
							BugSenseHandler.sendException(e);
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (isTableFilled()) {
										for (int cardId : tableCardsId) {
											ImageView view = (ImageView) findViewById(cardId);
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
			e.printStackTrace();
			BugSenseHandler.sendException(e);
			Log.i("JSONException", e.getMessage());
			logToFile("JSONException:" + e.getMessage());
		}
	}

    /**
     * Rebuilds this user's hand along the bottom for every phase from Bidding to Playing, and
     * wires each card's tap. During put-back a tap raises or lowers the card; during Playing it
     * validates and plays it. Other phases hide the hand, and an open chat leaves it as it is.
     */
    public void updateBottomField() {
        logMethodName();
        logToFile("");
        try {
            String gameStatus = gameObject.getString("GameStatus");
            if (gamePaused) {
                RelativeLayout layoutCards = (RelativeLayout) findViewById(R.id.layoutPlayerCards);
                layoutCards.setVisibility(View.GONE);
            } else {
                if (!chatOpened) {


                    if (gameStatus.equals("WaitingForPlayers")) {
                        RelativeLayout layoutCards = (RelativeLayout) findViewById(R.id.layoutPlayerCards);
                        layoutCards.setVisibility(View.GONE);
                    } else if (gameStatus.equals("WaitingForDeal")) {
                        RelativeLayout layoutCards = (RelativeLayout) findViewById(R.id.layoutPlayerCards);
                        layoutCards.setVisibility(View.GONE);

                    } else if (gameStatus.equals("Bidding") | gameStatus.equals("PrikupTaking") | gameStatus.equals("LeftPrikupTaken") | gameStatus.equals("RightPrikupTaken") | gameStatus.equals("MiddlePrikupTaken") | gameStatus.equals("PuttingCardsBack") | gameStatus.equals("Playing")) {

                        RelativeLayout layoutCards = (RelativeLayout) findViewById(R.id.layoutPlayerCards);
                        layoutCards.setVisibility(View.VISIBLE);
                        // A redraw drops any raised selection, so the count starts again at 0.
                        cardsSelected = 0;

                        String cards = "";

                        // If mUser matches none of the three names, cards stays "". The empty
                        // check before drawing then skips it, leaving an empty but visible hand.
                        if (mUser.equals(gameObject.getString("Player1Name"))) {
                            cards = gameObject.getString("Player1Cards");
                        } else if (mUser.equals(gameObject.getString("Player2Name"))) {
                            cards = gameObject.getString("Player2Cards");
                        } else if (mUser.equals(gameObject.getString("Player3Name"))) {
                            cards = gameObject.getString("Player3Cards");
                        }

                        // Hands are stored in List.toString form, such as "[a, b]", which is the
                        // form the played-card code below writes. Removing the brackets and splitting on commas with
                        // optional spaces turns it back into a list.
                        cards = cards.replace("[", "");
                        cards = cards.replace("]", "");

                        List<String> arrCards = Arrays.asList(cards.split("\\s*,\\s*"));
                        // "".split(...) returns one empty element, so cardCount is never 0. For that
                        // reason, the check before drawing also has to test for an empty string.
                        int cardCount = arrCards.size();

                        Drawable drawable;
                        ImageView placeholder;

                        // The old card views are found by the same ids that setId below reuses. They
                        // must be removed before new views take those ids. Otherwise findViewById
                        // could return a stale card.
                        for(int myCardId : myCardsId) {
                            placeholder = ((ImageView) findViewById(myCardId));
                            if (placeholder != null) {
                                drawable = placeholder.getDrawable();
                                if (drawable instanceof BitmapDrawable)
                                {
                                    ((BitmapDrawable)drawable).getBitmap().recycle();
                                }
                                ((ViewManager) placeholder.getParent()).removeView(placeholder);
                            }
                        }

                        if ((cardCount > 0) & (!cards.equals(""))) {

                            RelativeLayout rl = ((RelativeLayout) findViewById(R.id.layoutPlayerCards));

                            float multiplier;
                            int offset=0;
                            // Ten pixels of margin on each axis, plus 20 more in height for the
                            // distance a card rises when it is selected or played.
                            int tableWidth = rl.getWidth() - 10;
                            int tableHeight =rl.getHeight() - 10 - 20;

                            int id = getResources().getIdentifier("xx", "drawable", getPackageName());
                            Drawable d = getResources().getDrawable(id);
                            int dWidthOrg = d.getMinimumWidth();
                            int dHeightOrg =  d.getMinimumHeight();

                            // Cards are scaled to fill the height. Example: a 600×200 layout and a
                            // 100×150 back give tableWidth 590, tableHeight 170, a multiplier of
                            // about 1.13 and a card width of 113. Ten cards need 1130, which
                            // exceeds 590, so the step becomes (590 − 113) / 9 = 53; four cards
                            // need 452, so they are centred with an offset of (590 − 452) / 2 =
                            // 69.
                            multiplier = (float)tableHeight/dHeightOrg;

                            int dWidth =  (int)(dWidthOrg*multiplier);

                            if(tableWidth < (dWidth * cardCount))
                            {
                                //expands all over table
                                offset = 0;
                                // From here dWidth is the step between left edges rather than a
                                // card width, so the last card ends at the right edge.
                                dWidth = (int)(((float)tableWidth-dWidth)/(cardCount-1));
                            }
                            else
                            {
                                //center cards
                                offset = tableWidth-(dWidth * cardCount);
                                offset = (int)(offset/2f);
                            }

                            // Removes every remaining child of the layout, including any that
                            // myCardsId does not track, before the new hand is added.
                            unbindDrawables(rl);

                            for (int i = 0; i < cardCount; i++) {

                                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

                                ImageView image = new ImageView(getApplicationContext());
                                // Each card sits at offset plus i steps with a top margin of 20.
                                // The tap handlers use the margins to tell a lowered card from a
                                // raised one.
                                rlp.setMargins(offset + dWidth * i, 20, 0, 0);
                                id = getResources().getIdentifier(arrCards.get(i).substring(4, 6), "drawable", getPackageName());
                                image.setTag(arrCards.get(i));

                                // myCardsId must have at least cardCount entries. Otherwise myCardsId[i]
                                // throws ArrayIndexOutOfBoundsException, which the JSONException
                                // catch does not handle.
                                image.setImageBitmap(BitmapLoader.loadBitmap(id,dWidthOrg,dHeightOrg,getResources()));
                                image.setLayoutParams(rlp);
                                image.setId(myCardsId[i]);
                                image.setAdjustViewBounds(true);
                                image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {
                                        logToFile(v.getTag().toString());
                                        // canTouchCards blocks taps while a play is being checked.
                                        // In the "Playing" branch it is cleared first and restored
                                        // only when the card is rejected. A JSONException after
                                        // it is cleared also leaves it false.
                                        if (canTouchCards) {
                                            try {
                                                String gameStatus = gameObject.getString("GameStatus");
                                                if (gameStatus.equals("PuttingCardsBack")) {
                                                    // A lowered card has top 20 and bottom 0; a raised
                                                    // card has top 0 and bottom 20. A third tap while
                                                    // two cards are raised changes nothing.
                                                    if (((RelativeLayout.LayoutParams)v.getLayoutParams()).topMargin == 20) {

                                                        if (cardsSelected < 2) {

                                                            cardsSelected++;

                                                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                                            params.setMargins(params.leftMargin, 0, 0, 20);
                                                            v.setLayoutParams(params);

                                                            // The buttons become usable only when exactly two
                                                            // cards are raised. Lowering a card locks them again.
                                                            if (cardsSelected == 2) {
                                                                canTouchButtons = true;
                                                            } else {
                                                                canTouchButtons = false;
                                                            }
                                                        }
                                                    } else if (((RelativeLayout.LayoutParams)v.getLayoutParams()).bottomMargin == 20) {
                                                        cardsSelected--;
                                                        canTouchButtons = false;

                                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                                        params.setMargins(params.leftMargin, 20, 0, 0);
                                                        v.setLayoutParams(params);

                                                    }
                                                    v.requestLayout();
                                                    v.invalidate();
                                                } else if (gameStatus.equals("Playing")) {
                                                    canTouchCards = false;
                                                    boolean reactIsFirst = true;
                                                    // TableCards holds the cards played so far in this
                                                    // trick, the leader's card first.
                                                    String sTableCards = gameObject.getString("TableCards");
                                                    sTableCards = sTableCards.replace("[", "");
                                                    sTableCards = sTableCards.replace("]", "");

                                                    // This is wrapped in an ArrayList because the played
                                                    // card is added to it. A bare Arrays.asList list would throw
                                                    // on add.
                                                    List<String> arrTableCards = new ArrayList<String>(Arrays.asList(sTableCards.split("\\s*,\\s*")));

                                                    // checkCards leaves a finished trick in TableCards,
                                                    // so a full list, or an empty one, means this card
                                                    // leads a new trick and the list starts over.
                                                    if (((mPlayers == 2) && (arrTableCards.size() == 2)) | ((mPlayers == 3) && (arrTableCards.size() == 3)) | sTableCards.equals("")) {
                                                        arrTableCards = new ArrayList<String>();
                                                        reactIsFirst = true;
                                                    } else {
                                                        reactIsFirst = false;
                                                    }

                                                    boolean canPlayThatCard = true;

                                                    String sPlayerCards = "";

                                                    if (mUser.equals(gameObject.getString("Player1Name"))) {
                                                        sPlayerCards = gameObject.getString("Player1Cards");
                                                    } else if (mUser.equals(gameObject.getString("Player2Name"))) {
                                                        sPlayerCards = gameObject.getString("Player2Cards");
                                                    } else if (mUser.equals(gameObject.getString("Player3Name"))) {
                                                        sPlayerCards = gameObject.getString("Player3Cards");
                                                    }

                                                    sPlayerCards = sPlayerCards.replace("[", "");
                                                    sPlayerCards = sPlayerCards.replace("]", "");

                                                    // This is a modifiable copy because the played card
                                                    // is removed from it.
                                                    List<String> arrPlayerCards = new ArrayList<String>(Arrays.asList(sPlayerCards.split("\\s*,\\s*")));

                                                    String card = (String) v.getTag();

                                                    // Follow rules: a player who holds the led suit must
                                                    // follow it. A player without it must play the
                                                    // announced suit if they hold one. With no
                                                    // announcement Report is empty, and a player out of
                                                    // the led suit may play any card. Suits are compared
                                                    // by character 4 of each code.
                                                    if (!reactIsFirst) {
                                                        String tableColor;
                                                        // The leader's card sets the suit that must be
                                                        // followed.
                                                        tableColor = arrTableCards.get(0).substring(4, 5);
                                                        String iCardColor = "";
                                                        boolean playerHasColor = false;

                                                        for (String aPlayerCard : arrPlayerCards) {
                                                            iCardColor = aPlayerCard.substring(4, 5);
                                                            if (iCardColor.equals(tableColor)) {
                                                                playerHasColor = true;
                                                                break;
                                                            }
                                                        }

                                                        String selectedCardColor = card.substring(4, 5);
                                                        if (playerHasColor) {
                                                            if (selectedCardColor.equals(tableColor)) {
                                                                // "New" is set further down when the leader
                                                                // plays one card of a listed pair. A follower
                                                                // holding one of the cards listed for that first
                                                                // card must play one of them.
                                                                String reportStatus = gameObject.getString("ReportStatus");
                                                                if (reportStatus.equals("New")) {
                                                                    boolean canBeat = false;

                                                                    // Answering cards for each possible first card: a q
                                                                    // card is answered by the k, a or t of its suit, and
                                                                    // a k card by the a or t.
                                                                    if (((arrTableCards.get(0).equals("1_4_hq")) & ((arrPlayerCards.contains("1_3_hk")) | (arrPlayerCards.contains("1_1_ha")) | (arrPlayerCards.contains("1_2_ht")))))
                                                                    {
                                                                        canBeat = true;
                                                                    } else if ((arrTableCards.get(0).equals("1_3_hk")) & ((arrPlayerCards.contains("1_1_ha")) | (arrPlayerCards.contains("1_2_ht")))) {
                                                                        canBeat = true;
                                                                    } else if ((arrTableCards.get(0).equals("3_4_dq")) & ((arrPlayerCards.contains("3_3_dk")) | (arrPlayerCards.contains("3_1_da")) | (arrPlayerCards.contains("3_2_dt")))) {
                                                                        canBeat = true;
                                                                    } else if ((arrTableCards.get(0).equals("3_3_dk")) & ((arrPlayerCards.contains("3_1_da")) | (arrPlayerCards.contains("3_2_dt")))) {
                                                                        canBeat = true;
                                                                    } else if ((arrTableCards.get(0).equals("4_4_cq")) & ((arrPlayerCards.contains("4_3_ck")) | (arrPlayerCards.contains("4_1_ca")) | (arrPlayerCards.contains("4_2_ct")))) {
                                                                        canBeat = true;
                                                                    } else if ((arrTableCards.get(0).equals("4_3_ck")) & ((arrPlayerCards.contains("4_1_ca")) | (arrPlayerCards.contains("4_2_ct")))) {
                                                                        canBeat = true;
                                                                    } else if ((arrTableCards.get(0).equals("2_4_sq")) & ((arrPlayerCards.contains("2_3_sk")) | (arrPlayerCards.contains("2_1_sa")) | (arrPlayerCards.contains("2_2_st")))) {
                                                                        canBeat = true;
                                                                    } else if ((arrTableCards.get(0).equals("2_3_sk")) & ((arrPlayerCards.contains("2_1_sa")) | (arrPlayerCards.contains("2_2_st")))) {
                                                                        canBeat = true;
                                                                    }

                                                                    // When the follower holds an answering card, the
                                                                    // chosen card must be one of them, and playing it
                                                                    // turns the announcement old. Any other card is
                                                                    // refused.
                                                                    if (canBeat) {
                                                                        boolean cardBeat = false;

                                                                        if (((arrTableCards.get(0).equals("1_4_hq")) & ((card.equals("1_3_hk")) | (card.equals("1_1_ha")) | (card.equals("1_2_ht")))))
                                                                        {
                                                                            cardBeat = true;
                                                                        } else if ((arrTableCards.get(0).equals("1_3_hk")) & ((card.equals("1_1_ha")) | (card.equals("1_2_ht")))) {
                                                                            cardBeat = true;
                                                                        } else if ((arrTableCards.get(0).equals("3_4_dq")) & ((card.equals("3_3_dk")) | (card.equals("3_1_da")) | (card.equals("3_2_dt")))) {
                                                                            cardBeat = true;
                                                                        } else if ((arrTableCards.get(0).equals("3_3_dk")) & ((card.equals("3_1_da")) | (card.equals("3_2_dt")))) {
                                                                            cardBeat = true;
                                                                        } else if ((arrTableCards.get(0).equals("4_4_cq")) & ((card.equals("4_3_ck")) | (card.equals("4_1_ca")) | (card.equals("4_2_ct")))) {
                                                                            cardBeat = true;
                                                                        } else if ((arrTableCards.get(0).equals("4_3_ck")) & ((card.equals("4_1_ca")) | (card.equals("4_2_ct")))) {
                                                                            cardBeat = true;
                                                                        } else if ((arrTableCards.get(0).equals("2_4_sq")) & ((card.equals("2_3_sk")) | (card.equals("2_1_sa")) | (card.equals("2_2_st")))) {
                                                                            cardBeat = true;
                                                                        } else if ((arrTableCards.get(0).equals("2_3_sk")) & ((card.equals("2_1_sa")) | (card.equals("2_2_st")))) {
                                                                            cardBeat = true;
                                                                        }

                                                                        if (cardBeat) {
                                                                            gameObject.put("ReportStatus", "Old"); //reactStatus becomes old after beating same color card with playerCard which has color of report
                                                                        } else {
                                                                            canPlayThatCard = false;
                                                                        }
                                                                    } else {
                                                                        // A follower with no answering card may play any
                                                                        // card of the suit. Once the last player of the
                                                                        // trick has played, the announcement becomes old.
                                                                        boolean lastPlayer = false;
                                                                        if (mPlayers == 2) {
                                                                            lastPlayer = true;
                                                                        } else if ((mPlayers == 3) & (arrTableCards.size() == 2)) {
                                                                            lastPlayer = true;
                                                                        }

                                                                        if (lastPlayer) {
                                                                            gameObject.put("ReportStatus", "Old");
                                                                        }
                                                                    }
                                                                } else {
                                                                    //reactStatus old
                                                                    String strHigherCard = "";
                                                                    if (mPlayers == 2) {
                                                                        strHigherCard = arrTableCards.get(0);
                                                                    } else if (mPlayers == 3) {
                                                                        if (arrTableCards.size() == 1) {
                                                                            strHigherCard = arrTableCards.get(0);
                                                                        } else {
                                                                            strHigherCard = higherCard(arrTableCards.get(0), arrTableCards.get(1));
                                                                        }
                                                                    }
                                                                    List<String> arrHigherCards = new ArrayList<String>();

                                                                    for (String aArrPlayerCard : arrPlayerCards) {
                                                                        if (higherCard(strHigherCard, aArrPlayerCard).equals(aArrPlayerCard)) {
                                                                            arrHigherCards.add(aArrPlayerCard);
                                                                        }
                                                                    }

                                                                    if (arrHigherCards.size() > 0) //must beat higher card
                                                                    {
                                                                        if (!arrHigherCards.contains(card)) {
                                                                            canPlayThatCard = false;
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                canPlayThatCard = false;
                                                            }
                                                        } else {
                                                            // Out of the led suit: the announced suit must be
                                                            // played if it is held. An empty Report matches no
                                                            // card, so any card is then allowed.
                                                            boolean playerHasReportColor = false;

                                                            for (String aArrPlayerCard : arrPlayerCards) {
                                                                iCardColor = aArrPlayerCard.substring(4, 5);
                                                                if (iCardColor.equals(gameObject.getString("Report"))) {
                                                                    playerHasReportColor = true;
                                                                    break;
                                                                }
                                                            }
                                                            if (playerHasReportColor) {
                                                                if (!selectedCardColor.equals(gameObject.getString("Report"))) {
                                                                    canPlayThatCard = false;
                                                                }
                                                            }
                                                        }
                                                    } else //if player is reactIsFirst
                                                    {

                                                        // Leading either card of a k and q pair while
                                                        // holding the other announces that suit and adds its
                                                        // bonus to this seat's part points: 100 for h, 80
                                                        // for d, 60 for c and 40 for s. & binds tighter than
                                                        // |, so each side of the | is one "plays one, holds
                                                        // the other" case.
                                                        if (((arrPlayerCards.contains("1_4_hq")) & (card.equals("1_3_hk")) | ((arrPlayerCards.contains("1_3_hk")) & (card.equals("1_4_hq")))))//konz hearts
                                                        {

                                                            gameObject.put("Report", "h");
                                                            gameObject.put("ReportStatus", "New");

                                                            if (mUser.equals(gameObject.getString("Player1Name"))) {
                                                                gameObject.put("Player1TurnPoints", gameObject.getInt("Player1TurnPoints") + 100);
                                                            } else if (mUser.equals(gameObject.getString("Player2Name"))) {
                                                                gameObject.put("Player2TurnPoints", gameObject.getInt("Player2TurnPoints") + 100);
                                                            } else if (mUser.equals(gameObject.getString("Player3Name"))) {
                                                                gameObject.put("Player3TurnPoints", gameObject.getInt("Player3TurnPoints") + 100);
                                                            }
                                                        } else if ((arrPlayerCards.contains("3_4_dq")) & (card.equals("3_3_dk")) | ((arrPlayerCards.contains("3_3_dk")) & (card.equals("3_4_dq")))) {
                                                            gameObject.put("Report", "d");
                                                            gameObject.put("ReportStatus", "New");

                                                            if (mUser.equals(gameObject.getString("Player1Name"))) {
                                                                gameObject.put("Player1TurnPoints", gameObject.getInt("Player1TurnPoints") + 80);
                                                            } else if (mUser.equals(gameObject.getString("Player2Name"))) {
                                                                gameObject.put("Player2TurnPoints", gameObject.getInt("Player2TurnPoints") + 80);
                                                            } else if (mUser.equals(gameObject.getString("Player3Name"))) {
                                                                gameObject.put("Player3TurnPoints", gameObject.getInt("Player3TurnPoints") + 80);
                                                            }
                                                        } else if ((arrPlayerCards.contains("4_4_cq")) & (card.equals("4_3_ck")) | ((arrPlayerCards.contains("4_3_ck")) & (card.equals("4_4_cq")))) {
                                                            gameObject.put("Report", "c");
                                                            gameObject.put("ReportStatus", "New");

                                                            if (mUser.equals(gameObject.getString("Player1Name"))) {
                                                                gameObject.put("Player1TurnPoints", gameObject.getInt("Player1TurnPoints") + 60);
                                                            } else if (mUser.equals(gameObject.getString("Player2Name"))) {
                                                                gameObject.put("Player2TurnPoints", gameObject.getInt("Player2TurnPoints") + 60);
                                                            } else if (mUser.equals(gameObject.getString("Player3Name"))) {
                                                                gameObject.put("Player3TurnPoints", gameObject.getInt("Player3TurnPoints") + 60);
                                                            }
                                                        } else if ((arrPlayerCards.contains("2_4_sq")) & (card.equals("2_3_sk")) | ((arrPlayerCards.contains("2_3_sk")) & (card.equals("2_4_sq")))) {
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

                                                        // FirstCard records the led card; checkCards reads
                                                        // its suit for the +10 follow bonus.
                                                        gameObject.put("FirstCard", card);
                                                    }

                                                    // An accepted card is raised, removed from the hand
                                                    // and added to the table. A refused card stays where
                                                    // it is and the hand can be tapped again.
                                                    if (canPlayThatCard) {
                                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                                        params.setMargins(params.leftMargin, 0, 0, 20);
                                                        v.setLayoutParams(params);

                                                        // Removing by tag keeps the remaining cards in the
                                                        // sorted order stored in the state.
                                                        arrPlayerCards.remove((String) v.getTag());

                                                        if (mUser.equals(gameObject.getString("Player1Name"))) {
                                                            gameObject.put("Player1Cards", arrPlayerCards.toString());
                                                            gameObject.put("Player1Card", ((String) v.getTag()));
                                                        } else if (mUser.equals(gameObject.getString("Player2Name"))) {
                                                            gameObject.put("Player2Cards", arrPlayerCards.toString());
                                                            gameObject.put("Player2Card", (String) v.getTag());
                                                        } else if (mUser.equals(gameObject.getString("Player3Name"))) {
                                                            gameObject.put("Player3Cards", arrPlayerCards.toString());
                                                            gameObject.put("Player3Card", (String) v.getTag());
                                                        }

                                                        arrTableCards.add((String) v.getTag());
                                                        gameObject.put("TableCards", arrTableCards.toString());

                                                        // The turn passes in seat order 1→2→3→1. checkCards
                                                        // may replace this with the trick winner.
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
                                                        reactDone = true;

                                                        // The last card of a trick goes through checkCards,
                                                        // which scores it and sends the state itself. Any
                                                        // other card sends the state here.
                                                        if (isTableFilled()) {
                                                            checkCards();

                                                        } else {
                                                            warpClient.setCustomRoomData(mRoomId, gameObject.toString());
                                                        }
                                                    } else {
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


                                rl.addView(image);
                            }
                        }

                    } else if (gameStatus.equals("Ended")) {
                        RelativeLayout layoutCards = (RelativeLayout) findViewById(R.id.layoutPlayerCards);
                        layoutCards.setVisibility(View.INVISIBLE);
                    }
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
	 * Returns whichever of two codes ranks higher within one suit, using card points a 11, t 10, k
	 * 4, q 3, j 2 and 0 otherwise. If the suits differ, the first argument is returned. On equal
	 * points the second is returned. Example: higherCard("2_3_sk", "2_1_sa") gives 2_1_sa, and
	 * higherCard("2_1_sa", "1_2_ht") gives 2_1_sa.
	 */
	public String higherCard(String pStrCard1, String pStrCard2)
	{
		logToFile("");
		String strCard1 = pStrCard1;
		String strCard2 = pStrCard2;
		if (strCard1.substring(0, 1).equals(strCard2.substring(0, 1)))
		{
		int card1Value = 0;
		if (strCard1.substring(5,6).equals("a")) card1Value = card1Value + 11;
		if (strCard1.substring(5,6).equals("t")) card1Value = card1Value + 10;
		if (strCard1.substring(5,6).equals("k")) card1Value = card1Value + 4;
		if (strCard1.substring(5,6).equals("q")) card1Value = card1Value + 3;
		if (strCard1.substring(5,6).equals("j")) card1Value = card1Value + 2;
		int card2Value = 0;
		if (strCard2.substring(5,6).equals("a")) card2Value = card2Value + 11;
		if (strCard2.substring(5,6).equals("t")) card2Value = card2Value + 10;
		if (strCard2.substring(5,6).equals("k")) card2Value = card2Value + 4;
		if (strCard2.substring(5,6).equals("q")) card2Value = card2Value + 3;
		if (strCard2.substring(5,6).equals("j")) card2Value = card2Value + 2;
		if (card1Value <= card2Value) strCard1 = strCard2;
		}
		return strCard1;
	}
	/**
	 * Sets the three touch flags from the phase and from whether this user is CurrentPlayer, and
	 * starts a new countdown in every phase where this user must act. At most one kind of control
	 * is enabled at a time: buttons to deal, bid or fix the contract, the prikup to take it, or
	 * cards to put back or play.
	 */
	public void updateUserBehavior()
	{
		logMethodName();
		logToFile("");
		try {
			String gameStatus = gameObject.getString("GameStatus");
			String currentPlayer = gameObject.getString("CurrentPlayer");
			if (gamePaused) 
			{
				// A pause locks everything, and no countdown starts, so a countdown that is
				// already running only waits.
				canTouchCards = false;
				canTouchPrikup = false;
				canTouchButtons = false;
			}
			else
			{
			if (gameStatus.equals("WaitingForPlayers"))
			{
				canTouchCards = false;
				canTouchPrikup = false;
				canTouchButtons = false;
			}
			else
			if (gameStatus.equals("WaitingForDeal"))
			{
				// The dealer may press deal, and the countdown applies to dealing as well.
				if (currentPlayer.equals(mUser)) {
					canTouchCards = false;
					canTouchPrikup = false;
					canTouchButtons = true;
					// Each start increments mReactThreadId first, so every earlier countdown fails
					// its id check and cannot expel.
					reactionWatcher(++mReactThreadId);
				}
				else
				{
					canTouchCards = false;
					canTouchPrikup = false;
					canTouchButtons = false;						
				}
			}
			else
			if (gameStatus.equals("Bidding"))
				{
					if (currentPlayer.equals(mUser)) {
						canTouchCards = false;
						canTouchPrikup = false;
						canTouchButtons = true;
						reactionWatcher(++mReactThreadId);
					}
					else
					{
						canTouchCards = false;
						canTouchPrikup = false;
						canTouchButtons = false;						
					}					
				}
			else if (gameStatus.equals("PrikupTaking"))
			{
				// Only the prikup can be tapped, and its handler clears the flag at once.
				if (currentPlayer.equals(mUser)) {
					canTouchCards = false;
					canTouchPrikup = true;
					canTouchButtons = false;
					reactionWatcher(++mReactThreadId);
				}
				else
				{
					canTouchCards = false;
					canTouchPrikup = false;
					canTouchButtons = false;						
				}					
			}
			else if (gameStatus.equals("LeftPrikupTaken") | gameStatus.equals("RightPrikupTaken") | gameStatus.equals("MiddlePrikupTaken"))
			{
				if (currentPlayer.equals(mUser)) {
					canTouchCards = false;
					canTouchPrikup = false;
					canTouchButtons = true;
					reactionWatcher(++mReactThreadId);
				}
				else
				{
					canTouchCards = false;
					canTouchPrikup = false;
					canTouchButtons = false;						
				}					
			}
			else if (gameStatus.equals("PuttingCardsBack"))
			{
				// Cards are enabled first. The put-back button becomes usable only once exactly
				// two cards are raised.
				if (currentPlayer.equals(mUser)) {
					canTouchCards = true;
					canTouchPrikup = false;
					canTouchButtons = false;
					reactionWatcher(++mReactThreadId);
				}
				else
				{
					canTouchCards = false;
					canTouchPrikup = false;
					canTouchButtons = false;						
				}					
			}
			else if (gameStatus.equals("Playing"))
			{
				if (currentPlayer.equals(mUser)) {
					canTouchCards = true;
					canTouchPrikup = false;
					canTouchButtons = false;
					reactionWatcher(++mReactThreadId);
				}
				else
				{
					canTouchCards = false;
					canTouchPrikup = false;
					canTouchButtons = false;						
				}					
			}
			else if (gameStatus.equals("Ended"))
			{
			    			// Everything is locked and no countdown starts, so the final screen
			    			// stays until the user leaves.
			    			canTouchCards = false;
			    			canTouchPrikup = false;
			    			canTouchButtons = false;						
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
			Log.i("JSONException", e.getMessage());
			logToFile("JSONException:" + e.getMessage());
		}
	}
	public boolean isUserOwner()
	{
		logMethodName();
		logToFile("");
		return mUser.equals(mOwner);
	}
	/**
	 * Highest value this user may bid: 120 plus the bonus of each k and q pair held in one suit,
	 * 100, 80, 60 and 40 in the order checked. Example: a hand with 1_4_hq, 1_3_hk, 2_4_sq and
	 * 2_3_sk gives 120 + 100 + 40 = 260. A user found in no seat gets the base 120.
	 */
	public int getMaxPlayerBid() throws JSONException
	{
		logMethodName();
		logToFile("");
		String playerCards = "";
		if (mUser.equals(gameObject.getString("Player1Name")))
			playerCards = gameObject.getString("Player1Cards");
		else if (mUser.equals(gameObject.getString("Player2Name")))
			playerCards = gameObject.getString("Player2Cards");
		else if(mUser.equals(gameObject.getString("Player3Name")))
			playerCards = gameObject.getString("Player3Cards");
		List<String> cards = Arrays.asList(playerCards.replace("[","").replace("]","").split("\\s*,\\s*"));
		int maxBid = 120;
		if (cards.contains("1_4_hq") & cards.contains("1_3_hk")) maxBid = maxBid + 100;
		if (cards.contains("3_4_dq") & cards.contains("3_3_dk")) maxBid = maxBid + 80;
		if (cards.contains("4_4_cq") & cards.contains("4_3_ck")) maxBid = maxBid + 60;
		if (cards.contains("2_4_sq") & cards.contains("2_3_sk")) maxBid = maxBid + 40;
		return maxBid;
	}
	/**
	 * Redraws the current trick: the old images are removed and their bitmaps recycled, then each
	 * card is placed at one of three overlapping positions. Example: a 400×200 table and a 100×150
	 * back give a height of 190, a scale of about 1.27, a half width of 63 and a middle position
	 * of 164, so the cards start at 101, 164 and 227.
	 */
	public void drawTableCards() throws JSONException
	{	
		logMethodName();
		logToFile("");
	    //Remove the previously drawn cards and free their bitmaps.
		for (int cardId : tableCardsId)
		{
         ImageView iv = (ImageView)findViewById(cardId);
         if (iv != null) {
         Drawable dr = iv.getDrawable();
         if (dr instanceof BitmapDrawable) 
         {
        	 BitmapDrawable bd = (BitmapDrawable) dr;
             Bitmap bm = bd.getBitmap();
             bm.recycle(); 
             }
             ((ViewManager) iv.getParent()).removeView(iv);
         }
		}
		String tableCards = gameObject.getString("TableCards");
		// Both "[]" and an empty string count as an empty table, so nothing is added.
		if (!(tableCards.replace("[","").replace("]","").length() == 0)) {
		tableCards = tableCards.replace("[","").replace("]","");
		List<String> cards = new ArrayList<String>(Arrays.asList(tableCards.split("\\s*,\\s*")));
		RelativeLayout tblLayout = (RelativeLayout)findViewById(R.id.layoutMiddlePlayingTable);
		int maxWidth = tblLayout.getWidth() - 10;
		int maxHeight = tblLayout.getHeight() - 10;
		int cardID = getResources().getIdentifier("xx", "drawable", getPackageName());
		Drawable dr = getResources().getDrawable(cardID);
		int drW = dr.getMinimumWidth();
		int drH = dr.getMinimumHeight();
		float kef = (float)maxHeight / drH;
		int drW_original = drW;
		drW = (int)(drW * kef) / 2;
		int dw = (maxWidth / 2) - (drW / 2) ;
		for (int i=0;i <cards.size();i++){
            ImageView iv = new ImageView(getApplicationContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.MATCH_PARENT);
              layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);              
              if (i==0){
            	  layoutParams.setMargins(dw - (drW), 0, 0, 0);
              }
              else if (i==1){
            	  layoutParams.setMargins(dw, 0, 0, 0);
              }
              else if (i==2){
            	  layoutParams.setMargins(dw + (drW), 0, 0, 0);
              }
              cardID = getResources().getIdentifier(cards.get(i).substring(4,6), "drawable", getPackageName());
              iv.setImageBitmap(BitmapLoader.loadBitmap(cardID, drW_original, drH, getResources()));
              iv.setLayoutParams(layoutParams);
              // tableCardsId has three entries, matching the three positions above.
              iv.setId(tableCardsId[i]);
              iv.setAdjustViewBounds(true);
              ((RelativeLayout)findViewById(R.id.layoutMiddlePlayingTable)).addView(iv);
			
		}
		}
	}
	/**
	 * Shows the last finished trick in its own strip, at the strip's full height, with cards half
	 * a scaled width apart from the left. Example: a strip 90 high and a 100×150 back give a scale
	 * of 0.6 and a step of 30, so the margins are 0, 30 and 60.
	 */
	public void drawPreviousTableCards() throws JSONException
	{	
		logMethodName();
		logToFile("");
	    //Remove the previously drawn cards and free their bitmaps.
		for (int cardId : previousCardsId)
		{
         ImageView iv = (ImageView)findViewById(cardId);
         if (iv != null) {
         Drawable dr = iv.getDrawable();
         if (dr instanceof BitmapDrawable) 
         {
        	 BitmapDrawable bd = (BitmapDrawable) dr;
             Bitmap bm = bd.getBitmap();
             bm.recycle(); 
             }
             ((ViewManager) iv.getParent()).removeView(iv);
         }
		}
		String previousTableCards = gameObject.getString("PreviousTableCards");
		if (!(previousTableCards.replace("[","").replace("]","").length() == 0)) {
		previousTableCards = previousTableCards.replace("[","").replace("]","");
		List<String> cards = new ArrayList<String>(Arrays.asList(previousTableCards.split("\\s*,\\s*")));
		RelativeLayout tblLayout = (RelativeLayout)findViewById(R.id.layoutPreviousCards);
		int maxHeight = tblLayout.getHeight();
		int cardID = getResources().getIdentifier("xx", "drawable", getPackageName());
		Drawable dr = getResources().getDrawable(cardID);
		int drW = dr.getMinimumWidth();
		int drH = dr.getMinimumHeight();
		float kef = (float)maxHeight / drH;
		int drW_original = drW;
		drW = (int)(drW * kef) / 2;
		for (int i=0;i <cards.size();i++){
            ImageView iv = new ImageView(getApplicationContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.MATCH_PARENT);
              layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);              
              if (i==0){
            	  layoutParams.setMargins(0, 0, 0, 0);
              }
              else if (i==1){
            	  layoutParams.setMargins(drW, 0, 0, 0);
              }
              else if (i==2){
            	  layoutParams.setMargins(drW + drW, 0, 0, 0);
              }
              cardID = getResources().getIdentifier(cards.get(i).substring(4,6), "drawable", getPackageName());
              iv.setImageBitmap(BitmapLoader.loadBitmap(cardID, drW_original, drH, getResources()));
              iv.setLayoutParams(layoutParams);
              iv.setId(previousCardsId[i]);
              iv.setAdjustViewBounds(true);
              ((RelativeLayout)findViewById(R.id.layoutPreviousCards)).addView(iv);
			
		}
		}
	}
	/**
	 * Replaces the image of the announced suit at the right of the report strip. The Report value
	 * itself is used as the drawable name; an empty Report only removes the old image.
	 */
	public void drawReport() throws JSONException
	{
		logMethodName();
		logToFile("");
        ImageView iv = (ImageView)findViewById(reportCardId);
        if (iv != null) {
        Drawable dr = iv.getDrawable();
        if (dr instanceof BitmapDrawable) 
        {
       	 BitmapDrawable bd = (BitmapDrawable) dr;
            Bitmap bm = bd.getBitmap();
            bm.recycle(); 
            }
            ((ViewManager) iv.getParent()).removeView(iv);
        }
		String report = gameObject.getString("Report");
		if (!(report.equals(""))) {
		RelativeLayout tblLayout = (RelativeLayout)findViewById(R.id.layoutReport);
		int maxHeight = tblLayout.getHeight();
		int cardID = getResources().getIdentifier("xx", "drawable", getPackageName());
		Drawable dr = getResources().getDrawable(cardID);
		int drW = dr.getMinimumWidth();
		int drH = dr.getMinimumHeight();
		float kef = (float)maxHeight / drH;
		int drW_original = drW;
		drW = (int)(drW * kef);
        ImageView iv1 = new ImageView(getApplicationContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        cardID = getResources().getIdentifier(report, "drawable", getPackageName());
        iv1.setImageBitmap(BitmapLoader.loadBitmap(cardID, drW_original, drH, getResources()));
        iv1.setLayoutParams(layoutParams);
        iv1.setId(reportCardId);
        iv1.setAdjustViewBounds(true);  
        ((RelativeLayout)findViewById(R.id.layoutReport)).addView(iv1);
		}
	}
	/**
	 * True only when TableCards holds exactly mPlayers cards. An empty string, "[]" or a trick
	 * still in progress give false.
	 */
	public boolean isTableFilled() throws JSONException
	{
		logMethodName();
		logToFile("");
		String tableCards = gameObject.getString("TableCards");
		if (!(tableCards.length() == 0)) {
		tableCards = tableCards.replace("[","").replace("]","");
		if (!(tableCards.length() == 0)) {
		List<String> cards = new ArrayList<String>(Arrays.asList(tableCards.split("\\s*,\\s*")));
		if ((((mPlayers == 2) && (cards.size() == 2)) | 
			(((mPlayers == 3) && (cards.size() == 3)))))
		{
			Log.i("isTableFilled", gameObject.getString("TableCards"));
			return true;
		}
		else
		{
			return false;
		}
		}
		else
		{
			return false;
		}
		}
		else
		{
			return false;
		}
		}

    /**
     * Scores a completed trick and, once a hand is empty, the whole part, then sends the state. It
     * saves the trick as PreviousTableCards first; the cards stay in TableCards until the next
     * lead starts a new list.
     */
    public void checkCards() throws JSONException {
        logMethodName();
        logToFile("");

        gameObject.put("PreviousTableCards", gameObject.get("TableCards"));

        if (mPlayers == 2) {
            // Trick strength is 100 for the announced suit, 10 for the led suit, and 6 minus the
            // digit at character 2. Example: a lead of 2_4_sq scores 10 + 2 = 12 and a reply of
            // 2_1_sa scores 10 + 5 = 15 and wins. With Report h, a reply of 1_6_hn would score 100
            // + 0 = 100 and win.
            int Player1Points = 0;
            int Player2Points = 0;

            if (!gameObject.getString("Report").equals("")) {
                if (gameObject.getString("Player1Card").substring(4, 5).equals(gameObject.getString("Report")))
                    Player1Points = Player1Points + 100;
                if (gameObject.getString("Player2Card").substring(4, 5).equals(gameObject.getString("Report")))
                    Player2Points = Player2Points + 100;
            }

            if (gameObject.getString("Player1Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5)))
                Player1Points = Player1Points + 10;
            if (gameObject.getString("Player2Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5)))
                Player2Points = Player2Points + 10;
            Player1Points = Player1Points + (6 - Integer.parseInt(gameObject.getString("Player1Card").substring(2, 3)));
            Player2Points = Player2Points + (6 - Integer.parseInt(gameObject.getString("Player2Card").substring(2, 3)));

            // TakenPoints adds both cards' points, a 11, t 10, k 4, q 3, j 2 and 0 otherwise;
            // 2_4_sq with 2_1_sa gives 14, all of it credited to the winner's part points.
            int TakenPoints = 0;

            if (gameObject.getString("Player1Card").substring(5, 6).equals("a"))
                TakenPoints = TakenPoints + 11;
            if (gameObject.getString("Player1Card").substring(5, 6).equals("t"))
                TakenPoints = TakenPoints + 10;
            if (gameObject.getString("Player1Card").substring(5, 6).equals("k"))
                TakenPoints = TakenPoints + 4;
            if (gameObject.getString("Player1Card").substring(5, 6).equals("q"))
                TakenPoints = TakenPoints + 3;
            if (gameObject.getString("Player1Card").substring(5, 6).equals("j"))
                TakenPoints = TakenPoints + 2;

            if (gameObject.getString("Player2Card").substring(5, 6).equals("a"))
                TakenPoints = TakenPoints + 11;
            if (gameObject.getString("Player2Card").substring(5, 6).equals("t"))
                TakenPoints = TakenPoints + 10;
            if (gameObject.getString("Player2Card").substring(5, 6).equals("k"))
                TakenPoints = TakenPoints + 4;
            if (gameObject.getString("Player2Card").substring(5, 6).equals("q"))
                TakenPoints = TakenPoints + 3;
            if (gameObject.getString("Player2Card").substring(5, 6).equals("j"))
                TakenPoints = TakenPoints + 2;

            String RoundWinner;

            // A tie goes to seat 2. The trick winner becomes CurrentPlayer and leads next.
            if (Player1Points > Player2Points) {
                gameObject.put("Player1TurnPoints", gameObject.getInt("Player1TurnPoints") + TakenPoints);
                gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                RoundWinner = gameObject.getString("Player1Name");
            } else {
                gameObject.put("Player2TurnPoints", gameObject.getInt("Player2TurnPoints") + TakenPoints);
                gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
                RoundWinner = gameObject.getString("Player2Name");
            }
            // Clears the per-trick cards. The hands were already shortened as each card was
            // played.
            gameObject.put("FirstCard", "");
            gameObject.put("Player1Card", "");
            gameObject.put("Player2Card", "");

            // The part ends as soon as a hand is empty. With two seats both hands empty together,
            // since every trick takes one card from each.
            boolean handsHaveCards = !gameObject.getString("Player1Cards").replace("[", "").replace("]", "").equals("") &
                    !gameObject.getString("Player2Cards").replace("[", "").replace("]", "").equals("");

            if (handsHaveCards)
                warpClient.setCustomRoomData(mRoomId, gameObject.toString());
            else {
                // At the end of a part the four prikup cards are added up the same way and
                // credited only to the last trick's winner. Example: prikups 1_1_ha, 3_5_dj and
                // 2_2_st, 4_6_cn give 11 + 2 + 10 + 0 = 23. Each prikup is read at index 0 and 1,
                // and the taken one holds the two cards put back.
                TakenPoints = 0;

                String LeftHiddenCards = gameObject.getString("LeftPrikupCards").replace("[", "").replace("]", "");
                List<String> LeftHiddenList = new ArrayList<>(Arrays.asList(LeftHiddenCards.split("\\s*,\\s*")));
                String RightHiddenCards = gameObject.getString("RightPrikupCards").replace("[", "").replace("]", "");
                List<String> RightHiddenList = new ArrayList<>(Arrays.asList(RightHiddenCards.split("\\s*,\\s*")));


                if (LeftHiddenList.get(0).substring(5, 6).equals("a"))
                    TakenPoints = TakenPoints + 11;
                if (LeftHiddenList.get(0).substring(5, 6).equals("t"))
                    TakenPoints = TakenPoints + 10;
                if (LeftHiddenList.get(0).substring(5, 6).equals("k"))
                    TakenPoints = TakenPoints + 4;
                if (LeftHiddenList.get(0).substring(5, 6).equals("q"))
                    TakenPoints = TakenPoints + 3;
                if (LeftHiddenList.get(0).substring(5, 6).equals("j"))
                    TakenPoints = TakenPoints + 2;
                if (LeftHiddenList.get(1).substring(5, 6).equals("a"))
                    TakenPoints = TakenPoints + 11;
                if (LeftHiddenList.get(1).substring(5, 6).equals("t"))
                    TakenPoints = TakenPoints + 10;
                if (LeftHiddenList.get(1).substring(5, 6).equals("k"))
                    TakenPoints = TakenPoints + 4;
                if (LeftHiddenList.get(1).substring(5, 6).equals("q"))
                    TakenPoints = TakenPoints + 3;
                if (LeftHiddenList.get(1).substring(5, 6).equals("j"))
                    TakenPoints = TakenPoints + 2;

                if (RightHiddenList.get(0).substring(5, 6).equals("a"))
                    TakenPoints = TakenPoints + 11;
                if (RightHiddenList.get(0).substring(5, 6).equals("t"))
                    TakenPoints = TakenPoints + 10;
                if (RightHiddenList.get(0).substring(5, 6).equals("k"))
                    TakenPoints = TakenPoints + 4;
                if (RightHiddenList.get(0).substring(5, 6).equals("q"))
                    TakenPoints = TakenPoints + 3;
                if (RightHiddenList.get(0).substring(5, 6).equals("j"))
                    TakenPoints = TakenPoints + 2;
                if (RightHiddenList.get(1).substring(5, 6).equals("a"))
                    TakenPoints = TakenPoints + 11;
                if (RightHiddenList.get(1).substring(5, 6).equals("t"))
                    TakenPoints = TakenPoints + 10;
                if (RightHiddenList.get(1).substring(5, 6).equals("k"))
                    TakenPoints = TakenPoints + 4;
                if (RightHiddenList.get(1).substring(5, 6).equals("q"))
                    TakenPoints = TakenPoints + 3;
                if (RightHiddenList.get(1).substring(5, 6).equals("j"))
                    TakenPoints = TakenPoints + 2;

                // A seat still at Continue is scored on the contract: part points of at least Bid
                // add Bid, and fewer subtract it. Example: Bid 120 with 118 part points takes 120
                // off the game score.
                if (gameObject.getString("Player1BidStatus").equals("Continue")) {
                    int Bid = gameObject.getInt("Bid");
                    int TurnPoints = gameObject.getInt("Player1TurnPoints");
                    if (RoundWinner.equals(gameObject.getString("Player1Name")))
                        TurnPoints = TurnPoints + TakenPoints;
                    if (TurnPoints >= Bid)
                        gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + Bid);
                    else
                        gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") - Bid);
                } else {
                    // A seat that stopped bidding keeps its part points rounded to the nearest
                    // ten, with 5 rounding up, and gains them only while it has fewer than 800.
                    // Example: 47 becomes 50 and 44 becomes 40; at 810 game points nothing is
                    // added.
                    int TurnPoints = gameObject.getInt("Player1TurnPoints");
                    if (RoundWinner.equals(gameObject.getString("Player1Name")))
                        TurnPoints = TurnPoints + TakenPoints;
                    if (TurnPoints - ((TurnPoints / 10) * 10) >= 5)
                        TurnPoints = ((TurnPoints / 10) * 10) + 10;
                    else
                        TurnPoints = (TurnPoints / 10) * 10;
                    if (gameObject.getInt("Player1GamePoints") < 800)
                        gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + TurnPoints);
                }

                if (gameObject.getString("Player2BidStatus").equals("Continue")) {
                    int Bid = gameObject.getInt("Bid");
                    int TurnPoints = gameObject.getInt("Player2TurnPoints");
                    if (RoundWinner.equals(gameObject.getString("Player2Name")))
                        TurnPoints = TurnPoints + TakenPoints;
                    if (TurnPoints >= Bid)
                        gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + Bid);
                    else
                        gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") - Bid);
                } else {
                    int TurnPoints = gameObject.getInt("Player2TurnPoints");
                    if (RoundWinner.equals(gameObject.getString("Player2Name")))
                        TurnPoints = TurnPoints + TakenPoints;
                    if (TurnPoints - ((TurnPoints / 10) * 10) >= 5)
                        TurnPoints = ((TurnPoints / 10) * 10) + 10;
                    else
                        TurnPoints = (TurnPoints / 10) * 10;
                    if (gameObject.getInt("Player2GamePoints") < 800)
                        gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + TurnPoints);
                }

                // A seat reaching 1000 ends the game. The 800 limit applies only to seats outside
                // the contract, so the contract seat can still cross 1000.
                boolean someoneReached1000 = (gameObject.getInt("Player1GamePoints") >= 1000) |
                        (gameObject.getInt("Player2GamePoints") >= 1000);
                if (someoneReached1000) {
                    gameObject.put("GameStatus", "Ended");
                    gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                    warpClient.setCustomRoomData(mRoomId, gameObject.toString());
                } else {
                    // Otherwise the next part is prepared: part state is cleared, the dealer role
                    // swaps, and the new dealer becomes CurrentPlayer in WaitingForDeal. Bomb
                    // counts and game points carry over.
                    gameObject.put("Player1TurnPoints", 0);
                    gameObject.put("Player2TurnPoints", 0);
                    gameObject.put("Player1Card", "");
                    gameObject.put("Player2Card", "");
                    gameObject.put("Player1Cards", "");
                    gameObject.put("Player2Cards", "");
                    String nextDealer = "";
                    // Only Player1Role is checked: if seat 1 was not the dealer, seat 1 becomes
                    // the dealer.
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
                    // Bid restarts at 100 for the next auction; dealing then sets each seat's own
                    // bid to 0.
                    gameObject.put("Bid", 100);
                    gameObject.put("FirstCard", "");
                    gameObject.put("GameStatus", "WaitingForDeal");
                    gameObject.put("TakenPrikup", "");
                    gameObject.put("CurrentPlayer", nextDealer);
                    warpClient.setCustomRoomData(mRoomId, gameObject.toString());
                }
            }
        } else {
            // Here the 1000 check runs before the trick is scored; a part that crosses 1000 is
            // checked again once it is scored below.
            if (mPlayers == 3) {
                boolean someoneReached1000 = (gameObject.getInt("Player1GamePoints") >= 1000) |
                        (gameObject.getInt("Player2GamePoints") >= 1000) |
                        (gameObject.getInt("Player3GamePoints") >= 1000);
                if (someoneReached1000) {
                    gameObject.put("GameStatus", "Ended");
                    gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                    warpClient.setCustomRoomData(mRoomId, gameObject.toString());
                } else {
                    // The trick strength is the same as with two seats, over three seats.
                    int Player1Points = 0;
                    int Player2Points = 0;
                    int Player3Points = 0;

                    if (!gameObject.getString("Report").equals("")) {
                        if (gameObject.getString("Player1Card").substring(4, 5).equals(gameObject.getString("Report")))
                            Player1Points = Player1Points + 100;
                        if (gameObject.getString("Player2Card").substring(4, 5).equals(gameObject.getString("Report")))
                            Player2Points = Player2Points + 100;
                        if (gameObject.getString("Player3Card").substring(4, 5).equals(gameObject.getString("Report")))
                            Player3Points = Player3Points + 100;
                    }

                    if (gameObject.getString("Player1Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5)))
                        Player1Points = Player1Points + 10;
                    if (gameObject.getString("Player2Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5)))
                        Player2Points = Player2Points + 10;
                    if (gameObject.getString("Player3Card").substring(4, 5).equals(gameObject.getString("FirstCard").substring(4, 5)))
                        Player3Points = Player3Points + 10;
                    Player1Points = Player1Points + (6 - Integer.parseInt(gameObject.getString("Player1Card").substring(2, 3)));
                    Player2Points = Player2Points + (6 - Integer.parseInt(gameObject.getString("Player2Card").substring(2, 3)));
                    Player3Points = Player3Points + (6 - Integer.parseInt(gameObject.getString("Player3Card").substring(2, 3)));

                    int TakenPoints = 0;

                    if (gameObject.getString("Player1Card").substring(5, 6).equals("a"))
                        TakenPoints = TakenPoints + 11;
                    if (gameObject.getString("Player1Card").substring(5, 6).equals("t"))
                        TakenPoints = TakenPoints + 10;
                    if (gameObject.getString("Player1Card").substring(5, 6).equals("k"))
                        TakenPoints = TakenPoints + 4;
                    if (gameObject.getString("Player1Card").substring(5, 6).equals("q"))
                        TakenPoints = TakenPoints + 3;
                    if (gameObject.getString("Player1Card").substring(5, 6).equals("j"))
                        TakenPoints = TakenPoints + 2;
                    if (gameObject.getString("Player2Card").substring(5, 6).equals("a"))
                        TakenPoints = TakenPoints + 11;
                    if (gameObject.getString("Player2Card").substring(5, 6).equals("t"))
                        TakenPoints = TakenPoints + 10;
                    if (gameObject.getString("Player2Card").substring(5, 6).equals("k"))
                        TakenPoints = TakenPoints + 4;
                    if (gameObject.getString("Player2Card").substring(5, 6).equals("q"))
                        TakenPoints = TakenPoints + 3;
                    if (gameObject.getString("Player2Card").substring(5, 6).equals("j"))
                        TakenPoints = TakenPoints + 2;
                    if (gameObject.getString("Player3Card").substring(5, 6).equals("a"))
                        TakenPoints = TakenPoints + 11;
                    if (gameObject.getString("Player3Card").substring(5, 6).equals("t"))
                        TakenPoints = TakenPoints + 10;
                    if (gameObject.getString("Player3Card").substring(5, 6).equals("k"))
                        TakenPoints = TakenPoints + 4;
                    if (gameObject.getString("Player3Card").substring(5, 6).equals("q"))
                        TakenPoints = TakenPoints + 3;
                    if (gameObject.getString("Player3Card").substring(5, 6).equals("j"))
                        TakenPoints = TakenPoints + 2;

                    String RoundWinner;

                    // Seat 1 or seat 2 wins only by being strictly highest; in every other case
                    // seat 3 takes the trick.
                    if ((Player1Points > Player2Points) && (Player1Points > Player3Points)) {
                        gameObject.put("Player1TurnPoints", gameObject.getInt("Player1TurnPoints") + TakenPoints);
                        gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                        RoundWinner = gameObject.getString("Player1Name");
                    } else if ((Player2Points > Player1Points) && (Player2Points > Player3Points)) {
                        gameObject.put("Player2TurnPoints", gameObject.getInt("Player2TurnPoints") + TakenPoints);
                        gameObject.put("CurrentPlayer", gameObject.getString("Player2Name"));
                        RoundWinner = gameObject.getString("Player2Name");
                    } else {
                        gameObject.put("Player3TurnPoints", gameObject.getInt("Player3TurnPoints") + TakenPoints);
                        gameObject.put("CurrentPlayer", gameObject.getString("Player3Name"));
                        RoundWinner = gameObject.getString("Player3Name");
                    }
                    gameObject.put("FirstCard", "");
                    gameObject.put("Player1Card", "");
                    gameObject.put("Player2Card", "");
                    gameObject.put("Player3Card", "");

                    // The part ends as soon as any of the three hands is empty.
                    boolean handsHaveCards = !gameObject.getString("Player1Cards").replace("[", "").replace("]", "").equals("") &
                            !gameObject.getString("Player2Cards").replace("[", "").replace("]", "").equals("") &
                            !gameObject.getString("Player3Cards").replace("[", "").replace("]", "").equals("");

                    if (handsHaveCards)
                        warpClient.setCustomRoomData(mRoomId, gameObject.toString());
                    else {
                        // Prikup cards are not counted here. The bid and rounding rules match the
                        // two-player round, applied to each seat. Zeroing is needed because the
                        // trick points were already stored in the winner's TurnPoints above, and
                        // reusing the value would count them twice.
                        TakenPoints = 0;
                        if (gameObject.getString("Player1BidStatus").equals("Continue")) {
                            int Bid = gameObject.getInt("Bid");
                            int TurnPoints = gameObject.getInt("Player1TurnPoints");
                            if (RoundWinner.equals(gameObject.getString("Player1Name")))
                                TurnPoints = TurnPoints + TakenPoints;
                            if (TurnPoints >= Bid)
                                gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + Bid);
                            else
                                gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") - Bid);
                        } else {
                            int TurnPoints = gameObject.getInt("Player1TurnPoints");
                            if (RoundWinner.equals(gameObject.getString("Player1Name")))
                                TurnPoints = TurnPoints + TakenPoints;
                            if (TurnPoints - ((TurnPoints / 10) * 10) >= 5)
                                TurnPoints = ((TurnPoints / 10) * 10) + 10;
                            else
                                TurnPoints = (TurnPoints / 10) * 10;
                            if (gameObject.getInt("Player1GamePoints") < 800)
                                gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + TurnPoints);
                        }

                        if (gameObject.getString("Player2BidStatus").equals("Continue")) {
                            int Bid = gameObject.getInt("Bid");
                            int TurnPoints = gameObject.getInt("Player2TurnPoints");
                            if (RoundWinner.equals(gameObject.getString("Player2Name")))
                                TurnPoints = TurnPoints + TakenPoints;
                            if (TurnPoints >= Bid)
                                gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + Bid);
                            else
                                gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") - Bid);
                        } else {
                            int TurnPoints = gameObject.getInt("Player2TurnPoints");
                            if (RoundWinner.equals(gameObject.getString("Player2Name")))
                                TurnPoints = TurnPoints + TakenPoints;
                            if (TurnPoints - ((TurnPoints / 10) * 10) >= 5)
                                TurnPoints = ((TurnPoints / 10) * 10) + 10;
                            else
                                TurnPoints = (TurnPoints / 10) * 10;
                            if (gameObject.getInt("Player2GamePoints") < 800)
                                gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + TurnPoints);
                        }

                        if (gameObject.getString("Player3BidStatus").equals("Continue")) {
                            int Bid = gameObject.getInt("Bid");
                            int TurnPoints = gameObject.getInt("Player3TurnPoints");
                            if (RoundWinner.equals(gameObject.getString("Player3Name")))
                                TurnPoints = TurnPoints + TakenPoints;
                            if (TurnPoints >= Bid) {
                                gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") + Bid);
                            } else {
                                gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") - Bid);
                            }
                        } else {
                            int TurnPoints = gameObject.getInt("Player3TurnPoints");
                            if (RoundWinner.equals(gameObject.getString("Player3Name")))
                                TurnPoints = TurnPoints + TakenPoints;
                            if (TurnPoints - ((TurnPoints / 10) * 10) >= 5)
                                TurnPoints = ((TurnPoints / 10) * 10) + 10;
                            else
                                TurnPoints = (TurnPoints / 10) * 10;
                            if (gameObject.getInt("Player3GamePoints") < 800)
                                gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") + TurnPoints);
                        }

                        // A part that brings anyone to 1000 ends the game at once, as with two
                        // players.
                        if ((gameObject.getInt("Player1GamePoints") >= 1000) | (gameObject.getInt("Player2GamePoints") >= 1000) |
                                (gameObject.getInt("Player3GamePoints") >= 1000)) {
                            gameObject.put("GameStatus", "Ended");
                            gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                            warpClient.setCustomRoomData(mRoomId, gameObject.toString());
                            return;
                        }
                        // If no seat holds "Dealer", nextDealer stays "" and the roles stay unchanged.
                        String nextDealer = "";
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
                        // The dealer role moves 1→2→3→1, and the new dealer becomes CurrentPlayer
                        // for WaitingForDeal.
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
            }
        }
    }

	
/**
 * Ends the current part without play. The bomber's BombCountN rises by one, and updateMiddleField
 * compares it with bombCount to disable the button. The bomber's part points are dropped with the
 * rest of the part state, and the next part is set up the same way as after a played part.
 */
public void endPartByBomb()
{
    logMethodName();
    logToFile("");
    try 
    {
        // A bomb gives every other player 60 points, unless they already have 800 or more
        if(mPlayers == 2)
        {
            if(mUser.equals(gameObject.getString("Player1Name")))
            {
                // Seat 1 bombed: its count rises and only seat 2 can gain points.
                int bc = gameObject.getInt("Player1BombCount");
                gameObject.put("Player1BombCount", bc + 1);
                if(gameObject.getInt("Player2GamePoints") < 800)
                    gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + 60) ;
            }
            else if(mUser.equals(gameObject.getString("Player2Name")))
            {
                int bc = gameObject.getInt("Player2BombCount");
                gameObject.put("Player2BombCount", bc + 1);
                if(gameObject.getInt("Player1GamePoints") < 800)
                    gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + 60) ;
            }

            // The same end check as after a played part. A seat already at 1000 or more ends the
            // game here instead of starting a new part.
            if( gameObject.getInt("Player1GamePoints") >= 1000 | 
                gameObject.getInt("Player2GamePoints") >= 1000)
            {
                gameObject.put("GameStatus", "Ended");
                gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                warpClient.setCustomRoomData(mRoomId, gameObject.toString());
            }
            else
            {
                // From here the reset matches the end of a two-seat part in checkCards, including
                // the swap of the dealer role.
                gameObject.put("Player1TurnPoints", 0);
                gameObject.put("Player2TurnPoints", 0);
                gameObject.put("Player1Card", "");
                gameObject.put("Player2Card", "");
                gameObject.put("Player1Cards", "");
                gameObject.put("Player2Cards", "");
                String nextDealer = "";

                if(gameObject.getString("Player1Role").equals("Dealer"))
                {
                    gameObject.put("Player1Role", "Player");
                    gameObject.put("Player2Role", "Dealer");
                    nextDealer = gameObject.getString("Player2Name");
                }
                else
                {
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
                gameObject.put("CurrentPlayer", nextDealer );
                warpClient.setCustomRoomData(mRoomId, gameObject.toString());
            }
        }
        else if(mPlayers == 3)
        {
        	
        	
            // With three seats both other seats can gain. A user found in no seat changes nothing
            // before the end check.
            if(mUser.equals(gameObject.getString("Player1Name")))
            {
                int bc = gameObject.getInt("Player1BombCount");
                gameObject.put("Player1BombCount", bc + 1);
                if(gameObject.getInt("Player2GamePoints") < 800)
                    gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + 60) ;
                if(gameObject.getInt("Player3GamePoints") < 800)
                    gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") + 60) ;
            }
            else if(mUser.equals(gameObject.getString("Player2Name")))
            {
                int bc = gameObject.getInt("Player2BombCount");
                gameObject.put("Player2BombCount", bc + 1);
                if(gameObject.getInt("Player1GamePoints") < 800)
                    gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + 60);
                if(gameObject.getInt("Player3GamePoints") < 800)
                    gameObject.put("Player3GamePoints", gameObject.getInt("Player3GamePoints") + 60);
            }
            else if(mUser.equals(gameObject.getString("Player3Name")))
            {
                int bc = gameObject.getInt("Player3BombCount");
                gameObject.put("Player3BombCount", bc + 1);
                if(gameObject.getInt("Player1GamePoints") < 800)
                    gameObject.put("Player1GamePoints", gameObject.getInt("Player1GamePoints") + 60) ;
                if(gameObject.getInt("Player2GamePoints") < 800)
                    gameObject.put("Player2GamePoints", gameObject.getInt("Player2GamePoints") + 60);
            }

            if( gameObject.getInt("Player1GamePoints") >= 1000 | 
                gameObject.getInt("Player2GamePoints") >= 1000 | 
                gameObject.getInt("Player3GamePoints") >= 1000)
            {
                gameObject.put("GameStatus", "Ended");
                gameObject.put("CurrentPlayer", gameObject.getString("Player1Name"));
                warpClient.setCustomRoomData(mRoomId, gameObject.toString());
            }
            else
            {
                // The reset matches the three-seat part end in checkCards, with the dealer role
                // moving 1→2→3→1.
                String nextDealer = "";
                gameObject.put("Player1TurnPoints", 0);
                gameObject.put("Player2TurnPoints", 0);
                gameObject.put("Player3TurnPoints", 0);
                gameObject.put("Player1Card", "");
                gameObject.put("Player2Card", "");
                gameObject.put("Player3Card", "");
                gameObject.put("Player1Cards", "");
                gameObject.put("Player2Cards", "");
                gameObject.put("Player3Cards", "");
                if(gameObject.getString("Player1Role").equals("Dealer"))
                {
                    gameObject.put("Player1Role", "Player");
                    gameObject.put("Player2Role", "Dealer");
                    gameObject.put("Player3Role", "Player");
                    nextDealer = gameObject.getString("Player2Name");
                }
                else if(gameObject.getString("Player2Role").equals("Dealer"))
                {
                    gameObject.put("Player1Role", "Player");
                    gameObject.put("Player2Role", "Player");
                    gameObject.put("Player3Role", "Dealer");
                    nextDealer = gameObject.getString("Player3Name");
                }
                else if(gameObject.getString("Player3Role").equals("Dealer"))
                {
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
    }
    catch (JSONException e) {
        logToFile("JSONException:" + e.getMessage());
        e.printStackTrace();
        BugSenseHandler.sendException(e);
    }
}

/**
 * Adds the chosen prikup's cards, read from the tags of the images built in updateMiddleField, to
 * this user's hand. It then sorts the hand, records which prikup was taken and sends the state.
 * Left and right add two cards, middle adds three.
 */
public void takePrikup (final String prikup_location)
{
    logMethodName();
    logToFile("");
    try {
        reactDone = true;
        String playerCards = "";
        if(mUser.equals(gameObject.getString("Player1Name")))
            playerCards = gameObject.getString("Player1Cards") ; 
        else if(mUser.equals(gameObject.getString("Player2Name")))
            playerCards = gameObject.getString("Player2Cards") ;
        else if(mUser.equals(gameObject.getString("Player3Name")))
            playerCards = gameObject.getString("Player3Cards") ;

        playerCards = playerCards.replace("[", "");
        playerCards = playerCards.replace("]", "");
        List<String> playerCardsList = new ArrayList<String>(Arrays.asList(playerCards.split("\\s*,\\s*")));

        if(prikup_location.equals("left"))
        {
            playerCardsList.add( (String) ((ImageView)findViewById(leftPrikupCardsId[0])).getTag());
            playerCardsList.add( (String) ((ImageView)findViewById(leftPrikupCardsId[1])).getTag());
            gameObject.put("GameStatus", "LeftPrikupTaken");
            // TakenPrikup tells buttonPutBackCards which prikup receives the two cards put back.
            gameObject.put("TakenPrikup", "Left");
        }
        else if(prikup_location.equals("right"))
        {
            playerCardsList.add( (String) ((ImageView)findViewById(rightPrikupCardsId[0])).getTag());
            playerCardsList.add( (String) ((ImageView)findViewById(rightPrikupCardsId[1])).getTag());
            gameObject.put("GameStatus", "RightPrikupTaken");
            gameObject.put("TakenPrikup", "Right");
        }
        else if(prikup_location.equals("middle"))
        {
            playerCardsList.add( (String) ((ImageView)findViewById(middlePrikupCardsId[0])).getTag());
            playerCardsList.add( (String) ((ImageView)findViewById(middlePrikupCardsId[1])).getTag());
            playerCardsList.add( (String) ((ImageView)findViewById(middlePrikupCardsId[2])).getTag());
            gameObject.put("GameStatus", "MiddlePrikupTaken");
            gameObject.put("TakenPrikup", "Middle");
        }

        // Sorted with the same Collator as the deal, so the stored hand keeps one consistent
        // order.
        Collections.sort(playerCardsList, Collator.getInstance());

        if(mUser.equals(gameObject.getString("Player1Name")))
            gameObject.put("Player1Cards", playerCardsList.toString());
        else if(mUser.equals(gameObject.getString("Player2Name")))
            gameObject.put("Player2Cards", playerCardsList.toString());
        else if(mUser.equals(gameObject.getString("Player3Name")))
            gameObject.put("Player3Cards", playerCardsList.toString());
        warpClient.setCustomRoomData(mRoomId, gameObject.toString());

    } 
    catch (JSONException e) {
        logToFile("JSONException:" + e.getMessage());
        e.printStackTrace();
        BugSenseHandler.sendException(e);
    }
}

/**
 * Builds the starting state for a new table, with this user in seat 1 as dealer and CurrentPlayer,
 * and sends it. All 44 keys that parseGameObject requires are set here, so the first reload passes
 * its check.
 */
public void createNewGameObject()
{
    logMethodName();
    logToFile("");
    try {
        gameObject = new JSONObject();
        gameObject.put("GameStatus", "WaitingForPlayers");
        gameObject.put("CurrentPlayer", mUser);
        // GameTurn counts the parts that reached play. onPause and the offline dialogs use
        // GameTurn > 1 to decide whether leaving counts as a surrender.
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
        player2InGame = true;
        player3InGame = true;

        warpClient.setCustomRoomData(mRoomId, gameObject.toString());
    } 
    catch (JSONException e) {
        logToFile("JSONException:" + e.getMessage());
        e.printStackTrace();
        BugSenseHandler.sendException(e);
    }
}

/**
 * Owner-side reset after a player leaves or is removed. This user stays in seat 1 as dealer, all
 * scores and part fields are cleared, and the table returns to WaitingForPlayers. With three
 * seats, seat 2 keeps its player when player2InGame is true, otherwise seat 3's player moves into
 * seat 2, and seat 3 is always emptied.
 */
public void createNewGameObjectAfterUserLeft()
{
    logMethodName();
    logToFile("");
    try {
        gameObject.put("GameStatus", "WaitingForPlayers");
        // Seat 1 and CurrentPlayer both become this user, so the owner deals first once the table
        // fills again.
        gameObject.put("CurrentPlayer", mUser);
        gameObject.put("GameTurn", 0);
        gameObject.put("Player1Name", mUser);
        gameObject.put("Player1Status", "Online");
        gameObject.put("Player1Profile", mProfile);

        if(mPlayers == 2)
        {
            gameObject.put("Player2Name", "");
            gameObject.put("Player2Status", "");
            gameObject.put("Player2Profile", "");
        }
        else if(mPlayers == 3)
        {
            // Keep the remaining player in the Player2 slot
            if(player2InGame)
            {
                gameObject.put("Player2Name", gameObject.get("Player2Name"));
                gameObject.put("Player2Status", "Online");
                gameObject.put("Player2Profile", gameObject.get("Player2Profile"));
                gameObject.put("Player3Name", "");
                gameObject.put("Player3Status", "");
                gameObject.put("Player3Profile", "");
            }
            else if(player3InGame)
            {
                gameObject.put("Player2Name", gameObject.get("Player3Name"));
                gameObject.put("Player2Status", "Online");
                gameObject.put("Player2Profile", gameObject.get("Player3Profile"));
                gameObject.put("Player3Name", "");
                gameObject.put("Player3Status", "");
                gameObject.put("Player3Profile", "");
            }
            else
            {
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
	


	/**
	 * Shuffles a fresh deck, deals the hands and prikups, and moves to Bidding. CurrentPlayer
	 * stays the dealer, so the dealer bids first.
	 */
	public void buttonDealCards_Clicked(View v) {
		logMethodName();
		logToFile("");
		
		if(canTouchButtons){
			reactDone = true;
			canTouchButtons = false;
			//generate shuffled deck
			String[] wholeDeck = {"1_1_ha","1_2_ht","1_3_hk","1_4_hq","1_5_hj","1_6_hn",
									"2_1_sa","2_2_st","2_3_sk","2_4_sq","2_5_sj","2_6_sn",
									"3_1_da","3_2_dt","3_3_dk","3_4_dq","3_5_dj","3_6_dn",
									"4_1_ca","4_2_ct","4_3_ck","4_4_cq","4_5_cj","4_6_cn"};
			
			Random randomGenerator = new Random();
			int numberOfShuffles = 0;
			// Draws until the value is between 10 and 19, which gives 10 to 19 shuffle passes.
			do{
				numberOfShuffles = randomGenerator.nextInt(20);
			}while(numberOfShuffles < 10);
			
			for(int i = 0; i < numberOfShuffles; i++){
				// Each pass swaps every position with a random one of the 24.
				for(int j=0; j<wholeDeck.length; j++){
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
					// Two seats: even positions 0 to 18 go to seat 1 and odd positions 1 to 19 to
					// seat 2; positions 20 and 22 form the left prikup and 21 and 23 the right
					// prikup.
					player1Cards = new String[] {wholeDeck[0], wholeDeck[2], wholeDeck[4], wholeDeck[6], wholeDeck[8], wholeDeck[10], wholeDeck[12], wholeDeck[14], wholeDeck[16], wholeDeck[18]};
					player2Cards = new String[] {wholeDeck[1], wholeDeck[3], wholeDeck[5], wholeDeck[7], wholeDeck[9], wholeDeck[11], wholeDeck[13], wholeDeck[15], wholeDeck[17], wholeDeck[19]};
					leftPrikupCards = new String[] {wholeDeck[20], wholeDeck[22]};
					rightPrikupCards = new String[] {wholeDeck[21], wholeDeck[23]};
					
					// Arrays.asList wraps the array, so sorting the list sorts it in place, and
					// toString gives the "[a, b]" form that the readers split again.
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
					// Three seats: positions 0, 3, … 18 go to seat 1, positions 1, 4, … 19 to seat
					// 2, and positions 2, 5, … 20 to seat 3; the last three form the middle
					// prikup.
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

			
				// Every part's bidding starts here, so no one shows a bid from the previous part.
				gameObject.put("Player1Bid", 0);
				gameObject.put("Player2Bid", 0);
				gameObject.put("Player3Bid", 0);
				gameObject.put("GameStatus", "Bidding");
			}catch (final JSONException e) {
				logToFile("JSONException:"+e.getMessage());
				e.printStackTrace();
				BugSenseHandler.sendException(e);
			}
			warpClient.setCustomRoomData(mRoomId, gameObject.toString());
		}
	}

	
	/**
	 * Completes the put-back: the two raised cards leave this hand. With two seats they replace
	 * the taken prikup. With three, the first goes to the lower-numbered other seat and the second
	 * to the higher-numbered one. Play then starts. The button works only while canTouchButtons is
	 * true, and the hand's tap handler sets that once exactly two cards are raised.
	 */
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
				playerCards=playerCards.replace("[","").replace("]","");
				List<String> cards = new ArrayList<String>(
					    Arrays.asList(playerCards.split("\\s*,\\s*")));
				
				// selected cards are the ones raised by a bottom margin of 20
				List<String> selectedCards = new ArrayList<String>();
				// Raised cards are found by their bottom margin, not from cardsSelected, so the
				// views themselves decide what is sent.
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
				// Any count other than two shows a retry toast and redraws, which lowers every
				// card and restores the touch flags.
				if(selectedCards.size() != 2){
					Toast.makeText(getApplicationContext(), "Ups, coś poszło nie tak, wybierz karty ponownie", Toast.LENGTH_SHORT).show();
					updateUI();
					return;
				}
				
				if(mUser.equals(gameObject.getString("Player1Name"))){
					gameObject.put("Player1Cards", cards.toString());
				}else if(mUser.equals(gameObject.getString("Player2Name"))){
					gameObject.put("Player2Cards", cards.toString());
				}else if(mUser.equals(gameObject.getString("Player3Name"))){
					gameObject.put("Player3Cards", cards.toString());
				}
				
				if(mPlayers==2){
					if(gameObject.getString("TakenPrikup").equals("Left")){
						gameObject.put("LeftPrikupCards", selectedCards.toString());
					}else if(gameObject.getString("TakenPrikup").equals("Right")){
						gameObject.put("RightPrikupCards", selectedCards.toString());
					}
				}else if(mPlayers==3){
					if(gameObject.getString("TakenPrikup").equals("Middle")){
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
				
				// CurrentPlayer is unchanged, so the taker leads the first trick, and GameTurn
				// counts this part.
				gameObject.put("GameStatus", "Playing");
				gameObject.put("GameTurn", gameObject.getInt("GameTurn")+1);
				
				warpClient.setCustomRoomData(mRoomId, gameObject.toString());	
			}catch (final JSONException e) {
				logToFile("JSONException:"+e.getMessage());
				e.printStackTrace();
				BugSenseHandler.sendException(e);
			}
		}
	}
	
	
	/**
	 * Passes in the auction. With two seats the pass ends bidding at once, and the other seat goes
	 * on to take the prikup. With three seats the first pass only hands the turn on; a second pass
	 * sends the one seat still at Continue to PrikupTaking.
	 */
	public void buttonStop_Clicked(View v) {
		logMethodName();
		logToFile("");
		
		if(canTouchButtons){
			reactDone = true;
			canTouchButtons = false;
			
			try {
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
	
	/**
	 * Raises the shared Bid to the value on the button's tag, records it as this seat's bid, and
	 * passes the turn to the next seat still at Continue. Example: seat 2 raises to 120 while seat
	 * 3 has passed, so the turn goes to seat 1.
	 */
	public void buttonMore_Clicked(View v) {
		logMethodName();
		logToFile("");
		
		if(canTouchButtons){
			reactDone = true;
			canTouchButtons = false;
			Button btn = (Button)findViewById(R.id.buttonMore);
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
	
	/**
	 * Not gated by canTouchButtons. The bomb button is in the contract row that only the prikup
	 * taker sees, and it is disabled once the seat has used its bombs.
	 */
	public void buttonBomb_Clicked(View v) {
		logMethodName();
		logToFile("");
		
		reactDone = true; //dont block button for bomb
		endPartByBomb();
	}

	
	/**
	 * Opens the chat over the table. Back then closes the chat instead of leaving, the button
	 * loses the red colour that onChatReceived sets, and every table panel stays hidden until
	 * buttonEndChat_Clicked or a back press calls updateUI.
	 */
	public void buttonChat_Clicked(View v) {
		logMethodName();
		logToFile("");
		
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
		// An empty message only shows an error on the field. Otherwise the text is sent with the
		// user name in front and the field is cleared.
		if (chatMessageString.length() == 0) {
			chatMessage.setError("Nie wpisałeś wiadomości");
		} else {
			warpClient.sendChat(mUser+": "+chatMessageString);
			chatMessage.setText(null);
		}
	}
	
	/**
	 * Closing the chat lets back leave the game again, and the redraw restores the panels for the
	 * current phase.
	 */
	public void buttonEndChat_Clicked(View v) {
		logMethodName();
		logToFile("");
		
		checkForBackButtonPressed = true;
		((RelativeLayout)findViewById(R.id.layoutChat)).setVisibility(View.GONE);
		chatOpened = false;
		updateUI();
	}

	/**
	 * First callback after onResume. Result 0, logged as SUCCESS, hides the connection-lost layer
	 * and joins the room. Result 5, logged as CONNECTION_ERR, pauses the game, shows the layer and
	 * schedules another connect. Other results are only logged.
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

				// Joining leads to onJoinRoomDone, the next step of the chain.
				warpClient.joinRoom(mRoomId);
			} else if (arg0.getResult() == 5) {

				Log.i("GameActivity", "CONNECTION_ERR");
				gamePaused = true;

				runOnUiThread(new Runnable() {

					public void run() {
						((RelativeLayout) findViewById(R.id.connectionLostLayout))
								.setVisibility(View.VISIBLE);
						// Retries of the connection are spaced 5 seconds apart, without holding
						// up the main thread.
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

	public void onDisconnectDone(ConnectEvent arg0) {
		logMethodName();
		logToFile("");
	}

	/**
	 * Central refresh. It replaces gameObject with the room's custom data, checks it, detects
	 * whether this user was replaced, marks each seat Online or Offline from the joined users,
	 * pauses when a needed seat is offline, and redraws. Empty data before a game starts creates
	 * the state. An incomplete object, or an unexpected result, makes it ask for the room info
	 * again.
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
				for (String userJoined : arg0.getJoinedUsers()) {
					usersJoined += userJoined + ";";
				}

				logToFile("arg0.getJoinedUsers:" + usersJoined);
				logToFile("arg0.getData.getId:" + arg0.getData().getId());

				String customData = arg0.getCustomData();
				if (customData != null && customData.length() > 0) {
					logToFile("arg0.getCustomData:" + arg0.getCustomData());

					try {
						BugSenseHandler.addCrashExtraData("arg0.getCustomData()",
								arg0.getCustomData());
						Log.i("GameActivity", arg0.getCustomData());
						// The static gameObject is replaced outright by the room's copy, so every
						// client redraws from the same text.
						gameObject = new JSONObject(arg0.getCustomData());
						// An object missing any required key is not drawn. The room info is
						// requested again instead.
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
							gamePaused = false;
						} else {

							// The joined users decide both the kick check and the status of each
							// seat.
							List<String> joinedUsersList = Arrays.asList(arg0
									.getJoinedUsers());

							// A full room without this user means the user was replaced
							boolean kicked = (mPlayers == 2)
									&& (joinedUsersList.size() == 2) && (!joinedUsersList.contains(mUser));
							kicked |= (mPlayers == 3) && (joinedUsersList.size() == 3)
									&& (!joinedUsersList.contains(mUser));

							if (kicked) {
								runOnUiThread(new Runnable() {

									public void run() {
										if (!isFinishing()) {
											Toast.makeText(GameActivity.this,
													"Zostałeś wyrzucony z gry",
													Toast.LENGTH_SHORT).show();
											mUserKicked = true;
											finish();
										}
									}
								});

								return;
							}

							// The statuses are set on the local copy only and are not sent back to
							// the room.
							if (joinedUsersList.contains(gameObject
									.getString("Player1Name"))) {
								gameObject.put("Player1Status", "Online");
							} else {
								gameObject.put("Player1Status", "Offline");
							}

							if (joinedUsersList.contains(gameObject
									.getString("Player2Name"))) {
								gameObject.put("Player2Status", "Online");
							} else {
								gameObject.put("Player2Status", "Offline");
							}

							if (joinedUsersList.contains(gameObject
									.getString("Player3Name"))) {
								gameObject.put("Player3Status", "Online");
							} else {
								gameObject.put("Player3Status", "Offline");
							}

							// In a two-seat room Player3Name is "", which matches no joined user
							// and so becomes Offline. That is why seat 3 counts toward the pause
							// only with three seats.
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
					// No data after the game has started is treated as an empty read: the room is
					// asked again rather than overwritten with a fresh state.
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
	 * Returns true only when all 44 required keys are present, and attaches every present value to
	 * crash reports as extra data. The parameter hides the static field of the same name, so only
	 * the object passed in is checked. GameTurn and FirstCard are not among the required keys.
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
	 * Second step of the chain. Result 0 subscribes to the room, which leads to
	 * onSubscribeRoomDone. Result 2 shows a toast and finishes. Result 5 connects again, which
	 * restarts the chain at onConnectDone.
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
	 * Every state write ends here. The normal trigger goes to the peers whatever the result, and
	 * on receipt onUpdatePeersReceived reads the room info again.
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

	/**
	 * Third step of the chain: it saves the room id in preferences, takes the owner and seat count
	 * from the room data, and asks for the live room info. mPlayers is the room's maximum number
	 * of users, so the seat count is known only from this point on.
	 */
	public void onSubscribeRoomDone(RoomEvent arg0) {
		logMethodName();
		logToFile("arg0.getResult:" + String.valueOf(arg0.getResult()));
		if (!isFinishing()) {
			if (arg0.getResult() == 0) {
				logToFile("mroomId:" + mRoomId);
				logToFile("arg0.getData.getId:" + arg0.getData().getId());

				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				sharedPref.edit().putString("mRoomId", mRoomId).commit();

				mOwner = arg0.getData().getRoomOwner();
				mPlayers = arg0.getData().getMaxUsers();

				warpClient.getLiveRoomInfo(mRoomId);

			} else if (arg0.getResult() == 2) {

				runOnUiThread(new Runnable() {

					public void run() {
						Toast.makeText(getApplicationContext(),
								"Gra została usunięta...", Toast.LENGTH_SHORT)
								.show();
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
	
	/**
	 * An open chat shows the new text at once; a closed chat only turns its button red, and
	 * buttonChat_Clicked resets that colour.
	 */
	@Override
	public void onChatReceived(final ChatEvent chatEvent) {
		logMethodName();logToFile("");
        
        chatMessagesString.insert(0, "\r\n");
        chatMessagesString.insert(0, chatEvent.getMessage());
        runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(chatOpened){
					((TextView)findViewById(R.id.chatMessages)).setText(chatMessagesString.toString());
                	((TextView)findViewById(R.id.chatMessages)).requestLayout();
                	((TextView)findViewById(R.id.chatMessages)).invalidate();
				}else{
					((Button)findViewById(R.id.buttonChat)).setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red));
				}
			}
		});
	}

	/**
	 * Room-list and lobby events are only logged by this screen.
	 */
	@Override
	public void onRoomCreated(RoomData arg0) {
		 logMethodName();logToFile("arg0.getId" + arg0.getId());
		
	}

	@Override
	public void onRoomDestroyed(RoomData arg0) {
		 logMethodName();logToFile("arg0.getId" + arg0.getId());
		
	}

	/**
	 * Dispatches on the first byte of the update, compared with the first byte of each trigger in
	 * Constants. The normal trigger reloads the room. Leaving triggers announce the leaver; the
	 * owner's leave finishes everyone, and another leave lets the owner rebuild. Kicking triggers
	 * finish the kicked user and let the owner rebuild.
	 */
	@Override
	public void onUpdatePeersReceived(UpdateEvent arg0) {
		logMethodName();
		
		StringBuilder sb = new StringBuilder();
        byte[] updateBytes = arg0.getUpdate();
        
        // The bytes are joined only for logging.
        for (byte b : updateBytes)
        {
            sb.append(String.valueOf(b));
        }
        Log.i("UpdateEvent", sb.toString());
        
        logToFile("arg0.getUpdate:" + sb.toString());
		if(!isFinishing()){
			if(arg0.getUpdate()[0] == Constants.UpdateTriggerNormal[0]){
				warpClient.getLiveRoomInfo(mRoomId);
			}else if(arg0.getUpdate()[0] == Constants.UpdateTriggerLeavingPlayer1[0]){
				// userSurrended makes the room-left event for this leave skip the offline
				// handling.
				userSurrended = true;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(!isFinishing()){
							if(gameStarted){
								gameStarted = false;
								Toast.makeText(getApplicationContext(), "Właściciel stołu poddał się i opuścił grę", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getApplicationContext(), "Właściciel stołu opuścił grę", Toast.LENGTH_SHORT).show();
							}
							finish();
						}
					}
				});
				
				
			}else if(arg0.getUpdate()[0] == Constants.UpdateTriggerLeavingPlayer2[0]){
				userSurrended = true;
				// Cleared before the owner rebuilds, because createNewGameObjectAfterUserLeft
				// reads it to choose who stays in seat 2.
				player2InGame = false;
				try {
					// The name is read now, before a rebuild can empty the seat, so the toast can
					// still show it.
					final String userThatLeft = gameObject.getString("Player2Name");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(!isFinishing()){
								if(gameStarted){
									Toast.makeText(getApplicationContext(), "Gracz " + userThatLeft + " poddał się i opuścił grę", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(getApplicationContext(), "Gracz " + userThatLeft + " opuścił grę", Toast.LENGTH_SHORT).show();
								}
								if(isUserOwner()){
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
			}else if(arg0.getUpdate()[0] == Constants.UpdateTriggerLeavingPlayer3[0]){
				userSurrended = true;
				player3InGame = false;
				try {
					final String userThatLeft = gameObject.getString("Player3Name");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(!isFinishing()){
								if(gameStarted){
									Toast.makeText(getApplicationContext(), "Gracz " + userThatLeft + " poddał się i opuścił grę", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(getApplicationContext(), "Gracz " + userThatLeft + " opuścił grę", Toast.LENGTH_SHORT).show();
								}
								if(isUserOwner()){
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
			}else if(arg0.getUpdate()[0] == Constants.UpdateTriggerKickingPlayer2[0]){
				// userKicked makes the room-left event that follows the kick skip the offline
				// handling, as userSurrended does for leaves.
				userKicked = true;
				player2InGame = false;
				try {
					final String kickedUser = gameObject.getString("Player2Name");
					if(mUser.equals(kickedUser)){
						mUserKicked = true;
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(!isFinishing()){
									Toast.makeText(GameActivity.this, "Zostałeś wyrzucony z gry przez właściciela stołu", Toast.LENGTH_SHORT).show();
									// The kicked user records the kick on its own profile; the
									// owner counted GamesKicks when it sent the trigger.
									asyncService.addPointsToUserAtribute(mUser, "GamesKicked", 1);
									finish();
								}
							}
						});
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "Gracz " + kickedUser + " został wyrzucony z gry", Toast.LENGTH_SHORT).show();
								
							}
						});
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					BugSenseHandler.sendException(e);
					logToFile("JSONException:" + e.getMessage());
				} 
				// Only the owner rebuilds, and it does so even when the JSON read above failed.
				if(isUserOwner()){
					createNewGameObjectAfterUserLeft();								
				}
			}else if(arg0.getUpdate()[0] == Constants.UpdateTriggerKickingPlayer3[0]){
				userKicked = true;
				player3InGame = false;
				try {
					final String kickedUser = gameObject.getString("Player3Name");
					if(mUser.equals(kickedUser)){
						mUserKicked = true;
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(!isFinishing()){
									Toast.makeText(GameActivity.this, "Zostałeś wyrzucony z gry przez właściciela stołu", Toast.LENGTH_SHORT).show();
									asyncService.addPointsToUserAtribute(mUser, "GamesKicked", 1);
									finish();
								}
							}
						});
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(!isFinishing()){
									Toast.makeText(getApplicationContext(), "Gracz " + kickedUser + " został wyrzucony z gry", Toast.LENGTH_SHORT).show();
								}
								
							}
						});
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					BugSenseHandler.sendException(e);
					logToFile("JSONException:" + e.getMessage());
				} 
				if(isUserOwner()){
					createNewGameObjectAfterUserLeft();								
				}
			}
		}
	}

	@Override
	public void onUserJoinedLobby(LobbyData arg0, String arg1) {
		 logMethodName();logToFile("");
		
	}

	/**
	 * Ignores this user's own join. While the game is paused, a returning player is handled by a
	 * fresh room info read. Otherwise the owner fetches the newcomer's attributes, and
	 * onGetUserAttributes seats them.
	 */
	@Override
	public void onUserJoinedRoom(RoomData arg0, final String userThatJoined) {
		 logMethodName();logToFile("arg0.getId" + arg0.getId());
		 logToFile("userThatJoined:"+userThatJoined);
		 logToFile("mroomId:"+mRoomId);
		 logToFile("arg0.getData.getId:"+arg0.getId());
		 if(isFinishing()|mUser.equals(userThatJoined)){
			return;
		}else{
			if(gamePaused){
				warpClient.getLiveRoomInfo(mRoomId);								
			}else if(mUser.equals(mOwner)){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						asyncService.getUserAttributes(userThatJoined, GameActivity.this);
					}
				});
			}
		}
	}

	@Override
	public void onUserLeftLobby(LobbyData arg0, String arg1) {
		 logMethodName();logToFile("");
	}
	
	/**
	 * A leave announced by a trigger or a kick only clears its one-shot flag. Any other leave is
	 * treated as a disconnect: the seat is marked Offline locally, the game pauses, and a watcher
	 * waits offlineTimeout seconds for that status to change.
	 */
	@Override
	public void onUserLeftRoom(final RoomData arg0, final String userThatLeft) {
		logMethodName();
		 logToFile("arg0.getId" + arg0.getId());
		 logToFile("userThatLeft:"+userThatLeft);
		 logToFile("mroomId:"+mRoomId);
		 logToFile("arg0.getData.getId:"+arg0.getId());
		 if(!isFinishing()){
			 if(userSurrended){
					userSurrended = false;
				}else if(userKicked){
					userKicked = false;
				}else{
					try {
						
						// Seat 1 is the owner. Every client starts this watcher, and each can
						// offer its own user the choice to leave.
						if(gameObject.getString("Player1Name").equals(userThatLeft)){
							gamePaused = true;
							gameObject.put("Player1Status", "Offline");
							
							// Waits up to offlineTimeout seconds for the player to come back before asking what to do
							Thread player1OfflineWatcher = new Thread(new Runnable() {
								
								@Override
								public void run() {
									int waitTime = offlineTimeout;
									try {
										// The status is read from gameObject on every tick, so a
										// room info read that finds the player back replaces the
										// object and ends the wait.
										while(waitTime > 0 & gameObject.getString("Player1Status").equals("Offline")){
											Thread.sleep(1000);
											waitTime--;
										}
										
										if(gameObject.getString("Player1Status").equals("Offline")){
																						
											// The dialog is built on the watcher thread but shown
											// on the UI thread, and not shown at all once the
											// screen is finishing.
											AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
											builder.setMessage("Właściciel stołu nie wrócił w ciągu " + String.valueOf(offlineTimeout) + " sekund. Czy chcesz odejść z gry?");
											builder.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Nothing is rebuilt here; onPause does all of the
													// leaving work based on this flag.
													leavingAfterOwnerOffline = true;
													finish();												
												}
											});
											
											// Choosing to wait does not restart the watcher. The
											// game stays paused until a room read finds the player
											// back.
											builder.setNegativeButton("Nie, poczekam", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													
												}
											});
											
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													if(!isFinishing()){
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
										logToFile("InterruptedException:" + e.getMessage());
									}
									
								}
							});
							
							player1OfflineWatcher.start();
							// Redraws at once in the paused state. The Offline mark stays local
							// until the next room read.
							updateUI();
						}else if(gameObject.getString("Player2Name").equals(userThatLeft)){
							gamePaused = true;
							gameObject.put("Player2Status", "Offline");
							Thread player2OfflineWatcher = new Thread(new Runnable() {
								
								@Override
								public void run() {
									int waitTime = offlineTimeout;
									try {
										while(waitTime > 0 & gameObject.getString("Player2Status").equals("Offline")){
											Thread.sleep(1000);
											waitTime--;
										}
										
										if(gameObject.getString("Player2Status").equals("Offline")){
																						
											AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
											builder.setMessage("Gracz " + gameObject.getString("Player2Name") + " nie wrócił w ciągu " + String.valueOf(offlineTimeout) + " sekund. Czy chcesz wyrzucić gracza i zakończyć grę?");
											builder.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													player2InGame = false;
													try {
														// The absent player is charged with a surrender only
														// after the second part has reached play, the same
														// rule as in onPause.
														if(gameStarted && gameObject.getInt("GameTurn") > 1){
															asyncService.addPointsToUserAtribute(gameObject.getString("Player2Name"), "GamesSurrended", 1);
														}
														if(mPlayers == 3 && gameObject.getString("Player3Status").equals("Left")){
															player3InGame = false;
														}														
													} catch (JSONException e) {
														e.printStackTrace();
														BugSenseHandler.sendException(e);
														logToFile("JSONException:" + e.getMessage());
													}
													// The owner resets the table to WaitingForPlayers.
													// When seat 2 is removed from a three-seat table,
													// seat 3's player moves into seat 2.
													createNewGameObjectAfterUserLeft();						
												}
											});
											
											builder.setNegativeButton("Nie, poczekam", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													
												}
											});
											
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													if(!isFinishing()){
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
										logToFile("InterruptedException:" + e.getMessage());
									}
									
								}
							});
							// Only the owner watches seats 2 and 3, since only the owner rebuilds
							// the state.
							if(mUser.equals(mOwner)){
								player2OfflineWatcher.start();
							}
							updateUI();
						}else if(mPlayers == 3 && gameObject.getString("Player3Name").equals(userThatLeft)){
							gamePaused = true;
							gameObject.put("Player3Status", "Offline");
							Thread player3OfflineWatcher = new Thread(new Runnable() {
								
								@Override
								public void run() {
									int waitTime = offlineTimeout;
									try {
										while(waitTime > 0 & gameObject.getString("Player3Status").equals("Offline")){
											Thread.sleep(1000);
											waitTime--;
										}
										
										if(gameObject.getString("Player3Status").equals("Offline")){
											
											AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
											builder.setMessage("Gracz " + gameObject.getString("Player3Name") + " nie wrócił w ciągu " + String.valueOf(offlineTimeout) + " sekund. Czy chcesz wyrzucić gracza i rozpocząć nową grę?");
											builder.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													player3InGame = false;
													try {
														if(gameStarted && gameObject.getInt("GameTurn") > 1){
															asyncService.addPointsToUserAtribute(gameObject.getString("Player3Name"), "GamesSurrended", 1);
														}
														if(gameObject.getString("Player2Status").equals("Left")){
															player2InGame = false;
														}
													} catch (JSONException e) {
														e.printStackTrace();
														BugSenseHandler.sendException(e);
														logToFile("JSONException:" + e.getMessage());
													}
													
													// With seat 3 removed and seat 2 still present, seat
													// 2 keeps its player and seat 3 is emptied.
													createNewGameObjectAfterUserLeft();
														
												}
											});
											
											builder.setNegativeButton("Nie, poczekam", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													
												}
											});
											
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													if(!isFinishing()){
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
										logToFile("InterruptedException:" + e.getMessage());
										e.printStackTrace();
										BugSenseHandler.sendException(e);
									}
									
								}
							});
							// As for seat 2, the countdown and its dialog run only on the owner's
							// client.
							if(mUser.equals(mOwner)){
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

	/**
	 * App42 callbacks that this screen does not act on; each one only logs its name.
	 */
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
	
	/**
	 * Seats a joining user on the owner's client. With two seats the newcomer fills seat 2 and the
	 * game moves to WaitingForDeal. With three, the first empty seat is filled, and dealing waits
	 * until seats 2 and 3 are both Online. The state is then sent to the room.
	 */
	@Override
	public void onGetUserAttributes(JSONObject userAttributes) {
		logMethodName();
		logToFile("");
		try {
			if(mPlayers == 2) {
				gameObject.put("Player2Name", userAttributes.getString("Name"));
				gameObject.put("Player2Status", "Online");
				gameObject.put("Player2Profile", userAttributes.toString());
				gameObject.put("GameStatus", "WaitingForDeal");
			} else if(mPlayers == 3) {
				// A name of "" marks an empty seat, which is how createNewGameObject and the
				// rebuild leave them.
				if(gameObject.getString("Player2Name").equals("")) {
					gameObject.put("Player2Name", userAttributes.getString("Name"));
					gameObject.put("Player2Status", "Online");
					gameObject.put("Player2Profile", userAttributes.toString());
				} else if(gameObject.getString("Player3Name").equals("")) {
					gameObject.put("Player3Name", userAttributes.getString("Name"));
					gameObject.put("Player3Status", "Online");
					gameObject.put("Player3Profile", userAttributes.toString());
				}
				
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

	/**
	 * Logs the caller's name. In the trace the first entries are the stack-trace calls and this
	 * method, so index 3 is the method that called logMethodName; calling it through another
	 * helper would shift that index.
	 */
	public void logMethodName() {
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		Log.i(getLocalClassName(), ste[3].getMethodName());
	}

	/**
	 * Appends one timestamped line per call to goot.log in a goot folder on external storage,
	 * creating the folder and file when needed. The file is opened and closed on every call, and
	 * an IOException is only printed.
	 */
	public void logToFile(String message) {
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
		    // Same frame-3 rule as logMethodName. Each call appends one line such as
		    // "14:05:09:GameActivity:onUserExists:".
		    buf.append(ste[3].getMethodName());
		    buf.append(":");
		    buf.append(message); 
		    buf.append("\r\n");
		    buf.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Shows the profile of the left seat, the next seat in turn order, with a score of wins minus
	 * losses minus twice the surrenders. Example: 10 wins, 4 losses and 2 surrenders give 2.
	 * Before the game starts, the owner also gets kick and ban buttons, and both send the seat-2
	 * kick trigger.
	 */
	public void playerLeft_Clicked(View v) {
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
							playerProfile = new JSONObject(mProfile);
							// BannedUsers is stored as List.toString text in this user's own
							// profile. The seat-2 name is appended and written through the service
							// and into mProfile.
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

	/**
	 * Same dialog for the right seat, the previous seat in turn order; for the owner in seat 1
	 * that is seat 3. Before the game starts, the owner's kick and ban buttons send the seat-3
	 * kick trigger.
	 */
	public void playerRight_Clicked(View v) {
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
