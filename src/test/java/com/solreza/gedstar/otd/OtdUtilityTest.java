/*
 * Checks the day key used to look up a day's events, then reads the sample database's rows for two
 * keyed days through GedDb, opening it before the reads and closing it after.
 */
package com.solreza.gedstar.otd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solreza.gedstar.AppHost;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.OTDRec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class OtdUtilityTest {

	/** The day key of tblOTD is month0 * 31 + day, today's included; the sample's rows sit under it. */
	@Test
	public void dayKeyIndexesTheSamplesDays() throws Exception {
		// Worked: January 1 is 0 * 31 + 1 = 1, March 12 is 2 * 31 + 12 = 74, December 31 is 11 *
		// 31 + 31 = 372; every month takes 31 keys, so March 1 is 63 whatever February's length.
		assertEquals(1, OtdUtility.dateKey(Calendar.JANUARY, 1));
		assertEquals(74, OtdUtility.dateKey(Calendar.MARCH, 12));
		assertEquals(372, OtdUtility.dateKey(Calendar.DECEMBER, 31));
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.MONTH) * 31 + now.get(Calendar.DAY_OF_MONTH), OtdUtility.dateKey());

		AppHost.prepare();
		GedDb db = new GedDb(RuntimeEnvironment.getApplication(), AppHost.makeDatabase("Family.gedstar").getPath());
		db.open();
		OTDRec march12 = db.getOTDRec(OtdUtility.dateKey(Calendar.MARCH, 12));
		assertArrayEquals(new int[] {1}, march12.getBirths());
		assertArrayEquals(new int[] {14}, march12.getDeaths());
		assertArrayEquals(new int[] {8}, db.getOTDRec(OtdUtility.dateKey(Calendar.DECEMBER, 25)).getBirths());
		db.close();
	}
}
