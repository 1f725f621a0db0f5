/*
 * Saves widget settings under three ids through OTDWidgetModel and reads them back with
 * retrieveModel, checking that each id returns its own values and that removing one leaves the
 * rest.
 */
package com.solreza.gedstar.otd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OTDWidgetModelTest {

	/**
	 * Joins the path, the eight flags with no separator, the notify day and the code version, so
	 * one string compares a whole model; the first assertion shows the flags come back in the
	 * constructor's order.
	 */
	private static String values(OTDWidgetModel m) {
		return m.getDbPath() + " " + m.getBirthOpt() + m.getDeathOpt() + m.getMarriageOpt() + m.getAgeOpt()
				+ m.getNotifyOpt() + m.getPhotoOpt() + m.getSortSurname() + m.getSurnameFirst() + " "
				+ m.getNotifyDay() + " " + m.getCodeVersion();
	}

	/**
	 * Each widget's values come back as saved, under its own id only (1 next to 11 and 21), and
	 * removing one widget's settings leaves the others'; nothing stored reads as no model.
	 */
	@Test
	public void storedValuesComeBackPerWidget() {
		Context ctx = RuntimeEnvironment.getApplication();
		OTDWidgetModel one = new OTDWidgetModel(1, "/a/One.gedstar", false, true, false, true, false, true, false, true);
		one.setNotifyDay(74);
		one.setCodeVersion(3);
		one.savePreferences(ctx);
		new OTDWidgetModel(11, "/b/Eleven.gedstar", true, false, true, false, true, false, true, false).savePreferences(ctx);
		new OTDWidgetModel(21, "/c/TwentyOne.gedstar", true, true, true, true, true, true, true, true).savePreferences(ctx);
		assertNull(OTDWidgetModel.retrieveModel(ctx, 2));

		assertEquals("/a/One.gedstar falsetruefalsetruefalsetruefalsetrue 74 3", values(OTDWidgetModel.retrieveModel(ctx, 1)));
		// Eleven never had setNotifyDay or setCodeVersion called, and both read back as 0.
		assertEquals("/b/Eleven.gedstar truefalsetruefalsetruefalsetruefalse 0 0", values(OTDWidgetModel.retrieveModel(ctx, 11)));

		// The model removed is a copy just read back, not the instance that saved it.
		OTDWidgetModel.retrieveModel(ctx, 11).removePrefs(ctx);
		assertNull(OTDWidgetModel.retrieveModel(ctx, 11));
		assertEquals("/a/One.gedstar falsetruefalsetruefalsetruefalsetrue 74 3", values(OTDWidgetModel.retrieveModel(ctx, 1)));
		assertEquals("/c/TwentyOne.gedstar truetruetruetruetruetruetruetrue 0 0", values(OTDWidgetModel.retrieveModel(ctx, 21)));
	}
}
