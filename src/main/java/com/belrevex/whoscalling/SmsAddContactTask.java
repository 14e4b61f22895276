package com.belrevex.whoscalling;

import com.belrevex.utils.ContactsDatabase;

/**
 * Stores selectedName and selectedNumber in the screen's list, then loads the list with the new
 * row.
 */
class SmsAddContactTask extends SmsLoadIgnoredTask {

	SmsAddContactTask(ContactsToIgnoreSms owner) {

		super(owner);
	}

	@Override
	protected Void doInBackground(String... params) {

		new ContactsDatabase(owner).addSmsContact(owner.selectedName, owner.selectedNumber,
				owner instanceof ContactsToReadSms ? "save" : "ignore");
		return super.doInBackground(params);
	}
}
