/*
 * Answers the negative button of the install prompt by switching the owner's engine to its
 * fallback package, only when that package is installed.
 */
package com.belrevex.utils;

import android.content.DialogInterface;

class UseEngineClickListener implements DialogInterface.OnClickListener {

    final TtsEngine owner;

    UseEngineClickListener(TtsEngine owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        
        if (TtsEngine.isPackageInstalled(TtsEngine.appContext.getPackageManager(), owner.fallbackEnginePackage))
            owner.tts.setEngineByPackageName(owner.fallbackEnginePackage);
    }    
}
