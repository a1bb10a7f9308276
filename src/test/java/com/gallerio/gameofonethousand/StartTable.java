/*
 * Runs as a walkthrough rather than a check. It opens a two-seat table for its owner and lets the
 * second player join from a device. It prints the status line and the left seat's name before and
 * after the join, then draws the window into target/table.png. Native graphics mode is what makes
 * the drawing produce real pixels.
 */
package com.gallerio.gameofonethousand;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -B test -Dtest=StartTable`. Opens a two-seat table for its owner, lets the second
 * player join from another device, prints what the screen shows and saves it as target/table.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTable {

	@Test
	public void start() throws Exception {
		Table table = new Table(2);
		GameActivity screen = table.open(GameActivity.class, table.players[0]);
		print(screen, "before the join");
		table.join(table.players[1]);
		// The left seat's name appearing shows the screen has processed the join that arrives from
		// the room's threads.
		Table.waitFor(() -> text(screen, R.id.namePlayerLeft).length() > 0);
		// the first layout pass sizes the table; the redraw places the cards on it
		screen.updateUI();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		print(screen, "after the join");

		// The decor view has its laid-out size by now. Bitmap.createBitmap rejects a width or
		// height of 0.
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory. Under Maven that is the
		// module, where target already exists.
		File file = new File("target/table.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to " + file.getAbsolutePath());
		table.close();
	}

	private static String text(GameActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void print(GameActivity screen, String when) {
		System.out.println("== " + when);
		System.out.println("status line: " + text(screen, R.id.gameStatus));
		System.out.println("left seat:   " + text(screen, R.id.namePlayerLeft));
	}
}
