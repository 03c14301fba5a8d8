/*
 * Tests the main menu's navigation and what it keeps across its destruction. The level record must
 * survive into a new menu and be saved to the "levelRecord" preferences, and the sound switch must
 * be carried over to the music stream's mute state.
 */
package com.welvalia.SeDiffAsian1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	@Test
	public void buttonsOpenTheirScreensAndBackFinishes() {
		MainActivity main = App.main();
		main.findViewById(R.id.main_start).performClick();
		App.next(main, LevelListActivity.class);
		main.findViewById(R.id.main_leadboard).performClick();
		App.next(main, LeaderBoardActivity.class);
		main.findViewById(R.id.main_about).performClick();
		AboutActivity about = App.next(main, AboutActivity.class);

		about.findViewById(R.id.about_menu).performClick();
		assertTrue(about.isFinishing());
		// Back on the menu finishes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void leavingSavesTheLevelRecordAndRestoresTheSound() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
		GameManager manager = GameManager.getInstance();
		// Both changes go through the GameManager singleton, which outlives each activity.
		manager.updataRecored(7, true);
		manager.soundSwitch(false);
		// After soundSwitch(false) and destroy, the stream is left muted.
		controller.destroy();
		// The music stream started at volume 0, which the game reads as muted.
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

		// A nonzero volume is set before the second round, so sound is no longer seen as off when
		// it is switched back on.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Building a new menu loads the record, so level 7 is still done and level 8 is not.
		assertTrue(manager.isDone(7));
		assertFalse(manager.isDone(8));
		manager.soundSwitch(true);
		controller.destroy();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		// The first record key holds a comma-separated list; its saved text is pinned exactly.
		assertEquals("60,128,0,0,0", controller.get().getSharedPreferences("levelRecord", 0)
				.getString("levelRecord1", null));
	}
}
