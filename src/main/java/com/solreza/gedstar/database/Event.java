/*
 * Turns rows of the event table into Event objects and formats them for selectable lists. One
 * constructor reads a full event row, resolves the tag text and optionally both participants'
 * primary names, and may relabel the tag as a son, daughter or child relation. Another wraps a
 * name record as an event, and a third reads the short REQD_COLS_OTD layout. Callers then set mAge
 * if wanted and call a makeInfoString overload to fill mListInfo, and can expand the citation and
 * witness id lists into list items.
 */
package com.solreza.gedstar.database;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.solreza.gedstar.IdListItem;
import com.solreza.gedstar.R;
import com.solreza.gedstar.utility.Age;
import com.solreza.gedstar.utility.Utility;

import java.util.ArrayList;

public class Event implements Cloneable
//----------------------------------------------------------------------------
{
	public static final String TABLE = "tblEvt";
	public static final String _ID = "_id";
	public static final String IDTAG = "idtag";
	public static final String IDP1 = "idindP1";
	public static final String IDP2 = "idindP2";
	public static final String YEAR = "year";
	public static final String SORT_DATE = "sort";
	public static final String FLAGS = "flags";
	public static final String SURETY = "surety";
	public static final String DATE = "strDate";
	public static final String IDSTR_PLACE = "idstrPlace";
	public static final String IDSTR_MEMO = "idstrMemo";
	public static final String MEMO = "strMemo";
	public static final String IDEXB_PHOTO = "idexbPhoto";
	public static final String ID_CITE_STR = "idCiteStr";
	public static final String ID_WITSTR = "idWitStr";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String IDSTR_DATE = "idstrDate";
	public static final int FLG_RELATE = (1<<0);
	/**
	 * FLG_PRIME shares bit 0 with FLG_RELATE, so a set bit 0 reads as both.
	 */
	public static final int FLG_PRIME = (1<<0);
	public static final int FLG_WITNESS = (1<<1);
	public static final int FLG_BIRTH = (1<<2);
	public static final int FLG_DEATH = (1<<3);
	public static final int FLG_MARRY = (1<<4);
	public static final int FLG_NAME  = (1<<7);
	/**
	 * FLG_EXCLUDED shares bit 7 with FLG_NAME.
	 */
	public static final int FLG_EXCLUDED  = (1<<7);
	public int mIdstrRole;
	public String mTag;
	public int mIdEvt;
	// the two people taking part in the event
	public int[] mIdPind;
	public int mYear;
	public int mFlags;
	public String mDate;
	public int mIdstrPlace;
	public String mPlace;
	public String mMemo;
	public int mRefFlags;
	public int mIdexbPhoto;
	/**
	 * Citation ids parsed from the idCiteStr column; getCitations resolves each of them.
	 */
	public int[] mCiteId;
	public boolean mIsName = false;
	public boolean mReferenced;
	public double mLatitude;
	public double mLongitude;
	public Age mAge;
	/**
	 * Primary names of the participants, indexed like mIdPind; a name event holds a single entry.
	 */
	public PersName[] mName;
	public String mListInfo;
	public boolean mDirectLine = false;
	/**
	 * Flat pairs read from idWitStr: even slots hold a person id and odd slots a text id, as
	 * getWitnesses reads them.
	 */
	public int[] mWitnessId;

	/**
	 * This column order fixes the cursor positions read by the full constructor; SURETY sits at
	 * position 6 and is never read.
	 */
	public static final String[] REQD_COLS =
	{
		_ID, IDTAG, IDP1, IDP2, YEAR, FLAGS, SURETY, DATE, IDSTR_PLACE, MEMO,
		IDEXB_PHOTO, ID_CITE_STR, LATITUDE, LONGITUDE
	};

	/**
	 * Same as REQD_COLS plus ID_WITSTR at position 14, the only layout that fills mWitnessId.
	 */
	public static final String[] REQD_COLS_WIT =
	{
		_ID, IDTAG, IDP1, IDP2, YEAR, FLAGS, SURETY, DATE, IDSTR_PLACE, MEMO,
		IDEXB_PHOTO, ID_CITE_STR, LATITUDE, LONGITUDE, ID_WITSTR
	};

	/**
	 * Layout for the short constructor, which reads positions 1 to 5.
	 */
	public static final String[] REQD_COLS_OTD =
	{
		_ID, IDP1, IDP2, YEAR, DATE, IDSTR_PLACE
	};

//----------------------------------------------------------------------------

	public Event(Context ctx, GedDb db, Person pers, EventRef evtRef, Cursor curs, boolean bNames)
	//------------------------------------------------------------------------
	{
		Person pers2 = null;
		// Positions follow REQD_COLS or REQD_COLS_WIT, so reordering either array breaks these
		// reads.
		mIdEvt = curs.getInt(0);
		mIdstrRole = evtRef != null ? evtRef.mIdstrRole : 0;
		mTag = db.getTag(curs.getInt(1));
		mIdPind = new int[2];
		mIdPind[0] = curs.getInt(2);
		mIdPind[1] = curs.getInt(3);
		mYear = curs.getInt(4);
		mFlags = curs.getInt(5);
		mDate = curs.getString(7);
		mIdstrPlace = curs.getInt(8);
		mMemo = curs.getString(9);
		mRefFlags = evtRef != null ? evtRef.mFlags : 0;
		mIdexbPhoto = curs.getInt(10);
		String citaryStr = curs.getString(11);
		mCiteId = GedDb.splitString(citaryStr);
		mReferenced = false;
		mLatitude = curs.getDouble(12);
		mLongitude = curs.getDouble(13);
		mDirectLine = false;
		String witaryStr = "";
		// With REQD_COLS the cursor has 14 columns, so the witness string stays empty and
		// mWitnessId comes from an empty string.
		if (curs.getColumnCount() > 14) witaryStr = curs.getString(14);
		mWitnessId = GedDb.splitString(witaryStr);
		mName = new PersName[2];
		if(bNames)
		{
			Person sp;
			for(int i = 0; i < 2; i++)
			{
				// The known person reuses its loaded name; any other positive id costs a database
				// lookup, and pers2 keeps the last person fetched that way.
				if(pers != null && mIdPind[i] == pers.mIndId)
				{
					sp = pers;
					mName[i] = sp.mPrimeName;
				}
				else if (mIdPind[i] > 0)
				{
					pers2 = db.getPerson(mIdPind[i]);
					if (pers2 != null) mName[i] = pers2.mPrimeName;
				}
			}
		}
		else mName[0] = mName[1] = null;
		// The relation word comes from pers2, the last participant fetched; pers2 stays null when
		// bNames is false or when no participant needed a lookup, and the tag is then left
		// unchanged.
		if((mFlags & FLG_RELATE) != 0 && pers2 != null)
		{
			String relationship;
			if (pers2.mMale) relationship = ctx.getString(R.string.son);
			else if(pers2.mFemale) relationship = ctx.getString(R.string.dau);
			else relationship = ctx.getString(R.string.child);
			// Everything from the first hyphen of the original tag onward is kept as a suffix; a
			// tag without a hyphen is replaced by the bare word.
			int frag = mTag.indexOf("-");
			if(frag >= 0) relationship += mTag.substring(frag);
			mTag = relationship;
		}
		// local properties used in selectable lists
		mListInfo = "";
		mAge = null;
	}

	//------------------------------------------------------------------------
	public Event(GedDb db, EventRef er)
	{
		// A name record shown as an event: mIdPind and the cite and witness arrays stay null, so
		// only the mIsName branches of makeInfoString apply.
		mIsName = true;
		mIdEvt = er.mIdEvt;
		mName = new PersName[1];
		mName[0] = db.getName(mIdEvt);
		if(mName[0] != null)
		{
			mTag = mName[0].mTag;
			mDate = mName[0].mDate;
			mMemo = mName[0].mMemo;
		}
		mListInfo = "";
		mAge = null;
	}

	//------------------------------------------------------------------------
	public Event(GedDb db, Cursor curs)
	{
		// Reads positions 1 to 5 of REQD_COLS_OTD and resolves the place text at once; mIdEvt and
		// mTag are not set.
		mIdPind = new int[2];
		mIdPind[0] = curs.getInt(1);
		mIdPind[1] = curs.getInt(2);
		mYear = curs.getInt(3);
		mDate = curs.getString(4);
		mPlace = db.getText(curs.getInt(5));
	}

	//------------------------------------------------------------------------
	@Override
	public Event clone() throws CloneNotSupportedException
	//------------------------------------------------------------------------
	{
		// Object.clone copies fields shallowly, so the clone shares the mIdPind, mName, mCiteId
		// and mWitnessId arrays with the source.
		return (Event)super.clone();
	}

	//------------------------------------------------------------------------
	public void makeInfoString(GedDb db, Person pers, boolean isDate)
	//------------------------------------------------------------------------
	{
		if(mIsName)
		{
			boolean suffix = false;
			boolean married = false;
			boolean nicknameOnly = false;
			mListInfo = mName[0].getFullName(nicknameOnly, suffix, married);
		}
		else
		{
			mListInfo = "";
			if(isDate) mListInfo = mDate;
			else if(mYear != 0) mListInfo = String.format("%d", mYear);
			// sideOther picks the participant who is not pers: with pers id 5 and mIdPind {5, 9},
			// index 1 is chosen and person 9's name is shown.
			int sideOther = mIdPind[0] != pers.mIndId ? 0 : 1;
			if(mIdPind[sideOther] > 0 && mName[sideOther] != null)
			{
				// a relationship event
				if(mListInfo.length() > 0) mListInfo += "; ";
				boolean nicknameOnly = false;
				boolean dateAndPlace = false;
				boolean married = false;
				mListInfo += mName[sideOther].getFullName(nicknameOnly, dateAndPlace, married);
			}
			else
			{
				// Assume this is an individual event. Standard processing follows.
				String desc = mMemo;
				final int kLIMIT = 200;
				// substring(0, kLIMIT - 1) keeps at most 199 characters.
				if(desc.length() > kLIMIT) desc = desc.substring(0, kLIMIT - 1);
				// An empty memo falls back to the place text, so year 1850 with no memo gives
				// "1850; " followed by the place.
				if(desc.length() == 0) desc = db.getText(mIdstrPlace);
				if(mListInfo.length() > 0) mListInfo += "; ";
				mListInfo += desc;
			}
		}
	}
	//------------------------------------------------------------------------
	public void makeInfoString(GedDb db, Person pers,
							   SparseArray<String> idAxS, boolean showExcluded, boolean showAge, boolean isDate)
	//------------------------------------------------------------------------
	{
		if(mIsName)
		{
			// Nickname records show only the given name.
			if(!mName[0].mNickname)
			{
				mListInfo = mName[0].getFullName(false, false, false);
			}
			else
			{
				mListInfo = mName[0].getGiven(false, false);
			}
		}
		else
		{
			mListInfo = "";
			if(isDate)
			{
				mListInfo = mDate;
				if(showAge && mYear != 0 && mAge != null)
				{
					// Age is appended as, for example, " (~42)" when approximate or " (42)"
					// otherwise, and only after the caller has set mAge.
					mListInfo += String.format(" (%s%d)", mAge.mApprox ? "~" : "", mAge.mAge);
				}
			}
			else if(mYear != 0)
			{
				mListInfo = String.format("%d", mYear);
				if(showAge && mAge != null)
				{
					mListInfo += String.format(" (%s%d)", mAge.mApprox ? "~" : "", mAge.mAge);
				}
			}
			int sideOther = mIdPind[0] != pers.mIndId ? 0 : 1;
			if(mIdPind[sideOther] > 0 && mName[sideOther] != null)
			{
				// a relationship event
				if(mListInfo.length() > 0) mListInfo += "; ";
				boolean nicknameOnly = false;
				boolean dateAndPlace = false;
				boolean married = false;
				mListInfo += mName[sideOther].getFullName(nicknameOnly, dateAndPlace, married);
				// The memo goes through Utility.processMemo with showExcluded; a null result adds
				// nothing, otherwise up to 99 characters follow the name.
				String desc = Utility.processMemo(mMemo, db, showExcluded);
				if (desc != null)
				{
					final int kLIMIT = 100;
					if (desc.length() > kLIMIT) desc = desc.substring(0, kLIMIT - 1);
					mListInfo += "; " + desc;
				}
			}
			else
			{
				// Assume this is an individual event. Standard processing follows.
				String desc = Utility.processMemo(mMemo, db, showExcluded);
				if (desc == null) desc = "";
				final int kLIMIT = 100;
				if(desc.length() > kLIMIT) desc = desc.substring(0, kLIMIT - 1);
				if(desc.length() == 0)
				{
					// Place text comes from the caller's id-to-text map rather than a query per
					// event; an id missing from the map yields an empty string.
					desc = idAxS.get(mIdstrPlace);
					if (desc == null) desc = "";
				}
				if(mListInfo.length() > 0) mListInfo += "; ";
				mListInfo += desc;
			}
		}
	}
	//------------------------------------------------------------------------
	public ArrayList<IdListItem> getCitations(Context ctx, GedDb db)
	//------------------------------------------------------------------------
	{
		int ncv = mCiteId.length;
		ArrayList<IdListItem> list = new ArrayList<IdListItem>(ncv);
		for(int icv = 0; icv < ncv; icv++)
		{
			// Ids with no citation row are skipped, so the list can be shorter than mCiteId; each
			// item carries the citation id and its source name.
			Citation cv = db.getCitation(mCiteId[icv]);
			if(cv != null)
			{
				String text = db.getSourceName(cv.m_idSrc);
				list.add(new IdListItem(cv.m_idCite, text, false));
			}
		}
		return list;
	}

	//------------------------------------------------------------------------
	public ArrayList<IdListItem> getWitnesses(Context ctx, GedDb db, boolean dualName)
	//------------------------------------------------------------------------
	{
		String text;
		// Walks mWitnessId two slots at a time; each item shows the person's full name, a
		// semicolon and the text for the paired id, and witnesses not found are dropped.
		int nwit = mWitnessId.length/2;
		ArrayList<IdListItem> list = new ArrayList<IdListItem>(nwit);
		for(int iwit = 0; iwit < mWitnessId.length; iwit += 2)
		{
			Person ip = db.getPerson(mWitnessId[iwit], true/*brief*/);
			if(ip != null)
			{
				text = ip.mPrimeName.getFullName(dualName);
				text += "; " + db.getText(mWitnessId[iwit+1]);
				list.add(new IdListItem(ip.mIndId, text, ip.mDirectLine));
			}
		}
		return list;
	}

}
