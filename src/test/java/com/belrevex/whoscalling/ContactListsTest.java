/*
 * Runs one scenario on each of the four contact-list screens and checks each against the
 * ContactsDatabase list it fills: call ignore, call save, SMS ignore and SMS read. A picked
 * contact's numbers come from the registered contacts provider. The scenario adds contacts through
 * the picker, reopens the screen and searches by name. It then removes one row and clears the
 * list, trying both answers to the confirmation. AsyncTasks run inline, and the main looper is
 * idled after each action so lists refresh before they are counted.
 */
package com.belrevex.whoscalling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.belrevex.utils.ContactsDatabase;
import com.belrevex.utils.ContactsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Function;

/**
 * Each screen of a family: add a contact picked with one, two or no numbers, reopen, search,
 * remove a row, clear all.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListsTest {

	@Before
	public void setUp() throws Exception {
		// AsyncTasks run on the calling thread, so list loading finishes within idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ContactsStandIn.register();
		// Contact 1 has one number, contact 2 has two, and contact 3 has none.
		ContactsStandIn.add(1, "John", "555 123-4567", Phone.TYPE_MOBILE);
		ContactsStandIn.add(2, "Anne", "555 0001", Phone.TYPE_HOME);
		ContactsStandIn.add(2, "Anne", "555 0002", Phone.TYPE_WORK);
	}

	@Test
	public void callScreens() {
		exercise(ContactsToIgnoreRec.class, ContactsDatabase::getIgnoreContacts);
		exercise(ContactsToSaveRec.class, ContactsDatabase::getSaveContacts);
	}

	@Test
	public void smsScreens() {
		exercise(ContactsToIgnoreSms.class, ContactsDatabase::getIgnoreSmsContacts);
		exercise(ContactsToReadSms.class, ContactsDatabase::getSaveSmsContacts);
	}

	private void exercise(Class<? extends Activity> screen, Function<ContactsDatabase, Cursor> stored) {
		Activity a = open(screen);
		pick(a, 1);
		assertEquals(1, rows(a));
		// Two numbers bring up a choice dialog; item 1 picks the second one, 555 0002.
		pick(a, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(2, rows(a));
		// Contact 3 has no phone rows, so nothing is added and a toast explains why.
		pick(a, 3);
		assertEquals(a.getString(R.string.number_not_associated), ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(a));

		ContactsDatabase db = new ContactsDatabase(a);
		db.open();
		Cursor c = stored.apply(db);
		// The last stored row is Anne's second number, stored without the space.
		c.moveToLast();
		assertEquals("5550002", c.getString(2));
		db.close();

		// Reopening rebuilds the list from the database, which shows the rows were stored.
		a = open(screen);
		assertEquals(2, rows(a));
		EditText search = a.findViewById(R.id.search_rec_edit);
		// Searching "Ann" keeps only Anne's row; an empty search followed by Enter brings both
		// back.
		search.setText("Ann");
		a.findViewById(R.id.search_rec_button).performClick();
		idle();
		assertEquals(1, rows(a));
		search.setText("");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		assertEquals(2, rows(a));

		ListView list = a.findViewById(android.R.id.list);
		// Tapping a row asks for confirmation; Yes removes it, and a newly opened screen shows the
		// same count.
		list.performItemClick(null, 0, 0);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows(a));
		assertEquals(1, rows(open(screen)));

		// Clear all asks first: No keeps the row, and Yes removes everything.
		a.findViewById(R.id.clear_all).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, rows(a));
		a.findViewById(R.id.clear_all).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows(a));
		assertEquals(0, rows(open(screen)));
	}

	private Activity open(Class<? extends Activity> screen) {
		Activity a = Robolectric.buildActivity(screen).setup().get();
		idle();
		return a;
	}

	/** Taps Add and answers the contact picker with the given contact. */
	private void pick(Activity a, int contactId) {
		a.findViewById(R.id.add).performClick();
		// The picker request is captured and answered with a contact URI that ends in the id,
		// which is what the code reads back.
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, request.getAction());
		shadowOf(a).receiveResult(request, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "" + contactId)));
		idle();
	}

	private void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	private int rows(Activity a) {
		// Rows are counted as the list adapter's entries.
		return ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
