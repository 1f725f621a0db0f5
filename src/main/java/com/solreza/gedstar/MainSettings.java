package com.solreza.gedstar;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: one check box for each user setting in the default shared preferences.
 */
public class MainSettings extends PreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated in PreferenceActivity, hence the suppressed
	 * warning.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.main_settings);
	}
}
