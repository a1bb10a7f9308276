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
 * Handles the Warp room, lobby and chat events, including players leaving, being kicked
 * or going offline.
 */
public class GameActivity extends Activity implements RoomRequestListener, ConnectionRequestListener, NotifyListener, AsyncApp42ServiceApi.App42ServiceListener {

	private static AsyncApp42ServiceApi asyncService;
	private static WarpClient warpClient;
	private String mRoomId;
	private String mUser;
	private String mOwner;
	private int mPlayers;
	private boolean mUserKicked;
	
	private static JSONObject gameObject;
	private int offlineTimeout = 120;
	private boolean chatOpened;
	private StringBuilder chatMessagesString;
	
	private boolean userKicked;
	private boolean userSurrended;
	private boolean leavingAfterOwnerOffline;

	private boolean gameStarted;
	private boolean gamePaused;
	private boolean player2InGame;
	private boolean player3InGame;
	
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

	@Override
	public void onRoomCreated(RoomData arg0) {
		 logMethodName();logToFile("arg0.getId" + arg0.getId());
		
	}

	@Override
	public void onRoomDestroyed(RoomData arg0) {
		 logMethodName();logToFile("arg0.getId" + arg0.getId());
		
	}

	@Override
	public void onUpdatePeersReceived(UpdateEvent arg0) {
		logMethodName();
		
		StringBuilder sb = new StringBuilder();
        byte[] bNew = arg0.getUpdate();
        
        for (byte b : bNew)
        {
            sb.append(String.valueOf(b));
        }
        Log.i("UpdateEvent", sb.toString());
        
        logToFile("arg0.getUpdate:" + sb.toString());
		if(!isFinishing()){
			if(arg0.getUpdate()[0] == Constants.UpdateTriggerNormal[0]){
				warpClient.getLiveRoomInfo(mRoomId);
			}else if(arg0.getUpdate()[0] == Constants.UpdateTriggerLeavingPlayer1[0]){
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
				player2InGame = false;
				try {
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
				userKicked = true;
				player2InGame = false;
				try {
					final String userThatLeft = gameObject.getString("Player2Name");
					if(mUser.equals(userThatLeft)){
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
								Toast.makeText(getApplicationContext(), "Gracz " + userThatLeft + " został wyrzucony z gry", Toast.LENGTH_SHORT).show();
								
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
			}else if(arg0.getUpdate()[0] == Constants.UpdateTriggerKickingPlayer3[0]){
				userKicked = true;
				player3InGame = false;
				try {
					final String userThatLeft = gameObject.getString("Player3Name");
					if(mUser.equals(userThatLeft)){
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
									Toast.makeText(getApplicationContext(), "Gracz " + userThatLeft + " został wyrzucony z gry", Toast.LENGTH_SHORT).show();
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
						
						if(gameObject.getString("Player1Name").equals(userThatLeft)){
							gamePaused = true;
							gameObject.put("Player1Status", "Offline");
							
							// Waits up to offlineTimeout seconds for the player to come back before asking what to do
							Thread player1OfflineWatcher = new Thread(new Runnable() {
								
								@Override
								public void run() {
									int number = offlineTimeout;
									try {
										while(number > 0 & gameObject.getString("Player1Status").equals("Offline")){
											Thread.sleep(1000);
											number--;
										}
										
										if(gameObject.getString("Player1Status").equals("Offline")){
																						
											AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
											builder.setMessage("Właściciel stołu nie wrócił w ciągu " + String.valueOf(offlineTimeout) + " sekund. Czy chcesz odejść z gry?");
											builder.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													leavingAfterOwnerOffline = true;
													finish();												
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
							
							player1OfflineWatcher.start();
							updateUI();
						}else if(gameObject.getString("Player2Name").equals(userThatLeft)){
							gamePaused = true;
							gameObject.put("Player2Status", "Offline");
							Thread player2OfflineWatcher = new Thread(new Runnable() {
								
								@Override
								public void run() {
									int number = offlineTimeout;
									try {
										while(number > 0 & gameObject.getString("Player2Status").equals("Offline")){
											Thread.sleep(1000);
											number--;
										}
										
										if(gameObject.getString("Player2Status").equals("Offline")){
																						
											AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
											builder.setMessage("Gracz " + gameObject.getString("Player2Name") + " nie wrócił w ciągu " + String.valueOf(offlineTimeout) + " sekund. Czy chcesz wyrzucić gracza i zakończyć grę?");
											builder.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													try {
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
									int number = offlineTimeout;
									try {
										while(number > 0 & gameObject.getString("Player3Status").equals("Offline")){
											Thread.sleep(1000);
											number--;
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

}
