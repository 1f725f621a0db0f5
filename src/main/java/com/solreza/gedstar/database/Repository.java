/*
 * Holds one row of the repository table in public fields. The constructor reads each value by
 * column position, so the cursor must come from a query that lists exactly REQD_COLS in that
 * order. The IDSTR_ name constants are not in REQD_COLS, and the constructor does not read them.
 */
package com.solreza.gedstar.database;

import android.database.Cursor;

public class Repository {
	public int mIdRep;
	public int mRefnum;
	public String mName;
	public String mMemo;
	public double mLatitude;
	public double mLongitude;
	public int mDataset;
	public int mIdstrPlace;
	public int mIdindPerson;  // related person
	public int mIdexbPhoto;
	
	public static final String TABLE = "tblRepos";
	public static final String _ID = "_id";
	public static final String REFNUM="refnum";
	public static final String STR_NAME="strName";
	public static final String IDSTR_PLACE="idstrPlace";
	public static final String STR_MEMO="strMemo";
	public static final String IDIND_PERSON="idindPerson";
	public static final String IDEXB_PHOTO="idexbPhoto";
	public static final String LATITUDE="latitude";
	public static final String LONGITUDE="longitude";
	public static final String DATASET="dataset";
	public static final String IDSTR_NAME="idstrName";
	public static final String IDSTR_MEMO="idstrMemo";
	
	static public final String REQD_COLS[] = new String[]{
		_ID,REFNUM,STR_NAME,IDSTR_PLACE,STR_MEMO,IDIND_PERSON,
		IDEXB_PHOTO,LATITUDE,LONGITUDE,DATASET
	};
	
	public Repository(GedDb bp, Cursor curs){
		mIdRep = curs.getInt(0);
		mRefnum = curs.getInt(1);
		mName = curs.getString(2);
		mMemo = curs.getString(4);
		mLatitude = curs.getDouble(7);
		mLongitude = curs.getDouble(8);
		mDataset = curs.getInt(9);
		
		// Positions 3, 5 and 6 are IDSTR_PLACE, IDIND_PERSON and IDEXB_PHOTO in REQD_COLS. They
		// are read after the text and coordinate columns, so the order of the reads here has no
		// effect; only the indexes matter.
		mIdstrPlace = curs.getInt(3);
		mIdindPerson = curs.getInt(5);
		mIdexbPhoto = curs.getInt(6);
	}

}
