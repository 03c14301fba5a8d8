/*
 * Drives PlayActivity through App.play. Each difference is tapped at the centre of its item's
 * rectangle in either picture, and the score, lives and clock are read from their views. Advancing
 * the main looper's virtual clock runs the timer. The end of a level runs on a thread that later
 * starts ResultActivity, and App.started waits for that.
 */
package com.welvalia.SeDiffAsian1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	@Test
	public void findingEveryDifferencePassesTheLevel() throws Exception {
		PlayActivity play = App.play(1);
		// Level 1 has four differences and starts with a score of 60.
		assertEquals(4, play.mResInfo.getNumber());
		assertEquals("60", score(play));

		// A found difference is marked in both pictures and adds 50: 60 to 110, then 160.
		tap(play.selectView1, 0);
		assertTrue(marked(play.selectView1, 0) && marked(play.selectView2, 0));
		assertEquals("110", score(play));
		tap(play.selectView2, 1);
		assertTrue(marked(play.selectView1, 1) && marked(play.selectView2, 1));
		assertEquals("160", score(play));
		// Tapping a difference already found changes nothing.
		tap(play.selectView2, 1);
		assertEquals("160", score(play));
		// A tap at (1, 1), outside every difference, costs 20: 160 to 140.
		play.selectView1.dispatchTouchEvent(touch(1, 1));
		assertEquals("140", score(play));

		// The hint toggle marks the next unfound difference, index 2, and costs 20 (140 to 120).
		// It hides hint icon 2 while icon 1 stays.
		play.findViewById(R.id.play_hint_toggle).performClick();
		assertTrue(marked(play.selectView1, 2) && marked(play.selectView2, 2));
		assertEquals("120", score(play));
		assertEquals(View.INVISIBLE, play.mHintLayout.findViewById(2).getVisibility());
		assertEquals(View.VISIBLE, play.mHintLayout.findViewById(1).getVisibility());

		// The last difference takes 120 to 170, shows the success toast and masks the screen while
		// the end thread runs.
		tap(play.selectView1, 3);
		assertEquals(play.getString(R.string.score_succ), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, play.mScreenMaskView.getVisibility());
		Intent result = App.started(play);
		assertTrue(result.getBooleanExtra("passed", false));
		assertEquals(170, result.getIntExtra("score", 0));
		assertEquals(1, result.getIntExtra("level", 0));
		assertTrue(play.isFinishing());
		App.open(result, ResultActivity.class);
		// Level 1 counts as done once the result screen has opened.
		assertTrue(GameManager.getInstance().isDone(1));
	}

	@Test
	public void hintsRunOut() throws Exception {
		PlayActivity play = App.play(3);
		// One find takes 60 to 110; three hints at 20 each bring it down to 50.
		tap(play.selectView1, 0);
		for (int i = 0; i < 3; i++) {
			play.findViewById(R.id.play_hint).performClick();
		}
		assertEquals("50", score(play));
		assertEquals(4, play.mSelectedNums);
		// A fourth hint shows the null_hint toast and changes neither the found count nor the
		// score.
		play.findViewById(R.id.play_hint).performClick();
		assertEquals(play.getString(R.string.null_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(4, play.mSelectedNums);
		assertEquals("50", score(play));
	}

	@Test
	public void pauseStopsTheClockUntilContinue() throws Exception {
		PlayActivity play = App.play(1);
		play.findViewById(R.id.play_pause).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// While paused, 30 seconds pass and the clock still reads its starting 03:00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("03:00", ((TextView) play.findViewById(R.id.play_time)).getText().toString());

		// Continue reaches the game through the dialog's handler, up to a frame later: the half
		// second allows for it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
		assertEquals(PlayActivity.STATE_PLAYING, play.mState);
		// 10.5 seconds of looper time show as eleven seconds gone.
		assertEquals("02:49", ((TextView) play.findViewById(R.id.play_time)).getText().toString());

		// Pause and continue within a second: the clock still counts one second a second.
		play.findViewById(R.id.play_pause).performClick();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
		// A pause and continue with no time between them do not upset the count: another 10.5
		// seconds take the clock from 02:49 to 02:39.
		assertEquals("02:39", ((TextView) play.findViewById(R.id.play_time)).getText().toString());
	}

	@Test
	public void soundButtonMutesAndUnmutesMusic() throws Exception {
		PlayActivity play = App.play(1);
		AudioManager audio = (AudioManager) play.getSystemService(Context.AUDIO_SERVICE);
		// The stream is given a nonzero volume first, so the first press sees sound as on and
		// mutes it.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		play.findViewById(R.id.play_sound).performClick();
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		// A muted stream reports volume 0 on a device; the host keeps the volume, so set it.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		play.findViewById(R.id.play_sound).performClick();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void theClockTakesLivesLowersTheScoreAndEndsTheLevel() throws Exception {
		PlayActivity play = App.play(1);
		// The score falls 5 every ten seconds: 55 at ten seconds and 30 at sixty. By sixty seconds
		// a life is gone, and life icon 2 is hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("55", score(play));
		assertEquals(3, play.mLifeValue);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertEquals("30", score(play));
		assertEquals(2, play.mLifeValue);
		assertEquals(View.INVISIBLE, play.mLifeLayout.findViewById(2).getVisibility());
		assertEquals(View.VISIBLE, play.mLifeLayout.findViewById(1).getVisibility());

		// Two finds add 100: 30 to 130.
		tap(play.selectView1, 0);
		tap(play.selectView1, 1);
		assertEquals("130", score(play));
		// 120 more seconds use up the three minutes: the time-out toast shows, the score ends at
		// 75 and the level fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		assertEquals(play.getString(R.string.time_out), ShadowToast.getTextOfLatestToast());
		assertEquals("75", score(play));
		assertFalse(App.started(play).getBooleanExtra("passed", true));
	}

	@Test
	public void backAndAZeroScoreFailTheLevel() throws Exception {
		PlayActivity play = App.play(1);
		// Back fails the level at once, with the score still at 60.
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent result = App.started(play);
		assertFalse(result.getBooleanExtra("passed", true));
		assertEquals(60, result.getIntExtra("score", 0));

		play = App.play(2);
		// Three misses at 20 each take 60 to 0, which shows the score_less toast and fails the
		// level.
		for (int i = 0; i < 3; i++) {
			play.selectView2.dispatchTouchEvent(touch(1, 1));
		}
		assertEquals(play.getString(R.string.score_less), ShadowToast.getTextOfLatestToast());
		// Back during the wait opens no second result screen.
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Half a second later the activity has not finished yet, because the end thread has not
		// started the result screen.
		Thread.sleep(500);
		assertFalse(play.isFinishing());
		result = App.started(play);
		assertFalse(result.getBooleanExtra("passed", true));
		assertEquals(0, result.getIntExtra("score", -1));
		// Only one ResultActivity was started, so the Back press made no second one.
		assertNull(shadowOf(play).getNextStartedActivity());
	}

	private static String score(PlayActivity play) {
		return ((TextView) play.findViewById(R.id.play_score)).getText().toString();
	}

	private static void tap(MultiSelectView view, int difference) {
		// mRect is the difference's area in the view's own coordinates, so its centre hits that
		// difference.
		Rect rect = view.mSelectItems.get(difference).mRect;
		view.dispatchTouchEvent(touch(rect.centerX(), rect.centerY()));
	}

	private static MotionEvent touch(int x, int y) {
		// An ACTION_DOWN alone at (x, y) is the tap; down time and event time are 0.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
	}

	private static boolean marked(MultiSelectView view, int difference) {
		MultiSelectView.SelectItem item = view.mSelectItems.get(difference);
		// A difference counts as marked only when its flag is set and its overlay view is visible.
		return item.mSelected && item.mSelectView.getVisibility() == View.VISIBLE;
	}
}
