package com.solreza.gedstar.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	/** A parsed date as "day/month/year", "~" in front when approximate, or "null". */
	static String date(String text) {
		// A day or month of 0 marks a missing part. Months count from 1, so Mar gives 3.
		GedDate date = Utility.parseDate(text);
		return date == null ? "null"
				: (date.mApprox ? "~" : "") + date.mDay + "/" + date.mMonth + "/" + date.mYear;
	}

	/** GEDCOM dates: day, month and year exact; fewer parts or a circa word approximate. */
	@Test
	public void parseDateRules() {
		assertEquals("12/3/1880", date("12 Mar 1880"));
		assertEquals("5/11/1950", date("5 NOV 1950"));
		assertEquals("~0/3/1880", date("Mar 1880"));
		assertEquals("~0/0/1880", date("1880"));
		assertEquals("~0/0/1995", date("abt 1995"));
		assertEquals("~0/6/1932", date("Cir Jun 1932"));
		assertEquals("~12/3/1880", date("about 12 Mar 1880"));
		// A bare small number, "bef", an unknown month, day 32, empty text and a range all give
		// null.
		assertEquals("null", date("90"));
		assertEquals("null", date("bef 1880"));
		assertEquals("null", date("12 Foo 1880"));
		assertEquals("null", date("32 Mar 1880"));
		assertEquals("null", date(""));
		assertEquals("null", date("from 1 Jan 1880 to 1890"));
	}

	static String age(String from, String to) {
		Age age = Utility.calcAge(Utility.parseDate(from), Utility.parseDate(to));
		return age == null ? "null" : (age.mApprox ? "~" : "") + age.mAge;
	}

	/** Ages count whole years to the day where both dates have it; life spans for the trees. */
	@Test
	public void agesAndLifeSpans() {
		assertEquals("24", age("12 Mar 1880", "14 Feb 1905"));
		// One day short of the birthday is still 69.
		assertEquals("69", age("12 Mar 1880", "11 Mar 1950"));
		assertEquals("70", age("12 Mar 1880", "12 Mar 1950"));
		// The age is approximate when either date lacks its day.
		assertEquals("~70", age("12 Mar 1880", "Mar 1950"));
		assertEquals("~86", age("22 Apr 1909", "abt 1995"));
		assertEquals("~24", age("Jun 1880", "3 Feb 1905"));
		// An unparseable date gives no age.
		assertEquals("null", age("12 Mar 1880", "unknown"));

		assertEquals("1880 - 1950", Utility.lifeSpan(1880, 1950));
		// A missing death year reads "?" for a 1900 birth but is left blank for 1962.
		assertEquals("1900 - ?", Utility.lifeSpan(1900, 0));
		assertEquals("1962 -", Utility.lifeSpan(1962, 0));
		assertEquals("? - 1900", Utility.lifeSpan(0, 1900));
		// With both years missing the span is empty.
		assertEquals("", Utility.lifeSpan(0, 0));
	}
}
