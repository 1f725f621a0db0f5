package com.solreza.gedstar;

import android.graphics.Bitmap;

/**
 * This is the item supplied to the id list view adapters. It contains data as well as text.
 *
 */
public class IdListItem
{
	/**
	 * Public fields are read directly by the list adapters; each constructor fills only the subset
	 * its kind of row needs, so unset ints stay 0 and unset strings stay null.
	 */
	public int mId;
	public int mRefnum;
	public int mDataset;
	public String mUserRef;
	public int mYear;
	public String mDate;
	public int mDeath;
	public String mText;
	public String mName;
	public int mExtra;
	public Bitmap mImage = null;
	public boolean mDirectLine = false;
	public boolean mShowArrow = false;
	public boolean mImageChecked = false;

	/** ctor - for listing individuals with dates and thumbnails */
	public IdListItem(int inId, int inRefnum, int inDataset, String inUserRef, int inYear, int inDeath, String inText,
		   String inName, int inExtra, Bitmap inImage, boolean inDirectLine)
	{
		mId = inId;
		mRefnum = inRefnum;
		mDataset = inDataset;
		mUserRef = inUserRef;
		mYear = inYear;
		mDeath = inDeath;
		// Rows built for individuals carry a year and death value but never a date string, so it
		// is set empty rather than left null.
		mDate = "";
		mText = inText;
		mName = inName;
		mExtra = inExtra;
		mImage = inImage;
		mDirectLine = inDirectLine;
	}

	/** ctor - for listing individuals with dates */
	public IdListItem(int inId, int inRefnum, int inDataset, String inUserRef, int inYear, int inDeath, String inText,
		   String inName, int inExtra, boolean inDirectLine)
	{
		mId = inId;
		mRefnum = inRefnum;
		mDataset = inDataset;
		mUserRef = inUserRef;
		mYear = inYear;
		mDeath = inDeath;
		mDate = "";
		mText = inText;
		mName = inName;
		mExtra = inExtra;
		mDirectLine = inDirectLine;
	}

	/** ctor - for listing items with a year and date */
	public IdListItem(int inId, int inRefnum, int inDataset, String inUserRef, int inYear, String inDate, String inText,
		   boolean inDirectLine)
	{
		mId = inId;
		mRefnum = inRefnum;
		mDataset = inDataset;
		mUserRef = inUserRef;
		mYear = inYear;
		// Items listed by year and date have no death value; 0 marks it unset.
		mDeath = 0;
		mDate = inDate;
		mText = inText;
		mDirectLine = inDirectLine;
	}

	/** ctor - for listing items with a ref but no dates */
	public IdListItem(int inId, int inRefnum, int inDataset, String inUserRef, String inText, boolean inDirectLine)
	{
		mId = inId;
		mRefnum = inRefnum;
		mDataset = inDataset;
		mUserRef = inUserRef;
		mDeath = 0;
		mYear = 0;
		mDate = "";
		mText = inText;
		mDirectLine = inDirectLine;
	}

	/** ctor - for listing items that don't show a ref */
	public IdListItem(int inId, String inText, boolean inDirectLine)
	{
		// This form has no refnum, dataset or user ref, so those are zeroed or emptied; mName
		// stays null.
		mId = inId;
		mDeath = 0;
		mYear = 0;
		mDataset = 0;
		mRefnum = 0;
		mDate = "";
		mUserRef = "";
		mText = inText;
		mDirectLine = inDirectLine;
	}

	/** return the displayable string */
	@Override
	public String toString()
	{
		// Adapters that fall back on toString show the row text, not the name.
		return mText;
	}

	public int getId()
	{
		return mId;
	}
}
