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
 * Shows the table for a two- or three-player game built from gameObject. Any other mPlayers value
 * hides both side slots.
 */
public class GameActivity extends Activity implements RoomRequestListener, ConnectionRequestListener, NotifyListener,
		AsyncApp42ServiceApi.App42ServiceListener {
	private static AsyncApp42ServiceApi asyncService;
	/**
	 * Both fields are static, so every instance of this activity reads the same game state and
	 * service.
	 */
	private static JSONObject gameObject;
	private boolean gamePaused;
	private boolean gameStarted;
	private int mPlayers;
	private String mUser;
	private JSONObject playerProfile;

	/**
	 * Fills the left opponent slot. The current player gets a yellow avatar background and
	 * everyone else a black one. Points are shown with the " pkt." suffix once dealing starts.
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
			// With two players the only opponent is always shown in the left slot.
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
				// Seats go round in order, so the left neighbour is the next seat: Player1 sees
				// Player2, Player2 sees Player3 and Player3 sees Player1. updatePlayerRightInfo
				// must keep the reverse mapping so no opponent is shown twice.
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
			// tempName stays empty when mUser matches no PlayerNName or the neighbouring seat is
			// still free, and then the slot is hidden. tempProfile is set in the same branches as
			// tempName, so it is non-null here. The profile's Avatar must name a drawable in this
			// package, because getIdentifier returns 0 when none matches. A GameStatus outside the
			// listed ones leaves the name, points and contract views as they were.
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
					// After bidding, only a player still marked Continue shows the contract. It
					// shows the game's Bid, not the player's own bid.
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
					// During bidding, Continue with a bid of 0 means the player has not bid yet,
					// so nothing is shown. Any other bid status shows "Pas".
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
			// A JSONException stops the update part way. Views set before the failing key keep
			// their new values and the rest keep their old ones.
			e.printStackTrace();
			BugSenseHandler.sendException(e);
			logToFile("JSONException:" + e.getMessage());
			Log.i("JSONException", e.getMessage());
		}
	}

	/**
	 * Fills the right opponent slot, which only a three-player game uses.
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
			// The right slot is unused with two players. tempName stays empty, so the final else
			// hides the layout again.
			if (mPlayers == 2) {
				((RelativeLayout) findViewById(R.id.layoutPlayerRight)).setVisibility(View.INVISIBLE);
			} else if (mPlayers == 3) {
				// The right neighbour is the previous seat: Player1 sees Player3, Player2 sees
				// Player1 and Player3 sees Player2. This is the reverse of the left mapping.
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
			// Same rules as the left slot: an empty tempName hides the slot, and tempProfile is
			// non-null whenever tempName is set.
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
					// Only a player still marked Continue shows the contract, taken from the
					// game's Bid.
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
					// Same bidding rules as the left slot: a bid of 0 with Continue shows nothing,
					// and any other status shows "Pas".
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
			// A failed read leaves the right slot partly updated, as on the left.
			e.printStackTrace();
			BugSenseHandler.sendException(e);
			logToFile("JSONException:" + e.getMessage());
			Log.i("JSONException", e.getMessage());
		}
	}

	/**
	 * Sets the status line from GameStatus and CurrentPlayer, and updates gameStarted as the game
	 * moves between phases.
	 */
	public void updateGameStatus() {
		logMethodName();
		logToFile("");
		try {
			TextView ets = (TextView) findViewById(R.id.gameStatus);
			String gameStatus = gameObject.getString("GameStatus"), currentPlayer = gameObject.getString("CurrentPlayer");
			// A paused game overrides every status message, and gameStarted keeps its value while
			// paused.
			if (gamePaused) {
				ets.setText("Oczekiwanie na powrót gracza");
			} else {
				// Going back to WaitingForPlayers marks the game as not started.
				if (gameStatus.equals("WaitingForPlayers")) {
					gameStarted = false;
					gamePaused = false;
					if (mPlayers == 2)
						ets.setText("Oczekiwanie na przeciwnika...");
					else
						ets.setText("Oczekiwanie na przeciwników");
				} else if (gameStatus.equals("WaitingForDeal")) {
					if (currentPlayer.equals(mUser))
						ets.setText("Twój ruch");
					else
						ets.setText("Poczekaj na rozdanie kart");
				} else if (gameStatus.equals("Bidding")) {
					// The game counts as started once bidding begins.
					gameStarted = true;
					if (currentPlayer.equals(mUser))
						ets.setText("Grasz dalej?");
					else if (mPlayers == 2)
						ets.setText("Poczekaj aż przeciwnik zalicytuje");
					else
						ets.setText("Poczekaj aż przeciwnicy zalicytują");
				} else if (gameStatus.equals("PrikupTaking")) {
					if (currentPlayer.equals(mUser))
						ets.setText("Wybierz musik");
					else
						ets.setText("Poczekaj aż przeciwnik wybierze musik");
				} else if (gameStatus.equals("LeftPrikupTaken") | gameStatus.equals("RightPrikupTaken")
						| gameStatus.equals("MiddlePrikupTaken")) {
					if (currentPlayer.equals(mUser))
						ets.setText("Grasz dalej?");
					else
						ets.setText("Poczekaj aż przeciwnik zadecyduje");
				} else if (gameStatus.equals("PuttingCardsBack")) {
					// With two players the mover puts two cards back into the musik. With three,
					// one card goes to each opponent.
					if (currentPlayer.equals(mUser)) {
						if (mPlayers == 2)
							ets.setText("Odłóż dwie karty do musika");
						else
							ets.setText("Oddaj po jednej karcie graczom");
					} else {
						if (mPlayers == 2)
							ets.setText("Poczekaj aż przeciwnik odłoży karty");
						else
							ets.setText("Poczekaj aż przeciwnik odda karty");
					}
				} else if (gameStatus.equals("Playing")) {
					if (currentPlayer.equals(mUser))
						ets.setText("Twój ruch");
					else if (mPlayers == 2)
						ets.setText("Poczekaj aż przeciwnik zagra");
					else
						ets.setText("Poczekaj aż przeciwnicy zagrają");
				} else if (gameStatus.equals("Ended")) {
					// Every call that finds the game Ended adds one to GamesWin or GamesLost, so
					// this method must run only once per finished game or the tally grows on each
					// refresh.
					gameStarted = false;
					// Both operands of & are always evaluated, so the PlayerNGamePoints and
					// PlayerNName keys must exist for all three seats even in a two-player game. A
					// missing key throws JSONException and leaves the status text as it was. A
					// score of 1000 or more wins: 1000 counts, 990 does not.
					if (gameObject.getInt("Player1GamePoints") >= 1000 & mUser.equals(gameObject.getString("Player1Name"))) {
						asyncService.addPointsToUserAtribute(mUser, "GamesWin", 1);
						ets.setText("Gratulacje, wygrałeś!");
					} else if (gameObject.getInt("Player2GamePoints") >= 1000 & mUser.equals(gameObject.getString("Player2Name"))) {
						asyncService.addPointsToUserAtribute(mUser, "GamesWin", 1);
						ets.setText("Gratulacje, wygrałeś!");
					} else if (gameObject.getInt("Player3GamePoints") >= 1000 & mUser.equals(gameObject.getString("Player3Name"))) {
						asyncService.addPointsToUserAtribute(mUser, "GamesWin", 1);
						ets.setText("Gratulacje, wygrałeś!");
					} else {
						asyncService.addPointsToUserAtribute(mUser, "GamesLost", 1);
						ets.setText("Niestety, przegrałeś...");
					}
				}
			}
		} catch (JSONException e) {
			// The status text keeps its previous value when a key is missing.
			e.printStackTrace();
			BugSenseHandler.sendException(e);
			Log.i("JSONException", e.getMessage());
			logToFile("JSONException:" + e.getMessage());
		}
	}

}
