/*
 * Checks MainActivity's preference list. The phone switch is on after setup, and tapping the SMS
 * switch stores prefSmsEnabled. Tapping the SMS read-list entry opens ContactsToReadSms, and
 * tapping speech rate opens a screen carrying the setSpeechRate extra.
 */
package com.belrevex.whoscalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void aSwitchIsSavedAndAnEntryOpensItsScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The read falls back to false, so a true result must come from the screen's own defaults.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("prefPhoneEnabled", false));

		tap(main, main.getString(R.string.pref_sms));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("prefSmsEnabled", false));

		tap(main, main.getString(R.string.sms_contacts_read));
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactsToReadSms.class.getName(), opened.getComponent().getClassName());
		// The opened intent is used to start ContactsToReadSms, checking that it sets up without
		// error.
		Robolectric.buildActivity(ContactsToReadSms.class, opened).setup();

		tap(main, main.getString(R.string.speech_rate));
		assertTrue(shadowOf(main).getNextStartedActivity().hasExtra("setSpeechRate"));
	}

	/**
	 * Clicks each list row whose preference title equals the text, then idles the main looper so
	 * the click's work runs.
	 */
	private void tap(MainActivity main, String title) {
		ListView list = main.getListView();
		ListAdapter entries = list.getAdapter();
		// Every match is clicked, so a title that appears twice gets two clicks.
		for (int i = 0; i < entries.getCount(); i++)
			if (title.equals(((Preference) entries.getItem(i)).getTitle()))
				list.performItemClick(null, i, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
