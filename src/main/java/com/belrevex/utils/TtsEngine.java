/*
 * Keeps one process-wide TextToSpeech wrapper, built on the first getInstance and rebuilt only
 * after shutdown resets the instance. Every getInstance call overwrites the static context, rate
 * and pitch that onInit and the listeners read. When the engine is ready, onInit applies rate and
 * pitch, starts a SequencePlayer thread to queue pending announcements, then switches to the
 * preferred engine package or asks the user to install it. speak replaces whatever is queued,
 * while speakQueued and playSilence append to the queue.
 */
package com.belrevex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TtsEngine implements TextToSpeech.OnInitListener{

    TextToSpeech tts;
    static float speechRate;
    static float pitch;
    /**
     * Shared with SequencePlayer and both dialog listeners; they use the context from the latest
     * getInstance call.
     */
    static Context appContext;
    private static TtsEngine instance = null;
    String preferredEnginePackage = "com.google.android.tts";
    String fallbackEnginePackage = "com.svox.pico";
    /**
     * Busy flags that SequencePlayer sets and clears so that a sequence of the same kind is not
     * queued while its block runs.
     */
    boolean playingSmsSequence,playingCallSequence;
    boolean playingNotificationSequence, playingToastSequence;

    public static TtsEngine getInstance(Context appContext, float speechRate, float pitch) {
        // These statics change even when an instance already exists, but rate and pitch are
        // applied only in onInit, so new values take effect only when a new engine initialises.
        TtsEngine.appContext = appContext;
        TtsEngine.speechRate = speechRate;
        TtsEngine.pitch = pitch;

        if (instance == null) {
            instance = new TtsEngine(appContext);
        }

        return instance;
    }

    private TtsEngine(Context context) {
        // Construction is asynchronous: the engine calls onInit on this object when it is ready.
        tts = new TextToSpeech(context, this);
        playingSmsSequence = false;
        playingCallSequence = false; 
    }
    
    public void applyDefaultLocale() {
        tts.setLanguage(Locale.getDefault());
    }

    public void speak(String text) {
        applyDefaultLocale();
        // QUEUE_FLUSH drops anything already queued, including pending sequence speech.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }
    
    public void setRate(float rate) {
        tts.setSpeechRate(rate);
    }   
    
    public void setPitchValue(float pitch) {
        tts.setPitch(pitch);
    }
    
    public void stopSpeaking() {
    	try {
	        // stop is called only while speaking; any exception is printed and swallowed.
	        if (tts != null && tts.isSpeaking()) {
	            tts.stop();
	        }
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    public void shutdown() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            // Resetting instance makes the next getInstance build a new engine; the tts field of
            // this object is not nulled.
            instance = null;
        }
    }

    @Override
    public void onInit(int status) {
        try {        

            tts.setSpeechRate(speechRate);
            tts.setPitch(pitch);                  

            // The player starts before the engine switch below, so its queueing can run alongside
            // that switch or the prompt.
            new Thread(new SequencePlayer(this, status)).start();

            if (isPackageInstalled(appContext.getPackageManager(), preferredEnginePackage))
                tts.setEngineByPackageName(preferredEnginePackage);                		
            else            
                promptEngineInstall();  
        }		
        catch (Exception e) {
            e.printStackTrace();
        }	
    }

    public void speakQueued(String text) {
        applyDefaultLocale();
        tts.speak(text, TextToSpeech.QUEUE_ADD, null);
    }

    public void playSilence(long duration) {
        tts.playSilence(duration, TextToSpeech.QUEUE_ADD, null);
    }

    private void promptEngineInstall() {
        AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
        alert.setTitle("Install recommeded speech engine?");
        alert.setMessage("Your device isn't using the recommended speech engine. Do you wish to install it?");
        alert.setPositiveButton("Yes", new InstallDataClickListener(this));
        alert.setNegativeButton("No, later", new UseEngineClickListener(this));
        alert.show();
    }     

    public static boolean isPackageInstalled(PackageManager pm, final String packageName) {
        // Only a NameNotFoundException turns the result false; a found package of any version
        // counts as installed.
        boolean exists = true; 
        try { 
            pm.getPackageInfo(packageName, 0); 
        } 
        catch (PackageManager.NameNotFoundException e) { 
            exists = false; 
        }       
        return exists;
    }
}
