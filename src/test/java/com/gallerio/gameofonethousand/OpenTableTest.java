/*
 * Checks that opening the game screen as the table's owner writes a new game into the room and
 * saves the room id, and that the options menu inflates. Both screen classes are covered.
 */
package com.gallerio.gameofonethousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening a table and the options menu, on both copies of the screen. */
@RunWith(RobolectricTestRunner.class)
public class OpenTableTest {
	private Table table;

	@After
	public void close() throws Exception {
		table.close();
	}

	/**
	 * Only the owner is seated, so the game must be WaitingForPlayers with the owner as Player1.
	 * The expected status differs between the two-seat and three-seat wording.
	 */
	private void opensTable(Class<? extends Activity> screen, int seats, String status) throws Exception {
		table = new Table(seats);
		Activity activity = table.open(screen, table.players[0]);
		assertEquals(status, ((TextView) activity.findViewById(R.id.gameStatus)).getText().toString());
		// The default "" cannot equal a real room id, so a screen that saved nothing fails this
		// check.
		assertEquals(table.roomId, PreferenceManager.getDefaultSharedPreferences(activity).getString("mRoomId", ""));
		JSONObject game = table.game();
		assertEquals("WaitingForPlayers", game.getString("GameStatus"));
		assertEquals(table.players[0], game.getString("Player1Name"));
	}

	@Test
	public void opensTwoSeatTable() throws Exception {
		opensTable(GameActivity.class, 2, "Oczekiwanie na przeciwnika...");
	}

	@Test
	public void opensThreeSeatTableOnTheCopy() throws Exception {
		opensTable(CopyOfGameActivity.class, 3, "Oczekiwanie na przeciwników");
	}

	@Test
	public void inflatesOptionsMenu() throws Exception {
		table = new Table(2);
		// One table serves both screens in turn. Closing the first screen before the second opens
		// keeps their listeners apart.
		for (Class<? extends Activity> screen : new Class[] { GameActivity.class, CopyOfGameActivity.class }) {
			Activity activity = table.open(screen, table.players[0]);
			// A PopupMenu supplies an empty Menu to inflate into. A true return is what lets the
			// menu show.
			assertTrue(activity.onCreateOptionsMenu(new PopupMenu(activity, activity.findViewById(R.id.layoutFrame)).getMenu()));
			table.close();
		}
	}
}
