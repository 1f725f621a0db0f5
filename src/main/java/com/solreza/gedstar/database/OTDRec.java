/*
 * Holds one On This Day row: a day key plus birth, marriage and death lists, each a string column
 * of whitespace-separated integers decoded into an int array when the record is built from a
 * cursor.
 */
package com.solreza.gedstar.database;

import android.database.Cursor;

/*
 * Wrapper class for OTD (On This Day) SQL schema
 */

public class OTDRec {

	// Database table columns
	public static final String TABLE = "tblOTD";
	public static final String KEY = "_idday";
	public static final String BIRTH_LIST = "birthList";
	public static final String MARRIAGE_LIST = "marriageList";
	public static final String DEATH_LIST = "deathList";
	
	/**
	 * Order must match the constructor's positional reads: key, births, marriages, deaths.
	 */
	public static final String[] REQD_COLS = {
		KEY,
		BIRTH_LIST,
		MARRIAGE_LIST,
		DEATH_LIST
	};
	
	// Member variables representing the truncated schema above
	private int mIdday;
	private int[] mBirths;
	private int[] mMarriages;
	private int[] mDeaths;
	
	public OTDRec(Cursor curs) {
		mIdday = curs.getInt(0);
		String temp = curs.getString(1);
		mBirths = splitString(temp);
		temp = curs.getString(2);
		mMarriages = splitString(temp);
		temp = curs.getString(3);
		mDeaths = splitString(temp);
	}
	
	public int getDay() { return mIdday; }
	public int numBirths() { return mBirths.length; }
	public int numMarriages() { return mMarriages.length; }
	public int numDeaths() { return mDeaths.length; }
	/**
	 * The internal array itself is returned, so writes by a caller change this record.
	 */
	public int[] getBirths() { return mBirths; }
	public int[] getMarriages() { return mMarriages; }
	public int[] getDeaths() { return mDeaths; }
	
	// parses a whitespace-separated list of integers
	private int[] splitString(String encStr) {
		int[] value;
		if (encStr.equals("")) {
			value = new int[0];
		} else {
			// Splits on each single whitespace character; two separators in a row give an empty
			// token, which Integer.parseInt rejects with a NumberFormatException.
			String[] token = encStr.split("\\s");
			int size = token.length;
			value = new int[size];
			for (int i=0; i<size; i++) {
				value[i] = Integer.parseInt(token[i]);
			}
		}
		return value;
	}
}
