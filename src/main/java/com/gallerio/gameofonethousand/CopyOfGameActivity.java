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

public class CopyOfGameActivity extends Activity implements RoomRequestListener, ConnectionRequestListener,
		NotifyListener, AsyncApp42ServiceApi.App42ServiceListener {
	/**
	 * Static fields: a new instance of this activity sees whatever the previous instance left
	 * here.
	 */
	private static WarpClient warpClient;
	private static JSONObject gameObject;
	private static Thread reactionWatcherThread;
	private static AsyncApp42ServiceApi asyncService;
	private boolean gamePaused;
	private boolean gameStarted;
	private boolean mUserKicked;
	private boolean backPressed;
	/**
	 * In seconds.
	 */
	private int offlineTimeout = 120;	// czas nieaktywności użytkownika
	/**
	 * In seconds, counted down by reactionWatcher.
	 */
	private int reactTimeout = 120;		// czas na zareagowanie na ruch innego gracza
	/**
	 * Id of the only reaction watcher still allowed to kick the user.
	 */
	private int mReactThreadId = 0;
	private boolean reactDone;
	private boolean userKicked;	//flag variable determing if user has been kicked from the room by room owner or not
	private boolean userSurrended;
	private boolean canTouchButtons;
	private boolean canTouchCards;
	private boolean canTouchPrikup;
	private boolean chatOpened;
	private boolean leavingAfterOwnerOffline;
	private boolean checkForBackButtonPressed;
	private JSONObject playerProfile;
	private int bombCount = 2;
	private int cardsSelected;	//liczba karty wybrane przez użytkownika
	private boolean player2InGame;
	private boolean player3InGame;
	private StringBuilder chatMessagesString;
	private String mOwner;
	private String mUser;
	private String mRoomId;
	private String mProfile;
	private int mPlayers;
	
	private int[] myCardsId;	//tablica przechowująca id kart gracza
	private int[] leftPrikupCardsId;
	private int[] rightPrikupCardsId;
	private int[] middlePrikupCardsId;
	private int[] tableCardsId;
	private int[] previousCardsId;
	private int reportCardId;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		logMethodName();
		logToFile("");
		super.onCreate(savedInstanceState);
		// requestFeature must be called before setContentView, or Android throws. On API 11+ the
		// action bar is requested and then hidden, and older versions drop the title bar.
		if(Build.VERSION.SDK_INT >= 11) {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			ActionBar actionBar = getActionBar();
		    actionBar.hide();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.activity_game);
		Intent thisIntent = getIntent();
		mUser = thisIntent.getStringExtra("intentUserName");
		mRoomId = thisIntent.getStringExtra("intentRoomId");
		mProfile = thisIntent.getStringExtra("intentProfile");
		logToFile("mUser:" + mUser);
		logToFile("mRoomId:" + mRoomId);
		logToFile("mProfile:" + mProfile);
		
		gamePaused = false;
		gameStarted = false;
		// shows the pause overlay while the game is paused and hides it otherwise
		Thread pauseWatcher = new Thread(new Runnable(){
			@Override
			public void run() {
				while(true) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RelativeLayout pauseLayout = (RelativeLayout)findViewById(R.id.pauseLayout);
							pauseLayout.setVisibility(ViewGroup.GONE);
						}
					});
					// Polls every 100 ms, so the overlay changes only when gamePaused flips, not
					// on every poll.
					while(gamePaused==false) {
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
							RelativeLayout pauseLayout = (RelativeLayout)findViewById(R.id.pauseLayout);
							pauseLayout.setVisibility(ViewGroup.VISIBLE);
						}
					});
					while(gamePaused==true) {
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
	 * Takes 26 view ids from one run of increasing numbers that starts at a random point, so the
	 * ids cannot clash with each other. Each candidate is checked against views already in the
	 * layout. Halving keeps the start at or below 1073741823, so adding up to 26 stays within int
	 * range.
	 */
	public void generateRandomViewsId() {
		logMethodName();
		logToFile("");
		Random random = new Random();
		int randNum = random.nextInt();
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
	
	/**
	 * Starts a countdown of reactTimeout seconds, one per second, that runs down only while the
	 * game is not paused. Setting reactDone ends it early. Each call replaces the static thread
	 * reference, but earlier threads keep running to their end.
	 */
	public void reactionWatcher(int reactThreadId) {
		logMethodName();
		reactionWatcherThread = new Thread(new Runnable(){
			@Override
			public void run() {
				int time = reactTimeout;
				final int threadId = reactThreadId;
				Log.i("reactionWatcher started", String.valueOf(threadId));
				 logToFile("start:threadId:" + String.valueOf(threadId));
				// Resetting here also clears a reactDone set for an earlier watcher, so all
				// watchers still counting go on counting.
				reactDone = false;
				while((time>0)&(!reactDone)) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						BugSenseHandler.sendException(e);
					}
					if(gamePaused==false) {
						time--;
					}
				}
				// Only the watcher whose id still equals mReactThreadId may kick the user, so
				// giving mReactThreadId a new value silences every older watcher. Paused, finished
				// or not-yet-started games are never kicked here.
				if((gamePaused==false)&&(reactDone==false)&&(gameStarted==true)&&(threadId==mReactThreadId)) {
					Log.i("reactionWatcher checking", String.valueOf(threadId));
					logToFile("checking:threadId:" + String.valueOf(threadId));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!isFinishing()) {
								Toast.makeText(CopyOfGameActivity.this, "Zostałeś wyrzucony z gry, ponieważ nie wykonałeś ruchu przez " + String.valueOf(reactTimeout) + " sekund.", Toast.LENGTH_LONG).show();
								// Marks the exit as a voluntary leave, so onPause takes the
								// leaving path: the saved room is cleared, peers are told, and the
								// surrender is counted.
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
		logMethodName();
		super.onPause();
		// Until onResume sets this again, onKeyDown swallows the back key.
		checkForBackButtonPressed = false;
		if(gameObject!=null) {
			// Listeners are removed before leaving the room, so later server callbacks do not
			// reach a paused activity.
			reactionWatcherThread = null;
			warpClient.removeConnectionRequestListener(this);
			warpClient.removeRoomRequestListener(this);
			warpClient.removeNotificationListener(this);
			// The branches are checked in order: voluntary leave, then leave because the owner
			// went offline, then kicked. Anything else counts as an interruption.
			if(backPressed) {
				logToFile("backPressed");
				//Save data that room was closed like this
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// An empty saved room id marks the room as closed on purpose, not just
				// interrupted.
				prefs.edit().putString("mRoomId", "").commit();
				
				try {
					// komunikaty o wyjściu gracza
					boolean surrenderAfterTurn = ((gameStarted==true)&(gamePaused==false)&(gameObject.getInt("GameTurn")>1));
					if(surrenderAfterTurn) {
						asyncService.addPointsToUserAtribute(mUser, "GamesSurrended", 1);	//poddanie gry
					}
					if(mUser.equals(mOwner)) {
						warpClient.sendUpdatePeers(Constants.UpdateTriggerLeavingPlayer1);
					
						//delete room as its admin is leaving
						warpClient.deleteRoom(mRoomId);
						
					} else if(mUser.equals(gameObject.get("Player2Name"))) {
						warpClient.sendUpdatePeers(Constants.UpdateTriggerLeavingPlayer2);
					} else if((mPlayers==3)&&(mUser.equals(gameObject.get("Player3Name")))) {
						warpClient.sendUpdatePeers(Constants.UpdateTriggerLeavingPlayer3);
					}
				
					warpClient.leaveRoom(mRoomId);
					
				} catch (JSONException e) {
					e.printStackTrace();
					BugSenseHandler.sendException(e);
					logToFile("JSONException:" + e.getMessage());
				}
			} else {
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
							// Win threshold: more than 500 game points. In a three-player game the
							// player must also lead the other remaining player, e.g. 520 against
							// 480 wins, but 520 against 530 does not.
							boolean won = ((mPlayers==2)&&(gameObject.getInt("Player2GamePoints")>500));
							won |= ((mPlayers==3)&&(gameObject.getInt("Player2GamePoints")>500)&&(gameObject.getInt("Player2GamePoints")>gameObject.getInt("Player3GamePoints")));
							if(won) {
								asyncService.addPointsToUserAtribute(mOwner, "GamesWin", 1);
							}
						} else if((mPlayers==3)&&(mUser.equals(gameObject.get("Player3Name")))) {
							warpClient.sendUpdatePeers(Constants.UpdateTriggerLeavingPlayer3);
							if(gameObject.getInt("Player3GamePoints")>500) {
								if(gameObject.getInt("Player3GamePoints")>gameObject.getInt("Player2GamePoints")) {
									asyncService.addPointsToUserAtribute(mOwner, "GamesWin", 1);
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
					if(mUserKicked==true) {
						logToFile("mUserKicked");
						//Save data that room was closed like this
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						prefs.edit().putString("mRoomId", "").commit();
						warpClient.leaveRoom(mRoomId);
					} else {
						logToFile("disturbed");
						// An interruption keeps the saved room id and marks the game paused, so a
						// later onResume can reconnect to the same game.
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
		
		//a single StringBuilder object which for storing list of messages typed by the user and received from other users in the room
		chatMessagesString = new StringBuilder();	
	
		// The client and its listeners are set up again on every resume, matching their removal in
		// onPause.
		asyncService = AsyncApp42ServiceApi.instance();
		warpClient = AsyncApp42ServiceApi.getMyWarpClient();
		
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
		logMethodName();
		logToFile("");
        super.onDestroy();
        BugSenseHandler.closeSession(this);
        // Clears drawable callbacks and removes child views, so the view tree can be freed after
        // destroy.
        unbindDrawables(findViewById(R.id.layoutFrame));
        System.gc();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		logMethodName();
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 logToFile("KEYCODE_BACK");
			 // While this flag is false, back only closes an open chat and is otherwise ignored.
			 // Returning false here keeps the activity from finishing.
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
			 // Tells onPause that the user left on purpose.
			 backPressed = true;
		 }
        return super.onKeyDown(keyCode, event);
	}
	
	//Refreshes all game views on the UI thread
	public void updateUI() {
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
	
	public void updatePlayerInfo() {
		logMethodName();
		logToFile("");
		try {
			// While players are still joining, no points are shown. If mUser matches none of the
			// three player names, the text stays as it was.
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
}
