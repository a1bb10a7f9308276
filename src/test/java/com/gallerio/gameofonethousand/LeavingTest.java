/*
 * Tests how the game screen and its copy react when a player leaves: by back, by stepping out, by
 * dropping out past a timeout, by the move timer, by a lost connection, and by a room that is
 * deleted or taken over. Each test builds a Table and opens one screen under Robolectric. The
 * other seats are Table.Device clients, which drive the room and record what they receive. The
 * checks cover the screen, the room's game object, the saved room id and the players' profile
 * counters. Tests that loop close their table at the end of each pass, because seated and joined
 * replace the table and devices fields; the @After close ends whichever table the last pass left.
 */
package com.gallerio.gameofonethousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Leaving with back, an interruption, a dropped player, the move timer, a lost
 * connection and a deleted or replaced room; then the leave triggers of each seat and the
 * surrender rule.
 */
@RunWith(RobolectricTestRunner.class)
public class LeavingTest {
	/**
	 * Loops index this array, so index 0 is always GameActivity and index 1 is always the copy.
	 */
	private static final Class<?>[] SCREENS = { GameActivity.class, CopyOfGameActivity.class };
	private Table table;
	/**
	 * Indexed by seat. The slot for the seat the screen holds stays null.
	 */
	private Table.Device[] devices;

	@After
	public void close() throws Exception {
		table.close();
	}

	/** The owner's screen with every other seat taken by a device, waiting for the deal. */
	private Activity seated(Class<?> screen, int seats) throws Exception {
		// Seat 0 opens its screen first, so the owner's screen creates the game. Each join then
		// fills seats 1 and up, in order.
		table = new Table(seats);
		devices = new Table.Device[seats];
		Activity activity = open(screen, 0);
		for (int i = 1; i < seats; i++) {
			devices[i] = table.join(table.players[i]);
		}
		// The screen writes WaitingForDeal itself once every seat is taken, and the write comes
		// back through the room on other threads, so this polls instead of idling once.
		Table.waitFor(() -> "WaitingForDeal".equals(table.game().getString("GameStatus")));
		return activity;
	}

	/** Another seat's screen, the owner's app (a device) having seated everybody. */
	private Activity joined(Class<?> screen, int seats, int seat, Object... changes) throws Exception {
		// The seat must be at least 1, because devices[0] is the owner's client and writes the
		// game below.
		table = new Table(seats);
		devices = new Table.Device[seats];
		for (int i = 0; i < seats; i++) {
			devices[i] = i == seat ? null : table.join(table.players[i]);
		}
		JSONObject game = game("WaitingForDeal");
		// The changes are read as key, value pairs. For example, ("GameStatus", "Bidding")
		// replaces the WaitingForDeal status. An odd count would index past the end of the array.
		for (int i = 0; i < changes.length; i += 2) {
			game.put((String) changes[i], changes[i + 1]);
		}
		// The game is written before the screen opens, so the screen's first read of the room
		// already finds a full table.
		devices[0].put(game);
		return open(screen, seat);
	}

	@SuppressWarnings("unchecked")
	private Activity open(Class<?> screen, int seat) throws Exception {
		return table.open((Class<Activity>) screen, table.players[seat]);
	}

	/** The game object as the owner's app writes it once every seat is taken. */
	private JSONObject game(String status) throws Exception {
		// The owner starts as the current player, on turn 0, with the bid at 100.
		JSONObject game = new JSONObject().put("GameStatus", status).put("CurrentPlayer", table.players[0])
				.put("GameTurn", 0).put("Bid", 100).put("ReportStatus", "Old");
		// These keys hold empty strings rather than being left out, so every getString read on the
		// game succeeds.
		for (String key : "LeftPrikupCards RightPrikupCards MiddlePrikupCards TakenPrikup TableCards PreviousTableCards Report".split(" ")) {
			game.put(key, "");
		}
		for (int i = 1; i <= 3; i++) {
			// Seats past the table size get an empty name. On a two-seat table, i = 3 gives
			// Player3 an empty name, profile and status.
			String p = "Player" + i, name = i <= table.players.length ? table.players[i - 1] : "";
			game.put(p + "Name", name).put(p + "Profile", name.isEmpty() ? "" : Table.profile(name))
					.put(p + "Status", name.isEmpty() ? "" : "Online").put(p + "Role", i == 1 ? "Dealer" : "Player")
					.put(p + "BidStatus", "Continue").put(p + "Card", "").put(p + "Cards", "");
			for (String key : new String[] { "GamePoints", "TurnPoints", "BombCount", "Bid" }) {
				game.put(p + key, 0);
			}
		}
		return game;
	}

	/**
	 * Reads only the fields declared on the screen's own class. It is used to cut offlineTimeout
	 * and reactTimeout to 1.
	 */
	private static void set(Activity activity, String field, Object value) throws Exception {
		Field f = activity.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(activity, value);
	}

	private static Object get(Activity activity, String field) throws Exception {
		Field f = activity.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(activity);
	}

	/** Back as the user presses it: the key, then finish and the lifecycle Android runs. */
	private void back(Activity activity) throws Exception {
		// The key event goes first so the screen's own back handling runs. finish and end then
		// play the lifecycle that follows it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.finish();
		end();
	}

	/** The rest of the lifecycle after finish, the main looper running meanwhile as on a device. */
	private void end() throws Exception {
		// The real sleep gives the screen's worker threads time to finish the requests sent on
		// pause. idle then runs their callbacks on the main looper before stop and destroy.
		table.controller.pause();
		Thread.sleep(250);
		Table.idle();
		table.controller.stop().destroy();
	}

	private static String status(Activity activity) {
		return ((TextView) activity.findViewById(R.id.gameStatus)).getText().toString();
	}

	private static String savedRoom(Activity activity) {
		// The default "none" tells a room id that was never saved apart from one the screen
		// cleared to "".
		return PreferenceManager.getDefaultSharedPreferences(activity).getString("mRoomId", "none");
	}

	private static void deal(Activity activity) throws Exception {
		activity.findViewById(R.id.buttonDealCards).performClick();
		Table.idle();
	}

	/** Waits for the screen's next dialog and answers "Tak"; returns its message. */
	private static String yes() throws Exception {
		// Dialogs come from timers on other threads, so this polls until one is showing. idle
		// after the click lets the writes the answer causes run.
		Table.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Table.idle();
		return shadowOf(dialog).getMessage().toString();
	}

	/** The owner leaves a started game with back after its first turn. */
	@Test
	public void leavesWithBack() throws Exception {
		for (Class<?> screen : SCREENS) {
			// Two seats: the owner's screen and devices[1].
			Activity activity = seated(screen, 2);
			deal(activity);
			// Turn 2 with the peer to move puts the game past its first turn, which is when a
			// leave counts as a surrender.
			devices[1].put(table.game().put("GameTurn", 2).put("CurrentPlayer", table.players[1]));
			back(activity);
			// The owner leaving clears the saved room, sends Player1's leave trigger and destroys
			// the room for the peer. The surrender counter rises to 1 later, through the App42
			// worker.
			assertEquals("", savedRoom(activity));
			assertTrue(devices[1].updates.contains(Constants.UpdateTriggerLeavingPlayer1[0]));
			assertTrue(devices[1].destroyed);
			Table.waitFor(() -> "1".equals(Table.attribute(table.players[0], "GamesSurrended")));
		}
	}

	/** On the peers: the owner gone closes the screen, told apart by whether the game had started. */
	@Test
	public void ownerLeavingClosesTheScreen() throws Exception {
		String[] statuses = { "WaitingForDeal", "Bidding" };
		String[] toasts = { "Właściciel stołu opuścił grę", "Właściciel stołu poddał się i opuścił grę" };
		// Pass 0 pairs GameActivity with a game that has not started, and pass 1 pairs the copy
		// with a game in Bidding. Each toast in toasts is expected for the matching index.
		for (int i = 0; i < 2; i++) {
			Activity activity = joined(SCREENS[i], 2, 1, "GameStatus", statuses[i]);
			// The trigger goes first and the delete second, the order in which the owner's app
			// leaves.
			devices[0].sendUpdatePeers(Constants.UpdateTriggerLeavingPlayer1);
			devices[0].deleteRoom(table.roomId);
			Table.idle();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
			table.close();
		}
	}

	/** On the owner's side: the seat of the one who left is freed, a third player stays in seat 2. */
	@Test
	public void playerLeavingFreesTheSeat() throws Exception {
		// Each case is the number of seats and the index of the seat that leaves.
		int[][] cases = { { 3, 1 }, { 3, 2 }, { 2, 1 } }; // seats, seat that leaves
		for (int[] c : cases) {
			// The two-seat case runs on the copy, and the three-seat cases on GameActivity.
			Activity activity = seated(c[0] == 2 ? CopyOfGameActivity.class : GameActivity.class, c[0]);
			// Index 1 is Player2 and sends Player2's trigger. Index 2 is Player3 and sends
			// Player3's.
			devices[c[1]].sendUpdatePeers(c[1] == 1 ? Constants.UpdateTriggerLeavingPlayer2 : Constants.UpdateTriggerLeavingPlayer3);
			devices[c[1]].leaveRoom(table.roomId);
			Table.idle();
			JSONObject game = table.game();
			assertEquals("WaitingForPlayers", game.getString("GameStatus"));
			// The player who stays is moved into Player2. If index 1 leaves, 3 - 1 = 2 gives
			// players[2]. If index 2 leaves, 3 - 2 = 1 gives players[1]. With two seats, Player2
			// is left empty.
			assertEquals(c[0] == 2 ? "" : table.players[3 - c[1]], game.getString("Player2Name"));
			assertEquals("", game.getString("Player3Name"));
			// A leave announced with its trigger must not leave the owner's screen paused.
			assertFalse((Boolean) get(activity, "gamePaused"));
			table.close();
		}
	}

	/** Seats 2 and 3 leaving with back tell the peers with their own trigger and leave the room to the others. */
	@Test
	public void eachSeatSendsItsLeaveTrigger() throws Exception {
		for (int seat = 1; seat <= 2; seat++) {
			// Three seats, with the screen at seat 1 or seat 2. devices[0], the owner's client,
			// watches what happens.
			Activity activity = joined(GameActivity.class, 3, seat);
			back(activity);
			// The last update the owner's device received has the first byte seat + 1: 2 from seat
			// 1 and 3 from seat 2.
			assertEquals(seat + 1, (int) devices[0].updates.get(devices[0].updates.size() - 1));
			assertTrue(devices[0].left.contains(table.players[seat]));
			// A player other than the owner leaving keeps the room alive for the others.
			assertFalse(devices[0].destroyed);
			assertEquals("", savedRoom(activity));
		}
	}

	/** No surrender is counted on the first turn, nor in a paused game. */
	@Test
	public void noSurrenderBeforeTheSecondTurnOrWhilePaused() throws Exception {
		// Pass 1 checks the first-turn rule. Pass 2 checks the pause rule.
		for (int turn = 1; turn <= 2; turn++) {
			Activity activity = seated(GameActivity.class, 2);
			deal(activity);
			devices[1].put(table.game().put("GameTurn", turn).put("CurrentPlayer", table.players[1]));
			if (turn == 2) {
				// Leaving the room without a trigger pauses the owner's screen before it goes
				// back.
				devices[1].leaveRoom(table.roomId);
			}
			back(activity);
			// the one App42 worker runs requests in order, so this write comes after any surrender
			AsyncApp42ServiceApi.instance().setUserAtribute(table.players[0], "Probe", "1");
			Table.waitFor(() -> "1".equals(Table.attribute(table.players[0], "Probe")));
			// Both passes expect no surrender to be counted.
			assertEquals("0", Table.attribute(table.players[0], "GamesSurrended"));
		}
	}

	/** The threads that run a screen's pause watcher, the thread that its onCreate starts. */
	private static Set<Thread> pauseWatchers(Class<?> screen) {
		// Finds every live thread with a frame in the screen's first anonymous class, screen name
		// plus "$1". The Set keeps a thread once, however many of its frames match.
		Set<Thread> threads = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().equals(screen.getName() + "$1")) {
					threads.add(thread.getKey());
				}
			}
		}
		return threads;
	}

	/**
	 * A player who steps out pauses the others until back; stepping out keeps the room to
	 * return to; the pause watcher ends with the screen.
	 */
	@Test
	public void interruptionPausesUntilThePlayerIsBack() throws Exception {
		for (Class<?> screen : SCREENS) {
			// Taken before the screen opens, so the final check allows for watchers left over from
			// earlier tests.
			Set<Thread> watchers = pauseWatchers(screen);
			Activity activity = seated(screen, 2);
			View pause = activity.findViewById(R.id.pauseLayout);
			// Leaving the room without a leave trigger is what the screen treats as a player
			// stepping out.
			devices[1].leaveRoom(table.roomId);
			// The pause overlay is shown from the watcher's thread, so this waits for it.
			Table.waitFor(() -> pause.getVisibility() == View.VISIBLE);
			assertEquals("Oczekiwanie na powrót gracza", status(activity));
			assertEquals(View.VISIBLE, activity.findViewById(R.id.offlinePlayerLeft).getVisibility());
			devices[1].joinRoom(table.roomId);
			Table.waitFor(() -> pause.getVisibility() == View.GONE);
			assertEquals("Twój ruch", status(activity));

			// Now the owner's screen steps out itself. Its room id stays saved, it is marked
			// paused, and the peer sees it leave the room.
			table.controller.pause().stop();
			assertEquals(table.roomId, savedRoom(activity));
			assertTrue((Boolean) get(activity, "gamePaused"));
			assertTrue(devices[1].left.contains(table.players[0]));
			// The peer writes while the screen is stopped. On restart, the screen reads a game
			// where seat 1 is to move, and its status changes to match.
			devices[1].put(table.game().put("CurrentPlayer", table.players[1]));
			table.controller.restart().resume();
			assertEquals("Poczekaj na rozdanie kart", status(activity));
			table.close();
			// Once the screen is closed, no watcher thread may remain beyond those that existed
			// before this pass.
			Table.waitFor(() -> watchers.containsAll(pauseWatchers(screen)));
		}
	}

	/** After offlineTimeout the owner removes a dropped player; the one left takes seat 2. */
	@Test
	public void ownerRemovesADroppedPlayer() throws Exception {
		for (Class<?> screen : SCREENS) {
			Activity activity = seated(screen, 3);
			set(activity, "offlineTimeout", 1);
			// Three seats: seat 1 drops out and seat 2 stays connected.
			devices[1].leaveRoom(table.roomId);
			Table.idle();
			assertEquals("Oczekiwanie na powrót gracza", status(activity));
			assertEquals(View.VISIBLE, activity.findViewById(R.id.offlinePlayerLeft).getVisibility());
			// The dialog names the player who dropped out and the timeout of 1. Answering yes
			// removes that player.
			assertEquals("Gracz " + table.players[1] + " nie wrócił w ciągu 1 sekund. Czy chcesz wyrzucić gracza i zakończyć grę?", yes());
			JSONObject game = table.game();
			assertEquals("WaitingForPlayers", game.getString("GameStatus"));
			// The remaining player moves from Player3 to Player2.
			assertEquals(table.players[2], game.getString("Player2Name"));
			assertEquals("", game.getString("Player3Name"));
			table.close();
		}
	}

	/**
	 * The owner dropped: the others are asked to leave; the owner is charged with the
	 * surrender and a leaving player over 500 points (with three seats, ahead of the other) wins.
	 */
	@Test
	public void othersLeaveWhenTheOwnerDrops() throws Exception {
		for (int i = 0; i < 2; i++) {
			int seat = 1 + i; // seat 2 of two on GameActivity, seat 3 of three on the copy
			// In the two-seat pass, the seat-2 player who leaves has 550, which is over 500. In
			// the three-seat pass, seat 3 has 600, which is over 500 and ahead of seat 2's 550.
			// Either way, the player who leaves wins.
			Activity activity = joined(SCREENS[i], 2 + i, seat, "GameStatus", "Bidding", "GameTurn", 2,
					"Player2GamePoints", 550, "Player3GamePoints", 600);
			set(activity, "offlineTimeout", 1);
			// The owner's client leaves without a trigger, so the screen's offline timer runs out
			// and asks.
			devices[0].leaveRoom(table.roomId);
			assertEquals("Właściciel stołu nie wrócił w ciągu 1 sekund. Czy chcesz odejść z gry?", yes());
			assertTrue(activity.isFinishing());
			end();
			assertEquals("", savedRoom(activity));
			// The screen's own leave trigger, with the first byte seat + 1, is the last update the
			// owner's client receives.
			assertEquals(seat + 1, (int) devices[0].updates.get(devices[0].updates.size() - 1));
			// The winner's count rises later, through the App42 worker. The owner gets a surrender
			// and no win.
			Table.waitFor(() -> "1".equals(Table.attribute(table.players[seat], "GamesWin")));
			assertEquals("1", Table.attribute(table.players[0], "GamesSurrended"));
			assertEquals("0", Table.attribute(table.players[0], "GamesWin"));
		}
	}

	/** The player who does not move within reactTimeout is told and leaves as with back. */
	@Test
	public void noMoveInTimeRemovesThePlayer() throws Exception {
		for (Class<?> screen : SCREENS) {
			Activity activity = seated(screen, 2);
			set(activity, "reactTimeout", 1);
			deal(activity);
			// After the deal it is the owner's move. With no tap, the one-second move timer closes
			// the screen.
			Table.waitFor(activity::isFinishing);
			assertEquals("Zostałeś wyrzucony z gry, ponieważ nie wykonałeś ruchu przez 1 sekund.", ShadowToast.getTextOfLatestToast());
			end();
			assertEquals("", savedRoom(activity));
			// The timed-out owner leaves exactly as with back: the trigger is sent and the room is
			// destroyed.
			assertTrue(devices[1].updates.contains(Constants.UpdateTriggerLeavingPlayer1[0]));
			assertTrue(devices[1].destroyed);
		}
	}

	/** A move in time or a pause stops the move timer. */
	@Test
	public void aMoveInTimeOrAPauseStopsTheTimer() throws Exception {
		for (int i = 0; i < 2; i++) {
			Activity activity = seated(GameActivity.class, 2);
			set(activity, "reactTimeout", 1);
			deal(activity);
			if (i == 0) {
				Thread.sleep(200); // as a player takes a moment, the timer has started
				activity.findViewById(R.id.buttonStop).performClick();
			} else {
				// In the second pass the peer steps out instead, which pauses the game.
				devices[1].leaveRoom(table.roomId);
			}
			// The sleep goes past the one-second timeout. In both passes the screen must still be
			// open afterwards.
			Thread.sleep(1500);
			Table.idle();
			assertFalse(activity.isFinishing());
			set(activity, "reactDone", true); // ends the timer that stands while paused
			table.close();
		}
	}

	/**
	 * Connecting while the server is unreachable shows the overlay, pauses and retries
	 * after 5 s without holding up the screen; a screen paused meanwhile stays out of the room.
	 */
	@Test
	public void lostConnectionIsRetried() throws Exception {
		table = new Table(2);
		String user = table.players[0];
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("intentUserName", user)
				.putExtra("intentRoomId", table.roomId).putExtra("intentProfile", Table.profile(user));
		// gameObject is static on GameActivity. Clearing it makes this screen behave as the first
		// of the process.
		Field game = GameActivity.class.getDeclaredField("gameObject");
		game.setAccessible(true);
		game.set(null, null); // the first table of the app's process: no game read yet
		// The activity is built without resume so the server can be made unreachable before the
		// screen connects.
		table.controller = Robolectric.buildActivity(GameActivity.class, intent).create().start().postCreate(null);
		Activity activity = table.controller.get();
		View lost = activity.findViewById(R.id.connectionLostLayout);
		WarpClient.setServerReachable(false);
		// the network is back within 6 s in any case, so a retry that held up the screen would end too
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				WarpClient.setServerReachable(true);
			}
		}, 6000);
		// resume must return in under 5 s while the server is unreachable, so the retry cannot be
		// blocking the main thread.
		long start = System.currentTimeMillis();
		table.controller.resume().visible();
		assertTrue(System.currentTimeMillis() - start < 5000);
		assertEquals(View.VISIBLE, lost.getVisibility());
		assertTrue((Boolean) get(activity, "gamePaused"));

		// the player steps away before the retry: the paused screen takes no answer
		table.controller.pause();
		WarpClient.setServerReachable(true);
		// Moves the main looper past the 5 s retry delay while the screen is paused. The retry
		// must not clear the overlay then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, lost.getVisibility());
		// Only on resume does the screen connect: the overlay hides, the room id stays saved, and
		// the status shows that it is waiting for an opponent.
		table.controller.resume();
		Table.idle();
		assertEquals(View.INVISIBLE, lost.getVisibility());
		assertEquals(table.roomId, savedRoom(activity));
		assertEquals("Oczekiwanie na przeciwnika...", status(activity));
	}

	/** A room deleted or taken over while this player was away closes the screen. */
	@Test
	public void deletedOrReplacedRoomClosesTheScreen() throws Exception {
		Activity activity = joined(GameActivity.class, 2, 1);
		// The screen is stopped while the owner's client deletes the room. On resume the screen
		// finds the room gone and shows the toast before closing.
		table.controller.pause().stop();
		devices[0].deleteRoom(table.roomId);
		table.controller.restart().resume();
		assertEquals("Gra została usunięta", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		table.close();

		// Second part, on the copy: a new user joins while the screen is away.
		activity = joined(CopyOfGameActivity.class, 2, 1);
		table.controller.pause().stop();
		table.join("nowy");
		table.controller.restart().resume();
		// Writing the new user into Player2, this screen's seat, makes the screen see that it has
		// been replaced.
		devices[0].put(table.game().put("Player2Name", "nowy"));
		assertEquals("Zostałeś wyrzucony z gry", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		end();
		assertEquals("", savedRoom(activity));
	}

	/** The room deleted between joining and reading it: "…usunięta..." and the screen closes. */
	@Test
	public void roomDeletedWhileJoiningClosesTheScreen() throws Exception {
		table = new Table(2);
		// The owner's client deletes the room as soon as it is told that a user joined. After its
		// own subscription, that is the screen's player, so the screen joins and then finds the
		// room gone when it reads it.
		Table.Device owner = table.new Device(table.players[0]) {
			@Override
			public void onUserJoinedRoom(RoomData data, String user) {
				deleteRoom(table.roomId);
			}
		};
		owner.connectWithUserName(table.players[0]);
		owner.joinRoom(table.roomId);
		owner.subscribeRoom(table.roomId);
		owner.put(game("WaitingForDeal"));
		Activity activity = table.open(GameActivity.class, table.players[1]);
		assertEquals("Niestety, ale gra została usunięta...", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
