package com.gallerio.gameofonethousand;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Activity implements RoomRequestListener,
		ConnectionRequestListener, NotifyListener,
		AsyncApp42ServiceApi.App42ServiceListener {

	private boolean checkForBackButtonPressed;
	private static WarpClient warpClient;
	private static AsyncApp42ServiceApi asyncService;
	private static JSONObject gameObject;
	private boolean gameStarted;
	private boolean backPressed;
	private JSONObject playerProfile;
	private boolean player2InGame;
	private boolean player3InGame;
	private boolean userSurrended;
	private boolean userKicked;
	private boolean gamePaused;
	private boolean leavingAfterOwnerOffline;
	private int offlineTimeout = 120;
	private int reactTimeout = 120;
	private static Thread reactionWatcherThread;
	private boolean chatOpened;
	private StringBuilder chatMessagesString;
	private boolean mUserKicked;
	private int mReactThreadId = 0;
	private int[] myCardsId;
	private int[] leftPrikupCardsId;
	private int[] rightPrikupCardsId;
	private int[] middlePrikupCardsId;
	private int[] tableCardsId;
	private int[] previousCardsId;
	private int reportCardId;
	private int bombCount = 2;
	private boolean canTouchButtons;
	private boolean canTouchCards;
	private boolean canTouchPrikup;
	private int cardsSelected;
	private String mOwner;
	private int mPlayers;
	private String mUser;
	private String mRoomId;
	private String mProfile;
	private boolean reactDone;



	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logMethodName();
		logToFile("");
		
		super.onCreate(savedInstanceState);
		
		/*
		 *  dla androida >3 robimy tak, żeby plansza zajmowała cały ekran
		 */
		if (Build.VERSION.SDK_INT >= 11) {
			// Window features must be requested before setContentView.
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
		mUser = thisIntent.getStringExtra("intentUserName");
		mRoomId = thisIntent.getStringExtra("intentRoomId");
		mProfile = thisIntent.getStringExtra("intentProfile");
	
		logToFile("mUser:"+mUser);
		logToFile("mRoomId:"+mRoomId);
		logToFile("mProfile:"+mProfile);
		
		gamePaused = false;
		
		gameStarted = false;
		
		//pokazuje i ukrywa ekran pauzy zależnie od gamePaused
		Thread pauseWatcher = new Thread(new Runnable() {
			public void run() {
				while (true) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((RelativeLayout) findViewById(R.id.pauseLayout))
								.setVisibility(View.GONE);
						}
					});
					while (!gamePaused) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
							BugSenseHandler.sendException(e);
							BugSenseHandler.sendException(e);
						}
					}
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((RelativeLayout) findViewById(R.id.pauseLayout))
								.setVisibility(View.VISIBLE);
						}
					});
					while (gamePaused) {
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
		
		generateRandomViewsId();
	}



	/**
	 * Assigns 26 consecutive view ids from a random start: 12 hand cards, 2 + 2 + 3 prikup cards,
	 * 3 table cards, 3 previous cards and 1 report card. Any id already present in the layout is
	 * skipped.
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
	
	
	public void reactionWatcher(final int reactThreadId){
		logMethodName();	
		reactionWatcherThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int temp = reactTimeout;
				int threadId = reactThreadId;
				Log.i("reactionWatcher started",String.valueOf(threadId));
				logToFile("start:threadId:"+String.valueOf(threadId));
				// Each new watcher clears reactDone, so a reaction registered before it started
				// does not count for it.
				reactDone = false;
				
				while((temp>0) & !reactDone){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						BugSenseHandler.sendException(e);
					}
					//podczas pauzy zegar stoi
					if(!gamePaused)temp--;
				}
				
				// Only the newest watcher may kick the player. A watcher whose id no longer equals
				// mReactThreadId ends silently, as does one where the player reacted, the game is
				// paused or not yet started.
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
							
							// Setting backPressed makes onPause take the leaving path: it clears
							// the saved room, records the surrender, notifies peers and leaves the
							// room.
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
	 * Detaches background drawables from their views recursively, then removes children, so
	 * drawables do not keep the view tree reachable.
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

	@Override
	protected void onPause() {
		logMethodName();	
		super.onPause();
		checkForBackButtonPressed = false;
		
		if(gameObject != null){
			
			reactionWatcherThread = null;
			
			// removeListeners
			warpClient.removeConnectionRequestListener(this);
			warpClient.removeRoomRequestListener(this);
			warpClient.removeNotificationListener(this);
			
			
			// onPause picks one of four exits: a deliberate leave, a leave after the owner went
			// offline, a kick, or an interruption that pauses the game.
			if(backPressed){
				logToFile("backPressed");
				
				//czyścimy pokój
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences
						(getApplicationContext());
				// An empty room id marks that there is no game to return to.
				prefs.edit().putString("mRoomId", "").commit();
				
				try {
					// A surrender is recorded only after the first turn of a started, unpaused
					// game.
					if(gameStarted & !gamePaused & (gameObject.getInt("GameTurn")>1))
						asyncService.addPointsToUserAtribute(mUser, "GamesSurrended", 1);
					
					if(mUser.equals(mOwner)){
						// Peers are notified before the room is deleted, so the leave notice is
						// sent while the room still exists.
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
				if(leavingAfterOwnerOffline){
					logToFile("leavingAfterOwnerOffline");
					
					//czyścimy pokój
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences
							(getApplicationContext());
					prefs.edit().putString("mRoomId", "").commit();
					
					try {
						// Here the owner, not this user, is charged with the surrender.
						if(gameObject.getInt("GameTurn")>1)
							asyncService.addPointsToUserAtribute(mOwner, "GamesSurrended", 1);
						
						if(mUser.equals(gameObject.get("Player2Name"))){
							warpClient.sendUpdatePeers(Constants.UpdateTriggerLeavingPlayer2);
							// The owner is credited with a win when this player has over 500
							// points and, with three players, more than the other non-owner.
							if(((mPlayers == 2) && (gameObject.getInt("Player2GamePoints")>500)) || // 2 graczy
									((mPlayers == 3) && (gameObject.getInt("Player2GamePoints")>500)	//3 graczy 
									&& (gameObject.getInt("Player2GamePoints")>gameObject.getInt("Player3GamePoints")))
									){
								asyncService.addPointsToUserAtribute(mOwner, "GamesWin", 1);
							}
						}else if(mPlayers == 3){
							if(mUser.equals(gameObject.get("Player3Name"))){
								warpClient.sendUpdatePeers(Constants.UpdateTriggerLeavingPlayer3);
								if((gameObject.getInt("Player3GamePoints")>500) &&
										(gameObject.getInt("Player3GamePoints")>gameObject.getInt("Player2GamePoints"))){
									asyncService.addPointsToUserAtribute(mOwner, "GamesWin", 1);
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
					// The saved room id is kept here and the game is marked paused.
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

	@Override
	protected void onResume() {
		logMethodName();	
		super.onResume();
		logToFile("");
		checkForBackButtonPressed = true;
		backPressed = false;
		// These per-visit flags are reset on every resume, before listeners are added and the
		// connection is made.
		player2InGame = true;
		player3InGame = true;
		mUserKicked = false;
		chatOpened = false;
		leavingAfterOwnerOffline = false;
		chatMessagesString = new StringBuilder();
		
		asyncService = AsyncApp42ServiceApi.instance();
		warpClient = AsyncApp42ServiceApi.getMyWarpClient();
		
		warpClient.addNotificationListener(this);
		warpClient.addRoomRequestListener(this);
		warpClient.addConnectionRequestListener(this);
		
		// Listeners are registered first so the result of this connect is delivered to this
		// activity.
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
		logMethodName();	
		logToFile("");	
		super.onDestroy();
		BugSenseHandler.closeSession(this);
		
		//czyścimy cały layout z obiektów graficznych 
		unbindDrawables(findViewById(R.id.layoutFrame));
		
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		logMethodName();

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			logToFile("KEYCODE_BACK");
			// While this flag is false, back either closes an open chat or is swallowed.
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
			
			// Back with the flag set marks a deliberate leave for onPause.
			backPressed = true;

		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void updateUI() {
		logMethodName();	
		logToFile("");
		// View updates are posted to the UI thread, so this can be called from any thread.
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


	
	public void updatePlayerInfo() {
		logMethodName();	
		logToFile("");
		try {

			// Points are shown only once the game has left WaitingForPlayers. Until then the
			// status shows "n/d".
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

	
	
}
