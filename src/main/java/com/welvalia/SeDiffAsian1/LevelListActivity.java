/*
 * Shows a grid of levels split into three pages of 20, chosen by a radio group, and installs each
 * page's level data before a level can start. If page one's data is missing, a bundled asset is
 * unzipped. For pages two and three a zip is downloaded on a worker thread into the cache
 * directory, then unzipped into the files directory on another thread. Worker threads report back
 * only by posting message codes to mHandler, which drives the progress dialog, refreshes the
 * visible adapter and deletes the downloaded zip. Installed state is read from
 * GameManager.checkConfigeFile, which returns null when a level's data is absent.
 */
package com.welvalia.SeDiffAsian1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.millennialmedia.android.MMAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class LevelListActivity extends Activity {	
	GridView mGridView = null;
	ProgressDialog mProgressDialog = null;
	RadioGroup mRadioGroup = null;
	/**
	 * Byte count from the server's Content-Length; the download thread sets it, and the UI thread
	 * reads it as the progress maximum and the percentage divisor.
	 */
	int mFileSize = 0;
	int mDownedSize = 0;
	/**
	 * First level of the pack that the download prompt fetches when confirmed; set to 0 when the
	 * prompt is cancelled.
	 */
	int mDownIndex = 0;	
	int mStartLevel = 0;
	/**
	 * Full path of the zip last chosen for download, used both to reopen it for unzipping and to
	 * delete it afterwards.
	 */
	String mCurDownFilePath = null;
	
	GameManager mGameManager = GameManager.getInstance();
	/**
	 * One lazily created adapter per page: index 0 for levels 1–20, 1 for 21–40, 2 for 41–60.
	 */
	AppsAdapter[] mAdapters = new AppsAdapter[3];
	/**
	 * Cleared by the progress dialog's cancel button or cancel listener; the download loop checks
	 * it after each chunk and stops early.
	 */
	boolean mbDownload = false;
	static final String URL_LEVEL21_40 = "http://www.downloads.example/diff/sexy/asian1/level21_40.zip";
	static final String URL_LEVEL41_60 = "http://www.downloads.example/diff/sexy/asian1/level41_60.zip";
	
	static final String START_LEVEL = "startLevel";
	static final int DLG_DOWNLOAD_PROMPT = 10;
	
	/**
	 * Message codes posted by worker threads to mHandler, so that all dialog and adapter work runs
	 * on the UI thread.
	 */
	static final int MSG_SHOW_PREGRESS = 1;
	static final int MSG_CLOSE_PREGRESS = 2;
	static final int MSG_UPDATE_PREGRESS = 3;
	static final int MSG_DOWNLOAD_TIMEOUT = 4;
	static final int MSG_DOWNLOAD_BEGIN = 5;
	static final int MSG_DOWNLOADING = 6;
	static final int MSG_DOWNLOAD_DONE = 7;
	static final int MSG_DOWNLOAD_ERROR = 8;
	static final int MSG_ZIPFILE_ING = 10;
	static final int MSG_ZIPFILE_DONE = 11;
	static final int MSG_ZIPFILE_ERROR = 12;
	
	/**
	 * Created with no looper argument while the activity is constructed on the UI thread, so every
	 * case below runs there even when posted from the download or unzip threads.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {						
			case MSG_CLOSE_PREGRESS:
				closeProgress();
				break;	
			case MSG_DOWNLOAD_BEGIN:
				// -1 leaves the current progress untouched and only sets the maximum to the file
				// size.
				updatePregress(-1, mFileSize);
				break;
			case MSG_DOWNLOADING:
				// Example: 512000 of 1024000 bytes gives 0.5 * 100, shown as "50.00%".
				updatePregress(mDownedSize, -1);
				updateProgressMessage(getResources().getString(R.string.down_resource) +
								String.format("%.2f", ((float)mDownedSize / mFileSize) * 100.0f) + "%");
				break;
			case MSG_DOWNLOAD_DONE:
				updateProgressMessage(getResources().getString(R.string.download_complite));
				try {
					/*open zip file then unzip*/
					FileInputStream inputStream = new FileInputStream(mCurDownFilePath);
					updateProgressMessage(getResources().getString(R.string.unzip));
					// Unzips on a worker thread, which later posts MSG_ZIPFILE_DONE or
					// MSG_ZIPFILE_ERROR.
					ZipFile(inputStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					//zip file is not found, unzip error
					mHandler.sendEmptyMessage(MSG_ZIPFILE_ERROR);
				}
				break;
			case MSG_DOWNLOAD_TIMEOUT:
			// A timeout and any other I/O error end the same way: a toast, then the dialog closes.
			case MSG_DOWNLOAD_ERROR:
				Toast.makeText(LevelListActivity.this, R.string.download_error, Toast.LENGTH_SHORT).show();
				closeProgress();
				break;
			case MSG_ZIPFILE_ING:
				updateProgressMessage(getResources().getString(R.string.unzip));
				break;
			case MSG_ZIPFILE_DONE:
				closeProgress();
				// Re-reads installed state so that the page's unknown buttons turn into numbered
				// ones, then removes the zip.
				updataAdatapter();
				delFile();
				break;
			case MSG_ZIPFILE_ERROR:
				Toast.makeText(LevelListActivity.this, R.string.unzip_error, Toast.LENGTH_SHORT).show();
				closeProgress();
				delFile();
				break;
			default:
				break;
			}
		}
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_list);
			
		Intent intent = getIntent();
		// A level passed by the caller preselects its page; 0 means no level was requested.
		mStartLevel = intent.getIntExtra(START_LEVEL, 0);
		// Checking the radio button inside setupViews fires the change listener, which builds and
		// sets that page's adapter.
		setupViews();		
		if(mStartLevel > 0) {
			//if user select level will start game
			startLevel(mStartLevel);			
		}				
		// Adds two banner ad views: one into adFrameLayout with fixed metadata, and one into
		// AdmainLayout that loads a plain request.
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
	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshes the visible page whenever the activity returns to the front, for example back
		// from the network settings screen, so install and done states are current.
		updataAdatapter();
	}
	
	public void setupViews() {
		mGridView = (GridView)findViewById(R.id.level_grid);
		// The item id is the level number, because getItemId returns mStart + position; position 4
		// on the second page gives 25.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				System.out.println("onIntemClick:" + id);
				if(mGameManager.checkConfigeFile((int)id) != null) {
					startLevel((int)id);
				} else {
					Toast.makeText(LevelListActivity.this, R.string.level_noprepare, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mRadioGroup = (RadioGroup)findViewById(R.id.level_group);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				case R.id.level_list1:
					// Page one's data ships as an asset, so loadRes unzips it at once when it is
					// missing, with no prompt.
					if(mAdapters[0] == null) {
						mAdapters[0] = new AppsAdapter(1, 20);
					}
					mGridView.setAdapter(mAdapters[0]);
					loadRes(1);
					break;
				case R.id.level_list2:
					if(mAdapters[1] == null) {
						mAdapters[1] = new AppsAdapter(21, 20);					
					}
					mGridView.setAdapter(mAdapters[1]);
					// Pages two and three need a download, so the user is asked first; level 21
					// (or 41) stands for the whole pack.
					if(mGameManager.checkConfigeFile(21) == null) {						
						mDownIndex = 21;
						showDialog(DLG_DOWNLOAD_PROMPT);
					}
					
					break;
				case R.id.level_list3:
					if(mAdapters[2] == null) {
						mAdapters[2] = new AppsAdapter(41, 20);
					}
					mGridView.setAdapter(mAdapters[2]);
					if(mGameManager.checkConfigeFile(41) == null) {						
						mDownIndex = 41;						
						LevelListActivity.this.showDialog(DLG_DOWNLOAD_PROMPT);
					}
					break;
				default:
					break;	
				}
			}
		});
		
		// Maps the start level to its page: 0–20 to page one, 21–40 to page two, 41–60 to page
		// three. A value outside 0–60 checks nothing, so no adapter is set.
		if(mStartLevel >= 0 && mStartLevel <= 20) {
			mRadioGroup.check(R.id.level_list1);
		} else if(mStartLevel >= 21 && mStartLevel <= 40) {
			mRadioGroup.check(R.id.level_list2);
		} else if(mStartLevel >= 41 && mStartLevel <= 60) {
			mRadioGroup.check(R.id.level_list3);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Persists the level completion state held by the shared GameManager.
		mGameManager.saveLevelRecord();
	}
	
	/**
	 * showDialog caches the dialog after it is first created, so the OK listener reads mDownIndex
	 * when clicked rather than capturing a value at creation.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch(id) {
		case DLG_DOWNLOAD_PROMPT:
			dlg = new AlertDialog.Builder(this).setTitle(R.string.prompt)
			.setMessage(R.string.level_noprepare)			
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {
					mDownIndex = 0;
				}
			})
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {
					// loadRes does nothing if the pack was installed in the meantime.
					loadRes(mDownIndex);
				}
			}).create();
			break;
		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;
	}	
	
	/**
	 * If the level's data exists, opens the play screen and finishes this one. Otherwise stores
	 * the level and asks to download its pack; loadRes picks the pack by range, so any level in
	 * 21–40 fetches the same zip.
	 */
	public void startLevel(int level) {
		String configePath = mGameManager.checkConfigeFile(level);
		if(configePath != null) {
			Intent i = new Intent(this, PlayActivity.class);
			i.putExtra("level", level);
			startActivity(i);
			finish();
		}
		else
		{
			mDownIndex = level;
			showDialog(DLG_DOWNLOAD_PROMPT);
		}
	}
	
	/**
	 * Maps the checked radio button to its adapter slot; with nothing checked, index stays -1 and
	 * nothing happens.
	 */
	public void updataAdatapter() {
		int index = -1;
		switch(mRadioGroup.getCheckedRadioButtonId()) {
		case R.id.level_list1:
			index =  0;
			break;
		case R.id.level_list2:
			index = 1;
			break;
		case R.id.level_list3:
			index = 2;
			break;
		default:
			break;
		}
		if(index >= 0 && index < mAdapters.length) {
			AppsAdapter adapter = mAdapters[index];
			if(adapter != null) {
				adapter.notifyDataSetInvalidated();
			}
		}
	}
	
	public class AppsAdapter extends BaseAdapter {
		int mStart = 1;
		int mNums = 20;
		// true while the level pack starting at mStart is not installed
		boolean mIsUnkown = false;
		
		public AppsAdapter(int start, int nums) {
			mStart = start;
			mNums = nums;
			mIsUnkown = mGameManager.checkConfigeFile(mStart) == null;
		}

		/**
		 * Re-queries GameManager before notifying, so getView reflects a pack that was just
		 * installed.
		 */
		public void notifyDataSetInvalidated() {
			mIsUnkown = mGameManager.checkConfigeFile(mStart) == null;
			super.notifyDataSetInvalidated();
		}		
		
		public final int getCount() {
			return mNums;
		}

		public final Object getItem(int position) {
			return mStart + position;
		}

		public final long getItemId(int position) {
			return mStart + position;
		}

		/**
		 * Inflates a new button on each call, ignoring convertView. A pack that is not installed
		 * shows unnumbered unknown buttons; otherwise the button gets a done or undone background
		 * and the level number.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			int level = position + mStart; 
			
			Button itemBtn;		
			itemBtn = (Button)LayoutInflater.from(LevelListActivity.this).inflate(R.layout.level_list_item, null);
			if(mIsUnkown) {
				itemBtn.setBackgroundResource(R.drawable.level_unknown_btn);
			} else if(mGameManager.isDone(level)) {			
				itemBtn.setBackgroundResource(R.drawable.level_done_btn);
				itemBtn.setText(Integer.toString(level));
			} else {
				itemBtn.setBackgroundResource(R.drawable.level_undone_btn);
				itemBtn.setText(Integer.toString(level));
			}
			
			itemBtn.setTag(level);
			itemBtn.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					// The level comes from the tag set above, not from the captured position.
					int level = (Integer)v.getTag();
					if(mGameManager.checkConfigeFile(level) != null) {
						startLevel(level);
					} else {
						// Downloads are per pack, so the prompt targets the pack's first level.
						mDownIndex = mStart;												
						LevelListActivity.this.showDialog(DLG_DOWNLOAD_PROMPT);
					}				
				}
			});
			// Converts 36 dp to pixels and rounds: at density 1.5, 36 * 1.5 + 0.5 = 54.5, cast to
			// 54.
			int size = (int)(36 * getResources().getDisplayMetrics().density + 0.5f);
			itemBtn.setLayoutParams(new AbsListView.LayoutParams(size, size));
			return itemBtn;
		}

	}
	
	/**
	 * Does nothing when the level's data is present. Levels 1–20 come from a bundled asset; 21–40
	 * and 41–60 are downloaded only when a network is available, otherwise a settings prompt
	 * appears. Levels outside 1–60 are ignored.
	 */
	public void loadRes(int level) {
		String configePath = mGameManager.checkConfigeFile(level);		
		
		if(configePath == null) {
			if(level >= 1 && level <= 20) {	
				showProgress(getResources().getString(R.string.unzip));
				try {					
					InputStream inputStream = getAssets().open("level01_20.zip");					
					ZipFile(inputStream);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_ZIPFILE_ERROR);
				}							
			} else if(level >= 21 && level <= 40) {
				if(checkNetwork()) {
					String saveToPath = getApplication().getCacheDir().getAbsolutePath();
					String downLoadURL = URL_LEVEL21_40;
					showProgress(getResources().getString(R.string.down_resource));
					// The zip is saved as the cache dir plus the URL's last segment with its
					// leading slash, which matches the path downLoadFile builds with "/" +
					// fileName.
					mCurDownFilePath = saveToPath + downLoadURL.substring(downLoadURL.lastIndexOf("/"));
					httpDownLoad(downLoadURL, saveToPath);
				}
			} else if(level >= 41 && level <= 60) {
				if(checkNetwork()) {
					String saveToPath = getApplication().getCacheDir().getAbsolutePath();
					String downLoadURL = URL_LEVEL41_60;
					showProgress(getResources().getString(R.string.down_resource));
					mCurDownFilePath = saveToPath + downLoadURL.substring(downLoadURL.lastIndexOf("/"));
					httpDownLoad(downLoadURL, saveToPath);
				}
			}
		}
	}
	
	/**
	 * Reuses one dialog across calls; the cancel button and a back-press cancel both clear
	 * mbDownload, so a running download stops.
	 */
	public void showProgress(String message) {		
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);			
		}
		mProgressDialog.setTitle(R.string.prompt);		
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				closeProgress();
				mbDownload = false;
			}
		});
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				mbDownload = false;
			}
		});
		mProgressDialog.show();
	}
	
	public void updateProgressMessage(String message) {
		if(mProgressDialog != null) {
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}
	}
	
	public void closeProgress() {
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * A non-positive value means leave it unchanged, so callers can set only the maximum or only
	 * the progress.
	 */
	public void updatePregress(int curPregress, int max) { 
		if(mProgressDialog != null) {
			if(max > 0) {
				mProgressDialog.setMax(max);
			}
			if(curPregress > 0) {
				mProgressDialog.setProgress(curPregress);
			}
		}		
	}
	
	/**
	 * Runs downLoadFile off the UI thread. SocketTimeoutException is caught before IOException
	 * because it is a subclass of it.
	 */
	public void httpDownLoad(final String url, final String path) {
		new Thread() {
			public void run() {
				try {
					mbDownload = true;
					downLoadFile(url, path);
				} catch (SocketTimeoutException e) {
					mHandler.sendEmptyMessage(MSG_DOWNLOAD_TIMEOUT);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
				}
				mbDownload = false;
			}
		}.start();
	}
		
	/**
	 * Streams the URL to path/fileName in 1024-byte chunks and posts progress after each chunk.
	 * Throws when the server reports no positive length. On a normal end it posts
	 * MSG_DOWNLOAD_DONE; if cancelled partway, it posts MSG_CLOSE_PREGRESS and the partial file
	 * stays on disk.
	 */
	public void downLoadFile(String url, String path) throws IOException {
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		URL myUrl = new URL(url);
		URLConnection conn = myUrl.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		mFileSize = conn.getContentLength();
		if(mFileSize <= 0) {
			throw new IOException("unknown file size!");
		}
		if(is == null ){
			throw new IOException("can not open stream!");
		}
		File file = new File(path +"/" + fileName);
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buf = new byte[1024];
		int numRead;
		mDownedSize = 0;
		mHandler.sendEmptyMessage(MSG_DOWNLOAD_BEGIN);
		try {
			while((numRead = is.read(buf)) != -1) {
				fos.write(buf, 0, numRead);
				mDownedSize += numRead;
				mHandler.sendEmptyMessage(MSG_DOWNLOADING);
				// Checked after the write, so a cancelled download keeps the chunk just read.
				if(!mbDownload) {
					break;
				}
			}
		} finally {
			// Closes both streams even when a read or write throws.
			is.close();
			fos.close();
		}
		if(mbDownload) {
			mHandler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
		} else {
			mHandler.sendEmptyMessage(MSG_CLOSE_PREGRESS);
		}
	}
	
	/**
	 * Unzips the stream into the files directory on a new thread and reports the result to
	 * mHandler; a null stream does nothing and posts no message.
	 */
	public void ZipFile(final InputStream src) {
		if(src != null) {
			new Thread() {
				public void run() {
					Looper.prepare();					
					try {
						String fileDir = getApplication().getFilesDir().getAbsolutePath();
						ZipUtils.UnZip(src, fileDir);
						mHandler.sendEmptyMessage(MSG_ZIPFILE_DONE);
					} catch (IOException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ZIPFILE_ERROR);
					}
					// Quit first, so loop() returns and the thread ends.
					Looper.myLooper().quit();
					Looper.loop();
				}				
			}.start();				
		}
	}
	
	/**
	 * Uses MainActivity's connectivity check and, when offline, shows a dialog that leads to the
	 * wireless settings.
	 */
	public boolean checkNetwork() {
		boolean netState = MainActivity.checkNetwork(this);
		if(!netState) {
			checkNetPrompt();
		}
		return netState;
	}
	
	public void settingPage(){
		  startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
	
	public void checkNetPrompt(){
		  AlertDialog.Builder dialog = new AlertDialog.Builder(this);  
		  dialog.setIcon(android.R.drawable.ic_dialog_alert);
		  dialog.setTitle(R.string.net_setting);
		  dialog.setMessage(R.string.net_prompt);
		  dialog.setPositiveButton(R.string.net_setting, new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				settingPage();
				dialog.cancel();
			}
		});
		  dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		  dialog.show();
	}
	
	/**
	 * Removes the downloaded zip after an unzip succeeds or fails.
	 */
	public void delFile() {
		if(mCurDownFilePath != null) {
			FileUtils.delFile(mCurDownFilePath);
		}
	}
}
