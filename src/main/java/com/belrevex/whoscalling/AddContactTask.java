package com.belrevex.whoscalling;

import com.belrevex.utils.ContactsDatabase;

/**
 * Stores selectedName and selectedNumber in the screen's list, then loads the list with the new
 * row.
 */
class AddContactTask extends LoadIgnoredContactsTask {

	AddContactTask(ContactsToIgnoreRec owner) {

		super(owner);
	}

	@Override
	protected Void doInBackground(String... params) {

		new ContactsDatabase(owner).addContact(owner.selectedName, owner.selectedNumber,
				owner instanceof ContactsToSaveRec ? "save" : "ignore");
		return super.doInBackground(params);
	}
}
