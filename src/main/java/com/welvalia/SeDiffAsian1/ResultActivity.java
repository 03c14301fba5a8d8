/*
 * Shows the outcome of a finished level, using the passed, level and score extras from the
 * launching Intent to pick between a pass panel and a fail panel. On a pass it records the score
 * and level through the GameManager singleton before setupViews runs, so the score shown is the
 * running total rather than the level score. Buttons relaunch LevelListActivity with a level to
 * start, or hand the total to LeaderBoardActivity, and both paths finish this activity. onCreate
 * also builds two banner ad views and attaches them to layouts.
 */
package com.welvalia.SeDiffAsian1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;

public class ResultActivity extends Activity implements View.OnClickListener {
	private MMAdView adMMView;
	private AdView adView;
	TextView mTryAgain;
	TextView mNextLevel;
	TextView mLevelTextView;
	TextView mScorePassTextView;
	TextView mScoreFailTextView;
	RelativeLayout mPassLayout;
	RelativeLayout mFailLayout;
	/**
	 * Extra keys the launching Intent must use; missing extras default to false and 0, which shows
	 * the fail panel.
	 */
	static final String EXTRA_SCORE = "score";
	static final String EXTRA_LEVEL = "level";
	static final String EXTRA_PASSED = "passed";
	static final int DLG_ALL_DONE = 10;
	GameManager manager;

	boolean mbPassed;
	int mLevel;
	int mScore;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);

		Intent data = getIntent();
		mbPassed = data.getBooleanExtra(EXTRA_PASSED, false);
		mLevel = data.getIntExtra(EXTRA_LEVEL, 0);
		mScore = data.getIntExtra(EXTRA_SCORE, 0);
		manager = GameManager.getInstance();

		// new score
		if (mbPassed) {
			// Only a passed level changes stored progress; a failed one leaves the total and the
			// records untouched.
			GameManager.getInstance().updataTotalScore(mScore);
			// updata recored
			manager.updataRecored(mLevel, mbPassed);
		}

		// From here on mScore holds the total from GameManager, not this level's score, and both
		// setupViews and exit use that total, so this must run before setupViews.
		mScore = GameManager.getInstance().getTotalScore();
		setupViews();
        /*
         * Create an ad view, add some targeting parameters
         * and then add that view to a layout within the activity
         */

        Hashtable<String, String> metaValues = new Hashtable<String, String>();
        metaValues.put("age", "45");
        metaValues.put("zip", "90210");
        metaValues.put("income", "50000");
        metaValues.put("keywords", "images,photography");
        metaValues.put("height", "53");
        metaValues.put("width", "320");

        // The targeting values go both to the constructor and through setMetaValues, and the view
        // is placed in adFrameLayout at full width and wrapped height.
        adMMView = new MMAdView(this, "YOUR_MM_APID", "MMBannerAdTop", 30, metaValues);
        adMMView.setMetaValues(metaValues);
        adMMView.setId(1897808289);
        FrameLayout adFrameLayout = (FrameLayout) findViewById(R.id.adFrameLayout);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        adFrameLayout.addView(adMMView, lp);
        adMMView.setListener(new AdListener());

        // Create an ad.
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        // The second banner is added to AdmainLayout and requested at once with a default request.
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.AdmainLayout);
        layout.addView(adView);
        adView.loadAd(new AdRequest());

	}

	public void setupViews() {
		findViewById(R.id.exit).setOnClickListener(this);
		mTryAgain = (TextView) findViewById(R.id.result_try_again);
		mNextLevel = (TextView) findViewById(R.id.result_next);
		mLevelTextView = (TextView) findViewById(R.id.result_level);
		mScorePassTextView = (TextView) findViewById(R.id.result_score_pass);
		mScoreFailTextView = (TextView) findViewById(R.id.result_score_fail);
		mPassLayout = (RelativeLayout) findViewById(R.id.result_pass_layout);
		mFailLayout = (RelativeLayout) findViewById(R.id.result_fail_layout);
		mTryAgain.setOnClickListener(this);
		mNextLevel.setOnClickListener(this);
		if (mbPassed) {
			mPassLayout.setVisibility(View.VISIBLE);
			mFailLayout.setVisibility(View.GONE);
			mScorePassTextView.setText("" + mScore);
			mLevelTextView.setText("" + mLevel);
			// A result of 0 from getNextLevel is taken to mean there is no further level, so the
			// Next button is hidden (it still takes its space) and a long toast is shown.
			if (manager.getNextLevel(mLevel) == 0) {
				mNextLevel.setVisibility(View.INVISIBLE);
				Toast.makeText(this, R.string.all_done, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			mPassLayout.setVisibility(View.GONE);
			mFailLayout.setVisibility(View.VISIBLE);
			mScoreFailTextView.setText("" + mScore);
		}
	}

	protected Dialog onCreateDialog(int id) {

		return super.onCreateDialog(id);
	}

	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.result_try_again:
			startLevel(mLevel);
			break;
		case R.id.result_next:
			// Same 0 check as in setupViews, so tapping Next when there is no further level does
			// nothing.
			int level = manager.getNextLevel(mLevel);
			if (level != 0)
				startLevel(level);
			break;
		case R.id.exit:
			exit();
		default:
			break;
		}
	}

	public void exit() {
		Intent intent = new Intent(this, LeaderBoardActivity.class);
		// The total score travels under the key new_score, and finishing drops this screen so Back
		// from the leaderboard does not return here.
		intent.putExtra("new_score", mScore);
		startActivity(intent);
		finish();
	}

	public void startLevel(int level) {
		Intent intent = new Intent(this, LevelListActivity.class);
		// LevelListActivity receives the level under startLevel; Try again passes the current
		// level, and Next passes the one from getNextLevel.
		intent.putExtra("startLevel", level);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press, not key repeats, leads to the leaderboard; for it the super
		// implementation is not called and false is returned.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
