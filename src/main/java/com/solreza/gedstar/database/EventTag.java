/*
 * Names the tag table and its columns; Event turns tag ids into text through GedDb.getTag.
 */
package com.solreza.gedstar.database;

public class EventTag
//------------------------------------------------------------------------
{
	public static final String TABLE = "tblTag";
	public static final String _ID = "_idtag";
	public static final String TAG = "tag";
}
