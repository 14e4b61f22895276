package com.belrevex.whoscalling;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The start: the switches that the receivers and services read, and entries that open the lists
 * and the speech settings.
 */
public class MainActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
