package com.solreza.gedstar.otd;

import android.content.Context;
import android.text.format.DateUtils;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Various small static methods used by OTD.
 *
 */
public class OtdUtility {
	
	// No instances needed
	private OtdUtility() {
		
	}

	/**
	 * Returns a "date key" integer suitable to be used for an index of days
	 * spanning the year, beginning with January 1 = 1; every month takes 31
	 * slots.
	 * 
	 * @param mm
	 *            month from 0 = January
	 * @param dd
	 *            day of month beginning at 1
	 * @return 1-372 to span the year
	 */
	public static int dateKey(int mm, int dd) {
		// Each month takes 31 slots: January 1 gives 0*31+1 = 1, March 5 gives 2*31+5 = 67,
		// December 31 gives 11*31+31 = 372. Some keys, such as February 30 (61), are never
		// produced by a real date.
		return (mm * 31) + (dd);
	}

	/**
	 * Returns a "date key" integer for today, suitable to be used for an index
	 * of days spanning the year, beginning with January 1 = 1.
	 * 
	 * @return 1-372 to span the year
	 */
	public static int dateKey() {
		GregorianCalendar gc = new GregorianCalendar();
		// Calendar.MONTH is 0-based, as dateKey(int, int) expects.
		return dateKey(gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Returns the year as Calendar sees it.
	 * 
	 * @return the full year
	 */
	public static int currentYear() {
		return new GregorianCalendar().get(Calendar.YEAR);
	}

	/**
	 * Returns a date string for today, the date of event display.
	 * 
	 * @param ctx
	 *            some context
	 * @return the parts of the date string
	 */
	public static String[] dateText(Context ctx) {
		String date = DateUtils.formatDateTime(ctx, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
						| DateUtils.FORMAT_ABBREV_MONTH);
		// The date is split on runs of non-word characters, so "Mar 5" gives {"Mar", "5"}. A
		// leading separator gives an empty first part.
		return date.split("\\W+");
	}

	/**
	 * Returns a date string for given time in millis.
	 * 
	 * @param ctx
	 *            some context
	 * @param timeMs
	 *            time in millis
	 * @return date string
	 */
	public static String dateText(Context ctx, long timeMs) {
		String date = DateUtils.formatDateTime(ctx, timeMs,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
		return date;
	}

	/**
	 * Returns a date string for given date parameters.
	 * 
	 * @param ctx
	 *            some context
	 * @param yy
	 *            year
	 * @param mm
	 *            month, beginning with 0
	 * @param dd
	 *            day of month
	 * @return date string
	 */
	public static String dateText(Context ctx, int yy, int mm, int dd) {
		Calendar cal = Calendar.getInstance();
		// Only year, month and day are set; the time of day is kept from the current time.
		cal.set(yy, mm, dd);
		return dateText(ctx, cal.getTimeInMillis());
	}

	/**
	 * Converts a database pathname to just the name portion, removing the path
	 * prefix and the 8-character suffix.
	 * 
	 * @param fullPath
	 *            path name
	 * @return the name without path or suffix
	 */
	public static String pathToName(String fullPath) {
		File file = new File(fullPath);
		String dbName = file.getName();
		// Drops the last 8 characters. The file name must be at least 8 characters long, otherwise
		// substring throws.
		return dbName.substring(0, dbName.length() - 8);
	}
}
