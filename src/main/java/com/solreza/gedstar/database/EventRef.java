/*
 * Links one individual to one event, with flag bits and a text id for that individual's role. The
 * cursor constructor reads columns in REQD_COLS order, and the other builds a link in memory for a
 * given person.
 */
package com.solreza.gedstar.database;

import android.database.Cursor;

public class EventRef
//----------------------------------------------------------------------------
{
	public static final String TABLE = "tblEvtRef";
	public static final String _ID = "_idevtref";
	public static final String IDEVT = "idevt";
	public static final String IDIND = "idind";
	public static final String FLAGS = "flags";
	public static final String IDSTR_ROLE = "idstrRole";
	/**
	 * Flag bits use the same values as the matching Event flags.
	 */
	public static final int FLG_PRIME = (1<<0);
	public static final int FLG_WITNESS = (1<<1);
	public static final int FLG_BIRTH = (1<<2);
	public static final int FLG_DEATH = (1<<3);
	public static final int FLG_MARRY = (1<<4);
	public static final int FLG_NAME  = (1<<7);

	public int mIdEvtRef;
	public int mIdEvt;
	public int mIdInd;
	public int mFlags;
	public int mIdstrRole; // role in this individual's event

	public static final String[] REQD_COLS =
	{
		_ID, IDEVT, IDIND, FLAGS, IDSTR_ROLE
	};

	public EventRef(Cursor curs)
	//------------------------------------------------------------------------
	{
		mIdEvtRef = curs.getInt(0);
		mIdEvt = curs.getInt(1);
		mIdInd = curs.getInt(2);
		mFlags = curs.getInt(3);
		mIdstrRole = curs.getInt(4);
	}

	public EventRef(Person pers, int idEvt, int flags, int idstrRole)
	//------------------------------------------------------------------------
	{
		// Id 0 because this link is built in memory rather than read from a row.
		mIdEvtRef = 0;
		mIdInd = pers.mIndId;
		mIdEvt = idEvt;
		mFlags = flags;
		mIdstrRole = idstrRole;
	}

}
