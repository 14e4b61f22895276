/*
 * Speaks notifications posted by other apps while prefAppsEnabled is set. Each notification's
 * package name is looked up in the ContactsDatabase list of announced apps. A match supplies
 * appLabel, and the text is built from the configured prefix, that label and, on KitKat and later,
 * the notification's title and text. The music stream is set to the configured volume and the text
 * is queued the configured number of times. updateAppCounter then posts a summary with id 1100
 * after every fifth spoken notification.
 */
package com.belrevex.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.belrevex.whoscalling.MainActivity;
import com.belrevex.whoscalling.R;

public class NLService extends NotificationListenerService {
	
	private String nowLabel = "now";
	private AnnouncerReceiver notificationReceiver;
	/**
	 * Static; both are reset to null before each announcement, and appNotiText is cleared again
	 * after queuing.
	 */
	public static String appNotiText, appToastText;
	public static int appNotiRepeatTimes = 1, appToastRepeatTimes  = 1;
    /**
     * Set by isPackageAllowed and read when the spoken text is built, so the lookup must run
     * first.
     */
    String appLabel;
    static int appNotiVolume;     
    Resources resources;  
    
    private TtsEngine speechService;
    
	static NotificationManager notificationManager;
    Notification notification;
    int appNotiCount;
    boolean appNotiShowing;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        notificationReceiver = new AnnouncerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belrevex.utils.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
        registerReceiver(notificationReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(notificationReceiver);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification mNotification) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// Defaults to false, so nothing is spoken until app announcements are turned on.
    	boolean appsEnabled = prefs.getBoolean("prefAppsEnabled", false);
    	
    	if(appsEnabled)	{
    		// Assigned before anything below reads strings, including showAppNotification reached
    		// through updateAppCounter.
    		resources = getResources();
    		
    		float speechRate = prefs.getFloat("prefSpeechRate", 1.0f);
    		float pitchRate = prefs.getFloat("prefPitchRate", 1.0f);

    		try	{
    			// Any exception from here to the counter update, such as a failed lookup, is
    			// swallowed, and the notification is simply not announced.
    			speechService = TtsEngine.getInstance(this,speechRate,pitchRate);
    		
		    	if(isPackageAllowed(mNotification.getPackageName()))	{
		    		String prefNotiPrefix = prefs.getString("prefNotiPrefix", resources.getString(R.string.new_noti));
		    		AudioManager myAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		    		NLService.appNotiVolume = prefs.getInt("prefAppNotiVolume", 
		    					myAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

		    		NLService.appNotiRepeatTimes = prefs.getInt("prefAppNotiRepeatTimes", 1);
		    		NLService.appToastRepeatTimes = prefs.getInt("prefAppToastRepeatTimes", 1);

		    		NLService.appNotiText = null;
		    		NLService.appToastText = null;

		    		if(speechService != null)	{
		    			speechService.setRate(prefs.getFloat("prefSpeechRate", 1.0f));
		    			speechService.setPitchValue(prefs.getFloat("prefPitchRate", 1.0f));
		    		}
		    		
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		            	Bundle extras = mNotification.getNotification().extras;
		            	// A notification without EXTRA_TEXT makes toString() throw, and the outer
		            	// catch drops it unspoken. Example result: prefix + " LABEL ." + title + "
		            	// ." + text.
		            	String notificationText = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		            	CharSequence notificationTitle = extras.getCharSequence(Notification.EXTRA_TITLE);
			    		NLService.appNotiText = prefNotiPrefix + " " + appLabel + " ." + notificationTitle + " ." + notificationText;
		            }
		            else
		            	NLService.appNotiText = prefNotiPrefix + " " + appLabel;
		            
					// Unlike the SMS and call paths, the counter advances only when speech is
					// actually queued.
					if(speechService != null && !speechService.playingNotificationSequence && !CallStateReceiver.callActive)	{	
						myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, NLService.appNotiVolume, 0);
						
			            // With a repeat count of 2 the queue is text, silence, text, silence. With
			            // 1 no silence follows.
			            for (int i=0; i<NLService.appNotiRepeatTimes; i++)	{
			            	speechService.speakQueued(NLService.appNotiText);	
			            	if(NLService.appNotiRepeatTimes  > 1)
				        			speechService.playSilence(800);
			            }
			            
			            NLService.appNotiText = null;
			            
			            updateAppCounter();
		    		}
		    	}
    		}
    		catch (Exception e){}
    	}
    }

    /**
     * On a match, appLabel is set from column 1 of the first row and true is returned; otherwise
     * false. The cursor and database are closed either way.
     */
    private boolean isPackageAllowed(String packageName)   {
		
    	ContactsDatabase myContactsDatabase = new ContactsDatabase(this);
    	Cursor cc = null;
		
    	try {
			myContactsDatabase.open();
			
			cc = myContactsDatabase.findAnnouncedApp(packageName);

			if(cc.getCount() > 0)		{
				cc.moveToFirst();
				//---set the app label for coming announcement---
	    		appLabel = cc.getString(1);

				cc.close();
				myContactsDatabase.close();
				return true;
			}
		}
		catch (Exception e) {}
		
		cc.close();
		myContactsDatabase.close();
		
		return false;
	}


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }


    private void showAppNotification()	{
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		notification = new Notification(R.drawable.ic_launcher, resources.getString(R.string.app_name), System.currentTimeMillis());

		if(appNotiShowing)	{
			// Same id as the notify call below, so the previous summary from this instance is
			// removed first.
			notificationManager.cancel(1100);
			appNotiShowing = false;
		}
		
		sendNotification(resources.getString(R.string.has_announced) + " " + appNotiCount + " " + resources.getString(R.string.notifications));

		appNotiShowing = true;
	}
	
	public void sendNotification(String message) {
		Intent intent = new Intent(this, MainActivity.class);
		
		intent.putExtra("fromNoti", "");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(this, resources.getString(R.string.app_name), message, pIntent);
		
		//sending notification
		notificationManager.notify(1100, notification); 
	}
	
    private void updateAppCounter()	{
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// prefAppNotiCounter counts spoken notifications since the last summary, and
		// prefTotalAppNoti counts all of them. For example, 4 and 9 become 5 and 10, a summary for
		// 10 is posted, and 0 and 10 are saved.
		int appNotiCounter = prefs.getInt("prefAppNotiCounter", 0);
		appNotiCount = prefs.getInt("prefTotalAppNoti", 0);
		
		++appNotiCount;
		
		++appNotiCounter;
		
		if(appNotiCounter >= 5)   {		
			showAppNotification();
			
			appNotiCounter = 0;
		}	

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt("prefAppNotiCounter", appNotiCounter);
		editor.putInt("prefTotalAppNoti", appNotiCount);
		// commit writes synchronously, so the next notification reads the new counts.
		editor.commit();
	}

	class AnnouncerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	
        }
    }
}
