/*
 * Queues spoken announcements once the text-to-speech engine has initialised, and runs on its own
 * thread started from TtsEngine.onInit. It reads pending texts and settings from static fields of
 * BackgroundReaderService and NotificationService and handles up to four kinds in a fixed order:
 * SMS, call, app notification and toast. Each kind runs only when its text is non-null, its busy
 * flag on the shared engine is clear and CallStateReceiver reports no active call. A kind that
 * runs sets the music stream volume, appends speech and pauses to the engine queue, then clears
 * its flag and its pending text. Since everything is appended, the kinds play back in that same
 * order.
 */
package com.belrevex.utils;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

class SequencePlayer implements Runnable {

	final TtsEngine engine;
	/**
	 * Status code that onInit received; decides whether anything is queued.
	 */
	final int status;
	
	SequencePlayer(TtsEngine engine, int status) {
		
    	this.engine = engine;
    	this.status = status;
    }
	
	@Override
	public void run() {
		// On an init error nothing runs and no pending text is cleared, so it stays set for a
		// later run.
		if (status != TextToSpeech.ERROR) {      
            
            // The locale is set before any text is queued so every announcement uses the device
            // default language.
            engine.applyDefaultLocale();               
            
            // sms sequence
            if (BackgroundReaderService.spokenMessage != null && !engine.playingSmsSequence && !CallStateReceiver.callActive) {
                
            	// Busy flag on the shared engine; while it is set, this block is skipped. It stays
            	// set only while the texts are being queued, because speakQueued returns once the
            	// text is added.
            	engine.playingSmsSequence = true;
            	
            	// The audio service comes from the static context held by TtsEngine.
            	AudioManager audioManager = (AudioManager)TtsEngine.appContext.getSystemService(Context.AUDIO_SERVICE);
                // A positive configured volume is used as the stream level; zero or less means the
                // stream maximum. Flag 0 shows no volume UI.
                if  (BackgroundReaderService.smsVolume > 0)
                	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, BackgroundReaderService.smsVolume, 0);
                else {          
                	int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);                	
                	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                }
                
            	// With a repeat count of n, each pass reads the announcement, pauses 1200 ms and
            	// reads the body. When n is above 1 and the body is not empty, another 1200 ms
            	// follows each pass. For n = 2: announcement, pause, body, pause, announcement,
            	// pause, body, pause.
            	if (BackgroundReaderService.smsRepeatTimes > 0) {
            		
                	for (int i = 0; i < BackgroundReaderService.smsRepeatTimes; i++) {            		
                		
                		engine.speakQueued(BackgroundReaderService.spokenMessage);                 
                		engine.playSilence(1200);  
                		engine.speakQueued(BackgroundReaderService.smsBody);   
                		
                		if (BackgroundReaderService.smsRepeatTimes > 1 && !BackgroundReaderService.smsBody.equals("")) 
                    		engine.playSilence(1200);
                	}
            	}
            	else {
            		// A repeat count of zero or less still reads the announcement and body once.
            		engine.speakQueued(BackgroundReaderService.spokenMessage);                  
            		engine.playSilence(1200);  
            		engine.speakQueued(BackgroundReaderService.smsBody);          		  
            	}
            	
            	// The pending message is cleared so a later run does not queue it again; smsBody
            	// is left as it is.
            	engine.playingSmsSequence = false;
            	BackgroundReaderService.spokenMessage = null;
            }
            
            // call sequence
            if (BackgroundReaderService.spokenNumber != null && !engine.playingCallSequence && !CallStateReceiver.callActive) {
                
            	engine.playingCallSequence = true;
            	
            	AudioManager audioManager = (AudioManager)TtsEngine.appContext.getSystemService(Context.AUDIO_SERVICE);
                if  (BackgroundReaderService.phoneVolume > 0)
                	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, BackgroundReaderService.phoneVolume, 0);
                else {                	
                	int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);                	
                	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                }
                
            	// With n repeats, the number is spoken n times, and a 700 ms pause follows each
            	// one only when n is above 1. For n = 3: number, pause, number, pause, number,
            	// pause.
            	if (BackgroundReaderService.phoneRepeatTimes > 0) {
                	for (int i = 0; i < BackgroundReaderService.phoneRepeatTimes; i++) {            		
                		
                		engine.speakQueued(BackgroundReaderService.spokenNumber); 
                		
                		if (BackgroundReaderService.phoneRepeatTimes > 1) 
                    		engine.playSilence(700);
                		
                	}
            	}
            	else {
            		// A repeat count of zero or less speaks the number twice with a 700 ms gap.
            		engine.speakQueued(BackgroundReaderService.spokenNumber);       
            		engine.playSilence(700); 
            		engine.speakQueued(BackgroundReaderService.spokenNumber);        
            	}
            	
            	// Clearing spokenNumber stops the same call from being announced again by a later
            	// run.
            	engine.playingCallSequence = false;
            	BackgroundReaderService.spokenNumber = null;
            }  
            
            // app notification sequence
            if (NotificationService.pendingSpeech != null && !engine.playingNotificationSequence && !CallStateReceiver.callActive) {
            	
            	engine.playingNotificationSequence = true;
            	AudioManager audioManager = (AudioManager)TtsEngine.appContext.getSystemService(Context.AUDIO_SERVICE);
                if  (NotificationService.appNotiVolume > 0)
                	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, NotificationService.appNotiVolume, 0);
                else {
                	int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                }   
                
            	// Notification text is repeated the configured number of times, with 800 ms after
            	// each when the count is above 1; otherwise it is spoken once.
            	if (NotificationService.appNotiRepeat > 0) {
            		
                	for (int i = 0; i < NotificationService.appNotiRepeat; i++) {            		
                		 
                		engine.speakQueued(NotificationService.pendingSpeech); 
                		if (NotificationService.appNotiRepeat > 1)
                    		engine.playSilence(800);  
                		
                	}
            	}
            	else 
            		engine.speakQueued(NotificationService.pendingSpeech);                
            	
            	// Flag and pending text are cleared together once the notification speech is
            	// queued.
            	engine.playingNotificationSequence = false;
            	NotificationService.pendingSpeech = null;
            	
            }        
            
            // app toast sequence
            if (NotificationService.pendingToast != null && !engine.playingToastSequence && !CallStateReceiver.callActive) {
            	
            	engine.playingToastSequence = true;
            	
            	AudioManager audioManager = (AudioManager)TtsEngine.appContext.getSystemService(Context.AUDIO_SERVICE);
                if  (NotificationService.appToastVolume > 0)
                	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, NotificationService.appToastVolume, 0);
                else {
                	int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                }
                
            	// Toast text follows the same rule as notifications: repeats with 800 ms gaps when
            	// the count is above 1, else one reading.
            	if (NotificationService.appToastRepeat > 0) {
            		
                	for (int i = 0; i < NotificationService.appToastRepeat; i++) {            		
                		 
                		engine.speakQueued(NotificationService.pendingToast); 
                		if (NotificationService.appToastRepeat > 1)
                    		engine.playSilence(800);  
                		
                	}
            	}
            	else 
            		engine.speakQueued(NotificationService.pendingToast);
            	
            	// Clearing pendingToast ends the toast sequence so it is not queued twice.
            	engine.playingToastSequence = false;
            	NotificationService.pendingToast = null;
            }           
        } 
	}
}
