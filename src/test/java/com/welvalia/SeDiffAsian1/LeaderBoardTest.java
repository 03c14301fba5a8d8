/*
 * Tests LeaderBoardActivity, which shows ten rows from the "leadBoard" preferences and, when
 * opened with a NEW_SCORE extra, puts that score at its rank with an editable name. store writes
 * rows in the tab-separated form the board reads. open builds the board with a given new score,
 * and -1 shows it without adding one.
 */
package com.welvalia.SeDiffAsian1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LeaderBoardTest {
	@Test
	public void theMenuShowsTenRowsAndItsButtonReturnsToTheMenu() {
		MainActivity main = App.main();
		main.findViewById(R.id.main_leadboard).performClick();
		LeaderBoardActivity board = App.next(main, LeaderBoardActivity.class);
		// Empty slots still make rows, showing "--" for both score and name.
		assertEquals(10, board.mBoardShow.getChildCount());
		assertEquals("10.", row(board, 9, R.id.lbi_index));
		assertEquals("--", row(board, 0, R.id.lbi_score));
		assertEquals("--", row(board, 0, R.id.lbi_name));

		board.findViewById(R.id.leaderboard_menu).performClick();
		Intent menu = shadowOf(board).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
		// The whole flag set is compared: only CLEAR_TOP, which returns to the menu already
		// running instead of stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, menu.getFlags());
		assertTrue(board.isFinishing());
	}

	@Test
	public void aNewScoreTakesItsRankAndTheNameTypedIsSaved() {
		// Stored out of order (200, 90, 150); the rows come out sorted by score, and 120 takes
		// third place between 150 and 90.
		store(App.main(), 3, 200, 90, 150);
		ActivityController<LeaderBoardActivity> controller = open(120);
		LeaderBoardActivity board = controller.get();
		assertEquals("200", row(board, 0, R.id.lbi_score));
		assertEquals("150", row(board, 1, R.id.lbi_score));
		assertEquals("120", row(board, 2, R.id.lbi_score));
		assertEquals("90", row(board, 3, R.id.lbi_score));
		EditText name = (EditText) board.mBoardShow.getChildAt(2).findViewById(R.id.lbi_name);
		// The new score's row holds the EditText that the activity keeps as mNewUser.
		assertTrue(name == board.mNewUser);

		// Enter on an empty name keeps the field editable; once a name is typed, Enter locks it.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(name.isEnabled());
		name.setText("Ann");
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertFalse(name.isEnabled());
		// The reopened board shows Ann at rank 3, so the name and score have been stored by the
		// time the first board is destroyed.
		controller.pause().stop().destroy();

		board = open(-1).get();
		assertEquals("Ann", row(board, 2, R.id.lbi_name));
		assertEquals("120", row(board, 2, R.id.lbi_score));
		assertEquals("90", row(board, 3, R.id.lbi_score));
	}

	@Test
	public void doneLocksTheName() {
		App.main();
		LeaderBoardActivity board = open(100).get();
		// The IME Done action acts as Enter does: it is ignored while the name is empty.
		board.mNewUser.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(board.mNewUser.isEnabled());
		board.mNewUser.setText("Bo");
		board.mNewUser.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(board.mNewUser.isEnabled());
	}

	@Test
	public void lowScoresCloseTheBoard() {
		MainActivity main = App.main();
		// Even on an empty board a score of 60 is not entered, and the screen finishes at once.
		assertTrue(open(60).get().isFinishing());

		store(main, 10, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100);
		// With all ten slots at 100, a tie does not get on the board; 101, strictly higher, does.
		assertTrue(open(100).get().isFinishing());
		assertFalse(open(101).get().isFinishing());
	}

	/** Stores a board in GameManager's format: rank, name, score. */
	private static void store(MainActivity main, int count, int... scores) {
		SharedPreferences.Editor edit = main.getSharedPreferences("leadBoard", 0).edit();
		for (int i = 0; i < count; i++) {
			// The key is the 1-based rank and the value is rank, name Pn and score joined by tabs,
			// e.g. "1\tP0\t200".
			edit.putString(String.valueOf(i + 1), (i + 1) + "\tP" + i + "\t" + scores[i]);
		}
		edit.commit();
	}

	private static ActivityController<LeaderBoardActivity> open(int newScore) {
		Intent intent = new Intent().putExtra(LeaderBoardActivity.NEW_SCORE, newScore);
		// setup runs create, start and resume, so the rows exist when the controller is returned.
		return Robolectric.buildActivity(LeaderBoardActivity.class, intent).setup();
	}

	private static String row(LeaderBoardActivity board, int index, int id) {
		return ((TextView) board.mBoardShow.getChildAt(index).findViewById(id)).getText().toString();
	}
}
