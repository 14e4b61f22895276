/*
 * The yes button of the clear-all dialog. It empties the saved list in the database for a
 * ContactsToSaveRec screen and the ignored list otherwise, then empties the screen's lists and
 * redraws them.
 */
package com.belrevex.whoscalling;

import android.content.DialogInterface;

import com.belrevex.utils.ContactsDatabase;

class ClearAllConfirmListener implements DialogInterface.OnClickListener {

	final ContactsToIgnoreRec owner;

	ClearAllConfirmListener(ContactsToIgnoreRec owner) {

		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

		ContactsDatabase db = new ContactsDatabase(owner);
		if (owner instanceof ContactsToSaveRec)
			db.clearSavedContacts();
		else
			db.clearIgnoredContacts();

		// contacts and numbers are kept index-aligned, so both are cleared together.
		owner.contacts.clear();
		owner.numbers.clear();
		owner.adapter.notifyDataSetChanged();
	}
}
