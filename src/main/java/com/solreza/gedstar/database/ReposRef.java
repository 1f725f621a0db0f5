/*
 * Holds one link between a repository and a source. The constructor reads cursor columns 0 and 1
 * in REQD_COLS order and leaves mIdstrName at 0.
 */
package com.solreza.gedstar.database;

import android.database.Cursor;

public class ReposRef {
	public int mIdRep;
	public int mIdSrc;
	public int mIdstrName;
	
	public static final String TABLE = "tblReposRef";
	public static final String _ID = "_id";
	public static final String IDREP="idrep";
	public static final String IDSRC="idsrc";
	public static final String IDSTR_NAME="idstrName";
	static public final String REQD_COLS[] = new String[]{ IDREP, IDSRC };
	
	public ReposRef(GedDb bp, Cursor curs){
		mIdRep = curs.getInt(0);
		mIdSrc = curs.getInt(1);
	}

}
