package com.belrevex.whoscalling;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter in the search field searches; every other key goes on to the field.
 */
class SearchKeyListener implements View.OnKeyListener {

	final ContactsToIgnoreRec owner;

	SearchKeyListener(ContactsToIgnoreRec owner) {

		this.owner = owner;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			owner.searchContacts();
			return true;
		}
		return false;
	}
}
