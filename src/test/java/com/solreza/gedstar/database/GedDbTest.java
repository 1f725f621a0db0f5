package com.solreza.gedstar.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GedDbTest {

	/** Id lists: decimal ids split at single spaces, a trailing space ignored; the IN clause. */
	@Test
	public void idListRules() {
		assertArrayEquals(new int[0], GedDb.splitString(""));
		// Zero and repeated ids come back as given, in order, unsorted.
		assertArrayEquals(new int[] { 4, 129, 0, 3, 17, 4 }, GedDb.splitString("4 129 0 3 17 4"));
		assertArrayEquals(new int[] { 1, 2, 3 }, GedDb.splitString("1 2 3 "));
		try {
			GedDb.splitString("1  2");
			throw new AssertionError("a double space gives an empty id");
		} catch (NumberFormatException e) {
			// the format allows single spaces only
		}
		assertEquals("_idind IN (8,9)", GedDb.makeWhereIn("_idind", new int[] { 8, 9 }));
		// The count limits the clause to the first ids: here only 5 of 5 and 6.
		assertEquals("_id IN (5)", GedDb.makeWhereIn("_id", new int[] { 5, 6 }, 1));
	}
}
