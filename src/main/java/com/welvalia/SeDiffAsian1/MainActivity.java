/*
 * Main menu that sets up the shared GameManager, opens the about, leaderboard and level-list
 * screens, and starts ad services. init runs in onCreate before the buttons are wired, giving
 * GameManager this context and loading the sound mute state and level records. onDestroy saves the
 * level records and resets the sound state. The static checkNetwork helper is what
 * LevelListActivity calls before downloading.
 */
package com.welvalia.SeDiffAsian1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.RXcqPSRV.WIPAnIgN106939.Airpush;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;

public class MainActivity extends Activity implements View.OnClickListener {
	GameManager mGameManager = null;
	Airpush airpush;
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // Only the first back event of a held press is handled here; the event is still passed
		  // to the superclass.
		  if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			  // show the smart wall ad when leaving the main menu
			  airpush.startSmartWallAd( );
			  
			  finish();
		  }
		  return super.onKeyDown(keyCode, event);
	  }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		init();
		setupViews();
		
		airpush = new Airpush(getApplicationContext());
		airpush.startPushNotification(false);
		airpush.startIconAd();
		Hashtable<String, String> metaValues = new Hashtable<String, String>();
		metaValues.put("age", "45");
		metaValues.put("zip", "90210");
		metaValues.put("income", "50000");
		metaValues.put("keywords", "images,photography");
		metaValues.put("height", "53");
		metaValues.put("width", "320");
		adMMView = new MMAdView(this, "YOUR_MMEDIA_APP_ID", "MMBannerAdTop", 30, metaValues);
		adMMView.setMetaValues(metaValues);
		adMMView.setId(1897808289);
		FrameLayout adFrameLayout = (FrameLayout) findViewById(R.id.adFrameLayout);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		adFrameLayout.addView(adMMView,lp);
		adMMView.setListener(new AdListener());

		adView = new AdView(this, AdSize.BANNER,"YOUR_ADMOB_PUBLISHER_ID");
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.AdmainLayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}
	
	 private MMAdView adMMView;
	 private AdView adView;
	public void init() {
		mGameManager = GameManager.getInstance();		
		mGameManager.setContext(this);
		mGameManager.loadOriSoundMuteState();
		mGameManager.loadLevelRecord();
	}
	
	public void setupViews() {
		findViewById(R.id.main_about).setOnClickListener(this);
		findViewById(R.id.main_leadboard).setOnClickListener(this);
		findViewById(R.id.main_start).setOnClickListener(this);
	}

	public void onClick(View v) {
		Intent i = null;
		switch(v.getId()) {
		case R.id.main_about:
			i = new Intent(this, AboutActivity.class);
			startActivity(i);
			break;
		case R.id.main_leadboard:
			i = new Intent(this, LeaderBoardActivity.class);
			startActivity(i);
			break;
		case R.id.main_start:
			// Sets the running total to zero by adding its negation; a total of 350 is updated by
			// -350.
			mGameManager.updataTotalScore(-mGameManager.getTotalScore());
			i = new Intent(this, LevelListActivity.class);
			startActivity(i);			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns true only when an active network exists and reports itself available; with no active
	 * network it returns false.
	 */
	public static boolean checkNetwork(Context con) {
		boolean state = false;
		ConnectivityManager netManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = netManager.getActiveNetworkInfo();
		if(info != null) {
			state = info.isAvailable();
		}
		return state;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Persists level records before the sound state is reset.
		mGameManager.saveLevelRecord();
		mGameManager.resetSoundState();
	}
}
