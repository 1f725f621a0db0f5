package com.solreza.gedstar.database;

import android.database.Cursor;

/**
  * Manage the Citation data from the database.
  */
public class Citation
{
	public static final String TABLE = "tblCite";

	// table columns and extra fields
	public  static final String _ID = "_id";
	public  static final String IDOBJ = "idobj";      // linked object
	public  static final String OBJTYPE = "objType";
	public  static final String IDSRC = "idsrc";              // linked to source
	public  static final String IDSTR_SRC = "idstrSrc";
	public  static final String IDSTR_CITE = "idstrCite";     // citation in tblStr
	public  static final String SURETY = "surety";	          // citation certainty
	public  static final String IDEXB_PHOTO = "idexbPhoto";   // linked to photo
	//
	public  static final String STR_CITE = "strCite";   // citation
	/**
	 * Column order here must match the constructor's positional reads: index 4 is the citation
	 * text and index 5 the surety.
	 */
	public  static final String[] REQD_COLS = { _ID, IDOBJ, OBJTYPE, IDSRC, STR_CITE, SURETY, IDEXB_PHOTO };

	// fields
	public  int     m_idCite;
	public  int     m_idObj;
	public  int     m_objType;
	public  int     m_idSrc;
	public  int     m_idstrSrc;
	public  int     m_surety;
	public  int     m_idexbPhoto;
	public  String  m_Cite;

	/**
	 * Reads by column position, so the cursor must come from a query using REQD_COLS in that
	 * order; m_idstrSrc is never filled here and stays 0.
	 */
	public Citation(GedDb db, Cursor curs)
	{
		m_idCite = curs.getInt(0);
		m_idObj = curs.getInt(1);
		m_objType = curs.getInt(2);
		m_idSrc = curs.getInt(3);
		m_Cite = curs.getString(4);
		m_surety = curs.getInt(5);
		m_idexbPhoto = curs.getInt(6);
	}
}
