/*
 * Runs one level of a two-picture game in which the player taps the marked regions on either
 * picture. onCreate reads the level from the intent, loads its images and rects into two
 * MultiSelectViews, builds the ball indicators and adds two ad banners. The view listeners pass
 * each tap to select, which scores it and ends the level when every region is found. A
 * Handler-driven runnable ticks once a second, counting down time, lives and score. done shows a
 * mask and opens ResultActivity after a delay, and pause, the dialog and the lifecycle callbacks
 * switch the game and music between playing and paused.
 */
package com.welvalia.SeDiffAsian1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.millennialmedia.android.MMAdView;

import java.io.IOException;
import java.util.Hashtable;

public class PlayActivity extends Activity implements View.OnClickListener
{
	static final String LEVEL = "level";
	static final int MSG_TIME_OUT = 1;
	static final int STATE_PLAYING = 1;
	static final int STATE_PAUSE = 2;
	static final int DLG_ID_PAUSE = 1;
	/**
	 * Delay in milliseconds before the result screen opens after a win, a timeout or a zero score.
	 */
	static final int WAIT_TIMEMS = 2000;
	static final int MAX_LIFE_VALUE = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paly_activity);
		
		// A missing or zero level, or a level with no resource info, ends the activity before any
		// view is set up.
		if (init())
		{
			setupViews();
			start();
		}
		else
		{
			finish();
		}
		
        Hashtable<String, String> metaValues = new Hashtable<String,String>();
        metaValues.put("age", "45");
        metaValues.put("zip", "90210");
        metaValues.put("income", "50000");
        metaValues.put("keywords", "images,photography");
        metaValues.put("height", "53");
        metaValues.put("width", "320");
        adMMView = new MMAdView(this, "YOUR_MM_APID",
	                    "MMBannerAdTop", 30, metaValues );
        adMMView.setMetaValues(metaValues);
	   adMMView.setId(1897808289);
		
	   FrameLayout adFrameLayout = (FrameLayout)findViewById(R.id.adFrameLayout);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        adFrameLayout.addView(adMMView, lp);
        
        adMMView.setListener(new AdListener());
        
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.AdmainLayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}
	
	/**
	 * Returns false when the intent has no level extra or the manager has no resources for that
	 * level.
	 */
	public boolean init()
	{
		boolean ret = true;
		mLevel = getIntent().getIntExtra(LEVEL, 0);
		if (mLevel == 0)
		{
			ret = false;
		}
		else
		{
			mGameManager = GameManager.getInstance();
			mResInfo = mGameManager.getSelectResInfo(mLevel);
			ret = mResInfo != null;
		}
		
		return ret;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		pause(true);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// start() posts no tick, so the first resume calls pause(false), which starts the timer;
		// after onPause has set STATE_PAUSE, resuming keeps the game paused and shows the dialog
		// again.
		pause(mState == STATE_PAUSE);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		stop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Back ends the level as failed at once, with no delay; held-key repeats are ignored.
			if (event.getRepeatCount() == 0)
			{
				done(false, 0);
				return false;
			}
			break;
		}
		
		return super.onKeyDown(keyCode, event);
		
	}
	
	protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            
            // Both cancelling and the continue button resume play through pause(false).
            case DLG_ID_PAUSE:
            {
            	dialog = new AlertDialog.Builder(this)
	            	.setInverseBackgroundForced(true)
	                .setMessage(R.string.pause_prompt)
	                .setOnCancelListener(new DialogInterface.OnCancelListener() 
	                {
						public void onCancel(DialogInterface dialog) 
						{
							pause(false);
						}
					})
	                .setNegativeButton(R.string.continue_, new DialogInterface.OnClickListener()
	                {
						public void onClick(DialogInterface dialog, int which) 
						{
							pause(false);
						}
					})
	                .create();
            	WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            	params.dimAmount = 0.8f;
                dialog.getWindow().setAttributes(params);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            	
            } break;
	        
            default:
            {
            	dialog = super.onCreateDialog(id);
            }
        }
        

        return dialog;
    }
	
	public void setupViews()
	{
		mPauseButton = (ImageButton)findViewById(R.id.play_pause);
		mSoundButton = (ImageButton)findViewById(R.id.play_sound);
		mScoreView = (TextView)findViewById(R.id.play_score);
		mTimeView = (TextView)findViewById(R.id.play_time);
		mHintLayout = (LinearLayout)findViewById(R.id.play_hint);
		mLifeLayout = (LinearLayout)findViewById(R.id.play_life);
		mSelectNumsLayout = (LinearLayout)findViewById(R.id.play_select_nums);
		mHintToggleLayout = (RelativeLayout)findViewById(R.id.play_hint_toggle);
		mScreenMaskView = (TextView)findViewById(R.id.screen_mask);
		
		
		// Each ball gets an id from 0 upward within its own layout, which the updata*View methods
		// use to find it.
		for (int i = 0; i < MAX_HINT_NUM; i ++)
		{
			View ballView = LayoutInflater.from(this).inflate(R.layout.ball_view, null);
			ballView.setId(i);
			ballView.setClickable(false);
			mHintLayout.addView(ballView);
		}
		
		for (int i = 0; i < MAX_LIFE_VALUE; i ++)
		{
			View ballView = LayoutInflater.from(this).inflate(R.layout.ball_view, null);
			ballView.setId(i);
			ballView.setClickable(false);
			mLifeLayout.addView(ballView);
		}
		
		for (int i = 0; i < mResInfo.getNumber(); i ++)
		{
			View ballView = LayoutInflater.from(this).inflate(R.layout.ball_view, null);
			ballView.setId(i);
			ballView.setClickable(false);
			mSelectNumsLayout.addView(ballView);
		}
		
		mPauseButton.setOnClickListener(this);
		mSoundButton.setOnClickListener(this);
		mHintLayout.setOnClickListener(this);
		mHintToggleLayout.setOnClickListener(this);
		
		updataSoundBtn();
		initSelectView();
	}
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Both the hint area and its toggle spend a hint.
		case R.id.play_hint_toggle:
		case R.id.play_hint:
		{
			hint();
		} break;
		
		case R.id.play_pause:
		{
			pause(mState != STATE_PAUSE);
		} break;
		
		case R.id.play_sound:
		{
			SoundSwitch();
		} break;
		
		}
	}
	
	public void start()
	{
		mDurations = 0;
		// Score drops every LIFE_DEC_TIME/6 seconds: 180/3 = 60, so every 10 seconds.
		mNextDecreaseScoreTime = LIFE_DEC_TIME / 6;
		mState = STATE_PLAYING;
		StartBKMusic();
		updataHintView();
		updataLifeView();
		updataScoreView();
		updataTimeView();
	}
	
	public void stop()
	{
		StopBKMusic();
	}
	
	public void pause(boolean bPause)
	{
		if (bPause)
		{
			// The pending tick is left posted; it stops the chain when it runs and sees
			// STATE_PAUSE.
			mState = STATE_PAUSE;

			mPauseButton.setImageResource(R.drawable.play);
			showDialog(DLG_ID_PAUSE);
		}
		else
		{
			mState = STATE_PLAYING;
			// Each resume drops a pending tick and starts the chain again one second later, and the
			// chain stops at the first tick that sees STATE_PAUSE.
			mHandler.removeCallbacks(mTimeRunnable);
			mHandler.postDelayed(mTimeRunnable, 1000);
			mPauseButton.setImageResource(R.drawable.pause);
		}
		
		pauseBKMusic(bPause);
	}
	
	static final int MAX_LEVEL_TIME = 180;
	
	
	static final int MAX_HINT_NUM = 3;
	
	static final int SELECT_WRONG_DEC_SCORE = 20;
	
	/**
	 * Seconds per life: 180/3 = 60, so lives fall to 2 at 60 s and 1 at 120 s, and the level times
	 * out at 180 s.
	 */
	static final int LIFE_DEC_TIME = MAX_LEVEL_TIME / MAX_LIFE_VALUE;
	
	MultiSelectView selectView1;
	MultiSelectView selectView2;
	int mLifeValue = MAX_LIFE_VALUE;
	int mHintNums = MAX_HINT_NUM;
	int mScore = GameManager.BASE_SCORE;
	int mNextDecreaseScoreTime;
	int mSelectedNums = 0;
	/**
	 * Points for the last correct find, which hint reads to cancel the reward of a hinted find.
	 */
	int mSelectRightScoreAdd = 50;
	
	public void StartBKMusic()
	{
		if (mBkMediaPlayer == null)
		{
			mBkMediaPlayer = new MediaPlayer();
		}
		
		try
		{
			AssetFileDescriptor afd = getAssets().openFd("bk.mp3");
			mBkMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mBkMediaPlayer.prepare();
			mBkMediaPlayer.setLooping(true);
			mBkMediaPlayer.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void StopBKMusic()
	{
		if (mBkMediaPlayer != null)
		{
			mBkMediaPlayer.stop();
			mBkMediaPlayer.release();
		}
	}
	
	public void pauseBKMusic(boolean bPause)
	{
		if (mBkMediaPlayer != null)
		{
			// The isPlaying checks keep a pause of a stopped player or a start of a running one
			// from repeating.
			if (bPause && mBkMediaPlayer.isPlaying())
			{
				mBkMediaPlayer.pause();
			}
			else if (!bPause && !mBkMediaPlayer.isPlaying())
			{
				mBkMediaPlayer.start();
			}
		}
	}
	
	public void initSelectView()
	{
		selectView1 = (MultiSelectView)findViewById(R.id.select1);
		selectView1.setOnSelectRectListener(new MultiSelectView.OnSelectRectListener() {
			
			@Override
			public void OnTouchDown(int x, int y, boolean hit, MultiSelectView.SelectItem selectItem) {
				// A tap on a region already found only plays the error sound and leaves the score
				// alone.
				if (hit && selectItem.mSelected)
				{
					clickSound(false);
				}
				else
				{
					// The tap is mirrored on the other picture without notifying it, so both
					// pictures mark the same region and select runs once.
					selectView2.click(x, y, false);
					select(hit);
					clickSound(hit);
				}
				
			}
		});
		selectView1.setSelectViewId(R.layout.selected);
		
		selectView2 = (MultiSelectView)findViewById(R.id.select2);
		selectView2.setOnSelectRectListener(new MultiSelectView.OnSelectRectListener() {
			
			@Override
			public void OnTouchDown(int x, int y, boolean hit, MultiSelectView.SelectItem selectItem) {
				if (hit && selectItem.mSelected)
				{
					clickSound(false);
				}
				else
				{
					selectView1.click(x, y, false);
					select(hit);
					clickSound(hit);
				}
			}
		});
		selectView2.setSelectViewId(R.layout.selected);
		
		BitmapDrawable bd1 = new BitmapDrawable(mResInfo.mImagePath + "1.jpg");
		Bitmap bitmap = bd1.getBitmap();
		selectView1.setBackgroundDrawable(bd1);
		// The base rect is the bitmap's own size, so the level's rects, given in bitmap pixels,
		// scale to whatever size the view is laid out at.
		selectView1.setRectFilterBase(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
		
		BitmapDrawable bd2 = new BitmapDrawable(mResInfo.mImagePath + "2.jpg");
		bitmap = bd2.getBitmap();
		selectView2.setBackgroundDrawable(bd2);
		selectView2.setRectFilterBase(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));

		for (int i = 0; i < mResInfo.mSelectRects.size(); i ++)
		{
			selectView1.addRectFilter(mResInfo.mSelectRects.get(i));
			selectView2.addRectFilter(mResInfo.mSelectRects.get(i));
		}
	}
	
	public void select(boolean right)
	{
		if (right)
		{
			// Finds in the first 90 seconds score 50, later ones 45; a miss costs 20.
			if (mDurations <= 90)
			{
				mSelectRightScoreAdd = 50;
			}
			else
			{
				mSelectRightScoreAdd = 45;
			}
			
			updataScore(mSelectRightScoreAdd);
			
			mSelectedNums ++;
			updataSelectView();
			// Once the found count reaches the level's region count, the level is won after the
			// WAIT_TIMEMS delay.
			if (mSelectedNums >= mResInfo.getNumber())
			{
				Toast.makeText(this, R.string.score_succ, Toast.LENGTH_SHORT).show();
				done(true, WAIT_TIMEMS);
			}
		}
		else
		{
			updataScore(-SELECT_WRONG_DEC_SCORE);
		}
		
		updataScoreView();
	}
	
	public int hint()
	{
		if (mHintNums > 0 && selectView1 != null)
		{
			// SelectNext notifies the listener, which runs select(true) and sets
			// mSelectRightScoreAdd before the line below; at 30 s that is +50 then -70, a net cost
			// of 20 per hint.
			if (selectView1.SelectNext(true))
			{
				mHintNums --;
				updataScore(-SELECT_WRONG_DEC_SCORE - mSelectRightScoreAdd);
				updataScoreView();
				updataHintView();
			}
			
		}
		else
		{
			// Shown both when no hints are left and when the first picture is not set up; a hint
			// that finds no unselected region costs nothing.
			Toast.makeText(this, R.string.null_hint, Toast.LENGTH_SHORT).show();
		}
		
		
		return 0;
	}
	
	public void updataScore(int value)
	{
		mScore += value;
		// The score is clamped at 0, and a nonzero change that reaches 0 ends the level as failed;
		// a zero change only clamps.
		if (mScore <= 0)
		{
			mScore = 0;
			
			if (value != 0)
			{
				Toast.makeText(this, R.string.score_less, Toast.LENGTH_SHORT).show();
				done(false, WAIT_TIMEMS);
			}
		}
	}
	
	public void updataScoreView()
	{
		if (mScoreView != null)
		{
			mScoreView.setText(mScore + "");
		}
	}
	
	public void updataLifeView()
	{
		if (mLifeLayout != null)
		{
			// Hides balls from the end: with one life left, balls 2 and 1 are hidden.
			for (int i = 0; i < MAX_LIFE_VALUE - mLifeValue; i ++)
			{
				View view = mLifeLayout.findViewById(MAX_LIFE_VALUE - i - 1);
				if (view != null)
				{
					view.setVisibility(View.INVISIBLE);
				}
			}
			
		}
	}
	
	public void updataSelectView()
	{
		if (mSelectNumsLayout != null)
		{
			// Paints the first mSelectedNums balls red, one per region found.
			for (int i = 0; i < mSelectedNums; i ++)
			{
				View view = mSelectNumsLayout.findViewById(i);
				if (view != null)
				{
					view.setBackgroundResource(R.drawable.ball_red);
				}
			}
		}
	}
	
	public void updataHintView()
	{
		if (mHintLayout != null)
		{
			for (int i = 0; i < MAX_HINT_NUM - mHintNums; i ++)
			{
				View view = mHintLayout.findViewById(MAX_HINT_NUM - i - 1);
				if (view != null)
				{
					view.setVisibility(View.INVISIBLE);
				}
			}
			
		}
	}
	
	int mDurations;
	int mState;
	
	public void updataTimeView()
	{
		if (mTimeView != null)
		{
			int restTime = MAX_LEVEL_TIME - mDurations;
			// Shows the remaining time as mm:ss, for example 180-75 = 105 seconds as 01:45.
			String time = String.format("%02d:%02d", restTime / 60, restTime % 60);
			mTimeView.setText(time);
		}
	}
	
	
	public void SoundSwitch()
	{
		mGameManager.soundSwitch(!mGameManager.isMute());
		updataSoundBtn();
	}
	
	public void updataSoundBtn()
	{
		if (mGameManager.isMute())
		{
			mSoundButton.setImageResource(R.drawable.mute);
		}
		else
		{
			mSoundButton.setImageResource(R.drawable.sound);
		}
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		Log.e("....", "........................");
		// Returns true, consuming every touch that reaches the activity itself rather than a child
		// view.
		return true;
	}
	
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case MSG_TIME_OUT:
				Toast.makeText(PlayActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
				done(false, WAIT_TIMEMS);
				break;
			
			}
			super.handleMessage(msg);
		}
	};
	
	// Runs once per second while playing: counts down the level time,
	// removes a life every LIFE_DEC_TIME seconds and periodically lowers the score.
	Runnable mTimeRunnable = new Runnable()
	{
		public void run() 
		{
			// The count rises before the pause check, so the tick that stops the chain still adds
			// a second.
			mDurations ++;

			if (mState != STATE_PAUSE)
			{
				if (mDurations >= MAX_LEVEL_TIME)
				{
					// Time-out is sent as a message, and no further tick is posted, so the timer
					// stops there.
					mHandler.sendEmptyMessage(MSG_TIME_OUT);
				}
				else
				{
					mHandler.postDelayed(this, 1000);
					if (mDurations % LIFE_DEC_TIME == 0)
					{
						// Derived from elapsed time rather than decremented: at 120 s, 3 - 120/60
						// = 1.
						mLifeValue = MAX_LIFE_VALUE - mDurations / LIFE_DEC_TIME;
						updataLifeView();
					}
					
					// Each decrease takes 5 points (20/4) and moves the next one 10 seconds on.
					if (mDurations == mNextDecreaseScoreTime)
					{
						updataScore(-(SELECT_WRONG_DEC_SCORE / 4));
						mNextDecreaseScoreTime += (LIFE_DEC_TIME / 6);
						updataScoreView();
					}
					
					updataTimeView();
				}
			}
		}
	};
	
	public void done(final boolean passed, final int waitTimeMs)
	{
		// The mask is up once the level is done, so a later call opens no second result screen.
		if (mScreenMaskView.getVisibility() == View.VISIBLE)
		{
			return;
		}
		mScreenMaskView.setVisibility(View.VISIBLE);
		// The wait runs on a new thread; the score sent to the result screen is read after the
		// wait, so it includes changes made during it.
		new Thread(new Runnable()
		{
			public void run()
			{
				if (waitTimeMs > 0)
				{
					try
					{
						Thread.sleep(waitTimeMs);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				
				Intent intent = new Intent(PlayActivity.this, ResultActivity.class);
				intent.putExtra("passed", passed);
				intent.putExtra("score", mScore);
				intent.putExtra("level", mLevel);
				startActivity(intent);
				finish();
			}
		}).start();
	}
	
	public void clickSound(boolean right)
	{
		// A new player is made per tap and released by its completion listener once the sound
		// ends.
		MediaPlayer mediaplayer = new MediaPlayer();
		String path = "";
		
		if (right)
		{
			path = "right.mp3";
		}
		else
		{
			path = "error.mp3";
		}
		
		try
		{
			AssetFileDescriptor afd = getAssets().openFd(path);
			mediaplayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mediaplayer.prepare();
			mediaplayer.setLooping(false);
			
			mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{

				public void onCompletion(MediaPlayer mp) 
				{
					mp.stop();
					mp.release();
				}
				
			});

			mediaplayer.start();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	int mLevel;
	
	GameManager mGameManager;
	GameManager.SelectResInfo mResInfo;
	
	ImageButton mPauseButton;
	TextView mScoreView;
	TextView mTimeView;
	TextView mScreenMaskView;
	ImageButton mSoundButton;
	LinearLayout mHintLayout;
	LinearLayout mLifeLayout;
	LinearLayout mSelectNumsLayout;
	RelativeLayout mHintToggleLayout;
	
	MediaPlayer mBkMediaPlayer; 
	
	private MMAdView adMMView;
	private AdView adView;
}
