/*
 * Edits a single TTS value: the speech rate when the launching intent has the "setSpeechRate"
 * extra, the pitch otherwise. The stored float is shown on a seek bar at ten times its value, and
 * RateSeekListener is given this activity. OK writes the current rateValue to the matching
 * preference key. Reset writes 1.0 and moves the bar to 10. Cancel closes the screen without
 * saving.
 */
package com.belrevex.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.whoscalling.R;

/**
 * Lets the user set and save the speech rate or the speech pitch.
 */
public class TtsRatePrefs extends Activity 
    implements View.OnClickListener {

	Button okButton, cancelButton;
	ImageButton resetButton;
	TextView titleView;
	
	TtsEngine speechService;
	SeekBar rateSeekBar;
	double rateValue;
	/**
	 * False unless the intent carries "setSpeechRate". It selects both the key read in onCreate
	 * and the key written on OK or reset.
	 */
	boolean speechRateMode;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {	
        // The window feature and fullscreen flags are set before setContentView, as
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tts_rate_prefs);

        //---initialize buttons---
        okButton 					= (Button) findViewById(R.id.ok);
        cancelButton 				= (Button) findViewById(R.id.cancel);
        resetButton 				= (ImageButton) findViewById(R.id.reset);
        titleView 					= (TextView) findViewById(R.id.title);
        
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        
        if(getIntent().hasExtra("setSpeechRate"))
        	speechRateMode = true;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The engine is obtained here for this screen and shut down in onDestroy.
        speechService = TtsEngine.getInstance(this,
        		prefs.getFloat("prefSpeechRate", 1.0f),
				prefs.getFloat("prefPitchRate", 1.0f));

        if (speechRateMode)	{
        	rateValue = prefs.getFloat("prefSpeechRate", 1.0f);
        	titleView.setText("Set Speech Rate");
        }
        else	{
        	titleView.setText("Set Speech Pitch");
        	rateValue = prefs.getFloat("prefPitchRate", 1.0f);
        }

        rateSeekBar = (SeekBar) findViewById(R.id.seek_bar);
        // The (int) cast truncates: 1.5 shows as 15, and 0.95 shows as 9.
        rateSeekBar.setProgress((int)(rateValue*10));

        rateSeekBar.setOnSeekBarChangeListener(new RateSeekListener(this));
	        
		//---keep the screen on if enabled---
		boolean keepScreenOn = prefs.getBoolean("prefKeepScreenOn", true);
		// Defaults to true, so the screen stays on unless the preference is turned off.
		if(keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        speechService.shutdown();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }    

    @Override
    public void onPause() {
        super.onPause();

    	// Stops any speech when the screen leaves the foreground.
    	speechService.stopSpeaking();
    }    
    
	public void onClick(View sourceButton) {
		
		// Buttons are told apart by identity against the fields set in onCreate.
		if (sourceButton == okButton){

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			SharedPreferences.Editor editor = prefs.edit();
			if (speechRateMode)	{	        	
				editor.putFloat("prefSpeechRate", (float)rateValue);
			}
	        else	{
	        	editor.putFloat("prefPitchRate", (float)rateValue);
	        }
	        
            // Saving keeps the screen open; only cancel finishes it.
            editor.commit();

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show(); 
		}
		else if (sourceButton == cancelButton){
			finish();
		}
		else if (sourceButton == resetButton){

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			SharedPreferences.Editor editor = prefs.edit();
			if (speechRateMode)	{	        	
				editor.putFloat("prefSpeechRate", 1.0f);
			}
	        else	{
	        	editor.putFloat("prefPitchRate", 1.0f);
	        }
	        
            editor.commit();
            // Moves the bar to match the stored 1.0 (10 = 1.0 × 10). SeekBar notifies its change
            // listener whenever the progress actually changes.
            rateSeekBar.setProgress(10);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show(); 
		}
	}
}
