package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GedStarTest {

	@Before
	public void setUp() {
		AppHost.prepare();
	}

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/** Job 1: a new install copies the sample out, the picker lists it, and the pick opens it. */
	@Test
	public void startOnTheSampleShowsItsFirstPerson() {
		AppHost.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.solreza.gedstar"));
		Activity picker = AppHost.follow();
		assertEquals(SelectFile.class, picker.getClass());
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		assertEquals("Sample.gedstar", list.getItemAtPosition(0));

		list.performItemClick(null, 0, 0);
		Activity main = AppHost.back();

		assertEquals(GedStar.class, main.getClass());
		List<String> texts = AppHost.texts(main.findViewById(R.id.content));
		assertTrue(texts.toString(), texts.contains("Smith"));
		assertTrue(texts.toString(), texts.contains("John Henry"));
	}
}
