/*
 * Answers the positive button of the engine install prompt by launching the platform activity that
 * installs speech data, started through the context last passed to TtsEngine.getInstance; when no
 * activity handles that intent, a long toast is shown instead.
 */
package com.belrevex.utils;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech.Engine;
import android.widget.Toast;

class InstallDataClickListener implements DialogInterface.OnClickListener {

    final TtsEngine owner;

    InstallDataClickListener(TtsEngine owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent installIntent = new Intent(Engine.ACTION_INSTALL_TTS_DATA);
            TtsEngine.appContext.startActivity(installIntent);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(TtsEngine.appContext.getApplicationContext(), "Store not found", Toast.LENGTH_LONG).show();
        }
    }          
}
