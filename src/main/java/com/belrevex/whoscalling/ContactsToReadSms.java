package com.belrevex.whoscalling;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The SMS senders that alone are read while this list is not empty: the SMS screen over the
 * "save" rows of contacts_sms, which its tasks and listeners pick for this class.
 */
public class ContactsToReadSms extends ContactsToIgnoreSms {

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		((TextView) findViewById(R.id.title)).setText(R.string.sms_contacts_read);
		getActionBar().setTitle(R.string.sms_contacts_read);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.clear_all) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(resources.getString(R.string.remove_contacts_ignore));
			builder.setMessage(resources.getString(R.string.wanna_remove_contacts_ignore));
			builder.setPositiveButton(resources.getString(R.string.yes), new SmsClearAllConfirmListener(this));
			builder.setNegativeButton(resources.getString(R.string.no), new ContactsToReadSmsDialogListener(this));
			builder.show();
		}
		else
			super.onClick(v);
	}
}
