/*
 * Models one name record for an individual, either read positionally from a cursor over REQD_COLS
 * or built from explicit values with a FLG_ bitfield. The formatting methods all build on
 * getSurname and getGiven, which substitute "-?-" for blanks. They add descendant markers, titles,
 * suffixes, life years and a dataset-qualified reference number. getCitations turns the citation
 * id list into list items by looking each id up in the given GedDb, so it needs a name built with
 * a non-null GedDb.
 */
package com.solreza.gedstar.database;

import android.content.Context;
import android.database.Cursor;

import com.solreza.gedstar.IdListItem;
import com.solreza.gedstar.R;

import java.util.ArrayList;

/*
 * Wrapper class for Names table in GEDSTAR SQLite database
 * Contains name elements plus the primary/married and personal parameters
 */
public class PersName {

	// Database table columns
	public static final String TABLE = "tblNam";
	public static final String _ID = "_id";
	public static final String SURNAME = "surname";
	public static final String GIVEN = "given";
	public static final String TITLE = "title";
	public static final String SUFFIX = "suffix";
	public static final String PREFIX = "prefix";
	public static final String PRIMARY = "prime";
	public static final String MARRIED_NAME = "married";
	public static final String DESCEND = "descend";
	public static final String IDIND = "idind";
	public static final String IDTAG = "idtag";
	public static final String REFN = "refn";
	public static final String USER_REF = "userRef";
	public static final String DATE = "strDate";
	public static final String MEMO = "strMemo";
	public static final String REFNUM = "refnum";
	public static final String ID_CITE_STR = "idCiteStr";
	public static final String DATASET = "dataset";
	public static final String FLAGS = "flags";
	public static final String BIRTHYR = "birthyr";
	public static final String DEATHYR = "deathyr";
	public static final String DIRECT = "direct";
	public static final String IDSTR_DATE = "idstrDate";
	public static final String IDSTR_MEMO = "idstrMemo";
	
	// masks for FLAGS bitfield
	public static final int FLG_PRIME = 1<<0;
	public static final int FLG_MARRY = 1<<1;
	public static final int FLG_DESCEND = 1<<2;
	public static final int FLG_DIRECT = 1<<3;
	public static final int FLG_NICK = 1<<4;
	
	/**
	 * The cursor constructor reads by index in exactly this order, IDTAG at 0 through FLAGS at 19,
	 * so adding or moving a column means renumbering those reads.
	 */
	public static final String[] REQD_COLS = {
		IDTAG,
		REFNUM,
		BIRTHYR,
		DEATHYR,
		SURNAME,
		GIVEN,
		TITLE,
		SUFFIX,
		PREFIX,
		DATE,
		PRIMARY,
		MARRIED_NAME,
		IDIND,
		MEMO,
		DESCEND,
		_ID,
		ID_CITE_STR,
		USER_REF,
		DATASET,
		FLAGS
	};

	// Member variables representing the truncated schema above
	public String mTag;
	public int mRefnum;
	public int mBirthYr;
	public int mDeathYr;
	public String mSurname;
	public String mGiven;
	public String mTitle;
	public String mSuffix;
	public String mPrefix;
	public String mDate;
	public boolean mPrimary;
	public boolean mMarried;
	public int mIdind;
	public int mIdNam;
	public String mMemo;
	public boolean mDescend;
	public boolean mNickname;
	public String mUserRef;
	public int[] mCiteId;
	public int mDataset;	// 0 => this db
	public boolean mDirectLine;
	
	// builds a name from a cursor over REQD_COLS
	public PersName(GedDb gedDb, Cursor curs, int dbVer) {
		// With a null GedDb, mTag, mCiteId and mUserRef are left null.
		if (gedDb != null) {
			mTag = gedDb.getTag(curs.getInt(0));
		}
		mRefnum = curs.getInt(1);
		mBirthYr = curs.getInt(2);
		mDeathYr = curs.getInt(3);
		mSurname = curs.getString(4);
		mGiven = curs.getString(5);
		mTitle = curs.getString(6);
		mSuffix = curs.getString(7);
		mPrefix = curs.getString(8);
		mDate = curs.getString(9);
		mPrimary = (curs.getInt(10) != 0);
		mMarried = (curs.getInt(11) != 0);
		mIdind = curs.getInt(12);
		mMemo = curs.getString(13);
		mDescend = (curs.getInt(14) != 0);
		mIdNam = curs.getInt(15);
		// Only the nickname bit is taken from FLAGS here; primary, married and descend come from
		// their own columns.
		mNickname = ((curs.getInt(19) & FLG_NICK) != 0);
		// citations and user reference are only read when a GedDb is given
		if (gedDb != null) {
			String citeStr = curs.getString(16);
			mCiteId = GedDb.splitString(citeStr);
			mUserRef = curs.getString(17);
		}
		mDataset = curs.getInt(18);
		mDirectLine = false;
	}
	
	// builds a name from explicit values; flags uses the FLG_ masks
	public PersName(int birthYr, int deathYr, int flags, String surname, String given,
				String title, String suffix, String prefix, String userRef, boolean directLine) {
		mBirthYr = birthYr;
		mDeathYr = deathYr;
		// Only FLG_PRIME, FLG_MARRY and FLG_DESCEND are decoded, and direct-line status comes from
		// directLine. mRefnum and mDataset stay 0, so ids print as " [0]".
		mPrimary = ((flags & FLG_PRIME) != 0);
		mMarried = ((flags & FLG_MARRY) != 0);
		mDescend = ((flags & FLG_DESCEND) != 0);
		mSurname = surname;
		mGiven = given;
		mTitle = title;
		mSuffix = suffix;
		mPrefix = prefix;
		mUserRef = userRef;
		mDirectLine = directLine;
		// Tag, memo and date get empty strings rather than null; mCiteId stays null, so
		// getCitations cannot be used on such a name.
		mTag = "";
		mMemo = "";
		mDate = "";
	}
	
	// returns surname, or "-?-" instead of empty string
	public String getSurname(boolean withPrefix) {
		String surname = mSurname;
		// Example: prefix "van" and surname "Dijk" give "van Dijk"; a prefix with an empty surname
		// gives "van ", not "-?-".
		if (withPrefix && !mPrefix.equals("")) {		
			surname = mPrefix + " " + surname;
		}
		if (surname.equals("")) {
			surname = "-?-";
		}
		return surname;
	}
	
	// returns given name or "-?-" if given is blank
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
	
	// returns full name; can specify surname first or last
	public String getFullName(boolean lastFirst, boolean withTitle, boolean withId) {
		String surname = getSurname(true);
		String given = getGiven(true, withTitle);
		String name;
		// Surname first uses getGiven, so the suffix and optional title follow the given name:
		// "Lee, Ann Jr (Dr)".
		if (lastFirst) {
			name = surname + ", " + given;
		} else {
			// empty given name is shown as "-?-"
			name = mGiven;
			if (name.equals("")) name = "-?-";
			name += " " + surname;
			if (!mSuffix.equals("")) {
				name += " " + mSuffix;
			}
			if (withTitle && !mTitle.equals("")) {
				name += " (" + mTitle + ")";
			}
		}
		if (withId) {
			// A positive dataset prefixes the reference, so dataset 3 and refnum 12 give "
			// [3:12]", while dataset 0 gives " [12]". Unlike getFullName(boolean), no "I" is
			// added.
			if (mDataset > 0) {
				name += String.format(" [%d:%d]", mDataset, mRefnum);
			} else {
				name += String.format(" [%d]", mRefnum);
			}
		}
		return name;
	}
	
	// same as above, but optionally put '+' in front if mDescend==true
	public String getFullName(boolean lastFirst, boolean withTitle, boolean withId, boolean withDesc) {
		return ((withDesc && mDescend) ? "+" : "") +
			getFullName(lastFirst, withTitle, withId);
	}
	
	/**
	 * Given-first form with the title in front: title "Dr", given "Ann", surname "Lee", dataset 0
	 * and refnum 12 give "Dr Ann Lee [I12]".
	 */
	public String getFullName(boolean withId) {
		String name = (mTitle.equals("")) ? "" : (mTitle + " ");
		name += getGiven(false, false) + " ";
		name += getSurname(true);
		if (!mSuffix.equals("")) {
			name += " " + mSuffix;
		}
		if (withId) {
			if (mDataset > 0) {
				name += String.format(" [I%d:%d]", mDataset, mRefnum);
			} else {
				name += String.format(" [I%d]", mRefnum);
			}
		}
		return name;
	}
		
	public String getListName(Context ctx, boolean halfRel) {
		String name = "";
		// Markers come first, descend then half relation, as in "+~Ann Lee". When the birth year
		// is non-zero it is followed by two spaces, the localized born abbreviation and the year.
		if (mDescend) name += "+";
		if (halfRel) name += "~";
		name += getFullName(false, false, false);
		if (mBirthYr != 0) {
			String bshort = ctx.getString(R.string.born_abbrev);
			name += String.format("  %s %d", bshort, mBirthYr);
		}
		return name;
	}
	
	// return a name suitable for inclusion in a search result
	public String getSearchName(boolean showId) {
		String name = mDescend ? "+" : "";
		name += getFullName(true, true, showId);
		// A zero year prints as a space, so birth 1850 with no death year gives " (1850- )"; with
		// both years zero the parentheses are omitted.
		if (mBirthYr != 0 || mDeathYr != 0) {
			name += " (";
			name += (mBirthYr != 0) ? String.format("%d", mBirthYr) : " ";
			name += "-";
			name += (mDeathYr != 0) ? String.format("%d", mDeathYr) : " ";
			name += ")";
		}
		return name;
	}
	
	// If the name is longer than limit, given names are reduced to initials
	public String getShortcutName(int limit) {
		String shortName = mGiven + " " + mSurname;
		// Example with limit 10: "Mary Anne" plus "Smith" is 15 characters, so it becomes "M A
		// Smith". Empty parts from repeated spaces are skipped, raw fields are used without "-?-",
		// and the result is not checked against limit again.
		if (shortName.length() > limit) {
			String[] part = mGiven.split(" ");
			String given = "";
			for (int i=0; i<part.length; i++) {
				if (part[i].isEmpty()) continue;
				given += part[i].substring(0,1) + " ";
			}
			shortName = given + mSurname;
		}
		return shortName;
	}
	
	// return list of citations for this name
	public ArrayList<IdListItem> getCitations(Context ctx, GedDb gedDb) {
		int count = mCiteId.length;
		ArrayList<IdListItem> citeList = new ArrayList<IdListItem>(count);
		for (int i=0; i<count; i++) {
			Citation cite = gedDb.getCitation(mCiteId[i]);
			// Ids whose lookup returns null are dropped, so the list can be shorter than mCiteId.
			if (cite != null) {
				// list item is labelled with the source title
				String name = gedDb.getSourceName(cite.m_idSrc);
				citeList.add(new IdListItem(cite.m_idCite, name, false));
			}
		}
		return citeList;
	}
}
