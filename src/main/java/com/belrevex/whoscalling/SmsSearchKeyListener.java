package com.belrevex.whoscalling;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter in the search field searches; every other key goes on to the field.
 */
class SmsSearchKeyListener implements View.OnKeyListener {

	final ContactsToIgnoreSms owner;

	SmsSearchKeyListener(ContactsToIgnoreSms owner) {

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
