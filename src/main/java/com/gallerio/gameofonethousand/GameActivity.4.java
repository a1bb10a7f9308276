package com.gallerio.gameofonethousand;

import android.app.Activity;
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

// This file shows one section of the GameActivity class: the code that redraws the player's
// hand at the bottom of the screen and handles taps on the cards. The rest of the class is
// declared elsewhere. The members below are declared in other sections and are used here:
//   private void unbindDrawables(View view)
//   public String higherCard(String card1, String card2)
//   public boolean isTableFilled() throws JSONException
//   public void checkCards() throws JSONException
//   public void logMethodName()
//   public void logToFile(String param)
public class GameActivity extends Activity implements RoomRequestListener, ConnectionRequestListener, NotifyListener, AsyncApp42ServiceApi.App42ServiceListener {

    private String mUser;
    private String mRoomId;
    private int mPlayers;

    private static WarpClient warpClient;
    private static JSONObject gameObject;
    private boolean gamePaused;
    private boolean reactDone;
    private boolean chatOpened;
    private int cardsSelected;
    private int[] myCardsId;

    private boolean canTouchButtons;
    private boolean canTouchCards;

    /**
     * Rebuilds the player's hand from the shared gameObject, based on GameStatus. While paused it
     * only hides the hand. While chat is open it leaves the hand as it is. A status not listed
     * below also changes nothing. Any JSONException is logged and reported, and the redraw stops
     * partway.
     */
    public void updateBottomField() {
        logMethodName();
        logToFile("");
        try {
            String gameStatus = gameObject.getString("GameStatus");
            if (gamePaused) {
                // Pausing hides the hand no matter what the status is.
                RelativeLayout layoutCards = (RelativeLayout) findViewById(R.id.layoutPlayerCards);
                layoutCards.setVisibility(View.GONE);
            } else {
                // While chat is open, the hand is not touched, so it keeps whatever was last
                // drawn.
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
                        // Every card is redrawn in the lowered position, so the selection count
                        // must start again at zero.
                        cardsSelected = 0;

                        String cards = "";

                        // If mUser matches none of the three names, cards stays "". The empty
                        // check at line 107 then skips drawing, leaving an empty but visible hand.
                        if (mUser.equals(gameObject.getString("Player1Name"))) {
                            cards = gameObject.getString("Player1Cards");
                        } else if (mUser.equals(gameObject.getString("Player2Name"))) {
                            cards = gameObject.getString("Player2Cards");
                        } else if (mUser.equals(gameObject.getString("Player3Name"))) {
                            cards = gameObject.getString("Player3Cards");
                        }

                        // Hands are stored in List.toString form, such as "[a, b]", which is the
                        // form line 412 writes. Removing the brackets and splitting on commas with
                        // optional spaces turns it back into a list.
                        cards = cards.replace("[", "");
                        cards = cards.replace("]", "");

                        // Arrays.asList gives a fixed-size list. That is enough here, because this
                        // list is only read.
                        List<String> arrCards = Arrays.asList(cards.split("\\s*,\\s*"));
                        // "".split(...) returns one empty element, so noCards is never 0. For that
                        // reason, line 107 also has to test for an empty string.
                        int noCards = arrCards.size();

                        Drawable drawable;
                        ImageView placeholder;

                        // The old card views are found by the same ids that line 155 reuses. They
                        // must be removed before new views take those ids. Otherwise findViewById
                        // could return a stale card.
                        for(int myCardId : myCardsId) {
                            placeholder = ((ImageView) findViewById(myCardId));
                            if (placeholder != null) {
                                drawable = placeholder.getDrawable();
                                // Once a bitmap is recycled it cannot be drawn again. Its view is
                                // therefore removed right after, in the same step.
                                if (drawable instanceof BitmapDrawable)
                                {
                                    ((BitmapDrawable)drawable).getBitmap().recycle();
                                }
                                ((ViewManager) placeholder.getParent()).removeView(placeholder);
                            }
                        }

                        if ((noCards > 0) & (!cards.equals(""))) {

                            RelativeLayout rl = ((RelativeLayout) findViewById(R.id.layoutPlayerCards));

                            float multiplier;
                            int offset=0;
                            // 10 px is kept free on each axis. A further 20 px of height is
                            // reserved for the 20 px margin that shows whether a card is raised or
                            // lowered.
                            int tableWidth = rl.getWidth() - 10;
                            int tableHeight =rl.getHeight() - 10 - 20;

                            // The "xx" drawable is only used to measure a card. Every card image
                            // is assumed to share its size.
                            int id = getResources().getIdentifier("xx", "drawable", getPackageName());
                            Drawable d = getResources().getDrawable(id);
                            int dWidthOrg = d.getMinimumWidth();
                            int dHeightOrg =  d.getMinimumHeight();

                            // The card is scaled so its height fills the free height. For example,
                            // tableHeight 150 and dHeightOrg 300 give 0.5, so dWidthOrg 200 gives
                            // dWidth 100.
                            multiplier = (float)tableHeight/dHeightOrg;

                            int dWidth =  (int)(dWidthOrg*multiplier);

                            // The hand is wider than the table, so the cards overlap. The step
                            // between cards is chosen so the last card ends at the right edge.
                            if(tableWidth < (dWidth * noCards))
                            {
                                //expands all over table
                                offset = 0;
                                // Example: tableWidth 600, dWidth 100 and 10 cards give a step of
                                // (600-100)/9 = 55. The last card then starts at 495 and ends at
                                // 595.
                                dWidth = (int)(((float)tableWidth-dWidth)/((float)noCards-1));
                            }
                            else
                            {
                                //center cards
                                offset = tableWidth-(dWidth * noCards);
                                // Example: tableWidth 600, dWidth 100 and 4 cards give offset
                                // (600-400)/2 = 100.
                                offset = (int)(((float)offset)/2f);
                            }

                            unbindDrawables(rl);

                            for (int i = 0; i < noCards; i++) {

                                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

                                ImageView image = new ImageView(getApplicationContext());
                                // A top margin of 20 marks a lowered card. The click handler reads
                                // topMargin == 20 or bottomMargin == 20 as the card's selection
                                // state, so these margins must stay 20/0 and 0/20.
                                rlp.setMargins(offset + dWidth * i, 20, 0, 0);
                                // Characters 4 and 5 of the card string name the drawable, so
                                // "1_4_hq" loads "hq". The tag keeps the full string, and the
                                // click handler reads that string from it.
                                id = getResources().getIdentifier(arrCards.get(i).substring(4, 6), "drawable", getPackageName());
                                image.setTag(arrCards.get(i));

                                // myCardsId must have at least noCards entries. Otherwise line 155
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
                                        // line 192 also leaves it false.
                                        if (canTouchCards) {
                                            try {
                                                String gameStatus = gameObject.getString("GameStatus");
                                                if (gameStatus.equals("PuttingCardsBack")) {
                                                    // In "PuttingCardsBack", a tap raises a lowered card
                                                    // or lowers a raised one. At most two cards can be
                                                    // raised at once.
                                                    if (((RelativeLayout.LayoutParams)v.getLayoutParams()).topMargin == 20) {

                                                        // A tap on a lowered card when two are already
                                                        // raised is ignored.
                                                        if (cardsSelected < 2) {

                                                            cardsSelected++;

                                                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                                            params.setMargins(params.leftMargin, 0, 0, 20);
                                                            v.setLayoutParams(params);

                                                            // The buttons become usable only when exactly two
                                                            // cards are raised. Lowering a card at line 182 does
                                                            // not change canTouchButtons.
                                                            if (cardsSelected == 2) {
                                                                canTouchButtons = true;
                                                            } else {
                                                                canTouchButtons = false;
                                                            }
                                                        }
                                                    } else if (((RelativeLayout.LayoutParams)v.getLayoutParams()).bottomMargin == 20) {
                                                        cardsSelected--;

                                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                                        params.setMargins(params.leftMargin, 20, 0, 0);
                                                        v.setLayoutParams(params);

                                                    }
                                                    v.requestLayout();
                                                    v.invalidate();
                                                } else if (gameStatus.equals("Playing")) {
                                                    canTouchCards = false;
                                                    boolean reactIsFirst = true;
                                                    // TableCards uses the same "[a, b]" form as the
                                                    // hands.
                                                    String sTableCards = gameObject.getString("TableCards");
                                                    sTableCards = sTableCards.replace("[", "");
                                                    sTableCards = sTableCards.replace("]", "");

                                                    // This is wrapped in an ArrayList because line 422
                                                    // adds to it. A bare Arrays.asList list would throw
                                                    // on add.
                                                    List<String> arrTableCards = new ArrayList<String>(Arrays.asList(sTableCards.split("\\s*,\\s*")));

                                                    // An empty table, or a table holding a full trick (2
                                                    // cards for 2 players, 3 for 3), means this card
                                                    // starts a new trick. The equals("") test is needed
                                                    // because an empty string still splits into one
                                                    // element.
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

                                                    // This is a modifiable copy because line 409 removes
                                                    // the played card from it.
                                                    List<String> arrPlayerCards = new ArrayList<String>(Arrays.asList(sPlayerCards.split("\\s*,\\s*")));

                                                    String card = (String) v.getTag();

                                                    // When following, the character at index 4 of a card
                                                    // is its color. The player must match the color of
                                                    // the first table card if any card in hand has it.
                                                    if (!reactIsFirst) {
                                                        String tableColor;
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
                                                                // "New" is set at lines 358-391 when the leader
                                                                // plays one card of a listed pair. A follower
                                                                // holding one of the cards listed for that first
                                                                // card must play one of them.
                                                                String reportStatus = gameObject.getString("ReportStatus");
                                                                if (reportStatus.equals("New")) {
                                                                    boolean canBeat = false;

                                                                    // & binds tighter than |, but the extra parentheses
                                                                    // here make each branch read as: first table card
                                                                    // AND any one of the listed cards in hand.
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

                                                                        // Beating the declared card closes the "New" state,
                                                                        // so later followers fall under the "Old" rule.
                                                                        if (cardBeat) {
                                                                            gameObject.put("ReportStatus", "Old"); //reactStatus becomes old after beating same color card with playerCard which has color of report
                                                                        } else {
                                                                            canPlayThatCard = false;
                                                                        }
                                                                    } else {
                                                                        // If no follower could beat it, the state still has
                                                                        // to move to "Old" after the trick. The last card
                                                                        // played does this: every follower with 2 players,
                                                                        // and the third card with 3 players, when 2 cards
                                                                        // are already on the table.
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
                                                                        // A card counts as higher when higherCard(target,
                                                                        // card) returns that card.
                                                                        if (higherCard(strHigherCard, aArrPlayerCard).equals(aArrPlayerCard)) {
                                                                            arrHigherCards.add(aArrPlayerCard);
                                                                        }
                                                                    }

                                                                    // If no card in hand beats the target, any card of
                                                                    // the led color may be played.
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
                                                            // A player without the led color must play a
                                                            // Report-colored card if holding one. Otherwise any
                                                            // card is allowed. A missing "Report" key throws a
                                                            // JSONException, which is caught below.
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

                                                        // Leading one card of a pair while still holding the
                                                        // other sets Report to that color and ReportStatus
                                                        // to "New". It also adds 100, 80, 60 or 40 to this
                                                        // player's TurnPoints, depending on the pair.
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

                                                        // The lead card is recorded whether or not a report
                                                        // was declared. A lead is never rejected, because
                                                        // canPlayThatCard stays true on this path.
                                                        gameObject.put("FirstCard", card);
                                                    }

                                                    if (canPlayThatCard) {
                                                        // The played card is raised at once, before the room
                                                        // data changes and before the hand is redrawn.
                                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                                        params.setMargins(params.leftMargin, 0, 0, 20);
                                                        v.setLayoutParams(params);

                                                        // The card is removed by its full tag string. If it
                                                        // was the last card, toString writes "[]", which the
                                                        // next redraw reads as an empty hand.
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

                                                        // The turn passes 1→2→3→1 for 3 players, and toggles
                                                        // between 1 and 2 for 2 players. A user matching no
                                                        // name leaves CurrentPlayer unchanged with 3
                                                        // players.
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

                                                        // gameObject has already been changed in place
                                                        // above. When the table is full, checkCards gets the
                                                        // updated state. Otherwise the whole object is
                                                        // pushed to the room as custom data.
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
                        // INVISIBLE keeps the hand's space in the layout, while the other statuses
                        // use GONE, which frees it.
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
}
