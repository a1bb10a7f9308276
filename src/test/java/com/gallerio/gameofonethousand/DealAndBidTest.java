/*
 * Plays the setup of a part on the owner's screen under Robolectric. seat opens the screen and
 * seats the players through Table devices. put rewrites chosen keys of the room's game JSON from
 * the last joined device, and the tests click views and read back both the view state and the
 * stored game. Cards are stored as bracketed strings joined by a comma and a space; hand and cards
 * convert between that form and lists. The second half checks the bid maximum, three-player turn
 * passing, the bomb's 800 and 1000 rules, and the guard on putting cards back.
 */
package com.gallerio.gameofonethousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A player joins, deal, bid, take the musik, contract, bomb and put two cards back, on the
 * owner's screen, the others played by their devices; then the rules these rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DealAndBidTest {
	/**
	 * Needed because a generic array of Class cannot be created without an unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	private static final Class<? extends Activity>[] SCREENS = new Class[] { GameActivity.class, CopyOfGameActivity.class };
	/** Twelve cards with the hearts marriage (hand maximum 220), sorted as the code sorts hands. */
	private static final String[] TWELVE = { "1_1_ha", "1_2_ht", "1_3_hk", "1_4_hq", "2_1_sa", "2_2_st", "2_5_sj",
			"3_1_da", "3_2_dt", "3_5_dj", "4_1_ca", "4_2_ct" };
	private Table table;
	private Activity screen;
	/**
	 * The device of the last player to join, which put writes through. With three seats it belongs
	 * to player 3.
	 */
	private Table.Device device;

	@After
	public void close() throws Exception {
		table.close();
	}

	/** Opens the owner's screen and lets the others join from their devices until all are seated. */
	private void seat(Class<? extends Activity> type, int seats) throws Exception {
		// Lets one test call seat more than once, closing the earlier table first.
		if (table != null) {
			table.close();
		}
		table = new Table(seats);
		screen = table.open(type, table.players[0]);
		for (int i = 1; i < seats; i++) {
			device = table.join(table.players[i]);
			String key = "Player" + (i + 1) + "Name", name = table.players[i];
			// Waits until the room's game names this player in the seat before the next one joins.
			Table.waitFor(() -> name.equals(table.game().getString(key)));
		}
	}

	/** Changes the room's game as another player's app would after a move; the screen redraws. */
	private void put(Object... pairs) throws Exception {
		// Reads the current game, overwrites only the given keys and writes the whole object back,
		// so all other keys keep their stored values. The pairs must alternate a String key and
		// its value.
		JSONObject game = table.game();
		for (int i = 0; i < pairs.length; i += 2) {
			game.put((String) pairs[i], pairs[i + 1]);
		}
		// Written from a player's device rather than from the screen, so the owner's screen
		// receives it as a change made by someone else.
		device.put(game);
	}

	private String game(String key) throws Exception {
		return table.game().getString(key);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private ViewGroup group(int id) {
		return (ViewGroup) screen.findViewById(id);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	private static String hand(List<String> cards) {
		List<String> sorted = new ArrayList<String>(cards);
		// Sorts with the default-locale Collator and prints with List.toString. This gives the
		// same "[a, b]" form as the stored strings, so the two can be compared directly.
		Collections.sort(sorted, Collator.getInstance());
		return sorted.toString();
	}

	private static List<String> cards(String stored) {
		// The inverse of hand's format. An empty stored string gives an empty list rather than a
		// list holding one blank card.
		return stored.isEmpty() ? new ArrayList<String>() : Arrays.asList(stored.replace("[", "").replace("]", "").split(", "));
	}

	/** The drawable a card view shows: "xx" face down, else the card's face. */
	private static int face(View card) {
		// Identifies the drawable by the resource id it was created from.
		return shadowOf(((ImageView) card).getDrawable()).getCreatedFromResId();
	}

	private List<String> handViews() {
		List<String> tags = new ArrayList<String>();
		for (int i = 0; i < group(R.id.layoutPlayerCards).getChildCount(); i++) {
			// Each card view's tag holds its card string, so the hand in view order can be
			// compared with the stored list.
			tags.add((String) group(R.id.layoutPlayerCards).getChildAt(i).getTag());
		}
		return tags;
	}

	private boolean raised(int card) {
		// A selected card is lifted by a bottom margin of 20.
		return ((RelativeLayout.LayoutParams) group(R.id.layoutPlayerCards).getChildAt(card).getLayoutParams()).bottomMargin == 20;
	}

	/** The owner seats a joining player from the App42 profile. */
	@Test
	public void joiningPlayerIsSeatedFromProfile() throws Exception {
		for (Class<? extends Activity> type : SCREENS) {
			seat(type, 2);
			// With two seats a single join fills the table, so the game moves straight to
			// WaitingForDeal.
			assertEquals("WaitingForDeal", game("GameStatus"));
			assertEquals("Online", game("Player2Status"));
			assertEquals("avatar2", new JSONObject(game("Player2Profile")).getString("Avatar"));
			assertEquals(table.players[1], text(R.id.namePlayerLeft));
			assertEquals(R.drawable.avatar2, face(screen.findViewById(R.id.avatarPlayerLeft)));
			assertEquals(View.GONE, screen.findViewById(R.id.offlinePlayerLeft).getVisibility());
			// The owner deals, so the owner's screen shows that it is their move and shows the
			// deal controls.
			assertEquals("Twój ruch", text(R.id.gameStatus));
			assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutMiddleDealCards).getVisibility());
			// three seats: the deal waits until both are filled
			table.close();
			table = new Table(3);
			screen = table.open(type, table.players[0]);
			table.join(table.players[1]);
			Table.waitFor(() -> table.players[1].equals(game("Player2Name")));
			// With only one of the two opponents seated, the status stays WaitingForPlayers.
			assertEquals("WaitingForPlayers", game("GameStatus"));
			table.join(table.players[2]);
			Table.waitFor(() -> "WaitingForDeal".equals(game("GameStatus")));
			assertEquals(table.players[2], text(R.id.namePlayerRight));
			assertEquals("Twój ruch", text(R.id.gameStatus));
		}
	}

	/** The dealer deals 10+10+2+2 or 7+7+7+3, hands sorted, and sees the own hand. */
	@Test
	public void dealerDealsShuffledDeck() throws Exception {
		Set<String> firstHands = new HashSet<String>();
		for (Class<? extends Activity> type : SCREENS) {
			for (int seats = 2; seats <= 3; seats++) {
				seat(type, seats);
				click(R.id.buttonDealCards);
				JSONObject game = table.game();
				assertEquals("Bidding", game.getString("GameStatus"));
				List<String> deck = new ArrayList<String>();
				// Two players: two hands plus a left and a right prikup. Three players: three
				// hands plus a middle prikup.
				String[] keys = seats == 2 ? new String[] { "Player1Cards", "Player2Cards", "LeftPrikupCards", "RightPrikupCards" }
						: new String[] { "Player1Cards", "Player2Cards", "Player3Cards", "MiddlePrikupCards" };
				// Both splits add up to the 24-card deck: 10+10+2+2 = 7+7+7+3 = 24.
				int[] sizes = seats == 2 ? new int[] { 10, 10, 2, 2 } : new int[] { 7, 7, 7, 3 };
				for (int i = 0; i < keys.length; i++) {
					List<String> part = cards(game.getString(keys[i]));
					assertEquals(sizes[i], part.size());
					// Each stored part equals its own sorted form, so every part is stored sorted.
					assertEquals(hand(part), game.getString(keys[i]));
					deck.addAll(part);
				}
				// 24 distinct cards across the parts means no card was dealt twice.
				assertEquals(24, new HashSet<String>(deck).size());
				firstHands.add(game.getString("Player1Cards"));
				// The dealer's card views follow the stored hand in order.
				assertEquals(cards(game.getString("Player1Cards")), handViews());
			}
		}
		// Four deals (two screens times two seat counts) must give four different first hands; a
		// repeated shuffle would shrink the set.
		assertEquals("each deal is shuffled anew", 4, firstHands.size());
	}

	/** "Gram N" and "Pas" pass the turn; the one left bidding takes the prikup; a new part's bids start anew. */
	@Test
	public void bidPassesTurnAndLastBidderTakesPrikup() throws Exception {
		for (Class<? extends Activity> type : SCREENS) {
			seat(type, 2);
			click(R.id.buttonDealCards);
			// With no bid yet the button offers 110. After the opponent's 120 it offers 130, that
			// is Bid + 10.
			assertEquals("Gram 110", text(R.id.buttonMore));
			click(R.id.buttonMore);
			// Both the common Bid and this player's own Player1Bid are stored, and the turn passes
			// to player 2.
			assertEquals("110", game("Bid"));
			assertEquals("110", game("Player1Bid"));
			assertEquals(table.players[1], game("CurrentPlayer"));
			assertEquals("Poczekaj aż przeciwnik zalicytuje", text(R.id.gameStatus));
			// Acts as the opponent's app raising the bid to 120 and handing the turn back.
			put("Bid", 120, "Player2Bid", 120, "CurrentPlayer", table.players[0]);
			assertEquals("Licytuje 120", text(R.id.contractPlayerLeft));
			assertEquals("Gram 130", text(R.id.buttonMore));
			// With two players one Stop ends the bidding. The opponent, holding 120, takes the
			// prikup, and the label changes from "Licytuje 120" to "Kontrakt 120".
			click(R.id.buttonStop);
			assertEquals("Stop", game("Player1BidStatus"));
			assertEquals(table.players[1], game("CurrentPlayer"));
			assertEquals("PrikupTaking", game("GameStatus"));
			assertEquals("Kontrakt 120", text(R.id.contractPlayerLeft));
			// the opponent's app ends the part with the bomb; the next part's bidding shows no old bid
			put("GameStatus", "WaitingForDeal", "CurrentPlayer", table.players[0], "Player1Role", "Dealer", "Player2Role", "Player",
					"Player1BidStatus", "Continue", "Player2BidStatus", "Continue", "Bid", 100, "Player1GamePoints", 60);
			// Dealing the next part must clear the stale contract label and hide it.
			click(R.id.buttonDealCards);
			assertEquals("Bidding", game("GameStatus"));
			assertEquals("", text(R.id.contractPlayerLeft));
			assertEquals(View.GONE, screen.findViewById(R.id.contractPlayerLeft).getVisibility());
			click(R.id.buttonMore);
			put("Bid", 130, "Player2Bid", 130, "CurrentPlayer", table.players[0]);
			// A bid in the new part shows in the cleared label again.
			assertEquals("Licytuje 130", text(R.id.contractPlayerLeft));
		}
	}

	/** A tapped prikup turns face up and joins the hand; others see the taken one face up. */
	@Test
	public void bidderTakesPrikupAndOthersSeeItFaceUp() throws Exception {
		for (Class<? extends Activity> type : SCREENS) {
			seat(type, 2);
			List<String> ten = Arrays.asList(TWELVE).subList(0, 10);
			// the opponent takes the right prikup: this screen shows it face up, the left one face down
			put("GameStatus", "PrikupTaking", "CurrentPlayer", table.players[1], "Player1Cards", ten.toString(),
					"LeftPrikupCards", "[3_1_da, 3_2_dt]", "RightPrikupCards", "[4_1_ca, 4_2_ct]");
			assertEquals("Poczekaj aż przeciwnik wybierze musik", text(R.id.gameStatus));
			put("GameStatus", "RightPrikupTaken", "TakenPrikup", "Right");
			// Only the taken side turns face up for the other player; the untaken left prikup
			// stays face down as xx.
			assertEquals(R.drawable.ca, face(group(R.id.layoutMiddlePrikupRight).getChildAt(0)));
			assertEquals(R.drawable.xx, face(group(R.id.layoutMiddlePrikupLeft).getChildAt(0)));
			// this player takes the left one
			put("GameStatus", "PrikupTaking", "CurrentPlayer", table.players[0], "TakenPrikup", "");
			assertEquals("Wybierz musik", text(R.id.gameStatus));
			// Before any tap both left prikup cards are face down.
			assertEquals(R.drawable.xx, face(group(R.id.layoutMiddlePrikupLeft).getChildAt(1)));
			// Tapping the first card turns up the whole pair: afterwards the second card shows its
			// own face too.
			group(R.id.layoutMiddlePrikupLeft).getChildAt(0).performClick();
			assertEquals(R.drawable.dt, face(group(R.id.layoutMiddlePrikupLeft).getChildAt(1)));
			assertEquals("LeftPrikupTaken", game("GameStatus"));
			assertEquals("Left", game("TakenPrikup"));
			List<String> twelve = new ArrayList<String>(ten);
			twelve.addAll(Arrays.asList("3_1_da", "3_2_dt"));
			// The two prikup cards are merged into the hand, which is sorted again and shown as 12
			// card views.
			assertEquals(hand(twelve), game("Player1Cards"));
			assertEquals(12, handViews().size());
		}
		// three players: the one middle prikup
		seat(CopyOfGameActivity.class, 3);
		put("GameStatus", "PrikupTaking", "CurrentPlayer", table.players[0], "Player1Cards", "[1_1_ha, 1_2_ht, 1_3_hk, 1_4_hq, 2_1_sa, 2_2_st, 2_5_sj]",
				"MiddlePrikupCards", "[3_1_da, 3_2_dt, 4_6_cn]");
		// In the three-player game, tapping any card takes the whole middle prikup: 7 + 3 = 10
		// cards in hand.
		group(R.id.layoutMiddlePrikupThreePlayers).getChildAt(2).performClick();
		assertEquals(R.drawable.cn, face(group(R.id.layoutMiddlePrikupThreePlayers).getChildAt(2)));
		assertEquals("MiddlePrikupTaken", game("GameStatus"));
		assertEquals("Middle", game("TakenPrikup"));
		assertEquals(10, cards(game("Player1Cards")).size());
	}

	/** The second-bid row offers Bid .. maximum; a tap sets the contract. */
	@Test
	public void contractButtonSetsBid() throws Exception {
		for (Class<? extends Activity> type : SCREENS) {
			seat(type, 2);
			// With Bid 200 and a maximum of 220, the row holds the bomb and then 200, 210 and 220.
			// That makes four children, the last labelled " 220 ", so the third child sets 210.
			put("GameStatus", "LeftPrikupTaken", "CurrentPlayer", table.players[0], "Player1Cards", Arrays.toString(TWELVE), "Bid", 200);
			ViewGroup row = group(R.id.layoutMiddle2ndBidButtons);
			assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutMiddle2ndBid).getVisibility());
			assertEquals(R.id.buttonBomb, row.getChildAt(0).getId());
			assertEquals(4, row.getChildCount());
			assertEquals(" 220 ", ((TextView) row.getChildAt(3)).getText().toString());
			row.getChildAt(2).performClick();
			assertEquals("210", game("Bid"));
			// Choosing a contract moves the game on to putting two cards back.
			assertEquals("PuttingCardsBack", game("GameStatus"));
			assertEquals("Odłóż dwie karty do musika", text(R.id.gameStatus));
		}
	}

	/** The bomb scores the opponent, passes the deal on; disabled at the limit. */
	@Test
	public void bombScoresOpponentAndStartsNextPart() throws Exception {
		for (Class<? extends Activity> type : SCREENS) {
			seat(type, 2);
			put("GameStatus", "LeftPrikupTaken", "CurrentPlayer", table.players[0], "Player1Cards", Arrays.toString(TWELVE),
					"Player2GamePoints", 100, "Player1BombCount", 1);
			assertTrue(screen.findViewById(R.id.buttonBomb).isEnabled());
			click(R.id.buttonBomb);
			JSONObject game = table.game();
			assertEquals(160, game.getInt("Player2GamePoints"));
			assertEquals(2, game.getInt("Player1BombCount"));
			assertEquals("WaitingForDeal", game.getString("GameStatus"));
			// The deal passes to player 2, who becomes Dealer and current player; this screen
			// waits with its deal controls hidden.
			assertEquals("Dealer", game.getString("Player2Role"));
			assertEquals(table.players[1], game.getString("CurrentPlayer"));
			assertEquals("Poczekaj na rozdanie kart", text(R.id.gameStatus));
			assertEquals(View.INVISIBLE, screen.findViewById(R.id.layoutMiddleDealCards).getVisibility());
			// the limit reached
			put("GameStatus", "LeftPrikupTaken", "CurrentPlayer", table.players[0], "Player1Cards", Arrays.toString(TWELVE));
			assertFalse(screen.findViewById(R.id.buttonBomb).isEnabled());
		}
	}

	/** Two raised cards go to the taken prikup (two players) or one to each opponent (three). */
	@Test
	public void bidderPutsTwoCardsBack() throws Exception {
		for (Class<? extends Activity> type : SCREENS) {
			for (int seats = 2; seats <= 3; seats++) {
				seat(type, seats);
				List<String> own = Arrays.asList(TWELVE).subList(0, seats == 2 ? 12 : 10);
				put("GameStatus", "PuttingCardsBack", "CurrentPlayer", table.players[0], "GameTurn", 1, "Player1Cards", own.toString(),
						"Player2Cards", "[4_5_cj]", "Player3Cards", "[4_6_cn]", "TakenPrikup", seats == 2 ? "Left" : "Middle");
				assertEquals(own, handViews());
				// Taps cards 0, 1, 2, 1, 3. Card 2's tap does nothing because two cards are
				// already raised, card 1 is lowered again, and card 3 is raised in its place.
				for (int card : new int[] { 0, 1, 2, 1, 3 }) {
					group(R.id.layoutPlayerCards).getChildAt(card).performClick();
				}
				assertTrue(raised(0) && !raised(1) && !raised(2) && raised(3));
				click(R.id.buttonPutBackCards);
				JSONObject game = table.game();
				List<String> kept = new ArrayList<String>(own);
				// The cards kept stay in their original order.
				kept.removeAll(Arrays.asList(own.get(0), own.get(3)));
				assertEquals(kept.toString(), game.getString("Player1Cards"));
				if (seats == 2) {
					// Two players: both cards go to the taken left prikup, in the order they were
					// raised.
					assertEquals("[" + own.get(0) + ", " + own.get(3) + "]", game.getString("LeftPrikupCards"));
				} else {
					// Three players: the first raised card goes to player 2 and the second to
					// player 3, each merged into that hand and sorted.
					assertEquals(hand(Arrays.asList("4_5_cj", own.get(0))), game.getString("Player2Cards"));
					assertEquals(hand(Arrays.asList("4_6_cn", own.get(3))), game.getString("Player3Cards"));
				}
				assertEquals("Playing", game.getString("GameStatus"));
				// Putting cards back starts play and moves GameTurn from 1 to 2.
				assertEquals(2, game.getInt("GameTurn"));
			}
		}
	}

	// ---- rules these rest on

	/** getMaxPlayerBid: 120 plus 100/80/60/40 per marriage of hearts/diamonds/clubs/spades. */
	@Test
	public void maximumBidCountsMarriagesInHand() throws Exception {
		// The first hand pairs a king of one suit with a queen of another, so it holds no marriage
		// and its maximum is 120.
		String[][] hands = { { "1_3_hk", "3_4_dq", "2_1_sa" }, { "1_3_hk", "1_4_hq" }, { "3_3_dk", "3_4_dq" }, { "4_3_ck", "4_4_cq" },
				{ "2_3_sk", "2_4_sq" }, { "1_3_hk", "1_4_hq", "2_3_sk", "2_4_sq", "3_3_dk", "3_4_dq", "4_3_ck", "4_4_cq" } };
		// The all-marriages hand gives 120 + 100 + 80 + 60 + 40 = 400.
		int[] maxima = { 120, 220, 200, 180, 160, 400 };
		for (Class<? extends Activity> type : SCREENS) {
			seat(type, 2);
			for (int i = 0; i < hands.length; i++) {
				// "Gram N" offers Bid + 10: allowed up to the maximum, not past it
				String stored = hand(Arrays.asList(hands[i]));
				put("GameStatus", "Bidding", "CurrentPlayer", table.players[0], "Player1Cards", stored, "Bid", maxima[i] - 10);
				assertTrue(stored, screen.findViewById(R.id.buttonMore).isEnabled());
				put("Bid", maxima[i]);
				// At Bid equal to the maximum the next offer would pass it, so the button is
				// disabled. Example: the hearts hand is disabled at Bid 220.
				assertFalse(stored, screen.findViewById(R.id.buttonMore).isEnabled());
			}
		}
	}

	/** Three players: the turn skips a player who passed; the second pass ends the bidding. */
	@Test
	public void threePlayerBiddingPassesTurnToThoseStillBidding() throws Exception {
		// { Player2BidStatus, Player3BidStatus, button, next player (seat), status after }
		String[][] cases = { { "Continue", "Continue", "more", "1", "Bidding" }, { "Stop", "Continue", "more", "2", "Bidding" },
				{ "Continue", "Continue", "stop", "1", "Bidding" }, { "Stop", "Continue", "stop", "2", "PrikupTaking" },
				{ "Continue", "Stop", "stop", "1", "PrikupTaking" } };
		for (Class<? extends Activity> type : SCREENS) {
			seat(type, 3);
			// Example: the second case has player 2 already passed, so "more" skips seat 2 and
			// hands the turn to players[2].
			for (String[] turn : cases) {
				put("GameStatus", "Bidding", "CurrentPlayer", table.players[0], "Bid", 120, "Player1BidStatus", "Continue", "Player2Bid", 120,
						"Player2BidStatus", turn[0], "Player3Bid", 0, "Player3BidStatus", turn[1]);
				assertEquals(turn[0].equals("Stop") ? "Pas" : "Licytuje 120", text(R.id.contractPlayerLeft));
				// Player 3 has bid 0, so its label is empty unless it passed.
				assertEquals(turn[1].equals("Stop") ? "Pas" : "", text(R.id.contractPlayerRight));
				click(turn[2].equals("more") ? R.id.buttonMore : R.id.buttonStop);
				String what = type.getSimpleName() + Arrays.toString(turn);
				// The message names the screen and the case, so a failure shows which row broke.
				assertEquals(what, table.players[Integer.parseInt(turn[3])], game("CurrentPlayer"));
				// A Stop that is the second pass ends the bidding. The player still bidding
				// (players[2] in case four, players[1] in case five) then takes the prikup.
				assertEquals(what, turn[4], game("GameStatus"));
				assertEquals(what, turn[2].equals("more") ? "Continue" : "Stop", game("Player1BidStatus"));
			}
		}
	}

	/** Three-player bomb: +60 only under 800, the deal passes on; a score at 1000 ends the game. */
	@Test
	public void bombKeeps800RuleAndEndsGameAt1000() throws Exception {
		seat(GameActivity.class, 3);
		put("GameStatus", "LeftPrikupTaken", "CurrentPlayer", table.players[0], "Player1Cards", "[1_1_ha]", "Player2GamePoints", 790,
				"Player3GamePoints", 800);
		click(R.id.buttonBomb);
		// Player 2 at 790 is under 800 and gets +60 to reach 850; player 3 at 800 gets nothing.
		assertEquals("850", game("Player2GamePoints"));
		assertEquals("800", game("Player3GamePoints"));
		// As in the two-player game, the deal passes on to player 2.
		assertEquals(table.players[1], game("CurrentPlayer"));
		assertEquals("WaitingForDeal", game("GameStatus"));
		// +60 only under 800 never reaches 1000 itself: the end comes with a score already there
		put("GameStatus", "LeftPrikupTaken", "CurrentPlayer", table.players[0], "Player1Cards", "[1_1_ha]", "Player3GamePoints", 1000);
		click(R.id.buttonBomb);
		// With player 3 already at 1000 the bomb ends the game, and this screen shows the losing
		// message.
		assertEquals("Ended", game("GameStatus"));
		assertEquals("Niestety, przegrałeś...", text(R.id.gameStatus));
	}

	/** Put-back with other than two cards raised: the button does nothing and nothing is saved. */
	@Test
	public void putBackWithOtherThanTwoCardsSavesNothing() throws Exception {
		for (Class<? extends Activity> type : SCREENS) {
			// Covers both seat counts: two on GameActivity and three on CopyOfGameActivity.
			seat(type, type == GameActivity.class ? 2 : 3);
			put("GameStatus", "PuttingCardsBack", "CurrentPlayer", table.players[0], "GameTurn", 1, "Player1Cards", Arrays.toString(TWELVE),
					"TakenPrikup", type == GameActivity.class ? "Left" : "Middle");
			String before = table.game().toString();
			// Snapshots of the stored game and of the toast count show whether the press saved
			// anything or showed any message.
			int toasts = ShadowToast.shownToastCount();
			// two raised, then one lowered: the button is locked again with one card
			for (int card : new int[] { 0, 1, 1 }) {
				group(R.id.layoutPlayerCards).getChildAt(card).performClick();
			}
			click(R.id.buttonPutBackCards);
			assertEquals(toasts, ShadowToast.shownToastCount());
			assertEquals(before, table.game().toString());
			// The refused press leaves the single raised card raised.
			assertTrue(raised(0));
			// the player raises a second card again
			group(R.id.layoutPlayerCards).getChildAt(1).performClick();
			// With cards 0 and 1 raised, the same button now saves and play starts.
			click(R.id.buttonPutBackCards);
			assertEquals("Playing", game("GameStatus"));
		}
	}
}
