/*
 * Reads one individual row from a cursor positioned over REQD_COLS, keeps its name parts and
 * reference number, and picks out a birth event id from the encoded event string. The name getters
 * build display text from those parts, putting "-?-" in place of an empty surname or given name;
 * both getFullName overloads share that formatting.
 */
package com.solreza.gedstar.database;

import android.database.Cursor;

/*
 *  Wrapper class for Individual table (Needed for On This Day)
 */
public class OtdPerson {

	// Database table columns
	public static final String TABLE = "tblInd";
	public static final String _ID = "_idind";
	public static final String SURNAME = "surname";
	public static final String GIVEN = "given";
	public static final String TITLE = "title";
	public static final String PREFIX = "prefix";
	public static final String SUFFIX = "suffix";
	public static final String REFNUM = "refnum";
	public static final String IDEVTSTR = "idEvtStr";
	public static final String IDEXB_PHOTO = "idexbPhoto";

	/**
	 * The constructor reads columns by index, so this order must hold: _ID at 0 through
	 * IDEXB_PHOTO at 8.
	 */
	public static final String[] REQD_COLS = {
		_ID,
		SURNAME,
		GIVEN,
		TITLE,
		PREFIX,
		SUFFIX,
		REFNUM,
		IDEVTSTR,
		IDEXB_PHOTO
	};
	
	// Member variables representing the truncated schema above
	public int mId;
	public String mSurname;
	public String mGiven;
	public String mTitle;
	public String mPrefix;
	public String mSuffix;
	public int mRefnum;
	public int mIdexbPhoto;
	/**
	 * Stays 0 when no event passes the birth test in the constructor.
	 */
	public int mBirthId = 0;
	/**
	 * The constructor never writes this field or mAhnentafel.
	 */
	public boolean mDirectLine = false;
	public int mAhnentafel = 0;

	public OtdPerson(Cursor curs) {
		mId = curs.getInt(0);
		mSurname = curs.getString(1);
		mGiven = curs.getString(2);
		mTitle = curs.getString(3);
		mPrefix = curs.getString(4);
		mSuffix = curs.getString(5);
		mRefnum = curs.getInt(6);
		String evtStr = curs.getString(7);
		mIdexbPhoto = curs.getInt(8);
		
		// extract idEvt for birth event (if it exists)
		int[] evtData = GedDb.splitString(evtStr);
		// Event data is read as triples, with the id at i and the flag word at i+1. The first
		// triple whose flag has bits 1 and 4 set and bit 2 clear wins, so flag 5 matches while 7
		// and 1 do not.
		for (int i=0; i<evtData.length; i+=3) {
			int flag = evtData[i+1];
			if ((flag&4) != 0 && (flag&1) != 0 && (flag&2) == 0) {
				mBirthId = evtData[i];
				break;
			}
		}
	}

	// returns surname or "-?-"
	public String getSurname(boolean withPrefix) {
		String surname = mSurname;
		if (withPrefix && !mPrefix.equals("")) {
			surname = mPrefix + " " + surname;
		}
		if (surname.equals("")) {
			surname = "-?-";
		}
		return surname;
	}

	// returns given name or "-?-"
	public String getGiven(boolean withSuffix, boolean withTitle) {
		String given = mGiven;
		if (withSuffix && !mSuffix.equals("")) {
			given += " " + mSuffix;
		}
		if (withTitle && !mTitle.equals("")) {
			given += " (" + mTitle + ")";
		}
		if (given.equals("")) {
			given = "-?-";
		}
		return given;
	}

	// returns full name
	public String getFullName(boolean withId) {
		String name = (mTitle.equals("")) ? "" : (mTitle + " ");
		name += getGiven(false, false) + " ";
		name += getSurname(true);
		if (!mSuffix.equals("")) {
			name += " " + mSuffix;
		}
		if (withId) {
			// Example: title "Dr", given "Ann", surname "Lee" and refnum 12 give "Dr Ann Lee
			// [I12]".
			name += String.format(" [I%d]", mRefnum);
		}
		return name;
	}
	
	// returns full name, but can choose to put surname first
	public String getFullName(boolean surnameFirst, boolean withId) {
		String name = "";
		if (!surnameFirst) {
			name = getFullName(withId);
		} else {
			name += getSurname(true);
			name += ", ";
			if (!mTitle.equals("")) name += mTitle + " ";
			name += getGiven(true, false);
			if (withId) name += String.format(" [I%d]", mRefnum);
		}
		return name;
	}
}
