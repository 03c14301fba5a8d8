/*
 * Tests the level list. Starting from the menu installs pack 1-20, and the grid then shows twenty
 * buttons whose background tells done from undone. A tab whose pack is missing prompts a download
 * and shows blank buttons. Buttons come from the grid adapter through App.button, so they are
 * checked as built, not as drawn.
 */
package com.welvalia.SeDiffAsian1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LevelListTest {
	@Test
	public void startInstallsPackOneAndItsLevelsPlay() throws Exception {
		LevelListActivity list = App.levelList();

		assertEquals(R.id.level_list1, list.mRadioGroup.getCheckedRadioButtonId());
		assertTrue(new File(list.getFilesDir(), "level01_20/config.xml").isFile());
		assertFalse(list.mProgressDialog.isShowing());
		assertEquals(20, list.mGridView.getAdapter().getCount());
		Button level = App.button(list, 19);
		assertEquals("20", level.getText().toString());
		// getCreatedFromResId shows which drawable resource the background was made from.
		assertEquals(R.drawable.level_undone_btn, shadowOf(level.getBackground()).getCreatedFromResId());

		level.performClick();
		// A button starts PlayActivity with its 1-based level number and finishes the list.
		assertEquals(20, shadowOf(list).getNextStartedActivity().getIntExtra(PlayActivity.LEVEL, 0));
		assertTrue(list.isFinishing());
	}

	@Test
	public void aDoneLevelShowsDone() throws Exception {
		LevelListActivity list = App.levelList();
		// Marks level 3 done; the adapter is rebuilt to pick up the change, and button index 2 is
		// level 3.
		GameManager.getInstance().updataRecored(3, true);
		list.updataAdatapter();

		assertEquals(R.drawable.level_done_btn, shadowOf(App.button(list, 2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.level_undone_btn, shadowOf(App.button(list, 3).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aPackNotInstalledAsksToDownloadIt() throws Exception {
		LevelListActivity list = App.levelList();
		list.mRadioGroup.check(R.id.level_list3);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals(list.getString(R.string.level_noprepare), shadowOf(prompt).getMessage().toString());
		// After Cancel the tab stays selected, and its buttons show no number and the unknown
		// background.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		Button level = App.button(list, 0);
		assertEquals("", level.getText().toString());
		assertEquals(R.drawable.level_unknown_btn, shadowOf(level.getBackground()).getCreatedFromResId());
		level.performClick();
		// Tapping a button of the missing pack prompts again and sets the download index to the
		// pack's first level, 41. It starts no screen and installs nothing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(41, list.mDownIndex);
		assertNull(shadowOf(list).getNextStartedActivity());
		assertFalse(new File(list.getFilesDir(), "level41_60").exists());
	}
}
