/*
 * Robolectric tests that drive GameActivity and CopyOfGameActivity through a Table. seated builds
 * the table, writes player 2's counters with UserService.setAttribute, opens the owner's screen
 * and has each other player join from a Table.Device. Each test then clicks views, lets pending
 * work finish with Table.idle or waitFor, and checks views, dialogs, toasts, device records, the
 * room's game JSON and the App42 attributes. Tests that loop over both screens close their table
 * at the end of each pass; @After closes whatever table is left.
 */
package com.gallerio.gameofonethousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.shephertz.app42.paas.sdk.android.user.UserService;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat, an opponent's profile, kick and ban, on both copies of the screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatProfileKickTest {
	/**
	 * Every loop test repeats its checks on both activity classes, which must behave alike.
	 */
	private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(GameActivity.class, CopyOfGameActivity.class);
	/**
	 * Attribute names in the order seated takes its counts, matched index by index with
	 * COUNT_VIEWS.
	 */
	private static final String[] COUNTS = { "GamesWin", "GamesLost", "GamesSurrended", "GamesKicked", "GamesKicks" };
	private static final int[] COUNT_VIEWS = { R.id.playerWinValue, R.id.playerLostValue, R.id.playerSurrendedValue,
			R.id.playerKickedValue, R.id.playerKicksValue };
	private Table table;
	/**
	 * Index 0 stays null, because the owner plays on the activity and not on a device.
	 */
	private Table.Device[] devices;

	@After
	public void close() throws Exception {
		// Runs after each test even when an assertion fails, so the last table is always closed.
		table.close();
	}

	/** Opens the owner's screen; the others join from their devices, player 2 with these counts. */
	private Activity seated(Class<? extends Activity> screen, int seats, String... counts) throws Exception {
		table = new Table(seats);
		for (int i = 0; i < counts.length; i++) {
			// The counts are written before anyone joins, so player 2's profile already holds them
			// when the owner's app reads it.
			UserService.setAttribute(table.players[1], COUNTS[i], counts[i]);
		}
		Activity activity = table.open(screen, table.players[0]);
		devices = new Table.Device[seats];
		for (int i = 1; i < seats; i++) {
			String name = "Player" + (i + 1) + "Name", user = table.players[i];
			devices[i] = table.join(user);
			// Joining is asynchronous. The test waits until the room's game names this player in
			// the seat, so later steps see a seated player.
			Table.waitFor(() -> user.equals(table.game().getString(name)));
		}
		return activity;
	}

	private static String text(Object view) {
		return String.valueOf(((TextView) view).getText());
	}

	private static int shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static AlertDialog profile(Activity activity, int avatar) {
		activity.findViewById(avatar).performClick();
		// The avatar click is expected to open an AlertDialog, and the latest one shown is taken
		// as the profile.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void chats() throws Exception {
		for (Class<? extends Activity> screen : SCREENS) {
			Activity activity = seated(screen, 2);
			String me = table.players[0], other = table.players[1];
			View chatButton = activity.findViewById(R.id.buttonChat);
			devices[1].sendChat(other + ": hej");
			Table.idle();
			// The chat button turns red to flag the unread message. Drawables are compared by
			// constant state because each getDrawable call returns a new object.
			assertSame(activity.getResources().getDrawable(R.drawable.button_red).getConstantState(),
					chatButton.getBackground().getConstantState());

			chatButton.performClick();
			assertEquals(View.VISIBLE, shown(activity, R.id.layoutChat));
			assertEquals(View.GONE, shown(activity, R.id.layoutMiddleDealCards));
			assertEquals(View.GONE, shown(activity, R.id.layoutPlayerCards));
			// Every message ends with \r\n.
			assertEquals(other + ": hej\r\n", text(activity.findViewById(R.id.chatMessages)));
			((EditText) activity.findViewById(R.id.chatMessage)).setText("czesc");
			activity.findViewById(R.id.buttonSendChat).performClick();
			// The own line carries the sender's name as a prefix, in the same form as the received
			// one.
			assertEquals(Arrays.asList(other + ": hej", me + ": czesc"), devices[1].chats);
			// Newest first: the own "czesc" appears above the earlier "hej".
			assertEquals(me + ": czesc\r\n" + other + ": hej\r\n", text(activity.findViewById(R.id.chatMessages)));

			activity.findViewById(R.id.buttonEndChat).performClick();
			assertEquals(View.GONE, shown(activity, R.id.layoutChat));
			assertEquals(View.VISIBLE, shown(activity, R.id.layoutMiddleDealCards));

			chatButton.performClick();
			// Back while the chat is open only closes the chat; the activity does not finish.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(View.GONE, shown(activity, R.id.layoutChat));
			assertEquals(View.VISIBLE, shown(activity, R.id.layoutMiddleDealCards));
			assertFalse(activity.isFinishing());
			// Closed here so the next screen type starts on a new table.
			table.close();
		}
	}

	@Test
	public void emptyChatMessageShowsErrorAndSendsNothing() throws Exception {
		Activity activity = seated(GameActivity.class, 2);
		activity.findViewById(R.id.buttonChat).performClick();
		EditText field = (EditText) activity.findViewById(R.id.chatMessage);
		activity.findViewById(R.id.buttonSendChat).performClick();
		// A send with an empty field sets an error on the field and sends nothing to the device.
		assertEquals("Nie wpisałeś wiadomości", String.valueOf(field.getError()));
		assertEquals(Arrays.asList(), devices[1].chats);

		field.setText("x");
		activity.findViewById(R.id.buttonSendChat).performClick();
		// Once text is typed, the next send clears the error and sends exactly one message.
		assertNull(field.getError());
		assertEquals(Arrays.asList(table.players[0] + ": x"), devices[1].chats);
	}

	@Test
	public void showsOpponentProfiles() throws Exception {
		for (Class<? extends Activity> screen : SCREENS) {
			// The counts are wins 7, lost 2, surrendered 1, kicked 4 and kicks 5. The points are 7
			// - 2 - 2*1 = 3; kicked and kicks do not count.
			Activity activity = seated(screen, 3, "7", "2", "1", "4", "5");
			AlertDialog dialog = profile(activity, R.id.avatarPlayerLeft);
			assertEquals(table.players[1], text(dialog.findViewById(R.id.playerName)));
			assertEquals("3", text(dialog.findViewById(R.id.playerPointsValue)));
			for (int i = 0; i < COUNTS.length; i++) {
				// Each counter shows the stored value. The attribute name is the message if the
				// assertion fails.
				assertEquals(COUNTS[i], Table.attribute(table.players[1], COUNTS[i]), text(dialog.findViewById(COUNT_VIEWS[i])));
			}
			// Seat 2 shows avatar2 and seat 3 shows avatar3, compared by the resource id each
			// drawable was created from.
			assertEquals(R.drawable.avatar2,
					shadowOf(((ImageView) dialog.findViewById(R.id.playerAvatar)).getDrawable()).getCreatedFromResId());
			// Before the deal the owner sees two buttons: positive kicks and negative bans.
			assertEquals("Wyrzuć gracza", text(dialog.getButton(AlertDialog.BUTTON_POSITIVE)));
			assertEquals("Zablokuj gracza", text(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)));
			dialog.dismiss();

			dialog = profile(activity, R.id.avatarPlayerRight);
			assertEquals(table.players[2], text(dialog.findViewById(R.id.playerName)));
			assertEquals(R.drawable.avatar3,
					shadowOf(((ImageView) dialog.findViewById(R.id.playerAvatar)).getDrawable()).getCreatedFromResId());
			table.close();
		}
	}

	/** Surrenders count twice, kicks not at all; once the game has started nobody can be kicked. */
	@Test
	public void profileScoreAndNoKickOnceStarted() throws Exception {
		Activity activity = seated(GameActivity.class, 2, "1", "2", "3", "4", "5");
		// Dealing starts the game.
		activity.findViewById(R.id.buttonDealCards).performClick();
		Table.idle();
		AlertDialog dialog = profile(activity, R.id.avatarPlayerLeft);
		// The counts 1, 2, 3 give 1 - 2 - 2*3 = -7.
		assertEquals("-7", text(dialog.findViewById(R.id.playerPointsValue)));
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void ownerKicksPlayer() throws Exception {
		for (Class<? extends Activity> screen : SCREENS) {
			Activity activity = seated(screen, 2);
			String owner = table.players[0], kicked = table.players[1];
			// The positive button kicks the player.
			profile(activity, R.id.avatarPlayerLeft).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Table.idle();
			assertEquals("Gracz " + kicked + " został wyrzucony z gry", ShadowToast.getTextOfLatestToast());
			// The kicked player's device receives trigger byte 4, the trigger for seat 2.
			assertTrue(devices[1].updates.contains(Constants.UpdateTriggerKickingPlayer2[0]));
			// The owner's GamesKicks is written asynchronously, so the test waits for it rather
			// than reading it once.
			Table.waitFor(() -> "1".equals(Table.attribute(owner, "GamesKicks")));
			// the kicked player's app leaves; the owner waits for a new player
			devices[1].leaveRoom(table.roomId);
			Table.idle();
			JSONObject game = table.game();
			// The seat is cleared to an empty name, and the game and the status text go back to
			// waiting for a player.
			assertEquals("WaitingForPlayers", game.getString("GameStatus"));
			assertEquals("", game.getString("Player2Name"));
			assertEquals("Oczekiwanie na przeciwnika...", text(activity.findViewById(R.id.gameStatus)));
			table.close();
		}
	}

	/** A ban of the left player of three: stored in BannedUsers, the right player moves to seat 2. */
	@Test
	public void ownerBansPlayer() throws Exception {
		Activity activity = seated(GameActivity.class, 3);
		String owner = table.players[0], banned = table.players[1];
		// The negative button bans the player, which also sends the seat-2 kick trigger.
		profile(activity, R.id.avatarPlayerLeft).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Table.idle();
		assertEquals("Gracz " + banned + " został wyrzucony z gry", ShadowToast.getTextOfLatestToast());
		assertTrue(devices[1].updates.contains(Constants.UpdateTriggerKickingPlayer2[0]));
		Table.waitFor(() -> "1".equals(Table.attribute(owner, "GamesKicks")));
		String list = Table.attribute(owner, "BannedUsers");
		// BannedUsers is read as a bracketed, comma-separated list. The brackets are stripped and
		// the parts split, so the name is found at any position.
		assertTrue(list, Arrays.asList(list.replaceAll("[\\[\\]]", "").split("\\s*,\\s*")).contains(banned));
		JSONObject game = table.game();
		// The right player moves up into seat 2 and seat 3 is emptied.
		assertEquals(table.players[2], game.getString("Player2Name"));
		assertEquals("", game.getString("Player3Name"));
	}

	@Test
	public void kickedPlayerIsToldAndLeaves() throws Exception {
		for (Class<? extends Activity> screen : SCREENS) {
			table = new Table(2);
			String owner = table.players[0], kicked = table.players[1];
			// the owner's app seats the player and writes the game; then the owner's device plays on
			table.open(screen, owner);
			Table.Device before = table.join(kicked);
			Table.waitFor(() -> kicked.equals(table.game().getString("Player2Name")));
			// The first session ends and the kicked player's earlier device leaves. The owner then
			// rejoins as a device, and the kicked player opens the screen on the same table.
			table.close();
			before.leaveRoom(table.roomId);
			Table.Device ownerDevice = table.join(owner);
			Activity activity = table.open(screen, kicked);

			// Trigger byte 4 tells the player in seat 2 they were kicked.
			ownerDevice.sendUpdatePeers(Constants.UpdateTriggerKickingPlayer2);
			Table.idle();
			assertEquals("Zostałeś wyrzucony z gry przez właściciela stołu", ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
			// The kicked player's own GamesKicked counter goes up by one.
			Table.waitFor(() -> "1".equals(Table.attribute(kicked, "GamesKicked")));
			table.close();
			// ownerDevice.left records who left while it was listening: only the kicked player.
			assertEquals(Arrays.asList(kicked), ownerDevice.left);
			// The saved mRoomId is set to an empty string, not removed; the default of null would
			// fail this check.
			assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("mRoomId", null));
		}
	}
}
