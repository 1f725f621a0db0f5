/*
 * Holds one research-task row: a name, keyword and comment, dated stage entries with their
 * comments, an expense, and integer links to a person, event, source and repository. The
 * constructor reads each value by its position in REQD_COLS, so any query feeding it must request
 * exactly those columns in that order.
 */
package com.solreza.gedstar.database;

import android.database.Cursor;

public class ResearchTask {
	public int mIdTask;
	public String mName;
	public String mKeyword;
	public String mComnt;
	public String mEditDate;
	public String mDesignDate;
	public String mDesignComnt;
	public String mBeginDate;
	public String mBeginComnt;
	public String mProgDate;
	public String mProgComnt;
	public String mPlanDate;
	public String mPlanComnt;
	public String mExpense;
	public String mCompDate;
	public String mCompComnt;
	
	public int mIdPerson;
	public int mIdEvent;
	public int mIdSource;
	public int mIdRepos; // ref to tblRepos
	
	public static final String TABLE = "tblTask";
	public static final String _ID = "_id";
	public static final String STR_NAME="strName";
	public static final String STR_KEYWORD="strKeyword";
	public static final String STR_COMNT="strComnt";
	public static final String STR_EDIT_DATE="strEditDate";
	public static final String STR_DESIGN_DATE="strDesignDate";
	public static final String STR_DESIGN_COMNT="strDesignComnt";
	public static final String STR_BEGIN_DATE="strBeginDate";
	public static final String STR_BEGIN_COMNT="strBeginComnt";
	public static final String STR_PROG_DATE="strProgDate";
	public static final String STR_PROG_COMNT="strProgComnt";
	public static final String STR_PLAN_DATE="strPlanDate";
	public static final String STR_PLAN_COMNT="strPlanComnt";
	public static final String STR_EXPENSE="strExpense";
	public static final String STR_COMP_DATE="strCompDate";
	public static final String STR_COMP_COMNT="strCompComnt";
	
	public static final String IDIND_PERSON="idindPerson";
	public static final String IDEVT_EVENT="idevtEvent";
	public static final String IDSRC_SOURCE="idsrcSource";
	public static final String IDREP_REPOS="idrepRepos";
	
	/**
	 * These four names are not in REQD_COLS, so the constructor never reads them.
	 */
	public static final String IDSTR_KEYWORD="idstrKeyword";
	public static final String IDSTR_NAME="idstrName";
	public static final String IDIND_P1="idindP1";
	public static final String IDIND_P2="idindP2";
	
	
	/**
	 * The completion date and comment come after the four link ids, at positions 18 and 19. That
	 * is why the constructor reads them out of field order.
	 */
	static public final String REQD_COLS[] = new String[]{
		_ID,STR_NAME,STR_KEYWORD,STR_COMNT,STR_EDIT_DATE,
		STR_DESIGN_DATE,STR_DESIGN_COMNT,
		STR_BEGIN_DATE,STR_BEGIN_COMNT,
		STR_PROG_DATE,STR_PROG_COMNT,
		STR_PLAN_DATE,STR_PLAN_COMNT,
		STR_EXPENSE,
		IDIND_PERSON,IDEVT_EVENT,IDSRC_SOURCE,IDREP_REPOS,
		STR_COMP_DATE,STR_COMP_COMNT };

	public ResearchTask(GedDb bp, Cursor curs){
		mIdTask = curs.getInt(0);
		mName = curs.getString(1);
		mKeyword = curs.getString(2);
		mComnt = curs.getString(3);
		mEditDate = curs.getString(4);
		mDesignDate = curs.getString(5);
		mDesignComnt = curs.getString(6);
		mBeginDate = curs.getString(7);
		mBeginComnt = curs.getString(8);
		mProgDate = curs.getString(9);
		mProgComnt = curs.getString(10);
		mPlanDate = curs.getString(11);
		mPlanComnt = curs.getString(12);
		mExpense = curs.getString(13);
		
		// Index 18 is STR_COMP_DATE and 19 is STR_COMP_COMNT. Adding or removing a column earlier
		// in REQD_COLS would shift both of these, and this code would have to change with it.
		mCompDate = curs.getString(18);
		mCompComnt = curs.getString(19);
		
		// Positions 14 to 17 are IDIND_PERSON, IDEVT_EVENT, IDSRC_SOURCE and IDREP_REPOS, in that
		// order.
		mIdPerson = curs.getInt(14);
		mIdEvent = curs.getInt(15);
		mIdSource = curs.getInt(16);
		mIdRepos = curs.getInt(17);
	}
	
	

}
