package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.solreza.gedstar.utility.RelationCalc;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RelationCalcTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	@Before
	public void setUp() throws Exception {
		AppHost.makeDatabase("Relatives.gedstar", "src/test/resources/relatives.sql");
	}

	/**
	 * Job 22: from the person shown (John), to a person picked in the lookup; with no second
	 * person first, the code's message; the picked person is kept for the next time.
	 */
	@Test
	public void relationOfTheShownPersonToAPickedOne() {
		Activity main = AppHost.openDatabase("Relatives.gedstar");
		Activity calc = AppHost.drawer(main, GedStar.NAV_RELATION);
		assertEquals(RelationCalc.class, calc.getClass());
		assertEquals("John Henry Smith [1]", text(calc, R.id.rel_this_pers));

		AppHost.tap("Calculate", 0);
		assertEquals("Select two people first.", text(calc, R.id.rel_result));

		AppHost.tap("Select", 1);
		AppHost.lookup("Young, Ruth", 0);
		AppHost.tap("Calculate", 0);
		assertEquals("John Henry Smith is the great-grandfather of Ruth Young", text(calc, R.id.rel_result));

		AppHost.back();
		calc = AppHost.drawer(main, GedStar.NAV_RELATION);
		assertEquals("Ruth Young [13]", text(calc, R.id.rel_to_pers));
	}

	/**
	 * The wording of each kind of relationship, and the generation count of the spinner (items
	 * 3, 5, 8, 10, 15, 20) that bounds the search. Each step picks a new "from" or "to" person
	 * where one is given.
	 */
	@Test
	public void wordingFollowsTheLinesWithinTheGenerations() {
		Activity calc = AppHost.drawer(AppHost.openDatabase("Relatives.gedstar"), GedStar.NAV_RELATION);
		String[][] steps = {
				// from, to, spinner position, part of the result
				{ "Smith, John", "Smith, William", "0", "John Henry Smith is the father of William Smith" },
				{ null, "Zimmer, Lily", "0", "No relationship found within 3 generations." },
				{ null, null, "1", "is the 2nd-great-grandfather of" },
				{ "Zimmer, Lily", "Zimmer, Xaver", "4", "is the 11th-great-granddaughter of" },
				{ null, "Walker, Helen", "1", "is the 1st cousin 2 times removed of" },
				{ "Smith, Robert", null, "0", "is the 1st cousin of" },
				{ null, "Smith, Anne", "0", "is the nephew of" },
				{ "Smith, Anne", "Smith, Zoe", "0", "is the great-aunt of" },
				{ "Young, Ruth", null, "0", "is the 2nd cousin of" },
				{ null, "Young, Victor", "0", "is the sister of" },
				{ null, "Smith, Robert", "0", "is the 1st cousin once removed of" },
				{ "Taylor, Carol", null, "5", "No relationship found within 20 generations." },
				{ "Smith, Robert", null, "0", "Both selections are the same person." },
		};
		Spinner gens = (Spinner) calc.findViewById(R.id.rel_gen_count);
		for (String[] step : steps) {
			for (int i = 0; i < 2; i++)
				if (step[i] != null) {
					AppHost.tap("Select", i);
					AppHost.lookup(step[i], 0);
				}
			gens.setSelection(Integer.parseInt(step[2]));
			AppHost.settle();
			AppHost.tap("Calculate", 0);
			String result = text(calc, R.id.rel_result);
			assertTrue(result, result.contains(step[3]));
		}
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}
}
