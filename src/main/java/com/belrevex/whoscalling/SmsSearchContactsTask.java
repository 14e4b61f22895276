package com.belrevex.whoscalling;

import android.app.ProgressDialog;

/**
 * Loads the list again with the text of the search field as filter, then closes the dialog.
 */
class SmsSearchContactsTask extends SmsLoadIgnoredTask {

	final ProgressDialog dialog;

	SmsSearchContactsTask(ContactsToIgnoreSms owner, ProgressDialog dialog) {

		super(owner);
		this.dialog = dialog;
	}

	@Override
	protected void onPreExecute() {

		filter = owner.searchEdit.getText().toString();
	}

	@Override
	protected void onPostExecute(Void result) {

		super.onPostExecute(result);
		dialog.dismiss();
	}
}
