package com.belrevex.whoscalling;

import android.content.DialogInterface;

/**
 * The items read "type: number"; the number of the chosen one is saved.
 */
class PhoneNumberPickListener implements DialogInterface.OnClickListener {

	final ContactsToIgnoreRec owner;
	final CharSequence[] numbers;

	PhoneNumberPickListener(ContactsToIgnoreRec owner, CharSequence[] numbers) {

		this.owner = owner;
		this.numbers = numbers;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		String item = numbers[which].toString();
		owner.selectedNumber = item.substring(item.lastIndexOf(": ") + 2);
		owner.saveContact();
	}
}
