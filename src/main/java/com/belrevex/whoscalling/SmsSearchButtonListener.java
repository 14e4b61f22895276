/*
 * A click runs the owner's searchContacts, the same search that Enter in the SMS search field
 * starts.
 */
package com.belrevex.whoscalling;

import android.view.View;

class SmsSearchButtonListener implements View.OnClickListener {

	final ContactsToIgnoreSms owner;

	SmsSearchButtonListener(ContactsToIgnoreSms owner) {

		this.owner = owner;
	}

	@Override
	public void onClick(View v) {

		owner.searchContacts();
	}
}
