package com.belrevex.whoscalling;

import android.content.DialogInterface;

/**
 * The items read "type: number"; the number of the chosen one is saved.
 */
class SmsPhoneNumberPickListener implements DialogInterface.OnClickListener {

	final ContactsToIgnoreSms owner;
	final CharSequence[] numbers;

	SmsPhoneNumberPickListener(ContactsToIgnoreSms owner, CharSequence[] numbers) {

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
