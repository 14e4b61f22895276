package com.belrevex.whoscalling;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The callers that alone are announced while this list is not empty: the call screen over the
 * "save" rows, which its tasks and listeners pick for this class.
 */
public class ContactsToSaveRec extends ContactsToIgnoreRec {

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		((TextView) findViewById(R.id.title)).setText(R.string.contacts_save);
		getActionBar().setTitle(R.string.contacts_save);
	}
}
