package com.welvalia.SeDiffAsian1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test helper: drives the app through its own screens, as a player does. */
final class App {
	/**
	 * Starts the main menu. The host's MediaPlayer plays only sounds it has a length for: each gets
	 * an hour, longer than any test, as the host's looping of a short one never lets time go on.
	 */
	static MainActivity main() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Opens the screen that from started last. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		return open(shadowOf(from).getNextStartedActivity(), type);
	}

	static <T extends Activity> T open(Intent intent, Class<T> type) {
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, for work that threads hand back to it. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue(i < 400);
			Thread.sleep(25);
			idle();
		}
	}

	/** Waits for a thread of from, such as PlayActivity.done's, to start the next screen and finish. */
	static Intent started(Activity from) throws InterruptedException {
		idleUntil(from::isFinishing);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Main menu, Start, then the list once pack 1-20 is installed. */
	static LevelListActivity levelList() throws InterruptedException {
		MainActivity main = main();
		main.findViewById(R.id.main_start).performClick();
		LevelListActivity list = next(main, LevelListActivity.class);
		idleUntil(() -> list.mProgressDialog == null || !list.mProgressDialog.isShowing());
		return list;
	}

	/** A level's button on the list's current tab. */
	static Button button(LevelListActivity list, int position) {
		return (Button) list.mGridView.getAdapter().getView(position, null, list.mGridView);
	}

	static PlayActivity play(int level) throws InterruptedException {
		LevelListActivity list = levelList();
		button(list, level - 1).performClick();
		return next(list, PlayActivity.class);
	}
}
