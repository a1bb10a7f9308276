package com.gallerio.gameofonethousand;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game screen for two or three players. It draws the opponents' seats and the status line from the
 * shared game JSON object, seen from the viewpoint of mUser.
 */
public class CopyOfGameActivity extends Activity implements
RoomRequestListener, ConnectionRequestListener, NotifyListener, AsyncApp42ServiceApi.App42ServiceListener{	

	private boolean gamePaused;
	/**
	 * Static, so the game state is shared by every instance of this activity.
	 */
	private static JSONObject gameObject;
	private JSONObject playerProfile;
	private boolean gameStarted;
	private int mPlayers;
	private String mUser;
	/**
	 * Static, shared by every instance. updateGameStatus uses it to record wins and losses.
	 */
	private static AsyncApp42ServiceApi asyncService;
	
	//********************************************Update methods ****************************************************
	public void updatePlayerLeftInfo(){
		// Refreshes the left opponent's seat: avatar, turn highlight, online marker, name, points
		// and bid label.
		logMethodName();logToFile("");
		try {
			String playerName="";
			String playerBidStatus="";
			int playerBid=0;
			String playerGamePoints="";
			String playerStatus="";
			// This local hides the playerProfile field of the same name. The field is not changed
			// by this method.
			JSONObject playerProfile=null;
			boolean thisPlayerTurn=false;
			// These three keys are read before any seat is resolved. If one is missing, the whole
			// update stops in the catch block and the seat keeps its previous look.
			String bid=gameObject.getString("Bid");
			String gameStatus=gameObject.getString("GameStatus");
			String currentPlayer=gameObject.getString("CurrentPlayer");
			
			// Seats follow the order Player1, Player2, Player3 and wrap around. The left seat
			// shows the player after mUser: 1 to 2, 2 to 3, 3 to 1. With two players it is simply
			// the opponent. If mUser matches no name, playerName stays empty and the seat is
			// hidden.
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
						// The profile is stored as a JSON string inside gameObject, so it is
						// parsed here rather than read with getJSONObject.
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
			// An empty name means the seat is not filled or mUser was not found. In that case the
			// layout is made INVISIBLE, not GONE, so it keeps its space in the layout.
			if (!playerName.equals("")) {
				// The yellow background marks the player whose turn it is. It is chosen by
				// matching CurrentPlayer against the seat's name.
				if (thisPlayerTurn) {
					((ImageView) findViewById(R.id.avatarPlayerLeft)).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_yellow));
				}else {
					((ImageView) findViewById(R.id.avatarPlayerLeft)).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_black));
				}
				((RelativeLayout) findViewById(R.id.layoutPlayerLeft)).setVisibility(RelativeLayout.VISIBLE);		
				// Any status other than exactly "Online" shows the offline marker.
				if (playerStatus.equals("Online")) {
					((ImageView) findViewById(R.id.offlinePlayerLeft)).setVisibility(View.GONE);
				}else{
					((ImageView) findViewById(R.id.offlinePlayerLeft)).setVisibility(View.VISIBLE);
				}
				// The profile's "Avatar" value must be the name of a drawable resource in this
				// package. getIdentifier returns 0 for an unknown name, and getDrawable(0) throws
				// Resources.NotFoundException, which the JSONException handler below does not
				// catch.
				Drawable avatar=getResources().getDrawable(getResources().getIdentifier(playerProfile.getString("Avatar"), "drawable", getPackageName()));		
				((ImageView) findViewById(R.id.avatarPlayerLeft)).setImageDrawable(avatar);												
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
					// After bidding, only a player still marked "Continue" gets a label. It shows
					// the game-wide Bid, not the player's own Bid field.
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
					// While bidding, three cases apply. "Continue" with bid 0 means no bid yet, so
					// the label is hidden. "Continue" with a bid shows that amount. Any other
					// status is shown as a pass.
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
			// Errors are logged to the stack trace, BugSense, the log file and Logcat. Views
			// already updated before the failure keep their new values.
			e.printStackTrace();BugSenseHandler.sendException(e);logToFile("JSONException:"+e.getMessage());
			Log.i("JSONException", e.getMessage());
		}
	}
	
	/**
	 * Refreshes the right opponent's seat, using the same rules as the left seat but with the
	 * previous player in turn order.
	 */
	public void updatePlayerRightInfo(){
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
			// With two players there is no right-hand opponent, so the seat stays hidden.
			// playerName stays empty, so the later check hides it again.
			if (mPlayers==2) {
				((RelativeLayout) findViewById(R.id.layoutPlayerRight)).setVisibility(RelativeLayout.INVISIBLE);
			}else if (mPlayers==3) {
				// The right seat shows the player before mUser in the same wrapped order: 1 to 3,
				// 2 to 1, 3 to 2.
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
	
	/**
	 * Sets the status line from GameStatus and whose turn it is. It also keeps gameStarted and
	 * gamePaused in step with the game's phase.
	 */
	public void updateGameStatus(){		
		logMethodName();
		logToFile("");
		try {
			TextView gameStatusTextView=(TextView)findViewById(R.id.gameStatus);
			String gameStatus=gameObject.getString("GameStatus");
			String currentPlayer=gameObject.getString("CurrentPlayer");
			// The pause check comes first, so a paused game shows the waiting-for-return text
			// whatever GameStatus says.
			if (gamePaused) {
				gameStatusTextView.setText("Oczekiwanie na powr\u00f3t gracza");
			}else if (gameStatus.equals("WaitingForPlayers")) {
				// A return to WaitingForPlayers clears both flags. gameStarted is set again only
				// when Bidding is reached and cleared when the game Ended.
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
				gameStarted=false;
				// A win needs the seat's GamePoints to be at least 1000 and its name to equal
				// mUser. Seats are checked in order 1, 2, 3. Any other outcome is recorded as
				// GamesLost. Each call that reaches Ended adds 1 through asyncService.
				if (gameObject.getInt("Player1GamePoints")>=1000&mUser.equals(gameObject.getString("Player1Name"))) {
					asyncService.addPointsToUserAtribute(mUser, "GamesWin", 1);
					gameStatusTextView.setText("Gratulacje, wygra\u0142e\u015B!");
				}else if (gameObject.getInt("Player2GamePoints")>=1000&mUser.equals(gameObject.getString("Player2Name"))) {
					asyncService.addPointsToUserAtribute(mUser, "GamesWin", 1);
					gameStatusTextView.setText("Gratulacje, wygra\u0142e\u015B!");
		        }else if (gameObject.getInt("Player3GamePoints")>=1000&mUser.equals(gameObject.getString("Player3Name"))) {
		        	asyncService.addPointsToUserAtribute(mUser, "GamesWin", 1);
		        	gameStatusTextView.setText("Gratulacje, wygra\u0142e\u015B!");
		        }else {
		        	asyncService.addPointsToUserAtribute(mUser, "GamesLost", 1);
		            gameStatusTextView.setText("Niestety, przegra\u0142e\u015B...");
		        }
			}						
		} catch (JSONException e) {
			e.printStackTrace();BugSenseHandler.sendException(e);		
			Log.i("JSONException", e.getMessage());
			logToFile("JSONException:"+e.getMessage());
		}		
	}			
}
