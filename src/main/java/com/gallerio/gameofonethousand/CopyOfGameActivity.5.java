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

/**
 * Game screen that receives room, connection, notification and App42 service callbacks. It reads
 * all table state from gameObject.
 */
public class CopyOfGameActivity extends Activity implements RoomRequestListener, ConnectionRequestListener,
        NotifyListener, AsyncApp42ServiceApi.App42ServiceListener {

    private String mUser;
    private String mOwner;
    /**
     * This is static, so one game state is shared by all instances of this activity.
     */
    private static JSONObject gameObject;
    private int mPlayers;

    private int[] tableCardsId;
    private int[] previousCardsId;
    private int reportCardId;

    private boolean canTouchCards;
    private boolean canTouchPrikup;
    private boolean canTouchButtons;
    private int mReactThreadId = 0;
    private boolean gamePaused;

    public String higherCard(String card1, String card2) {
        logToFile("");
        // Only the first character, the suit digit, is compared. A card of a different suit never
        // beats card1, so the first argument wins by default. For example, "2_4_sq" against
        // "1_3_hk" returns "2_4_sq".
        if (card1.substring(0, 1).equals(card2.substring(0, 1))) {
            int card1Value = 0;
            // The rank letter sits at index 5: a=11, t=10, k=4, q=3, j=2. Any other letter scores
            // 0. "1_4_hq" (3) against "1_3_hk" (4) returns "1_3_hk".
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
            // On equal points card2 is returned.
            if (card1Value <= card2Value) {
                return card2;
            } else
                return card1;
        } else
            return card1;
    }


    public void updateUserBehavior() {
        logMethodName();
        logToFile("");

        try {
            String gameStatus = gameObject.getString("GameStatus");
            String currentPlayer = gameObject.getString("CurrentPlayer");

            // A pause overrides every game status and locks all input.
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
                    // Each turn passes a new, higher id to reactionWatcher.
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
                // An unknown status, or a JSONException, leaves the three flags as they were.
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
        logMethodName();
        logToFile("");
        if (mUser.equals(mOwner)) return true;
        else return false;
    }

    public int getMaxPlayerBid() throws JSONException {
        logMethodName();
        logToFile("");
        String playerCards = "";
        // Only the player name equal to mUser selects which card list is read.
        if (mUser.equals(gameObject.getString("Player1Name"))) {
            playerCards = gameObject.getString("Player1Cards");
        } else if (mUser.equals(gameObject.getString("Player2Name"))) {
            playerCards = gameObject.getString("Player2Cards");
        } else if (mUser.equals(gameObject.getString("Player3Name"))) {
            playerCards = gameObject.getString("Player3Cards");
        }
        // If mUser matches none of the three player names, playerCards stays "". The list then
        // holds one empty string, and the result is 120.
        List<String> cards = Arrays.asList(playerCards.replace("[", "").replace("]", "").split("\\s*,\\s*"));

        // The base of 120 is raised by every king and queen pair of one suit held: hearts +100,
        // diamonds +80, clubs +60, spades +40. Holding hq, hk, sq and sk gives 120 + 100 + 40 =
        // 260.
        int maxBid = 120;
        if (cards.contains("1_4_hq") & cards.contains("1_3_hk")) maxBid += 100;
        if (cards.contains("3_4_dq") & cards.contains("3_3_dk")) maxBid += 80;
        if (cards.contains("4_4_cq") & cards.contains("4_3_ck")) maxBid += 60;
        if (cards.contains("2_4_sq") & cards.contains("2_3_sk")) maxBid += 40;

        return maxBid;
    }

    public void drawTableCards() throws JSONException {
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
                    // The bitmap is recycled before the view is removed, so its memory is freed
                    // now rather than on collection.
                    bm.recycle();
                }
                ((ViewManager) iv.getParent()).removeView(iv);
            }
        }

        // Get new table cards
        String tableCards = gameObject.getString("TableCards");
        // The old cards are already removed by this point, so an empty "TableCards" leaves the
        // table blank.
        if (tableCards.length() != 0) {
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
            // This is half the card width scaled to the table height. With table height 210 and a
            // 100x150 "xx" drawable, the ratio is 1.4, the scaled width is 140 and the shift is
            // 70.
            int horizontalShift = (int) (drawableWidthOrg * resizeRatio) / 2;

            // The middle card is placed near the centre. With a table width of 400 and a shift of
            // 70, x = 200 - 35 = 165, and the three cards get left margins of 95, 165 and 235.
            int x = tableWidth / 2 - (horizontalShift / 2);
            for (int i = 0; i < cards.size(); i++) {
                ImageView iv = new ImageView(getApplicationContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                // Margins are set only for the first three cards. Any further card keeps a left
                // margin of 0.
                if (i == 0) {
                    layoutParams.setMargins(x - horizontalShift, 0, 0, 0);
                } else if (i == 1) {
                    layoutParams.setMargins(x, 0, 0, 0);
                } else if (i == 2) {
                    layoutParams.setMargins(x + horizontalShift, 0, 0, 0);
                }
                // Characters 4 and 5 of a card string, such as "hq" in "1_4_hq", name its
                // drawable.
                resId = getResources().getIdentifier(cards.get(i).substring(4, 6), "drawable", getPackageName());
                iv.setImageBitmap(BitmapLoader.loadBitmap(resId, drawableWidthOrg, drawableHeightOrg, getResources()));
                iv.setLayoutParams(layoutParams);
                // Reusing the fixed ids is what lets the next call find and remove these views.
                iv.setId(tableCardsId[i]);
                iv.setAdjustViewBounds(true);
                ((RelativeLayout) findViewById(R.id.layoutMiddlePlayingTable)).addView(iv);
            }
        }
    }

    public void drawPreviousTableCards() throws JSONException {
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
        if (previousTableCards.length() != 0) {
            previousTableCards = previousTableCards.replace("[", "").replace("]", "");
            List<String> cards = new ArrayList<String>(Arrays.asList(previousTableCards.split("\\s*,\\s*")));

            RelativeLayout table = (RelativeLayout) findViewById(R.id.layoutPreviousCards);
            int tableHeight = table.getHeight();
            int resId = getResources().getIdentifier("xx", "drawable", getPackageName());
            Drawable d = getResources().getDrawable(resId);
            int drawableWidthOrg = d.getMinimumWidth();
            int drawableHeightOrg = d.getMinimumHeight();
            float resizeRatio = (float) tableHeight / drawableHeightOrg;
            // Cards are laid left to right from margin 0, each overlapping the last by half a
            // scaled card width.
            int horizontalShift = (int) (drawableWidthOrg * resizeRatio) / 2;

            // As with the table cards, only the first three get distinct margins.
            for (int i = 0; i < cards.size(); i++) {
                ImageView iv = new ImageView(getApplicationContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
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
        // An empty "Report" means no report card is shown. The old one has already been removed.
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
            // The report card is pinned to the right edge of its layout.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

            // The report value is used directly as the drawable name.
            resId = getResources().getIdentifier(report, "drawable", getPackageName());
            iv.setImageBitmap(BitmapLoader.loadBitmap(resId, drawableWidthOrg, drawableHeightOrg, getResources()));
            iv.setLayoutParams(layoutParams);
            iv.setId(reportCardId);
            iv.setAdjustViewBounds(true);
            ((RelativeLayout) findViewById(R.id.layoutReport)).addView(iv);
        }
    }

    public boolean isTableFilled() throws JSONException {
        logMethodName();
        logToFile("");
        // Get table cards
        String tableCards = gameObject.getString("TableCards");
        if (tableCards.length() != 0) {
            tableCards = tableCards.replace("[", "").replace("]", "");
            // This second check is needed because "[]" is non-empty until the brackets are
            // stripped. Splitting an empty string would yield one empty element and count as one
            // card.
            if (tableCards.length() != 0) {
                List<String> cards = new ArrayList<String>(Arrays.asList(tableCards.split("\\s*,\\s*")));
                // The table counts as full only when the card count equals the player count. Any
                // mPlayers other than 2 or 3 always returns false.
                if ((mPlayers == 2 && cards.size() == 2) | (mPlayers == 3 && cards.size() == 3)) {
                    Log.i("isTableFilled", gameObject.getString("TableCards"));
                    return true;
                } else return false;
            } else return false;
        } else return false;
    }

}
