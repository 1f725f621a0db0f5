package com.solreza.gedstar.utility;

/**
* This class holds a date as day, month and year, plus an 'approx' flag.
* An original GEDCOM date indicator (ABT, BEF, etc) is not tracked here.
*/

public class GedDate {

  public int mDay = 0;
  public int mMonth = 0;
  public int mYear = 0;
  /**
   * Starts as approximate; zero fields mean no value was set.
   */
  public boolean mApprox = true;

  public GedDate(){
  }
}
