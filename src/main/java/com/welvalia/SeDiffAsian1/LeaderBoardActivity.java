/*
 * Shows the top scores and, when started with a new score, tries to insert it and lets the player
 * type a name for it. init loads the saved rows, inserts the new score and sorts them; setupViews
 * then builds the rows, giving the inserted entry its own layout and an editable name field. The
 * name is saved only in onDestroy, when it is copied into that entry and the whole board is
 * written back.
 */
package com.welvalia.SeDiffAsian1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.millennialmedia.android.MMAdView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class LeaderBoardActivity extends Activity implements View.OnClickListener {
	LinearLayout mBoardShow;
	GameManager mGameManager;
	ArrayList<GameManager.Score> mLeaderBoard;
	int mNewScore;
	public static final String NEW_SCORE = "new_score"; 
	GameManager.Score mScore;
	EditText mNewUser;
	private MMAdView adMMView;
	private AdView adView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderboard);
		init();
		setupViews();
        // setup the ads.
        Hashtable<String, String> metaValues = new Hashtable<String, String>();        
        metaValues.put("age", "45");
        metaValues.put("zip", "90210");
        metaValues.put("income", "50000");
        metaValues.put("keywords", "images,photography");
        metaValues.put("height", "53");
        metaValues.put("width", "320");
        adMMView = new MMAdView(this, "YOUR_MMEDIA_APID", "MMBannerAdTop", 30, metaValues);
        adMMView.setMetaValues(metaValues);
        adMMView.setId(1897808289);        
        FrameLayout adFrameLayout = (FrameLayout) findViewById(R.id.adFrameLayout);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        adFrameLayout.addView(adMMView, lp);
        adMMView.setListener(new AdListener());
        
        //==adMob==
        // Create the adView
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        // Lookup the RelativeLayout with the id AdmainLayout
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.AdmainLayout);
        // Add the adView to it
        layout.addView(adView);
        // Initiate a generic request to load it with an ad
        adView.loadAd(new AdRequest());
	}
	
	public void init() {
		// -1 is the default when NEW_SCORE is absent and means view-only. With BASE_SCORE 60, a
		// score of 60 or less closes the screen, and so does a score that does not beat the lowest
		// entry of a full board.
		mNewScore = getIntent().getIntExtra(NEW_SCORE, -1);
		mGameManager = GameManager.getInstance();
		mLeaderBoard = new ArrayList<GameManager.Score>();
		mGameManager.loadLeaderBoard(mLeaderBoard);
		if(mNewScore == -1 || mNewScore > GameManager.BASE_SCORE) {
			if(mNewScore > GameManager.BASE_SCORE) {
				mScore = mGameManager.addScoreToLeaderBoard(mLeaderBoard, mNewScore);
				if(mScore == null) {
					finish();
					return;
				}
			}
			// Sorting also sets each entry's rank before the rows are built.
			mGameManager.sortLeaderBoard(mLeaderBoard);
		} else
			finish();
	}
	
	public void setupViews() {
		findViewById(R.id.leaderboard_menu).setOnClickListener(this);
		mBoardShow = (LinearLayout) findViewById(R.id.leaderboard_show);
		// Always builds LEADERBOAD_MAX_NUMS rows; positions past the loaded list show "--" for
		// both name and score.
		for(int i =0; i < GameManager.LEADERBOAD_MAX_NUMS; i++) {
			GameManager.Score score = null;
			if(i< mLeaderBoard.size()) {
				 score = mLeaderBoard.get(i);
			}
			View item = null;
			// The comparison is by reference, so only the exact object returned by
			// addScoreToLeaderBoard gets the editable layout.
			if(score != null && score == mScore) 
				item = LayoutInflater.from(this).inflate(R.layout.leader_board_item_new, null);
			else
				item = LayoutInflater.from(this).inflate(R.layout.leader_board_item, null);
			item.setId(i);
			TextView index = (TextView) item.findViewById(R.id.lbi_index);
			TextView textscore = (TextView) item.findViewById(R.id.lbi_score);
			EditText name = (EditText) item.findViewById(R.id.lbi_name);
			index.setText(i+1+".");
			if(score != null && score == mScore) {
				textscore.setText(""+score.mScore);
				mNewUser = name;
				mNewUser.setOnKeyListener(new View.OnKeyListener(){

					public boolean onKey(View v, int keyCode,KeyEvent event) {
						boolean res = false;
						// Enter locks the field only once a name has been typed; an empty field
						// stays editable, but the keyboard is still hidden.
						if( keyCode == KeyEvent.KEYCODE_ENTER ){
							if(mNewUser.getText().length() > 0) {
								mNewUser.setBackgroundDrawable(null);
								mNewUser.setEnabled(false);
							}
							hideImputMethode(LeaderBoardActivity.this, true);
							res =  true;
						}
						return res;
					}
					
				});
				mNewUser.setOnEditorActionListener(new TextView.OnEditorActionListener(){

					public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
						boolean res = false;
						// event can be null for IME actions, so it is checked before its key code
						// is read.
						if(actionId ==EditorInfo.IME_ACTION_DONE 
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							if(mNewUser.getText().length() > 0) {
								mNewUser.setBackgroundDrawable(null);
								mNewUser.setEnabled(false);
							}
							hideImputMethode(LeaderBoardActivity.this, true);
							res = true;
						}
						return res;
					}
					
				});
			}
			else if(score != null) {
				textscore.setText(""+score.mScore);
				name.setText(score.mName);
			}else {
				textscore.setText("--");
				name.setText("--");
			}
			mBoardShow.addView(item);
		}
	}
	protected void onResume() {
		super.onResume();
		// mNewUser is set only when the new score made the board, so only then does the field take
		// focus and the keyboard open.
		if(mNewUser != null) {
			mNewUser.requestFocus();
			hideImputMethode(this,false);
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leaderboard_menu:
			Intent intent = new Intent(this,MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity and closes the activities above it,
			// rather than stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// mNewUser is non-null only when the new score was placed, so mScore is set whenever this
		// branch runs; an empty name saves nothing, and the board on disk stays as it was.
		if(mNewScore >0 && mNewUser != null){ 
			String name = mNewUser.getText().toString();
			if(name != null && name.length() > 0) {
				mScore.mName = name;
				mGameManager.saveLeaderBoard(mLeaderBoard);
			}
		}
	}
	
	public void hideImputMethode(final Activity context, final boolean bHide) {
		final  InputMethodManager m = (InputMethodManager) context.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if(m != null) {
			// Hiding uses the decor view's window token; showing toggles the keyboard one second
			// later on the Timer's own thread.
			if(bHide)
				m.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			else {
				// Show the soft keyboard after a short delay
				final Timer t = new Timer();
				t.schedule(new TimerTask(){

					@Override
					public void run() {
						m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						// Ends the timer's thread once the keyboard is toggled.
						t.cancel();
					}
					
				}, 1000);
			}
				
		}
	}
	
}
