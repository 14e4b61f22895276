/*
 * Checks that AppsToAnnounce lists installed packages and that tapping a row toggles whether that
 * app is announced. The choice is stored through ContactsDatabase together with the app's label.
 * Packages go into the shadow package manager and the screen is built. A row is clicked and the
 * stored label is read back. Reopening the screen must show the stored choice as checked boxes.
 */
package com.belrevex.whoscalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.ListView;

import com.belrevex.utils.ContactsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppsToAnnounceTest {

	@Test
	public void checkingAnAppStoresItAndUncheckingRemovesIt() {
		install("com.example.mail", "Mail");
		install("com.example.chat", "Chat");

		AppsToAnnounce screen = Robolectric.buildActivity(AppsToAnnounce.class).setup().get();
		// The click passes only the row position, found by package name, with no view.
		screen.getListView().performItemClick(null, row(screen, "com.example.mail"), 0);
		assertEquals("Mail", announcedLabel("com.example.mail"));
		assertEquals(null, announcedLabel("com.example.chat"));

		// A new screen must take its check marks from the database, not from the earlier screen's
		// state.
		screen = Robolectric.buildActivity(AppsToAnnounce.class).setup().get();
		assertTrue(checked(screen, "com.example.mail"));
		assertFalse(checked(screen, "com.example.chat"));

		// A second click on the same app deletes its entry and clears its box.
		screen.getListView().performItemClick(null, row(screen, "com.example.mail"), 0);
		assertEquals(null, announcedLabel("com.example.mail"));
		assertFalse(checked(screen, "com.example.mail"));
	}

	private void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Returns the index of the row whose subtitle equals the package name, or -1 if there is none.
	 */
	private int row(AppsToAnnounce screen, String packageName) {
		for (int i = 0; i < screen.apps.size(); i++)
			if (screen.apps.get(i).getSubtitle().equals(packageName))
				return i;
		return -1;
	}

	/** The row as the list shows it. */
	private boolean checked(AppsToAnnounce screen, String packageName) {
		ListView list = screen.getListView();
		// The adapter builds the row view anew, so the box shows the adapter's current data.
		return ((CheckBox) list.getAdapter().getView(row(screen, packageName), null, list).findViewById(R.id.check)).isChecked();
	}

	private String announcedLabel(String packageName) {
		ContactsDatabase db = new ContactsDatabase(RuntimeEnvironment.getApplication());
		db.open();
		Cursor c = db.findAnnouncedApp(packageName);
		// Column 1 of the stored row is the label; null when the package has no row.
		String label = c.moveToFirst() ? c.getString(1) : null;
		db.close();
		return label;
	}
}
