/*
 * Holds one source row, read by position in REQD_COLS order, and can list the repositories linked
 * to it. getRepositories queries the repository-link table for rows carrying this source's id and
 * builds a ReposRef from each row. It then looks up each repository's name through GedDb and turns
 * the results into id-and-name list items.
 */
package com.solreza.gedstar.database;

import android.content.Context;
import android.database.Cursor;

import com.solreza.gedstar.IdListItem;

import java.util.ArrayList;
import java.util.Locale;

public class Source {
	public int mIdSrc;
	public int mRefNum;
	public int mSurety;
	
	public int mIdindAuthor;
	public int mIdexbPhoto;

	public String mTitle;
	public String mAbbrev;
	public String mDetail;
	public String mMemo;

	public int mDataset;
	
	public static final String TABLE = "tblSource";
	public static final String _ID = "_id";
	public static final String REFNUM="refnum";
	public static final String STR_TITLE="strTitle";
	public static final String STR_ABBREV="strAbbrev";
	public static final String SURETY="surety";
	public static final String IDIND_AUTHOR="idindAuthor";
	public static final String STR_DETAIL="strDetail";
	public static final String STR_MEMO="strMemo";
	public static final String IDEXB_PHOTO="idexbPhoto";
	public static final String DATASET="dataset";

	static public final String REQD_COLS[] = new String[]{
		_ID,REFNUM,STR_TITLE, STR_ABBREV, SURETY, IDIND_AUTHOR,
		STR_DETAIL,STR_MEMO,IDEXB_PHOTO,DATASET };
	
	/**
	 * These names are not in REQD_COLS, so the constructor does not read them.
	 */
	public static final String IDSTR_ABBREV="idstrAbbrev";
	public static final String IDSTR_TITLE="idstrTitle";
	public static final String IDSTR_DETAIL="idstrDetail";
	public static final String IDSTR_MEMO="idstrMemo";
	
	
	public Source(GedDb bp, Cursor curs){
		mIdSrc = curs.getInt(0);
		mRefNum = curs.getInt(1);
		// Values are read by index rather than in field order: surety is at 4, author at 5, photo
		// at 8, and title and abbreviation at 2 and 3.
		mSurety = curs.getInt(4);
		mIdindAuthor = curs.getInt(5);
		mIdexbPhoto = curs.getInt(8);
		mTitle = curs.getString(2);
		mAbbrev = curs.getString(3);
		mDetail = curs.getString(6);
		mMemo = curs.getString(7);		
		mDataset = curs.getInt(9);
	}
	

	/*
	 * Return list of repositories associated with this source
	 */
	public ArrayList<IdListItem> getRepositories(Context ctx, GedDb gdb){
		// Example: mIdSrc 42 gives the filter "idsrc=42". Locale.US keeps the digits ASCII
		// whatever the device language.
		String where = ReposRef.IDSRC + "=" + String.format(Locale.US, "%d", mIdSrc);
		Cursor curs = gdb.mDb.query(ReposRef.TABLE,ReposRef.REQD_COLS,where,null,null,null,null);

		int numRep = curs.getCount();
		ArrayList<IdListItem> reposList = new ArrayList<IdListItem>(numRep);

		// The loop runs exactly getCount times, so each moveToNext lands on a row. ReposRef reads
		// columns 0 and 1, which match ReposRef.REQD_COLS.
		for (int i = 0; i < numRep; i++) {
			curs.moveToNext();
			ReposRef reposRef = new ReposRef(gdb, curs);
			// fetch the repository name
			String name = gdb.getRepositoryName(reposRef.mIdRep);
			reposList.add(new IdListItem(reposRef.mIdRep, name, false));
		}
		curs.close();
		return reposList;
	}

}
