package com.solreza.gedstar.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.util.Locale;

/**
  * Manage direct line ID and Ahnentafel lists in database.
  */
public class DirectLine
{
	public  static final String DIRECT_TABLE   = "tblDirect";
	public  static final String DIRECT_ID      = "_id";
	public  static final String DIRECT_TYPE    = "directType";
	public  static final String DIRECT_COUNT   = "directCount"; // # IDs in list
	public  static final String DIRECT_LIST    = "directList";  // list of IDs as String
	public  static final int TYPE_ID = 1;
	public  static final int TYPE_AHNENTAFEL = 2;
	public  static final String[] REQD_COLS = { DIRECT_ID, DIRECT_COUNT, DIRECT_LIST };

	private GedDb mGedDb;

	public DirectLine(GedDb gedDb)
	{
		mGedDb = gedDb;
	}

	/**
	  * Get the largest direct line list.
	  * This table may not exist in older files!
	  * @return   int[] containing direct line Ids
	  */
	public int[] getData()
	{
		Cursor curs;
		try
		{
			curs = mGedDb.mDb.query(DIRECT_TABLE, REQD_COLS,
				DIRECT_TYPE+"="+TYPE_ID, null, null, null, null);
		}
		catch (SQLiteException e)
		{ return new int[0]; }
		//
		int[] data = new int[0];
		if (curs.moveToNext())
		{
			int count = curs.getInt(1);
			String list = curs.getString(2);
			// The stored list ends with a space; split drops the trailing empty entry, so "5 7 "
			// gives two IDs.
			String[] listArray = (list == null)? new String[0] : list.split(" ");
			// The count is clamped to the entries actually present, so a count of 5 with list "3 4
			// " yields {3, 4}.
			count = Math.max(0, Math.min(count, listArray.length));
			data = new int[count];
			for (int idx=0; idx<count; idx++)
				data[idx] = Integer.parseInt(listArray[idx]);
		}
		curs.close();
		return data;
	}

	/**
	  * Get the largest Ahnentafel list from the table.
	  * This table may not exist in older files!
	  * @return   int[] containing Ahnentafel list.
	  */
	public int[] getAhnentafel()
	{
		Cursor curs;
		try
		{
			curs = mGedDb.mDb.query(DIRECT_TABLE, REQD_COLS,
				DIRECT_TYPE+"="+TYPE_AHNENTAFEL, null, null, null, null);
		}
		catch (SQLiteException e)
		{ return new int[0]; }
		//
		int[] data = new int[0];
		if (curs.moveToNext())
		{
			int count = curs.getInt(1);
			String list = curs.getString(2);
			String[] listArray = (list == null)? new String[0] : list.split(" ");
			count = Math.max(0, Math.min(count, listArray.length));
			data = new int[count];
			for (int idx=0; idx<count; idx++)
				data[idx] = Integer.parseInt(listArray[idx]);
		}
		curs.close();
		return data;
	}

	/**
	 * Replaces both lists; ahnentafel must be at least as long as data, because it is indexed by
	 * data's positions.
	 */
	public void putData(int[] data, int[] ahnentafel)
	{
		clearTable();
		String list = "";
		String ahnList = "";
		for (int idx = 0;  idx < data.length;  idx++)
		{
			// Locale.US keeps the digits ASCII so Integer.parseInt can read them back in getData.
			list += String.format(Locale.US, "%d ", data[idx]);
			ahnList += String.format(Locale.US, "%d ", ahnentafel[idx]);
		}
		ContentValues cv = new ContentValues();
		cv.put(DIRECT_TYPE, TYPE_ID);
		cv.put(DIRECT_COUNT, data.length);
		cv.put(DIRECT_LIST, list);
		ContentValues cv2 = new ContentValues();
		cv2.put(DIRECT_TYPE, TYPE_AHNENTAFEL);
		cv2.put(DIRECT_COUNT, ahnentafel.length);
		cv2.put(DIRECT_LIST, ahnList);
		try
		{
			// Insert failures are silently dropped, leaving the table empty after clearTable.
			mGedDb.mDb.insert(DIRECT_TABLE, DIRECT_LIST, cv);
			mGedDb.mDb.insert(DIRECT_TABLE, DIRECT_LIST, cv2);
		}
		catch (SQLiteException e)
		{ return; }
	}

	/**
	  * Drop then create table to clear a previous list.
	  * @return   TRUE if table is ready for use (or has been created)
	  */
	public boolean clearTable()
	{
		try
		{
			// Dropping and recreating also makes the table for older files that never had it.
			mGedDb.mDb.execSQL("DROP TABLE IF EXISTS "+DIRECT_TABLE+";");
			mGedDb.mDb.execSQL("CREATE TABLE "+DIRECT_TABLE+" ("+ 
					DIRECT_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					DIRECT_TYPE+" INTEGER, "+
					DIRECT_COUNT+" INTEGER, "+
					DIRECT_LIST+" TEXT);");
		}
		catch (SQLiteException e)
		{ return false; }
		return true;
	}
}
