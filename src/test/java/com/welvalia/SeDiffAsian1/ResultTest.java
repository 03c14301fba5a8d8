/*
 * Tests ResultActivity, opened with passed, score and level extras as PlayActivity.done opens it.
 * A pass adds to a total kept across result screens, marks the level done and offers the next
 * level. A fail shows the total so far and leads to the leaderboard with it as the new score.
 */
package com.welvalia.SeDiffAsian1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {
	@Test
	public void aPassAddsToTheTotalMarksTheLevelAndGoesOnToTheNext() throws Exception {
		// The list is opened and closed first so that pack 1-20 is installed for the levels
		// started next.
		App.levelList().finish();
		ResultActivity first = result(true, 4, 100);
		// Next goes through LevelListActivity, which starts the following level at once: 4 leads
		// to playing 5.
		first.findViewById(R.id.result_next).performClick();
		assertTrue(first.isFinishing());
		LevelListActivity list = App.next(first, LevelListActivity.class);
		PlayActivity play = App.next(list, PlayActivity.class);
		assertEquals(5, play.mLevel);

		ResultActivity second = result(true, 5, 80);
		assertEquals(View.VISIBLE, second.mPassLayout.getVisibility());
		assertEquals(View.GONE, second.mFailLayout.getVisibility());
		// The total is 100 from the first pass plus 80, so 180.
		assertEquals("180", text(second, R.id.result_score_pass));
		assertEquals("5", text(second, R.id.result_level));
		assertEquals(View.VISIBLE, second.mNextLevel.getVisibility());

		// A save and reload show levels 4 and 5 recorded as done and level 6 not.
		GameManager.getInstance().saveLevelRecord();
		GameManager.getInstance().loadLevelRecord();
		assertTrue(GameManager.getInstance().isDone(4));
		assertTrue(GameManager.getInstance().isDone(5));
		assertFalse(GameManager.getInstance().isDone(6));
	}

	@Test
	public void tryAgainStartsTheSameLevel() throws Exception {
		App.levelList().finish();
		ResultActivity result = result(false, 9, 0);
		result.findViewById(R.id.result_try_again).performClick();
		// Try again also goes through the list and replays level 9.
		PlayActivity play = App.next(App.next(result, LevelListActivity.class), PlayActivity.class);
		assertEquals(9, play.mLevel);
	}

	@Test
	public void theLastLevelHasNoNext() {
		App.main();
		// Level 60 is the last, so the next button is hidden, the all_done toast shows, and
		// tapping next starts nothing.
		ResultActivity result = result(true, 60, 100);
		assertEquals(View.INVISIBLE, result.mNextLevel.getVisibility());
		assertEquals(result.getString(R.string.all_done), ShadowToast.getTextOfLatestToast());
		result.findViewById(R.id.result_next).performClick();
		assertEquals(null, shadowOf(result).getNextStartedActivity());
	}

	@Test
	public void aFailShowsTheTotalAndExitOrBackOpenTheLeaderboard() {
		App.main().findViewById(R.id.main_start).performClick();
		result(true, 1, 70);
		// Failing level 2 with 40 shows only the total from passed levels, 70, and leaves level 2
		// undone.
		ResultActivity result = result(false, 2, 40);
		assertEquals(View.GONE, result.mPassLayout.getVisibility());
		assertEquals(View.VISIBLE, result.mFailLayout.getVisibility());
		assertEquals("70", text(result, R.id.result_score_fail));
		assertFalse(GameManager.getInstance().isDone(2));

		result.findViewById(R.id.exit).performClick();
		assertTrue(result.isFinishing());
		// Exit and Back both open the leaderboard, with the total of 70 as its new score.
		assertEquals(70, App.next(result, LeaderBoardActivity.class).mNewScore);
		result = result(false, 2, 40);
		result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(70, shadowOf(result).getNextStartedActivity().getIntExtra(LeaderBoardActivity.NEW_SCORE, 0));
	}

	/** The result screen as PlayActivity.done opens it. */
	private static ResultActivity result(boolean passed, int level, int score) {
		// The explicit component is what App.open compares with the expected class.
		Intent intent = new Intent().setClassName("com.welvalia.SeDiffAsian1", ResultActivity.class.getName())
				.putExtra("passed", passed).putExtra("score", score).putExtra("level", level);
		return App.open(intent, ResultActivity.class);
	}

	private static String text(ResultActivity result, int id) {
		return ((TextView) result.findViewById(id)).getText().toString();
	}
}
