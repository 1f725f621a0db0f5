/*
 * Holds one family row: husband and wife ids at indexes 0 and 1, the marriage event id, and child
 * ids split from a stored string. Child lists for display go through the shared static
 * GedDb.mFamCache keyed by family id. The first request loads the children with one query and
 * stores the built items, and later requests return the cached list as it is.
 */
package com.solreza.gedstar.database;

import android.content.Context;
import android.database.Cursor;

import com.solreza.gedstar.IdListItem;

import java.util.ArrayList;

public class Family
//----------------------------------------------------------------------------
{
	public static final String TABLE = "tblFam";
	public static final String _ID = "_idfam";
	public static final String IDHUSB = "idindHusb";
	public static final String IDWIFE = "idindWife";
	public static final String IDEVT_MARR = "idevtMarr";
	public static final String ID_CHILD_STR = "idChildStr";

	public int mIdFam;
	public int[] mIdInd;
	public int    mIdevtMarr;
	private int[] mChildId;

	public static final String[] REQD_COLS =
	{
		_ID, IDHUSB, IDWIFE, IDEVT_MARR, ID_CHILD_STR
	};

	//------------------------------------------------------------------------
	public Family(GedDb db, Cursor curs)
	//------------------------------------------------------------------------
	{
		mIdInd = new int[2];

		mIdFam = curs.getInt(0);
		mIdInd[0] = curs.getInt(1);
		mIdInd[1] = curs.getInt(2);
		mIdevtMarr = curs.getInt(3);
		String childStr = curs.getString(4);
		mChildId = GedDb.splitString(childStr);
	}

	//------------------------------------------------------------------------
	public ArrayList<IdListItem> getChildren(Context ctx, GedDb db)
	//------------------------------------------------------------------------
	{
		// A cached list is returned directly, so every caller receives the same list object.
		ArrayList<IdListItem> list = GedDb.mFamCache.getChildren(mIdFam);
		if(list != null) return list;
		Person[] sp = getChildren(db);
		int nch = sp.length;
		list = new ArrayList<IdListItem>(nch);
		Person ip;
		for(int ich = 0; ich < nch; ich++)
		{
			ip = sp[ich];
			// Children whose rows were not found leave null slots and are skipped.
			if(ip != null)
			{
				IdListItem idLI = new IdListItem(ip.mIndId, ip.mPrimeName.mRefnum,
						ip.mPrimeName.mDataset, ip.mPrimeName.mUserRef,
						ip.mPrimeName.mBirthYr, ip.mBirthDateText,
						ip.mPrimeName.getFullName(false/*showID*/, true/*birthDate*/, false, true),
						ip.mDirectLine);
				list.add(idLI);
			}
		}
		GedDb.mFamCache.putChildren(mIdFam, list);
		return list;
	}

	//------------------------------------------------------------------------
	public Person[] getChildren(GedDb db)
	//------------------------------------------------------------------------
	{
		Person[] sp = new Person[mChildId.length];
		if(mChildId.length > 0)
		{

			// One query fetches all children through a WHERE IN clause; the result order is then
			// set by mChildId, not by the query.
			String where = GedDb.makeWhereIn("_idind", mChildId);
			Cursor curs = db.mDb.query("tblInd", null, where, null, null, null, null);
			Person ip = null;
			for(; curs.moveToNext(); )
			{
				ip = new Person(db, curs);
				// Each row goes to the first slot holding its id; with a duplicate id the later
				// slot stays null, as do ids with no row.
				for(int i = 0; i < mChildId.length; i++)
				{
					if(ip != null && ip.mIndId == mChildId[i])
					{
						sp[i] = ip;
						break;
					}
				}
			}
			curs.close();
		}
		return sp;
	}

	//------------------------------------------------------------------------
	public int[] getChildIds()
	//------------------------------------------------------------------------
	{
		// Returns the internal array itself, so changes by the caller alter this family's child
		// ids.
		return mChildId;
	}
}
