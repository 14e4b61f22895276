/*
 * A click runs the owner's searchContacts, the same search that Enter in the search field starts.
 */
package com.belrevex.whoscalling;

import android.view.View;

class SearchButtonListener implements View.OnClickListener {

	final ContactsToIgnoreRec owner;

	SearchButtonListener(ContactsToIgnoreRec owner) {

		this.owner = owner;
	}

	@Override
	public void onClick(View v) {

		owner.searchContacts();
	}
}
