/*
 * Holds the single summary row of tblInfo, with its column names as constants and its counts
 * copied from a cursor by position. The constructor reads index 17 only when the database version
 * passed in is above 3, so the caller must query REQD_COLS for those files and REQD_COLS_V3
 * otherwise, keeping column order matched to the getInt and getString indexes.
 */
package com.solreza.gedstar.database;

import android.database.Cursor;

public class DbInfo
{
	public static final String TABLE = "tblInfo";
 	public static final String VERSION = "version";
	public static final String FILETIME = "filetime";      // date/time created in Win
	public static final String CONVTIME = "converted";
	public static final String NUM_INDIV = "numIndiv";
	public static final String NUM_NAMES = "numNames";
	public static final String NUM_EVENTS = "numEvents";
	public static final String NUM_SOURCES = "numSources";
	public static final String NUM_REPOS = "numRepos";
	public static final String NUM_EXHIB = "numExhib";
	public static final String NUM_PHOTOS = "numPhotos";
	public static final String NUM_TAGS = "numTags";
	public static final String DBTYPE = "dbType";
	/**
	 * PHOTO_SIZE names the column called flags, not infFlags; its value goes into mPhotoSize.
	 */
	public static final String PHOTO_SIZE = "flags";
	public  static final String NAME = "name";
	public static final String WIN_VER = "winVer";
	public static final String NUM_DATASETS = "numDatasets";
	public static final String NUM_TASKS = "numTasks";
	// Flags bits
	public  static final String INFO_FLAGS = "infFlags";
	/**
	 * Bit masks for mInfFlags, tested as, for example, (mInfFlags & INFO_FLG_EVTWIT) != 0.
	 */
	public  static final int INFO_FLG_REG = 0x0001;
	public  static final int INFO_FLG_EVTWIT = 0x0002;       // event witnesses flag
	/**
	 * Same as REQD_COLS without INFO_FLAGS, giving 17 columns for files that lack that column.
	 */
	public static final String[] REQD_COLS_V3 = { VERSION, FILETIME, CONVTIME, NUM_INDIV, NUM_NAMES,
															NUM_EVENTS, NUM_SOURCES, NUM_REPOS, NUM_EXHIB,
															NUM_PHOTOS, NUM_TAGS, DBTYPE, PHOTO_SIZE, NAME, WIN_VER,
															NUM_DATASETS, NUM_TASKS };
	public static final String[] REQD_COLS = { VERSION, FILETIME, CONVTIME, NUM_INDIV, NUM_NAMES,
															NUM_EVENTS, NUM_SOURCES, NUM_REPOS, NUM_EXHIB,
															NUM_PHOTOS, NUM_TAGS, DBTYPE, PHOTO_SIZE, NAME, WIN_VER,
															NUM_DATASETS, NUM_TASKS, INFO_FLAGS};
	//
	public int mVersion;
	public String mFileTime;  // Windows file creation time
	public String mConverted;
	public int mNumIndiv;
	public int mNumNames;
	public int mNumEvents;
	public int mNumSources;
	public int mNumRepos;
	public int mNumExhib;
	public int mNumPhotos;
	public int mNumTags;
	public String mDbType;
	public int mPhotoSize;
	public String mName;
	public String mWinVer;
	public int mNumDatasets;
	public int mNumTasks;
	public int mInfFlags;

	/**
	 * dbVer decides whether index 17 exists in the cursor; with dbVer 3, mInfFlags is 0 so every
	 * flag bit tests clear. The cursor must already sit on a row.
	 */
	public DbInfo(Cursor curs, int dbVer)
	{
		mVersion = curs.getInt(0);
		mFileTime = curs.getString(1);
		mConverted = curs.getString(2);
		mNumIndiv = curs.getInt(3);
		mNumNames = curs.getInt(4);
		mNumEvents = curs.getInt(5);
		mNumSources = curs.getInt(6);
		mNumRepos = curs.getInt(7);
		mNumExhib = curs.getInt(8);
		mNumPhotos = curs.getInt(9);
		mNumTags = curs.getInt(10);
		mDbType = curs.getString(11);
		mPhotoSize = curs.getInt(12);
		mName = curs.getString(13);
		mWinVer = curs.getString(14);
		mNumDatasets = curs.getInt(15);
		mNumTasks = curs.getInt(16);
		mInfFlags = (dbVer > 3)?  curs.getInt(17) : 0;
	}
}
