/*
 * Holds one exhibit row, with its id, name, description, item id and photo flag, read by position
 * in REQD_COLS order.
 */
package com.solreza.gedstar.database;

import android.database.Cursor;

public class Exhibit
//------------------------------------------------------------------------
{
	public static final String TABLE = "tblExhib";
	public static final String _ID = "_id";
	public static final String NAME = "strName";
	public static final String DESC = "strDesc";
	public static final String ID_ITEM = "idItem";
	public static final String IS_PHOTO = "isPhoto";
	public static final String IDSTR_NAME = "idstrName";
	public static final String IDSTR_DESC = "idstrDesc";

	public int mIdExb;
	public String mName;
	public String mDesc;
	public int mIdItem;
	public boolean mIsPhoto;

	/**
	 * IDSTR_NAME and IDSTR_DESC are not in this list, so the constructor never reads them.
	 */
	public static final String[] REQD_COLS =
	{
			_ID, NAME, DESC, ID_ITEM, IS_PHOTO
	};
	//------------------------------------------------------------------------
	public Exhibit(GedDb db, Cursor curs)
	//------------------------------------------------------------------------
	{
		mIdExb = curs.getInt(0);
		mName = curs.getString(1);
		mDesc = curs.getString(2);
		mIdItem = curs.getInt(3);
		// Any nonzero stored value means a photo.
		mIsPhoto = curs.getInt(4) != 0;
	}
}
