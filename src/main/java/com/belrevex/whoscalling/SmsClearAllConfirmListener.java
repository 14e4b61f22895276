/*
 * The yes button of the SMS clear-all dialog. It empties the saved SMS list for a
 * ContactsToReadSms screen and the ignored SMS list otherwise, then empties the screen's lists and
 * redraws them.
 */
package com.belrevex.whoscalling;

import android.content.DialogInterface;

import com.belrevex.utils.ContactsDatabase;

class SmsClearAllConfirmListener implements DialogInterface.OnClickListener {

	final ContactsToIgnoreSms owner;

	SmsClearAllConfirmListener(ContactsToIgnoreSms owner) {

		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

		ContactsDatabase db = new ContactsDatabase(owner);
		if (owner instanceof ContactsToReadSms)
			db.clearSavedSmsContacts();
		else
			db.clearIgnoredSmsContacts();

		// contacts and numbers are kept index-aligned, so both are cleared together.
		owner.contacts.clear();
		owner.numbers.clear();
		owner.adapter.notifyDataSetChanged();
	}
}
