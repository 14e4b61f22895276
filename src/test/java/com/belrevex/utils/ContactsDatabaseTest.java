/*
 * Checks how ContactsDatabase stores phone numbers for its call and SMS lists and finds them again
 * by number. Stored digits lose spaces, hyphens and parentheses. Marking moves a number between
 * the save and ignore states, and removing it deletes it from both. The SMS save lookup still
 * matches when a plus and extra leading digits come before the stored number. Each test writes
 * through add, mark and remove calls and reads only between open() and close().
 */
package com.belrevex.utils;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsDatabaseTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own database
	 * object; the counts below assume the tables start empty in every test.
	 */
	final ContactsDatabase db = new ContactsDatabase(RuntimeEnvironment.getApplication());

	@Test
	public void numbersAreStoredAndFoundWithoutSpacesHyphensAndParentheses() {
		db.addContact("Ann", "(555) 123-4567", "ignore");
		db.addSmsContact("Ann", "(555) 123-4567", "ignore");
		db.open();
		// Different spacing of the same ten digits still finds the single row stored from "(555)
		// 123-4567".
		assertEquals(1, db.findIgnoreContact("555 123 45-67").getCount());
		Cursor stored = db.getIgnoreContacts();
		stored.moveToFirst();
		// Column 2 of a stored row holds the number, kept as digits only.
		assertEquals("5551234567", stored.getString(2));
		assertEquals(1, db.findIgnoreSmsContact("(555)1234567").getCount());
		// The number was added only in the ignore state, so the save lookup finds nothing.
		assertEquals(0, db.findSaveContact("5551234567").getCount());
		db.close();
	}

	@Test
	public void markingFlipsOnlyRowsOfTheOtherState() {
		db.addContact("Ann", "111", "ignore");
		db.addSmsContact("Ann", "111", "save");
		// Marking changes only a number held in the other state: "1-11" reduces to 111, which is
		// ignored, so it becomes saved. "222" is not stored, so it adds no row, as the list counts
		// below confirm.
		db.markContactSaved("1-11");
		db.markContactSaved("222");
		db.markSmsContactIgnored("1 11");
		db.markSmsContactIgnored("222");
		db.open();
		assertEquals(1, db.findSaveContact("111").getCount());
		assertEquals(1, db.getSaveContacts().getCount());
		assertEquals(1, db.findIgnoreSmsContact("111").getCount());
		assertEquals(1, db.getIgnoreSmsContacts().getCount());
		db.close();

		// The second round flips both rows back, so marking works in both directions.
		db.markContactIgnored("111");
		db.markSmsContactSaved("111");
		db.open();
		assertEquals(1, db.findIgnoreContact("111").getCount());
		assertEquals(1, db.findSaveSmsContact("111").getCount());
		db.close();
	}

	@Test
	public void removeDeletesTheNumberWhateverItsState() {
		db.addContact("Ann", "333", "save");
		// The same number is stored twice, once in each state; a single remove must clear both.
		db.addContact("Ann", "333", "ignore");
		db.addContact("Bob", "444", "ignore");
		db.addSmsContact("Ann", "333", "save");
		// Remove accepts formatted input: "3-33" and "(333)" both reduce to 333.
		db.removeContact("3-33");
		db.removeSmsContact("(333)");
		db.open();
		assertEquals(0, db.findSaveContact("333").getCount() + db.findIgnoreContact("333").getCount());
		// Only Bob's 444 row is left in the ignore list.
		assertEquals(1, db.getIgnoreContacts().getCount());
		assertEquals(0, db.getSaveSmsContacts().getCount());
		db.close();
	}

	@Test
	public void theSmsAllowLookupDropsPlusAndCountryCode() {
		db.addSmsContact("Ann", "5551234", "save");
		db.open();
		// The number is stored as seven digits, yet "+3545551234" matches: the lookup ignores the
		// plus and the three digits before the stored ones.
		assertEquals(1, db.findSaveSmsContact("+3545551234").getCount());
		assertEquals(1, db.findSaveSmsContact("555-1234").getCount());
		db.close();
	}
}
