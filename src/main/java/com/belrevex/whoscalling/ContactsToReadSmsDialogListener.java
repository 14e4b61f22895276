package com.belrevex.whoscalling;

import android.content.DialogInterface;

/**
 * Dialog button listener bound to one ContactsToReadSms instance; clicks change no state.
 */
class ContactsToReadSmsDialogListener implements DialogInterface.OnClickListener {
    final ContactsToReadSms sms;
    ContactsToReadSmsDialogListener(ContactsToReadSms sms) {
        this.sms = sms;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Intentionally does nothing; the button only closes the dialog.
    }
}
