package com.belrevex.whoscalling;

import android.database.Cursor;
import android.os.AsyncTask;

import com.belrevex.utils.ContactsDatabase;
import com.belrevex.utils.NamedItem;

import java.util.ArrayList;

/**
 * Reads the screen's list from the contacts table, the "save" rows on ContactsToSaveRec and the
 * "ignore" rows otherwise, keeps the rows whose name or number contains filter, and shows them.
 */
class LoadIgnoredContactsTask extends AsyncTask<String, Void, Void> {

	final ContactsToIgnoreRec owner;
	String filter = "";
	final ArrayList<NamedItem> foundContacts = new ArrayList<NamedItem>();
	final ArrayList<String> foundNumbers = new ArrayList<String>();

	LoadIgnoredContactsTask(ContactsToIgnoreRec owner) {

		this.owner = owner;
	}

	@Override
	protected Void doInBackground(String... params) {

		ContactsDatabase db = new ContactsDatabase(owner);
		db.open();
		Cursor c = owner instanceof ContactsToSaveRec ? db.getSaveContacts() : db.getIgnoreContacts();

		while (c.moveToNext()) {
			String name = c.getString(1);
			String number = c.getString(2);

			if (name.contains(filter) || number.contains(filter)) {
				foundContacts.add(new NamedItem(owner, name, number));
				foundNumbers.add(number);
			}
		}

		c.close();
		db.close();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		owner.contacts.clear();
		owner.contacts.addAll(foundContacts);
		owner.numbers.clear();
		owner.numbers.addAll(foundNumbers);
		owner.adapter.notifyDataSetChanged();
	}
}
