package com.solreza.gedstar.utility;

/**
* This class maintains both the age in years and an 'approx' flag.
*/

public class Age {

  public int mAge = 0;
  /**
   * Starts as approximate until a value is set.
   */
  public boolean mApprox = true;

  public Age(){
  }
}
