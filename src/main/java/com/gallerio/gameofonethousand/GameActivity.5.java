package com.gallerio.gameofonethousand;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bugsense.trace.BugSenseHandler;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Activity implements
RoomRequestListener, ConnectionRequestListener,
NotifyListener, AsyncApp42ServiceApi.App42ServiceListener  {
	
	private static JSONObject gameObject;
	private int reportCardId;
	private int[] tableCardsId;
	private int[] previousCardsId;
	private String mOwner;
	private String mUser;
	private int mPlayers;
	private int mReactThreadId = 0;
	private boolean canTouchCards = false;
	private boolean canTouchPrikup = false;
	private boolean canTouchButtons = false;
	private boolean gamePaused = false;
	/**
	 * Returns the winning card of two; the first card wins unless the second has the same suit and
	 * a higher value. Cards are strings such as "1_4_hq", with the suit at index 0 and the rank
	 * letter at index 5.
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
		// Ranks other than a, t, k, q and j all score 0, so any tie, including two such ranks,
		// returns the second card.
		if (card1Value <= card2Value) strCard1 = strCard2;
		}
		return strCard1;
	}
	/**
	 * Sets the three touch flags from GameStatus and whose turn it is. Only the current player
	 * ever gets a flag set. A status not listed here leaves the flags as they were.
	 */
	public void updateUserBehavior()
	{
		logMethodName();
		logToFile("");
		try {
			String gameStatus = gameObject.getString("GameStatus");
			String currentPlayer = gameObject.getString("CurrentPlayer");
			// Pausing overrides every status and locks all input.
			if (gamePaused) 
			{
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
				if (currentPlayer.equals(mUser)) {
					canTouchCards = false;
					canTouchPrikup = false;
					canTouchButtons = true;
					// A new id is passed on each turn handed to this user, so a reaction watcher
					// started earlier can tell it is stale.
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
		// The stored hand looks like "[1_4_hq, 1_3_hk]". If mUser matches no player name, the hand
		// is empty and the list holds one empty string, so the bid stays at 120.
		List<String> cards = Arrays.asList(playerCards.replace("[","").replace("]","").split("\\s*,\\s*"));
		// The base of 120 is raised for each queen and king pair held in one suit. For example, a
		// hand with 1_4_hq, 1_3_hk, 2_4_sq and 2_3_sk gives 120 + 100 + 40 = 260.
		int maxBid = 120;
		if (cards.contains("1_4_hq") & cards.contains("1_3_hk")) maxBid = maxBid + 100;
		if (cards.contains("3_4_dq") & cards.contains("3_3_dk")) maxBid = maxBid + 80;
		if (cards.contains("4_4_cq") & cards.contains("4_3_ck")) maxBid = maxBid + 60;
		if (cards.contains("2_4_sq") & cards.contains("2_3_sk")) maxBid = maxBid + 40;
		return maxBid;
	}
	/**
	 * Redraws the current trick. The view bounds come from getWidth and getHeight, so this must
	 * run after the table layout has been measured. Before that they are 0 and the sizes go
	 * negative.
	 */
	public void drawTableCards() throws JSONException
	{	
		logMethodName();
		logToFile("");
	    //Remove the previously drawn cards and free their bitmaps.
		for (int card : tableCardsId)
		{
         ImageView iv = (ImageView)findViewById(card);
         if (iv != null) {
         Drawable dr = iv.getDrawable();
         if (dr instanceof BitmapDrawable) 
         {
        	 BitmapDrawable bd = (BitmapDrawable) dr;
             Bitmap bm = bd.getBitmap();
             // The bitmap is freed before the view is detached so that repeated redraws do not
             // build up old images.
             bm.recycle(); 
             }
             ((ViewManager) iv.getParent()).removeView(iv);
         }
		}
		String tableCards = gameObject.getString("TableCards");
		if (!(tableCards.length() == 0)) {
		tableCards = tableCards.replace("[","").replace("]","");
		List<String> cards = new ArrayList<String>(Arrays.asList(tableCards.split("\\s*,\\s*")));
		RelativeLayout tblLayout = (RelativeLayout)findViewById(R.id.layoutMiddlePlayingTable);
		int maxWidth = tblLayout.getWidth() - 10;
		int maxHeight = tblLayout.getHeight() - 10;
		int cardID = getResources().getIdentifier("xx", "drawable", getPackageName());
		Drawable dr = getResources().getDrawable(cardID);
		int drW = dr.getMinimumWidth();
		int drH = dr.getMinimumHeight();
		// The card back "xx" is used as the size reference for every face. For example, a height
		// of 290 (300 - 10) over drH 145 gives kef 2.
		float kef = (float)maxHeight / (float)drH;
		int drW_original = drW;
		// This is half the scaled width, because cards overlap by half a card. For example, drW
		// 100 becomes 200 / 2 = 100.
		drW = (int)((float)drW * kef) / 2;
		// This is the left edge of the middle card. For example, with maxWidth 400 and drW 100, dw
		// = 200 - 50 = 150, so the three cards start at 50, 150 and 250.
		int dw = (maxWidth / 2) - (drW / 2) ;
		for (int i=0;i <cards.size();i++){
            ImageView iv = new ImageView(getApplicationContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.MATCH_PARENT);
              layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);              
              // Only three positions exist. Any card after index 2 gets no margin and sits on the
              // left edge.
              if (i==0){
            	  layoutParams.setMargins(dw - (drW), 0, 0, 0);
              }
              else if (i==1){
            	  layoutParams.setMargins(dw, 0, 0, 0);
              }
              else if (i==2){
            	  layoutParams.setMargins(dw + (drW), 0, 0, 0);
              }
              // Characters 4 and 5 of the card string, such as "hq", name the drawable.
              cardID = getResources().getIdentifier(cards.get(i).substring(4,6), "drawable", getPackageName());
              iv.setImageBitmap(BitmapLoader.loadBitmap(cardID, drW_original, drH, getResources()));
              iv.setLayoutParams(layoutParams);
              // Each card needs its own slot in tableCardsId, so more cards than slots throws. The
              // ids let the next redraw find and remove these views.
              iv.setId(tableCardsId[i]);
              iv.setAdjustViewBounds(true);
              ((RelativeLayout)findViewById(R.id.layoutMiddlePlayingTable)).addView(iv);
			
		}
		}
	}
	/**
	 * Same as drawTableCards, but the cards are laid from the left edge of layoutPreviousCards
	 * with no padding.
	 */
	public void drawPreviousTableCards() throws JSONException
	{	
		logMethodName();
		logToFile("");
	    //Remove the previously drawn cards and free their bitmaps.
		for (int card : previousCardsId)
		{
         ImageView iv = (ImageView)findViewById(card);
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
		if (!(previousTableCards.length() == 0)) {
		previousTableCards = previousTableCards.replace("[","").replace("]","");
		List<String> cards = new ArrayList<String>(Arrays.asList(previousTableCards.split("\\s*,\\s*")));
		RelativeLayout tblLayout = (RelativeLayout)findViewById(R.id.layoutPreviousCards);
		int maxHeight = tblLayout.getHeight();
		int cardID = getResources().getIdentifier("xx", "drawable", getPackageName());
		Drawable dr = getResources().getDrawable(cardID);
		int drW = dr.getMinimumWidth();
		int drH = dr.getMinimumHeight();
		float kef = (float)maxHeight / (float)drH;
		int drW_original = drW;
		drW = (int)((float)drW * kef) / 2;
		for (int i=0;i <cards.size();i++){
            ImageView iv = new ImageView(getApplicationContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.MATCH_PARENT);
              layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);              
              if (i==0){
            	  // Positions are 0, drW and 2 * drW, so each card covers half of the one before
            	  // it.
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
	 * Shows at most one report card, aligned right. The Report value is used directly as the
	 * drawable name.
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
		float kef = (float)maxHeight / (float)drH;
		int drW_original = drW;
		drW = (int)((float)drW * kef);
        ImageView iv1 = new ImageView(getApplicationContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        cardID = getResources().getIdentifier(report, "drawable", getPackageName());
        iv1.setImageBitmap(BitmapLoader.loadBitmap(cardID, drW_original, drH, getResources()));
        iv1.setLayoutParams(layoutParams);
        iv1.setId(reportCardId);
        iv1.setAdjustViewBounds(true);  
        ((RelativeLayout)findViewById(R.id.layoutReport)).addView(iv1);
		}
	}
	/**
	 * This is true only when the trick holds one card per player (2 or 3 players).
	 */
	public boolean isTableFilled() throws JSONException
	{
		logMethodName();
		logToFile("");
		String tableCards = gameObject.getString("TableCards");
		if (!(tableCards.length() == 0)) {
		tableCards = tableCards.replace("[","").replace("]","");
		// A stored value of "[]" is not empty until the brackets are stripped, so both checks are
		// needed.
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
}
