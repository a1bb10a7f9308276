package com.gallerio.gameofonethousand;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bugsense.trace.BugSenseHandler;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game screen that joins a multiplayer room and keeps the whole game state in one JSON object,
 * which it also pushes as the room's custom data.
 */
public class CopyOfGameActivity extends Activity implements RoomRequestListener, ConnectionRequestListener, NotifyListener, AsyncApp42ServiceApi.App42ServiceListener {

    /**
     * Static, so every instance of the activity shares the same client and game state.
     */
    private static WarpClient warpClient;
    private static JSONObject gameObject;
    private String mUser;
    private String mRoomId;
    private boolean gamePaused;
    private boolean chatOpened;
    private int mPlayers;
    private int[] myCardsId;
    private boolean canTouchCards;
    private boolean canTouchButtons;
    private int cardsSelected;
    private boolean reactDone;

    // update the bottom field
    public void updateBottomField() {
        // Redraws the local player's hand from gameObject. It hides, shows or rebuilds the card
        // row depending on GameStatus, and attaches the tap rules for putting cards back and for
        // playing a card.
        logMethodName();
        logToFile("");

        try {
            String gameStatus = gameObject.getString("GameStatus");

            // While paused, the hand is hidden whatever the status is. While chat is open, nothing
            // here runs, so the hand keeps its current visibility.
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
                    // All card views are rebuilt below in the resting position, so no card can
                    // still be counted as selected.
                    cardsSelected = 0;

                    String myCards = "";
                    // The hand is found by matching the user name against the three player names.
                    // If none match, myCards stays "" and no cards are drawn, although the old
                    // card views are still removed.
                    if (mUser.equals(gameObject.getString("Player1Name"))) {
                        myCards = gameObject.getString("Player1Cards");
                    } else if (mUser.equals(gameObject.getString("Player2Name"))) {
                        myCards = gameObject.getString("Player2Cards");
                    } else if (mUser.equals(gameObject.getString("Player3Name"))) {
                        myCards = gameObject.getString("Player3Cards");
                    }
                    // Hands are stored in List.toString() form, e.g. "[a, b]". The brackets are
                    // stripped and the text is split on commas with any surrounding spaces.
                    myCards = myCards.replace("[", "").replace("]", "");
                    // Splitting "" yields one empty element, so the size alone cannot tell an
                    // empty hand; see the check below.
                    List<String> myCardsList = Arrays.asList(myCards.split("\\s*,\\s*"));
                    int playerCardsArraySize = myCardsList.size();

                    // Removes the card views added by the previous call. Their ids are taken from
                    // myCardsId and reused for the new views.
                    for (int mPlayerCard : myCardsId) {
                        ImageView iv = (ImageView) findViewById(mPlayerCard);
                        if (iv != null) {
                            Drawable d = iv.getDrawable();
                            if (d instanceof BitmapDrawable) {
                                BitmapDrawable bd = (BitmapDrawable) d;
                                Bitmap b = bd.getBitmap();
                                // The bitmap is recycled to free its memory and can no longer be
                                // drawn, so the view is removed straight after.
                                b.recycle();
                            }
                            ((ViewManager) iv.getParent()).removeView(iv);
                        }
                    }

                    // Both conditions are needed because an empty hand still splits into one
                    // element.
                    if (playerCardsArraySize > 0 & !myCards.equals("")) {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layoutPlayerCards);
                        // The extra 20 subtracted from the height leaves room for a card raised by
                        // 20 px when it is selected or played.
                        int width = layout.getWidth() - 10;
                        int height = layout.getHeight() - 10 - 20;

                        // count scale factor
                        int rscId = this.getResources().getIdentifier("xx", "drawable", this.getPackageName());
                        Drawable d = this.getResources().getDrawable(rscId);
                        int originalWidth = d.getMinimumWidth();
                        int originalHeight = d.getMinimumHeight();
                        // Cards are scaled to the free height, and their width keeps the reference
                        // drawable's ratio. For example, height 200, reference 70x100 gives a
                        // ratio of 2.0 and a card width of 140.
                        float heightRatio = (float) height / (float) originalHeight;
                        int ratioWidth = (int) (originalWidth * heightRatio);
                        int margin;
                        int start;
                        // When the cards don't fit side by side, they overlap so that the last one
                        // ends at the right edge. For example, width 500, 6 cards of 140: step =
                        // (500-140)/5 = 72, and the last card spans 360..500.
                        if (width < (ratioWidth * playerCardsArraySize)) {
                            start = 0;
                            int dif = width - ratioWidth;
                            margin = (int) ((float) dif / (float) (playerCardsArraySize - 1));
                        } else {
                            int dif = width - (ratioWidth * playerCardsArraySize);
                            start = (int) ((float) dif / 2);
                            margin = ratioWidth;
                        }

                        unbindDrawables(layout);
                        // add cards to view
                        for (int i = 0; i < playerCardsArraySize; i++) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // -1 is RelativeLayout.TRUE, so each card is pinned to the bottom left
                            // and placed only by its left margin.
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

                            ImageView imageView = new ImageView(getApplicationContext());
                            // A top margin of 20 means the card is at rest. The tap handlers treat
                            // this margin as the card's selection state.
                            layoutParams.setMargins((i * margin) + start, 20, 0, 0);
                            // draw a card
                            rscId = this.getResources().getIdentifier(myCardsList.get(i).substring(4, 6), "drawable", this.getPackageName());
                            imageView.setTag(myCardsList.get(i));
                            imageView.setImageBitmap(BitmapLoader.loadBitmap(rscId, originalWidth, originalHeight, this.getResources()));
                            imageView.setLayoutParams(layoutParams);
                            // myCardsId must hold at least as many ids as the hand has cards.
                            // These ids are what the removal loop above finds on the next redraw.
                            imageView.setId(myCardsId[i]);
                            imageView.setAdjustViewBounds(true);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    logToFile(v.getTag().toString());

                                    // All taps are ignored unless canTouchCards is set.
                                    if (canTouchCards) {
                                        try {
                                            String gameStatus = gameObject.getString("GameStatus");

                                            if (gameStatus.equals("PuttingCardsBack")) {
                                                // Putting cards back: a resting card is raised (top
                                                // 0, bottom 20) only while fewer than 2 are raised.
                                                // The buttons are enabled only when exactly 2 are
                                                // raised.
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
                                                    RelativeLayout.LayoutParams myLayoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                                    myLayoutParams.setMargins(myLayoutParams.leftMargin, 20, 0, 0);
                                                    v.setLayoutParams(myLayoutParams);
                                                }

                                                v.requestLayout();
                                                v.invalidate();
                                            } else if (gameStatus.equals("Playing")) {
                                                // Further taps are blocked while this one is
                                                // checked. Touch is restored only if the card is
                                                // rejected.
                                                canTouchCards = false;

                                                boolean canPlay = true;
                                                boolean isEmptyTable = true;
                                                String tableCards = gameObject.getString("TableCards");

                                                // getting table cards
                                                tableCards = tableCards.replace("[", "").replace("]", "");
                                                List<String> tableCardsList = new ArrayList<String>(Arrays.asList(tableCards.split("\\s*,\\s*")));
                                                // If the table already holds one card per player,
                                                // the previous trick is complete, and this card
                                                // starts a new trick on an empty list. "" is checked
                                                // separately because it splits into one element.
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

                                                // The hand is re-read from gameObject, not from the
                                                // views, and still includes the tapped card at this
                                                // point.
                                                myCards = myCards.replace("[", "").replace("]", "");
                                                List<String> myCardsList = new ArrayList<String>(Arrays.asList(myCards.split("\\s*,\\s*")));
                                                String thrownCard = (String) v.getTag();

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
                                                    // A player who holds the led colour must play that
                                                    // colour. Otherwise the card is rejected.
                                                    if (playersHasColorCard) {
                                                        if (thrownCardColor.equals(firstCardColor)) {
                                                            // While ReportStatus is "New", the follower may be
                                                            // forced to answer the led card.
                                                            if (gameObject.getString("ReportStatus").equals("New")) {
                                                                // check if player can reply
                                                                boolean canReply = false;
                                                                // Answering is required when the lead is an x_4_?q
                                                                // card and the player holds the x_3, x_1 or x_2 card
                                                                // of that colour, or when the lead is x_3 and the
                                                                // player holds x_1 or x_2.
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

                                                                // A player able to answer must throw one of those
                                                                // cards. Doing so marks the report "Old"; any other
                                                                // card is rejected.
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
                                                                    // A hand card counts as higher only when higherCard
                                                                    // returns that card itself.
                                                                    String tHigherCard = higherCard(higherCard, card);
                                                                    if (tHigherCard.equals(card)) {
                                                                        playerHigherCards.add(card);
                                                                    }
                                                                }

                                                                // If no hand card beats the table, any card of the
                                                                // led colour is accepted.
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
                                                    // Leading a trick: any card is allowed.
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

                                                    // The lead card of the new trick is recorded.
                                                    gameObject.put("FirstCard", thrownCard);
                                                }

                                                if (canPlay) {
                                                    // The played card is raised by 20 px. The view stays
                                                    // until the next redraw rebuilds the hand.
                                                    RelativeLayout.LayoutParams myLayoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                                    myLayoutParams.setMargins(myLayoutParams.leftMargin, 0, 0, 20);
                                                    v.setLayoutParams(myLayoutParams);

                                                    // Removes by value. The hand and table are written
                                                    // back in toString() form so the parsing above reads
                                                    // them again; an empty hand becomes "[]", which
                                                    // strips to "".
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

                                                    // Turn order is Player1 → Player2 → Player3 →
                                                    // Player1. With 2 players, anyone other than Player1
                                                    // passes to Player1.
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
                                                    // check if the table is full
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

                            layout.addView(imageView);
                        }
                    }
                } else if (gameStatus.equals("Ended")) {
                    RelativeLayout pc = (RelativeLayout) findViewById(R.id.layoutPlayerCards);
                    // Ended uses INVISIBLE, so the hand row keeps its space in the layout, unlike
                    // the GONE states above.
                    pc.setVisibility(View.INVISIBLE);
                }
            }
        } catch (JSONException e) {
            // A missing key or a bad value anywhere above aborts the redraw. The error is reported
            // and logged instead of being thrown.
            e.printStackTrace();
            BugSenseHandler.sendException(e);
            Log.i("JSONException", e.getMessage());
            logToFile("JSONException:" + e.getMessage());
        }
    }
    
}
