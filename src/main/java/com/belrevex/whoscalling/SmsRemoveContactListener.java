/*
 * The yes button of the SMS remove dialog. It deletes the SMS row by its number, then drops the
 * same index from the screen's contacts and numbers and redraws the list.
 */
package com.belrevex.whoscalling;

import android.content.DialogInterface;

import com.belrevex.utils.ContactsDatabase;

class SmsRemoveContactListener implements DialogInterface.OnClickListener {

	final ContactsToIgnoreSms owner;
	final String number;
	final int index;

	SmsRemoveContactListener(ContactsToIgnoreSms owner, String number, int index) {

		this.owner = owner;
		this.number = number;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

		new ContactsDatabase(owner).removeSmsContact(number);
		// contacts and numbers are parallel lists, so one index removes both the shown entry and
		// its number.
		owner.contacts.remove(index);
		owner.numbers.remove(index);
		owner.adapter.notifyDataSetChanged();
	}
}
