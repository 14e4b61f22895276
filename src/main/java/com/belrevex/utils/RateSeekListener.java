/*
 * Maps seek bar movement to speech rate or pitch, chosen by the prefs mode flag, and when a speech
 * service is set, applies the value and speaks a sample sentence so each change can be heard.
 */
package com.belrevex.utils;

import android.widget.SeekBar;

class RateSeekListener implements SeekBar.OnSeekBarChangeListener {

    final TtsRatePrefs prefs;
    
    RateSeekListener(TtsRatePrefs prefs) {
        
    	this.prefs = prefs;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        
        // Progress is divided by ten, so 15 gives 1.5; the value is stored even when no service is
        // set.
        prefs.rateValue = progress / 10.0;
        
        if (prefs.speechService != null) {                       

            if (prefs.speechRateMode)
                prefs.speechService.setRate((float)prefs.rateValue);
            else
                prefs.speechService.setPitchValue((float)prefs.rateValue);
            
            prefs.speechService.speak("The quick brown fox jumps over the lazy dog");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
 
}
