/*
 * Plays tricks, the end of a part and the end of the game from the owner's screen. Every state is
 * written through the second seat's device, and the game written back to the room is checked along
 * with the screen. play merges a Playing base state and the test's pairs onto the room's current
 * game, so any key not given keeps its last value. tap reports whether the screen accepted a card.
 * The point totals asserted fix the card values, for example ten and ace together count 21. Most
 * tests loop over both screen classes and close the table after each pass.
 */
package com.gallerio.gameofonethousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tricks, the end of a part and the end of the game, played from the owner's screen
 * (Player1) while the other seats are devices that write the game as their apps would.
 */
@RunWith(RobolectricTestRunner.class)
public class TricksTest {
	private static final Class<?>[] SCREENS = { GameActivity.class, CopyOfGameActivity.class };
	private Table table;
	/**
	 * The owner's screen, which the taps and status reads act on.
	 */
	private Activity screen;
	/**
	 * The second seat's device. Every play() write goes through it.
	 */
	private Table.Device other;

	@After
	public void close() throws Exception {
		table.close();
	}

	/** Opens the owner's screen and seats the other players, in seat order. */
	@SuppressWarnings("unchecked")
	private void open(Class<?> cls, int seats) throws Exception {
		// After each join it waits until the screen has written that player into PlayerNName. This
		// keeps the seats in order and stops later writes from racing the screen's own seating
		// writes.
		table = new Table(seats);
		screen = table.open((Class<? extends Activity>) cls, table.players[0]);
		for (int i = 1; i < seats; i++) {
			final String key = "Player" + (i + 1) + "Name", user = table.players[i];
			Table.Device device = table.join(user);
			if (i == 1) {
				other = device;
			}
			Table.waitFor(() -> user.equals(table.game().getString(key)));
		}
	}

	/**
	 * Seats are numbered from 1 as in the PlayerN keys, so name(1) is the owner.
	 */
	private String name(int seat) {
		return table.players[seat - 1];
	}

	private static String cards(String... cards) {
		// Uses the List toString form, for example "[1_1_ha, 2_1_sa]". With no cards it gives
		// "[]".
		return Arrays.asList(cards).toString();
	}

	/**
	 * Writes a Playing state through the second player's device: Player1 bid 120, no report, no
	 * points this part, an empty table and Player1 to move, then the given keys and values.
	 */
	private void play(Object... keysAndValues) throws Exception {
		// The current game is the starting point, and the base pairs go first, then the arguments.
		// For example, play("GameStatus", "Bidding") turns the base's Playing into Bidding.
		JSONObject game = table.game();
		Object[] base = { "GameStatus", "Playing", "GameTurn", 1, "Bid", 120, "Player1BidStatus", "Continue",
				"Player2BidStatus", "Stop", "Player3BidStatus", "Stop", "Report", "", "ReportStatus", "Old",
				"TableCards", "", "FirstCard", "", "CurrentPlayer", name(1), "Player1TurnPoints", 0, "Player2TurnPoints", 0,
				"Player3TurnPoints", 0 };
		for (Object[] pairs : new Object[][] { base, keysAndValues }) {
			for (int i = 0; i < pairs.length; i += 2) {
				game.put((String) pairs[i], pairs[i + 1]);
			}
		}
		other.put(game);
	}

	/** The second player has led this card (and keeps the rest). */
	private Object[] led(String card, String... rest) {
		// The table holds only the led card, which is also FirstCard and Player2Card, and Player1
		// is to follow.
		return new Object[] { "TableCards", cards(card), "FirstCard", card, "Player2Card", card, "Player2Cards", cards(rest),
				"CurrentPlayer", name(1) };
	}

	private static Object[] join(Object[]... parts) {
		// Flattens the parts in order, so a key in a later part overrides the same key in an
		// earlier one once play applies them.
		return Arrays.stream(parts).flatMap(Arrays::stream).toArray();
	}

	private View card(String card) {
		// Hand cards are found by their tag, the card code. A card no longer in the hand gives
		// null.
		ViewGroup hand = (ViewGroup) screen.findViewById(R.id.layoutPlayerCards);
		for (int i = 0; i < hand.getChildCount(); i++) {
			if (card.equals(hand.getChildAt(i).getTag())) {
				return hand.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps a card of the hand; returns whether it was played (left the hand or was raised). */
	private boolean tap(String card) {
		View view = card(card);
		if (view == null) {
			fail(card + " is not in the hand");
		}
		view.performClick();
		Table.idle();
		view = card(card);
		// A card counts as played when it leaves the hand or its top margin reads 0. A refused tap
		// leaves it in place with any other margin.
		return view == null || ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin == 0;
	}

	private String status() {
		return ((TextView) screen.findViewById(R.id.gameStatus)).getText().toString();
	}

	private static int children(Activity screen, int id) {
		return ((ViewGroup) screen.findViewById(id)).getChildCount();
	}

	// ---- playing ----

	private void playsTrick(Class<?> cls) throws Exception {
		open(cls, 2);
		// a stored empty list is an empty table
		play("TableCards", "[]", "PreviousTableCards", "[]");
		// Neither the current table nor the previous trick shows a card.
		assertEquals(0, children(screen, R.id.layoutMiddlePlayingTable) + children(screen, R.id.layoutPreviousCards));
		// Player2 leads the ten of hearts. Player1 holds hearts and one spade, and starts this
		// part with 5 points.
		play(join(led("1_2_ht", "2_2_st"), new Object[] { "Player1Cards", cards("1_1_ha", "1_3_hk", "1_4_hq", "2_1_sa"),
				"Player1TurnPoints", 5 }));
		// The spade is refused while Player1 holds hearts. The queen is refused because the ace in
		// hand can beat the ten.
		assertFalse("must follow suit", tap("2_1_sa"));
		assertFalse("must beat the ten", tap("1_4_hq"));
		// A refused tap writes nothing, so Player1 is still to move.
		assertEquals(name(1), table.game().getString("CurrentPlayer"));
		assertTrue(tap("1_1_ha"));
		JSONObject game = table.game();
		assertEquals(cards("1_2_ht", "1_1_ha"), game.getString("PreviousTableCards"));
		// The ten and the ace taken add 21 to the earlier 5.
		assertEquals(5 + 21, game.getInt("Player1TurnPoints"));
		assertEquals(name(1), game.getString("CurrentPlayer"));
		assertEquals("Twój ruch", status());
		// the winner leads a king while holding the queen: a marriage
		assertTrue(tap("1_3_hk"));
		game = table.game();
		assertEquals("h", game.getString("Report"));
		assertEquals("New", game.getString("ReportStatus"));
		// The hearts marriage adds 100, so the total becomes 5 + 21 + 100 = 126.
		assertEquals(5 + 21 + 100, game.getInt("Player1TurnPoints"));
		assertEquals(cards("1_3_hk"), game.getString("TableCards"));
		assertEquals(name(2), game.getString("CurrentPlayer"));
		assertEquals(cards("1_4_hq", "2_1_sa"), game.getString("Player1Cards"));
		assertEquals(1, children(screen, R.id.layoutMiddlePlayingTable));
		// The previous trick shows its two cards, and the report area shows the one marriage.
		assertEquals(2, children(screen, R.id.layoutPreviousCards));
		assertEquals(1, children(screen, R.id.layoutReport));
	}

	@Test
	public void playsATrick() throws Exception {
		for (Class<?> cls : SCREENS) {
			playsTrick(cls);
			table.close();
		}
	}

	/** The last trick of two players: the second led, Player1 holds one card; the prikups hold 14 points. */
	private Object[] lastTrick(String lead, String mine, Object... more) {
		// Player1 took the left prikup, and Player2 is the dealer, so the tests can check that the
		// roles turn after the part.
		return join(led(lead), new Object[] { "Player1Cards", cards(mine), "LeftPrikupCards",
				cards("2_5_sj", "3_5_dj"), "RightPrikupCards", cards("4_2_ct", "4_6_cn"), "TakenPrikup", "Left",
				"Player1Role", "Player", "Player2Role", "Dealer" }, more);
	}

	private void scoresPart(Class<?> cls) throws Exception {
		open(cls, 2);
		// bidder 100 + trick 13 + prikup 14 = 127 makes 120; the other's 44 rounds to 40
		play(lastTrick("1_5_hj", "1_1_ha", "Player1TurnPoints", 100, "Player1GamePoints", 200, "Player2TurnPoints", 44,
				"Player2GamePoints", 100, "Report", "d"));
		assertTrue(tap("1_1_ha"));
		JSONObject game = table.game();
		// The contract is made, so Player1 gets the bid of 120: 200 + 120 = 320. Player2 gets its
		// rounded 40: 100 + 40 = 140.
		assertEquals(320, game.getInt("Player1GamePoints"));
		assertEquals(140, game.getInt("Player2GamePoints"));
		assertEquals("WaitingForDeal", game.getString("GameStatus"));
		// Player1 becomes dealer, is to move, and the bid goes back to 100.
		assertEquals("Dealer", game.getString("Player1Role"));
		assertEquals("Player", game.getString("Player2Role"));
		assertEquals(name(1), game.getString("CurrentPlayer"));
		assertEquals(100, game.getInt("Bid"));
		for (String key : new String[] { "Player1Cards", "Player2Cards", "LeftPrikupCards", "RightPrikupCards",
				"TakenPrikup", "TableCards", "PreviousTableCards", "Report", "FirstCard", "Player1Card", "Player2Card" }) {
			assertEquals(key, "", game.getString(key));
		}
		assertEquals("Old", game.getString("ReportStatus"));
		assertEquals(0, game.getInt("Player1TurnPoints") + game.getInt("Player2TurnPoints"));
		assertEquals("Continue", game.getString("Player2BidStatus"));
		assertEquals("Twój ruch", status());
		// As the new dealer, the owner sees the deal-cards area.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutMiddleDealCards).getVisibility());
	}

	@Test
	public void scoresAPart() throws Exception {
		for (Class<?> cls : SCREENS) {
			scoresPart(cls);
			table.close();
		}
	}

	private void endsGame(Class<?> cls) throws Exception {
		open(cls, 2);
		play("GameStatus", "Bidding"); // the screen sees the game start, as at a deal
		// 110 + 13 + 14 = 137 makes the 120 bid, and 900 + 120 = 1020 ends the game.
		play(lastTrick("1_5_hj", "1_1_ha", "Player1TurnPoints", 110, "Player1GamePoints", 900, "Player2GamePoints", 500));
		assertTrue(tap("1_1_ha"));
		JSONObject game = table.game();
		assertEquals("Ended", game.getString("GameStatus"));
		assertEquals(1020, game.getInt("Player1GamePoints"));
		assertEquals("Gratulacje, wygrałeś!", status());
		// The win is counted later, through the App42 worker, and no loss is counted.
		Table.waitFor(() -> "1".equals(Table.attribute(name(1), "GamesWin")));
		assertEquals("0", Table.attribute(name(1), "GamesLost"));
		// a later refresh shows the result without counting it again; the one App42 worker runs
		// requests in order, so the probe comes after any second count
		other.put(table.game());
		AsyncApp42ServiceApi.instance().setUserAtribute(name(1), "Probe", "1");
		Table.waitFor(() -> "1".equals(Table.attribute(name(1), "Probe")));
		assertEquals("1", Table.attribute(name(1), "GamesWin"));
	}

	@Test
	public void endsTheGameAt1000() throws Exception {
		for (Class<?> cls : SCREENS) {
			endsGame(cls);
			table.close();
		}
	}

	// ---- rules ----

	@Test
	public void higherCardBeatsOnlyInTheSameSuitByRank() throws Exception {
		// The ranks are ordered from highest to lowest. Each adjacent pair is checked in both
		// argument orders, and the higher rank must win either way.
		String[] ranks = { "1_1_ha", "1_2_ht", "1_3_hk", "1_4_hq", "1_5_hj", "1_6_hn" };
		for (Class<?> cls : SCREENS) {
			open(cls, 2);
			Method higher = cls.getMethod("higherCard", String.class, String.class);
			for (int i = 0; i + 1 < ranks.length; i++) {
				assertEquals(ranks[i], higher.invoke(screen, ranks[i], ranks[i + 1]));
				assertEquals(ranks[i], higher.invoke(screen, ranks[i + 1], ranks[i]));
			}
			// Across suits the first argument is returned, so the nine of the led suit beats an
			// ace of another suit.
			assertEquals("1_6_hn", higher.invoke(screen, "1_6_hn", "2_1_sa"));
			table.close();
		}
	}

	@Test
	public void twoPlayerRulesAndWinners() throws Exception {
		open(GameActivity.class, 2);
		// a king led without its queen declares nothing
		play("Player1Cards", cards("2_3_sk", "1_4_hq"));
		// FirstCard is recorded, but without the queen no report is made and no points are added.
		assertTrue(tap("2_3_sk"));
		JSONObject game = table.game();
		assertEquals("", game.getString("Report"));
		assertEquals(0, game.getInt("Player1TurnPoints"));
		assertEquals("2_3_sk", game.getString("FirstCard"));

		// a new marriage (sq led, report s): a follower holding a higher spade must play one
		play(join(led("2_4_sq", "2_3_sk"), new Object[] { "Report", "s", "ReportStatus", "New",
				"Player1Cards", cards("2_2_st", "2_6_sn") }));
		assertFalse(tap("2_6_sn"));
		assertTrue(tap("2_2_st"));
		game = table.game();
		// The marriage's New status turns Old once the trick is played.
		assertEquals("Old", game.getString("ReportStatus"));
		// The queen and ten taken count 3 + 10 = 13.
		assertEquals(13, game.getInt("Player1TurnPoints"));

		// out of the led suit, the report suit must be played, and it takes the trick
		play(join(led("1_1_ha", "1_2_ht"), new Object[] { "Report", "d", "Player1Cards", cards("2_1_sa", "3_6_dn") }));
		assertFalse(tap("2_1_sa"));
		assertTrue(tap("3_6_dn"));
		game = table.game();
		// The ace and nine count 11 + 0 = 11. The report card takes the trick, so Player1 leads
		// next.
		assertEquals(11, game.getInt("Player1TurnPoints"));
		assertEquals(name(1), game.getString("CurrentPlayer"));

		// out of both, any card goes, and the led suit's nine beats an ace of another suit
		play(join(led("1_6_hn", "1_2_ht"), new Object[] { "Report", "d", "Player1Cards", cards("2_1_sa", "4_1_ca") }));
		assertTrue(tap("2_1_sa"));
		game = table.game();
		// The off-suit ace loses, so Player2's nine takes 11 + 11 = 22 minus the nine's 0...
		// Player2 takes the ace and the nine, 11 points, and leads next.
		assertEquals(11, game.getInt("Player2TurnPoints"));
		assertEquals(name(2), game.getString("CurrentPlayer"));
	}

	/** A full three-player trick led by seat `lead`, the cards given in seat order. */
	private Object[] trick(int lead, String c1, String c2, String c3) {
		// The table order starts at the leader and goes round by seat. Lead 3 gives c3, then c1 (3
		// % 3 = 0), then c2 (4 % 3 = 1). Each seat keeps one club, so the part does not end on
		// this trick.
		String[] byLead = { c1, c2, c3 };
		return new Object[] { "Player1Card", c1, "Player2Card", c2, "Player3Card", c3, "FirstCard", byLead[lead - 1],
				"TableCards", cards(byLead[lead - 1], byLead[lead % 3], byLead[(lead + 1) % 3]),
				"Player1Cards", cards("4_5_cj"), "Player2Cards", cards("4_4_cq"), "Player3Cards", cards("4_3_ck") };
	}

	private void checkCards() throws Exception {
		// Called through reflection to settle a full table the device wrote, since no tap on this
		// screen ends these tricks.
		screen.getClass().getMethod("checkCards").invoke(screen);
		Table.idle();
	}

	private void assertTrickWinner(int seat, int points) throws Exception {
		JSONObject game = table.game();
		assertEquals(name(seat), game.getString("CurrentPlayer"));
		assertEquals(points, game.getInt("Player" + seat + "TurnPoints"));
	}

	@Test
	public void threePlayerRulesAndWinners() throws Exception {
		open(GameActivity.class, 3);
		// the third card must beat the higher of the two on the table (ht, not the led hq)
		play("TableCards", cards("1_4_hq", "1_2_ht"), "FirstCard", "1_4_hq", "Player2Card", "1_4_hq",
				"Player3Card", "1_2_ht", "Player1Cards", cards("1_1_ha", "1_3_hk"), "Player2Cards", cards("2_1_sa"),
				"Player3Cards", cards("3_1_da"));
		assertFalse(tap("1_3_hk"));
		assertTrue(tap("1_1_ha"));
		assertTrickWinner(1, 24);

		// a report card beats the led suit; in the led suit the higher rank wins, and an ace of
		// another suit loses
		play(join(trick(2, "1_2_ht", "1_1_ha", "4_6_cn"), new Object[] { "Report", "c" }));
		checkCards();
		assertTrickWinner(3, 21);
		// Player3 leads the nine of hearts. Player2's ten beats it, and Player1's off-suit ace
		// loses. Player2 takes 21.
		play(trick(3, "2_1_sa", "1_2_ht", "1_6_hn"));
		checkCards();
		assertTrickWinner(2, 21);
		// a tie between the two others leaves the trick with its leader
		play(trick(3, "2_1_sa", "3_1_da", "1_6_hn"));
		checkCards();
		assertTrickWinner(3, 22);
	}

	@Test
	public void failedContractLosesTheBidAndTheOtherRoundsUp() throws Exception {
		open(GameActivity.class, 2);
		// the other takes the last trick (13) and the prikups (14): 18 + 27 = 45 rounds to 50
		play(lastTrick("1_1_ha", "1_5_hj", "Player1TurnPoints", 100, "Player2TurnPoints", 18, "Player1GamePoints", 0,
				"Player2GamePoints", 0));
		assertTrue(tap("1_5_hj"));
		JSONObject game = table.game();
		// A missed contract costs the whole bid: 0 - 120 = -120.
		assertEquals(-120, game.getInt("Player1GamePoints"));
		// 18 + 13 + 14 = 45, which rounds up to 50.
		assertEquals(50, game.getInt("Player2GamePoints"));
	}

	/** The last trick of three players: the others led the jack and the nine, Player1 holds the ace. */
	private Object[] lastTrickOfThree(Object... more) {
		// Player1's ace takes the jack and the nine, 2 + 0 + 11 = 13. Both other hands are empty,
		// so this trick ends the part.
		return join(new Object[] { "TableCards", cards("1_5_hj", "1_6_hn"), "FirstCard", "1_5_hj", "Player2Card", "1_5_hj",
				"Player3Card", "1_6_hn", "Player1Cards", cards("1_1_ha"), "Player2Cards", "[]", "Player3Cards", "[]" }, more);
	}

	@Test
	public void threePlayerPartCountsTheLastTrickOnceStopsOthersAt800AndEndsAt1000() throws Exception {
		for (Class<?> cls : SCREENS) {
			open(cls, 3);
			// the bidder's 100 + the last trick's 13 misses 120; the others keep 800 and round 44 to 40
			play(lastTrickOfThree("Player1TurnPoints", 100, "Player2TurnPoints", 40, "Player3TurnPoints", 44,
					"Player1GamePoints", 300, "Player2GamePoints", 800, "Player3GamePoints", 0, "Player1Role", "Player",
					"Player3Role", "Dealer"));
			assertTrue(tap("1_1_ha"));
			JSONObject game = table.game();
			// 100 + 13 = 113 misses the bid of 120, so 300 - 120 = 180.
			assertEquals(180, game.getInt("Player1GamePoints"));
			// Player2 stays at 800, and its 40 for this part is not added.
			assertEquals(800, game.getInt("Player2GamePoints"));
			assertEquals(40, game.getInt("Player3GamePoints"));
			assertEquals("WaitingForDeal", game.getString("GameStatus"));
			assertEquals(name(1), game.getString("CurrentPlayer"));
			// The dealer role passes from Player3 to Player1.
			assertEquals("Dealer", game.getString("Player1Role"));
			// a part that brings the bidder to 1000 ends the game at once: 110 + 13 makes 120, 900 + 120 = 1020
			play(lastTrickOfThree("Player1TurnPoints", 110, "Player1GamePoints", 900));
			assertTrue(tap("1_1_ha"));
			game = table.game();
			assertEquals(1020, game.getInt("Player1GamePoints"));
			assertEquals("Ended", game.getString("GameStatus"));
			assertEquals("Gratulacje, wygrałeś!", status());
			table.close();
		}
	}

	@Test
	public void reachingExactly1000EndsTheGameAndTheOthersLose() throws Exception {
		open(GameActivity.class, 2);
		play("GameStatus", "Bidding");
		// the other's 188 + 13 + 14 = 215 rounds to 220: 780 + 220 = 1000
		play(lastTrick("1_1_ha", "1_5_hj", "Player1TurnPoints", 100, "Player2TurnPoints", 188, "Player1GamePoints", 500,
				"Player2GamePoints", 780));
		assertTrue(tap("1_5_hj"));
		// The other player reaching 1000 ends the game, and the owner sees the losing status.
		assertEquals("Ended", table.game().getString("GameStatus"));
		assertEquals("Niestety, przegrałeś...", status());
		// A loss is counted later, through the App42 worker, and no win is counted.
		Table.waitFor(() -> "1".equals(Table.attribute(name(1), "GamesLost")));
		assertEquals("0", Table.attribute(name(1), "GamesWin"));
	}
}
