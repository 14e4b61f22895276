package com.belrevex.whoscalling;

import android.content.DialogInterface;

/**
 * The "No" button; it changes nothing and only closes the dialog.
 */
class ClearAllCancelListener implements DialogInterface.OnClickListener {

	final ContactsToIgnoreRec owner;

	ClearAllCancelListener(ContactsToIgnoreRec owner) {

		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
	}
}
