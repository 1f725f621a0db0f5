/*
 * Maps an object, given by id and type, to an exhibit id, read from one row of the exhibit
 * reference table.
 */
package com.solreza.gedstar.database;

import android.database.Cursor;

public class ExhibRef
//----------------------------------------------------------------------------
{
	public static final String TABLE = "tblExbRef";
	public static final String _ID = "_id";
	public static final String ID_OBJ = "idObj";
	public static final String OBJ_TYPE = "objType";
	public static final String ID_EXHIB = "idExhib";

	public int mIdObj;
	public int mObjType;
	public int mIdExhib;

	public static final String[] REQD_COLS =
	{
		ID_OBJ, OBJ_TYPE, ID_EXHIB
	};

	//------------------------------------------------------------------------
	public ExhibRef(Cursor curs)
	//------------------------------------------------------------------------
	{
		// Positions 0 to 2 follow REQD_COLS; the _ID column is not selected.
		mIdObj = curs.getInt(0);
		mObjType = curs.getInt(1);
		mIdExhib = curs.getInt(2);
	}

}
