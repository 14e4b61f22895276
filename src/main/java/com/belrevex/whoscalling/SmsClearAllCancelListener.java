package com.belrevex.whoscalling;

import android.content.DialogInterface;

/**
 * The "No" button; it changes nothing and only closes the dialog.
 */
class SmsClearAllCancelListener implements DialogInterface.OnClickListener {

	final ContactsToIgnoreSms owner;

	SmsClearAllCancelListener(ContactsToIgnoreSms owner) {

		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
	}
}
