/*
 * Turns each start intent into spoken output and a running tally. onStartCommand rereads the
 * preferences on every start (prefixes, volumes, repeat counts, rate and pitch), looks the number
 * up in the contacts provider, sets the music stream to the configured volume and hands the text
 * to TtsEngine with silences between repeats. announceSms and announcePhoneCall then bump counters
 * kept in the default shared preferences. Both summary paths post under id 1200, so an SMS summary
 * replaces a call summary and the reverse.
 */
package com.belrevex.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.belrevex.whoscalling.MainActivity;
import com.belrevex.whoscalling.R;

/**
 * Started service that speaks an incoming SMS (extra "phone") or an incoming call (extra "number")
 * through the shared TtsEngine. After every fifth announcement of a kind it posts a summary
 * notification.
 */
public class BackgroundReaderService extends Service  {
	
	/**
	 * Only smsBody has an initializer; spokenNumber and spokenMessage start null. Being static,
	 * these belong to the class rather than to one service instance, and each start overwrites
	 * them before use.
	 */
	public static String spokenNumber, spokenMessage, smsBody = "";
    /**
     * These initial values last only until the first start with an intent, which reloads them from
     * preferences with defaults 2 and 1.
     */
    public static int phoneRepeatTimes = 3, smsRepeatTimes = 1;
    public static boolean readSmsMessage; 
    
    /**
     * Volume levels on STREAM_MUSIC; each defaults to that stream's maximum when its preference is
     * unset.
     */
    static int smsVolume, phoneVolume;
    
    Resources resources;
    
    private TtsEngine speechService;
    
	static NotificationManager notificationManager;
    Notification notification;
    /**
     * Read from and written back to preferences in announceSms and announcePhoneCall, so the
     * totals survive restarts; these fields only carry the total into the notification text.
     */
    int smsNotiCount, phoneNotiCount;
    /**
     * Records whether this instance has posted a summary, so that the old one with id 1200 is
     * cancelled before a new one is sent.
     */
    boolean notiShowing;

    
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Cached here because onStartCommand and the notification builders read string resources
		// through it.
		resources = getResources();
					
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Rate and pitch default to 1.0 when unset. Any failure leaves speechService null, and
			// onStartCommand then skips speaking but still counts announcements.
			speechService = TtsEngine.getInstance(this,prefs.getFloat("prefSpeechRate", 1.0f),prefs.getFloat("prefPitchRate", 1.0f));		}
		catch (Exception e) {}		
	}

	@Override
	public int onStartCommand(Intent mIntent, int flags, int startId) {
		// START_STICKY_COMPATIBILITY lets the system restart the service with a null intent, and
		// this guard turns that case into a no-op.
		if(mIntent != null)	{
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				String prefMsgPrefix =prefs.getString("prefMsgPrefix", resources.getString(R.string.you_have_a_message));
				String prefPhonePrefix =prefs.getString("prefPhonePrefix", resources.getString(R.string.is_calling));
	
				AudioManager myAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				BackgroundReaderService.smsVolume = prefs.getInt("prefSmsVolume", 
							myAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				BackgroundReaderService.phoneVolume = prefs.getInt("prefPhoneVolume", 
						myAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				
				if(speechService != null)	{
					// Reapplied on every start, so rate or pitch values saved since the service
					// was created take effect on the next announcement.
					speechService.setRate(prefs.getFloat("prefSpeechRate", 1.0f));
					speechService.setPitchValue(prefs.getFloat("prefPitchRate", 1.0f));
				}
				
				phoneRepeatTimes   = prefs.getInt("prefPhoneRepeatTimes", 2);
				smsRepeatTimes     = prefs.getInt("prefSmsRepeatTimes", 1);
				readSmsMessage     = prefs.getBoolean("prefReadSmsMessage", true);
				
				// An intent carrying "phone" is treated as an SMS. "number" is checked only when
				// that extra is absent, so an intent with both extras is handled as an SMS.
				if(mIntent.hasExtra("phone"))	{
					String number 	= mIntent.getExtras().getString("phone");
					String name 	= lookupContactName(number);
					String time 	= mIntent.getExtras().getString("time");
		            String text 	= mIntent.getExtras().getString("text");

		            // Name and time are added only while the prefix equals the built-in default; a
		            // custom prefix is spoken alone. For example, the default prefix, a contact
		            // NAME and a time of 10:05 give prefix + " NAME at 10:05".
		            if (prefMsgPrefix.equals(resources.getString(R.string.you_have_a_message)))
		            	spokenMessage = prefMsgPrefix + " " + name + " at " + time;
		            else
		            	spokenMessage = prefMsgPrefix;

		            // When body reading is off, the body becomes empty, so the loop below queues
		            // the header and an empty string.
		            if(readSmsMessage)
		            	BackgroundReaderService.smsBody = text;
		            else
		            	BackgroundReaderService.smsBody = "";
		            
		            // Speech is skipped while the engine plays its SMS sequence or a call is
		            // active, but announceSms still counts the message.
		            if(speechService != null && !speechService.playingSmsSequence && !CallStateReceiver.callActive)	{	
			            myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, BackgroundReaderService.smsVolume, 0);
	
			            // With smsRepeatTimes 2 and a non-empty body the queue is header, silence,
			            // body, silence, header, silence, body, silence. With 1 the silence after
			            // the body is left out, and 0 or less queues nothing.
			            for (int i=0; i<smsRepeatTimes; i++)	{
			            	speechService.speakQueued(spokenMessage);
			            	speechService.playSilence(1200); 
			            	speechService.speakQueued(BackgroundReaderService.smsBody);
			            	
			        		if(BackgroundReaderService.smsRepeatTimes > 1 && !BackgroundReaderService.smsBody.equals(""))
			        			speechService.playSilence(1200);
						}
			            
						// Cleared once the text has been handed to the engine.
						spokenMessage = null;
					}	
					
					announceSms();	
				}
				else if (mIntent.hasExtra("number"))	{
					String number = mIntent.getExtras().getString("number");
		            String name = lookupContactName(number);
		            // Unlike the SMS header, the caller name always comes before the prefix,
		            // whatever the prefix is. An unmatched number gives "an unknown number"
		            // followed by the prefix.
		            spokenNumber = name + " " + prefPhonePrefix;
		            
		            // Speech is skipped while the engine plays its call sequence or a call is
		            // active, but the call is still counted.
		            if(speechService != null && !speechService.playingCallSequence && !CallStateReceiver.callActive)	{	
			            myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, BackgroundReaderService.phoneVolume, 0);

			            // With phoneRepeatTimes 3 the queue is name, silence, name, silence, name,
			            // silence. With 1 no silence is queued at all.
			            for (int i=0; i<phoneRepeatTimes; i++)	{
			            	speechService.speakQueued(spokenNumber);
			            	
			        		if(BackgroundReaderService.phoneRepeatTimes > 1)
			        			speechService.playSilence(700);
			            }
	
			            spokenNumber = null;
					}	
		            
		            announcePhoneCall();
		        }
			}
			catch (Exception e)	{
				// An exception anywhere above skips the remaining steps, including the counter
				// update for this start.
				e.printStackTrace();
			}
		}
		
        return START_STICKY_COMPATIBILITY;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onStart(Intent intent, int startId) {
	}
	
	/**
	 * Returns the display name of the first contact the provider matches for the number, or "an
	 * unknown number" when nothing matches. The cursor is closed on both paths.
	 */
	private String lookupContactName(String pNumber)	{

	      // The number is URI-encoded, so characters such as '+' or '#' stay inside one path
	      // segment of the filter URI.
	      Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(pNumber));
	      String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };

	      Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

	      try {
	      if(cursor.moveToFirst())
	    	  return cursor.getString(0);
	      else
	    	  return "an unknown number";
	      } finally {
	    	  cursor.close();
	      }
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the engine obtained in onCreate when the service ends.
        if (speechService != null)
        	speechService.shutdown();
    }

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}
	
    private void announcePhoneCall()	{
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    	// prefPhoneCounter counts calls since the last summary, and prefTotalPhoneNoti counts
    	// every call. For example, stored values 4 and 19 become 5 and 20, the summary reports 20,
    	// and 0 and 20 are saved.
    	int phoneCounter = prefs.getInt("prefPhoneCounter", 0);
		phoneNotiCount = prefs.getInt("prefTotalPhoneNoti", 0);
		
		++phoneNotiCount;
		
		++phoneCounter;
		
		if(phoneCounter >= 5)   {		
			showPhoneNotification();
			
			phoneCounter = 0;
		}	
	
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt("prefPhoneCounter", phoneCounter);
		editor.putInt("prefTotalPhoneNoti", phoneNotiCount);
		// commit writes synchronously, so the next start reads the updated counts.
		editor.commit();
	}
	
    private void showPhoneNotification()	{
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		notification = new Notification(R.drawable.ic_launcher, resources.getString(R.string.app_name), System.currentTimeMillis());

		// The cancel clears whichever summary this instance posted last, whether for SMS or for
		// calls, before the new one goes out.
		if(notiShowing)	{
			notificationManager.cancel(1200);
			notiShowing = false;
		}
		
		sendNotification(resources.getString(R.string.has_announced) + " " + phoneNotiCount + " " + resources.getString(R.string.just_caller_ids));

		notiShowing = true;
	}
	
    private void announceSms()	{
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Same scheme as announcePhoneCall but with separate keys, so SMS and call counters
		// advance independently. The count also rises when speech was skipped.
		int smsCounter = prefs.getInt("prefSmsCounter", 0);
		smsNotiCount = prefs.getInt("prefTotalSmsNoti", 0);
		
		++smsNotiCount;
		
		++smsCounter;
		
		if(smsCounter >= 5)   {		
			showSmsNotification();
			
			smsCounter = 0;
		}	

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		
		// save new message counts back to preferences
		editor.putInt("prefSmsCounter", smsCounter);
		editor.putInt("prefTotalSmsNoti", smsNotiCount);
		editor.commit();
	}
	
    private void showSmsNotification()	{
    	// Get instance of Notification Manager
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		notification = new Notification(R.drawable.ic_launcher, resources.getString(R.string.app_name), System.currentTimeMillis());

		if(notiShowing)	{
			notificationManager.cancel(1200);
			notiShowing = false;
		}
		
		sendNotification(resources.getString(R.string.has_announced) + " " + smsNotiCount + " " + resources.getString(R.string.just_sms));

		notiShowing = true;
	}

	public void sendNotification(String message) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("fromNoti", "");
		// CLEAR_TOP finishes any activities above an existing MainActivity. FLAG_CANCEL_CURRENT
		// replaces any earlier PendingIntent, so the newest intent is the one delivered.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		// AUTO_CANCEL removes the summary once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(this, resources.getString(R.string.app_name), message, pIntent);
		
		//sending notification
		notificationManager.notify(1200, notification); 
	}

}
