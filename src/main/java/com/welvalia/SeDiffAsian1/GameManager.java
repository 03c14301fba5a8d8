/*
 * Holds one shared game state reached through getInstance: per-level done flags, a running total
 * score, a remembered music mute state and leaderboard helpers. Data is kept in the app's private
 * SharedPreferences or read from the app's files directory. setContext must be called first,
 * because every preference, audio and file method goes through mContext. loadLevelRecord must run
 * before isDone, updataRecored or getNextLevel, which use mLevelRecord. For a level,
 * getSelectResInfo finds that level's config.xml in its range folder and reads an image path and
 * up to six rectangles from the matching INFO element.
 */
package com.welvalia.SeDiffAsian1;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.AudioManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class GameManager {
	/**
	 * Created on the first getInstance call and kept for the life of the process, so the context,
	 * level record and total score outlive any one activity.
	 */
	private static GameManager mThis = null;
	Context mContext;
	public static int LEADERBOAD_MAX_NUMS = 10;
	/**
	 * LeaderBoardActivity only offers a score to the board when it is strictly greater than this
	 * value.
	 */
	public static int BASE_SCORE = 60;
	LevelRecord mLevelRecord;
	ArrayList<Score> mLeaderBoard = new ArrayList<Score>();
	int mTotleScore = 0;
	/**
	 * Filled by loadOriSoundMuteState so that resetSoundState can restore it; until that call it
	 * stays false, and a restore would then unmute.
	 */
	boolean mOriSoundStateMute= false;
	private GameManager() {
	}
	
	public static GameManager getInstance() {
		if(mThis == null)
			mThis = new GameManager();
		return mThis;
	}
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	private int getNextUnPassLevelProc(int from) {
		if(mLevelRecord.isLevelDone(from+1))
			return getNextUnPassLevelProc(from+1);
		return from + 1;
	}
	
	public void loadOriSoundMuteState() {
		mOriSoundStateMute = isMute();
	}
	
	public void resetSoundState() {
		soundSwitch(mOriSoundStateMute);
	}
	
	public void soundSwitch(boolean bMute) {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			if(bMute)
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			else
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		}
	}
	
	/**
	 * Wraps past the last level to 0. With mMaxLevel 60, 59 gives 60 and 60 gives 0.
	 */
	public int getNextLevel(int lastLevel) {
		if(lastLevel+1 > mLevelRecord.mMaxLevel) {
			return 0;
		}else {
			return lastLevel+1;
		}
	}
	
	public int getTotalScore(){
		return mTotleScore;
	}
	
	/**
	 * A music volume of 0 counts as muted even if the stream is not flagged as muted; with no
	 * AudioManager the answer is false.
	 */
	public boolean isMute() {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		boolean bMute = false;
		if (audioManager != null) {
			int volume  = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if(volume <= 0){
				bMute = true;
			}
		}
		return bMute;
	}
	
	/**
	 * The total lives only in memory and is never saved, so it starts again from 0 in a new
	 * process.
	 */
	public int updataTotalScore(int score) {
		mTotleScore += score;
		return mTotleScore;
	}
	
	/**
	 * Starts from an empty 60-level record, so with no saved string every level reads as not done;
	 * a saved string replaces both the level count and the flags.
	 */
	public void loadLevelRecord() {
		mLevelRecord = new LevelRecord(60);
		SharedPreferences prefs = 
				mContext.getSharedPreferences("levelRecord", Context.MODE_PRIVATE);
		if(prefs != null) {
			String record = prefs.getString("levelRecord1", null);
			if(record != null){
				mLevelRecord.parse(record);
			}
		}
	
	}
	
	public void updataRecored(int level, boolean done) {
		mLevelRecord.updataRecord(level, done);
	}
	
	public boolean isDone(int level){
		return mLevelRecord.isLevelDone(level);
	}
	
	/**
	 * commit writes synchronously and reports success in done; if loadLevelRecord never ran,
	 * nothing is written.
	 */
	public void saveLevelRecord() {
		SharedPreferences prefs = 
			mContext.getSharedPreferences("levelRecord", Context.MODE_PRIVATE);
		boolean done = true;
		if(mLevelRecord != null && prefs != null) {
			String record = mLevelRecord.toString();
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("levelRecord1", record);
			done = edit.commit();
			System.out.println("done:"+done);
		}
	}
	
	// Returns the 1-based key of the first missing entry.
	public int loadLeaderBoard(ArrayList<Score> leader_board) {
		SharedPreferences prefs =  mContext.getSharedPreferences("leadBoard", Context.MODE_PRIVATE);
		int index = 0;
		// Stops at the first missing key. With keys 1 to 3 saved, three scores are added and 4 is
		// returned; a gap at key 2 hides key 3.
		for(index=1;;++index){
			String record = prefs.getString(String.valueOf(index), null);
			if(record == null)
				break;
			Score score = new Score();
			score. parse(record);
			leader_board.add(score);
		}
		return index;
	}
	
	/**
	 * Puts the highest score first, then sets each mSort to its 1-based rank, so scores 30, 90, 50
	 * become 90 (1), 50 (2), 30 (3).
	 */
	public void sortLeaderBoard(ArrayList<Score> leader_board) {
		Collections.sort(leader_board, new Comparator<Score>() {

			public int compare(Score object1, Score object2) {
				return object2.mScore - object1.mScore;
			}
		});
		for(int i=0;i<leader_board.size();i++){
			Score score = leader_board.get(i);
			score.mSort=i+1;
		}
		return ;
	}
	
	public Score addScoreToLeaderBoard(ArrayList<Score> leader_board, int score) {
		// On a full board the scan covers every entry to find the lowest, and that entry is
		// replaced only by a strictly greater score; an equal score returns null and leaves the
		// board unchanged.
		if(leader_board.size() >= LEADERBOAD_MAX_NUMS) {
			Score nmin = leader_board.get(0);
			for(int i=0; i < LEADERBOAD_MAX_NUMS||i < leader_board.size();i++) {
				Score tmp_score = leader_board.get(i);
				if(nmin.mScore > tmp_score.mScore) {
					nmin = tmp_score;
				}
			}
			if(nmin.mScore < score) {
				leader_board.remove(nmin);
				Score newScore = new Score();
				newScore.mScore = score;
				// The entry is appended with no name and mSort 0; its rank is set only when
				// sortLeaderBoard runs.
				leader_board.add(newScore);
				return newScore;
			}else
				return null;
		}else {
			Score newScore = new Score();
			newScore.mScore = score;
			leader_board.add(newScore);
			return newScore;
		}
	}
	
	public boolean saveLeaderBoard(ArrayList<Score> leader_board) {
		SharedPreferences prefs = 
				mContext.getSharedPreferences("leadBoard", Context.MODE_PRIVATE);
			if(prefs != null) {
				SharedPreferences.Editor edit = prefs.edit();
				// Row i is stored under key i+1, the same keys that loadLeaderBoard reads back.
				for(int i=0;i<leader_board.size();i++) {
					edit.putString(String.valueOf(i+1), leader_board.get(i).toString());
				}
				edit.commit();
				return true;
			}
			return false;
	}
	
	
	/**
	 * Packs one done flag per level into ints of 20 bits each. Level 25 lands in page 25/20 = 1 at
	 * bit 25%20 = 5, and 60 levels need 60/20+1 = 4 ints.
	 */
	class LevelRecord {
		final static int PAGE_NUMS = 20;
		int[] mRecord = null;
		int mMaxLevel;
		public LevelRecord(int max_level) {
			
			if(max_level > 0) {
				// A max of 0 or less leaves mRecord null, so toString, updataRecord and
				// isLevelDone throw until parse assigns an array.
				mRecord = new int[max_level/PAGE_NUMS + 1];
			}
			mMaxLevel = max_level;
		}
		
		/**
		 * Reads the format that toString writes. For "60,3,0,0,0", mMaxLevel becomes 60, the array
		 * gets 4 slots and page 0 holds 3, so levels 0 and 1 are done. Missing trailing fields
		 * leave their pages at 0, and a non-number throws NumberFormatException.
		 */
		public void parse(String record) {
			String[] data = record.split(",");
			int index=0;
			if(data != null) {
				if(data.length > index) {
					mMaxLevel = Integer.valueOf(data[index]);
				}
				mRecord =new int[mMaxLevel/PAGE_NUMS + 1];
				index++;
				for(int i=0;i<mRecord.length && i<data.length;i++) {
					if(data.length > index) {
						mRecord[i] = Integer.valueOf(data[index]);
						index++;
					}
				}
			}
		}
		
		public String toString() {
			String out = "" + mMaxLevel;
			for(int i=0; i<mRecord.length; i++) {
				out += ","+mRecord[i];
			}
			return out;
		}
		
		public void updataRecord(int level,boolean done) {
			int page = level / PAGE_NUMS;
			int offset = level % PAGE_NUMS;
			// A level whose page lies beyond the array is ignored here and reads as not done in
			// isLevelDone.
			if(mRecord.length > page) {
				if(done)
					mRecord[page] |= 1 <<offset;
				else
					mRecord[page] &= ~(1<<offset);
			}
		}
		
		public boolean isLevelDone(int level) {
			int page = level / PAGE_NUMS;
			int offset = level % PAGE_NUMS;
			if(mRecord.length > page) {
				return (mRecord[page] & (1 << offset)) != 0;
			}
			return false;
		}
	}
	
	/**
	 * One leaderboard row, stored as rank, name and score joined by tabs; compareTo sorts
	 * ascending, while sortLeaderBoard uses its own descending comparator.
	 */
	class Score implements Comparable<Score> {
		String mName;
		int mScore;
		int mSort;
		
		public void parse(String line) {
			String[] data = line.split("\t");
			int index = 0;
			if(data != null) {
				if(data.length > index)
					mSort = Integer.valueOf(data[index]);
				index++;
				if(data.length > index)
					mName = data[index];
				index++;
				if(data.length > index) {
					mScore = Integer.valueOf(data[index]);
				}
			
			}
		}
		
		@Override
		public String toString() {
			// A null name is written as the literal "unkown", so a row saved without a name reads
			// back with that text as its name.
			return  mSort + "\t" + (mName!=null?mName:"unkown") + "\t" + mScore;
		}
		
		@Override
		public int compareTo(Score another) {
			return mScore - another.mScore;
		}
		
	}
	
	/**
	 * Returns null when the level has no config.xml or when no INFO element carries its level
	 * number.
	 */
	public SelectResInfo getSelectResInfo(int level) {
		String config_path = checkConfigeFile(level);
		SelectResInfo select_info = null;
		if(config_path != null) {
			XMLContentHandler handler = new XMLContentHandler(level);
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(config_path);  
	            SAXParserFactory spf = SAXParserFactory.newInstance();  
	            spf.setNamespaceAware(true);
	            SAXParser sp = spf.newSAXParser();  
	            sp.parse(fis, handler);
			} catch (Exception e) {  
				e.printStackTrace();
			} finally {
				// The handler ends the parse with an exception once it finds the level.
				try {
					if(fis != null)
						fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			select_info = handler.getInfo();
		}
		return select_info;
	}
	
	public String checkZipFile(int index){
		String dir_name = null;
		
		return dir_name;
	}
	
	/**
	 * Maps levels 1–20, 21–40 and 41–60 to their range folder in the files directory, so level 35
	 * gives ".../level21_40"; any other level, including 0, gives null.
	 */
	public String getRootDirPath(int level) {
		String config_path = mContext.getApplicationContext()
				.getFilesDir().getAbsolutePath();
		if(level >= 1 && level <= 20) {
			config_path += "/" + "level01_20";
		}else if(level >= 21 && level <= 40) {
			config_path += "/" + "level21_40";
		}else if(level >= 41 && level <= 60) {
			config_path += "/" + "level41_60";
		}else
			config_path = null;
		return config_path;
	}
	
	public String checkConfigeFile(int index){
		String config_path = getRootDirPath(index);
		if(config_path != null){
			config_path += "/config.xml";
			File file = new File(config_path);  
			if(file.isFile()){
				return config_path;
			}
		}
		return null;
	}
	
	public String checkImageFile(int index) {
		
		return null;
	}
	
	class SelectResInfo {
		String mImagePath = null;
		ArrayList<Rect> mSelectRects = new ArrayList<Rect>();
		public int getNumber() {
			return mSelectRects.size();
		}
	}

	class XMLContentHandler extends DefaultHandler {

		private SelectResInfo mInfo = null;
		private String tagName = null;
		private int mLevel;
		String mRootDirPath = "";
		public XMLContentHandler(int level) {
			mLevel = level;
			mRootDirPath = getRootDirPath(mLevel);
		}
	
		public SelectResInfo getInfo() {
			return mInfo;
		}

		@Override
		public void startElement(String uri, String localName,String qName, Attributes attributes)
				throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// The factory is set to be namespace aware, which is what fills localName; the match
			// ignores case, so "info" also counts.
			if (localName.toUpperCase().equals("INFO")){
				String tmp = attributes.getValue("level");
				if(tmp != null) {
					if(Integer.valueOf(tmp) == mLevel) {
						mInfo = new SelectResInfo();
						// The image path is relative to the level's range folder; a missing imgUrl
						// gives a path ending in "/null".
						mInfo.mImagePath = mRootDirPath + "/" + attributes.getValue("imgUrl");
						// Reads rect_1 through rect_6 and skips any that are missing or
						// unparsable, so the list holds between zero and six rectangles.
						for(int i= 1;i<7;i++) {
							Rect r = paserToRect(attributes.getValue("rect_"+i));
							if(r != null)
								mInfo.mSelectRects.add(r);
						}
						// Abort parsing once the requested level has been found
						fatalError(new SAXParseException("done", null));	
					}
				}
			}
		}
	}
	
	 /**
	  * Parses "left,top,right,bottom": "10,20,30,40" fills all four sides, "10,20" leaves right
	  * and bottom at 0, and any non-integer field makes the result null.
	  */
	 public static Rect paserToRect(String rect_s) {
		
		if(rect_s == null)
			return null;
		String[] points = rect_s.split(",");
		Rect rect = new Rect();
		try {
			if(points.length > 0) {
				rect.left = Integer.valueOf(points[0]);
			}
			if(points.length > 1) {
				rect.top = Integer.valueOf(points[1]);
			}
			if(points.length > 2) {
				rect.right = Integer.valueOf(points[2]);
			}
			if(points.length > 3) {
				rect.bottom = Integer.valueOf(points[3]);
			}
		}catch(Exception e) {
			return null;
		}
		return rect;
		
		
	}
	    
	 public boolean uncomressZipFile(String zip_path, String dir_name) {
			String config_path = mContext.getApplicationContext()
					.getFilesDir().getAbsolutePath();
			// dir_name is appended with no separator, so it must begin with its own slash.
			config_path += dir_name;
			FileUtils.copyFile(zip_path, config_path);
		 return true;
		}
}
