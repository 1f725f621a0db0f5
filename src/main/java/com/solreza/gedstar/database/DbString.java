/*
 * Names the tblStr table and its id and text columns.
 */
package com.solreza.gedstar.database;

/**
  * Object from tblStr.
  */
public class DbString
{
	public static final String TABLE = "tblStr";
	public static final String _ID = "_idstr";
	public static final String TEXT = "strText";
}
