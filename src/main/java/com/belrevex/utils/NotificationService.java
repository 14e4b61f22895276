/*
 * Accessibility service that reads notifications and toasts aloud for the apps listed in
 * apps_announce. Each event is checked against the prefAppsEnabled switch (off by default) and the
 * app list. It is turned into a sentence of prefix, app name and first event text. The sentence is
 * spoken through TtsEngine at the configured volume and repeat count, unless a call is active or
 * the engine is already playing that kind of sequence. Every fifth spoken announcement of each
 * kind posts a status-bar notification with the running total.
 */
package com.belrevex.utils;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

import com.belrevex.whoscalling.MainActivity;
import com.belrevex.whoscalling.R;

import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class NotificationService extends AccessibilityService {
	private TtsEngine speaker;
	/**
	 * Hold the last sentence that was built but not spoken, and are cleared at the start of each
	 * announced event.
	 */
	public static String pendingSpeech;
	public static String pendingToast;
	static NotificationManager nm;
	Notification notif;
	int totalNotiCount;
	int totalToastCount;
	/**
	 * Whether this instance has posted the summary notification, so it can be cancelled before the
	 * next one.
	 */
	boolean notificationShown;
	static int appNotiVolume;
	static int appToastVolume;
	
	public static int appNotiRepeat = 1;
	public static int appToastRepeat = 1;
	/**
	 * Set by isAppAnnounced, which must run before the sentence is built.
	 */
	String appName;
	Resources res;
	private AccessibilityServiceInfo serviceInfo;
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		boolean enabled = prefs.getBoolean("prefAppsEnabled", false);

		if (!enabled) {
			// Service has been disabled. Ignore the accessibility event.
			return;
		}
		res = this.getResources();
		boolean toastEnabled = prefs.getBoolean("prefToastEnabled", true);
		float speed = prefs.getFloat("prefSpeechRate", 1.0f);
		float pitch = prefs.getFloat("prefPitchRate", 1.0f);
		// Any exception while handling the event drops the event silently.
		try{
		speaker = TtsEngine.getInstance(NotificationService.this, speed, pitch);
	
		// Events from packages not in apps_announce do nothing.
		if(isAppAnnounced((String) event.getPackageName()) ){
		// Only interested in notifications.
		if (event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
			return;
		}
		
		String newNoti = prefs.getString("prefNotiPrefix", res.getString(R.string.new_noti));
		String newToast = prefs.getString("prefToastPrefix", res.getString(R.string.new_toast));
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Both volumes default to the music stream's maximum. The chosen volume is applied to that
		// stream before speaking and is not restored afterwards.
		appNotiVolume = prefs.getInt("prefAppNotiVolume", audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		appToastVolume = prefs.getInt("prefAppToastVolume", audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		appNotiRepeat = prefs.getInt("prefAppNotiRepeatTimes", 1);	
		appToastRepeat = prefs.getInt("prefAppToastRepeatTimes", 1);	
		
		pendingSpeech = null;
		pendingToast = null;

		if (speaker != null) {
			speaker.setRate(prefs.getFloat("prefSpeechRate", 1.0f));
			speaker.setPitchValue(prefs.getFloat("prefPitchRate", 1.0f));
		}

		
		// Build string for speech
		if (event.getParcelableData() instanceof Notification) {
			// Create the speech to be read aloud
			List<CharSequence> notetext = event.getText();
			if(notetext.size() > 0)
			{
				pendingSpeech = newNoti + " "+ appName + " ." + notetext.get(0).toString();
			}else{
				pendingSpeech = newNoti + " "+ appName;
			}
			
			// Nothing is spoken while CallStateReceiver marks a call active or while the engine plays
			// its notification sequence. In that case pendingSpeech stays set.
			if (speaker != null && !speaker.playingNotificationSequence && !CallStateReceiver.callActive) {

				audio.setStreamVolume(AudioManager.STREAM_MUSIC, appNotiVolume, 0);

				// With a repeat count of 3, the sentence is queued three times, each followed by
				// 800 ms of silence. With 1 it is queued once with no silence. With 0 or less
				// nothing is spoken, yet pendingSpeech is still cleared and the announcement
				// counted.
				for (int i = 0; i < appNotiRepeat; i++) {
					speaker.speakQueued(pendingSpeech);
					if (appNotiRepeat > 1) {
						speaker.playSilence(800L);
					}

				}
			
				pendingSpeech = null;
				countNotification();
			}
		} else if (toastEnabled){
			// Normal Toasts only
			List<CharSequence> toastText = event.getText();
			// Reached only for events without a Notification payload, and only when
			// prefToastEnabled (default true) is on; such events are handled as toasts.
			if(toastText.size() > 0)
			{
				pendingToast = newToast + " "+ appName + " ." + toastText.get(0).toString();
			}else{
				pendingToast = newToast + " "+ appName;
			}
			
			if (speaker != null && !speaker.playingToastSequence && !CallStateReceiver.callActive) {

				audio.setStreamVolume(AudioManager.STREAM_MUSIC, appToastVolume, 0);
				for (int i = 0; i < appToastRepeat; i++) {
					speaker.speakQueued(pendingToast);
					if (appToastRepeat > 1) {
						speaker.playSilence(800L);
					}

				}
				
				pendingToast = null;
				countToast();

			}
		}
		
	}
	}catch(Exception e){
	}
	}

	@Override
	public void onInterrupt() {
	}

	@Override
	public void onServiceConnected() {
		
		serviceInfo = new AccessibilityServiceInfo();
		// Delivers only notification-state events. notificationTimeout is the minimum gap in
		// milliseconds between two such events.
		serviceInfo.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			serviceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
		} else {
			serviceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		}
		serviceInfo.notificationTimeout = 100;
		setServiceInfo(serviceInfo);
		
	}
	
	/**
	 * Returns true only when apps_announce holds the package. In that case appName comes from
	 * app_name of the row with the lowest _id, because results are ordered by _id.
	 */
	private boolean isAppAnnounced(String packageName){
		Cursor c = null;
		ContactsDatabase contactsDatabase = new ContactsDatabase(this);
		try{
			contactsDatabase.open();
		 c = contactsDatabase.findAnnouncedApp(packageName);
		 if(c.getCount()>0){
			 c.moveToFirst();
			 appName = c.getString(1);
			 c.close();
			 contactsDatabase.close();
			 return true;
		 }
		}catch(Exception e){
			
		}
		 c.close();
		 contactsDatabase.close();
		 return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (speaker != null) {
			speaker.shutdown();
		}
	}

	/**
	 * Keeps two counters in preferences: a running total and a count towards five. Example: a
	 * stored count of 4 becomes 5, the summary is posted with the new total, and 0 is stored.
	 */
	private void countNotification() {

		SharedPreferences appNotiPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		int count = appNotiPrefs.getInt("prefAppNotiCounter", 0);
		totalNotiCount = appNotiPrefs.getInt("prefTotalAppNoti", 0);

		totalNotiCount++;
		count++;
		if (count >= 5) {
			notifyAnnounceLimit();
			count = 0;
		}

		SharedPreferences.Editor appNotiEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();

		appNotiEditor.putInt("prefAppNotiCounter", count);
		appNotiEditor.putInt("prefTotalAppNoti", totalNotiCount);
		appNotiEditor.commit();
	}
	
	/**
	 * res must already be set, which onAccessibilityEvent does before any announcement. The nm and
	 * notif set here are what showNotification uses.
	 */
	private void notifyAnnounceLimit(){

		
		
		nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notif = new Notification(R.drawable.ic_launcher,
				res.getString(R.string.app_name), System
						.currentTimeMillis());

		// Both summaries use id 1100, so a toast summary replaces a notification summary and the
		// reverse.
		if (this.notificationShown) {
        	nm.cancel(1100);
        	notificationShown=false;
        }
		
		String msg = res.getString(R.string.has_announced) + " " + totalNotiCount + " " + res.getString(R.string.notifications);



		showNotification(msg);
		notificationShown = true; 
	}

	private void countToast() {

		SharedPreferences toastPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		int count = toastPrefs.getInt("prefToastCounter", 0);
		totalToastCount = toastPrefs.getInt("prefTotalToastNoti", 0);

		totalToastCount++;
		count++;
		if (count >= 5) {
			notifyToastLimit();
			count = 0;
		}

		SharedPreferences.Editor toastPrefsEditor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		
		toastPrefsEditor.putInt("prefToastCounter", count);
		toastPrefsEditor.putInt("prefTotalToastNoti", totalToastCount);
		toastPrefsEditor.commit();
	}
	
	private void notifyToastLimit(){

		
		

		String msg = res.getString(R.string.has_announced) + " " + totalToastCount + " " + res.getString(R.string.toast);

		nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		notif = new Notification(R.drawable.ic_launcher,
				res.getString(R.string.app_name), System
						.currentTimeMillis());

		if (this.notificationShown) {
        	nm.cancel(1100);
        	notificationShown=false;
        }


		showNotification(msg);
		notificationShown = true;
	
	}
	
	/**
	 * Needs nm and notif set first, as the two limit methods do. NEW_TASK is required to start an
	 * activity from a service, and AUTO_CANCEL removes the entry when it is tapped.
	 */
	public void showNotification(String text) {
		Intent notifIntent = new Intent(this, MainActivity.class);

		notifIntent.putExtra("fromNoti", "");
		notifIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendIntent = PendingIntent.getActivity(this, 0,
				notifIntent, 0);

		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		notif.setLatestEventInfo(this, res.getString(R.string.app_name), text,
				pendIntent);
		nm.notify(1100, notif);
	}
}
