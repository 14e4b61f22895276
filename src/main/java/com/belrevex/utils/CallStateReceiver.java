/*
 * Turns phone-state broadcasts into six call callbacks that subclasses implement. onReceive keeps
 * the context in c and creates one static CallStateListener. For outgoing-call broadcasts it
 * passes the listener the dialled number; for other broadcasts it registers the listener with
 * TelephonyManager. The listener compares each state with the previous one to classify the call,
 * filters incoming calls through the save and ignore lists in ContactsDatabase, and keeps
 * callActive, which NotificationService reads.
 */
package com.belrevex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Date;

public abstract class CallStateReceiver extends BroadcastReceiver {

	/**
	 * Context from the latest broadcast. onReceive sets it before the listener exists, and the
	 * listener uses it for database and preference access.
	 */
	protected static Context c;
	/**
	 * True only from a RINGING to OFFHOOK transition until the next state event of any kind,
	 * because each event clears it first.
	 */
	public static boolean callActive;
	public boolean phoneEnabled;
	/**
	 * Created once. As an inner class it stays bound to the receiver instance that created it, and
	 * that instance receives every callback.
	 */
	static CallStateListener listener;
	
	public class CallStateListener extends PhoneStateListener {

		boolean ringing;
		boolean outgoing;
		boolean answered;
		Date callStart;
		/**
		 * Starts at IDLE, so an initial IDLE event is dropped as a repeat.
		 */
		int lastState = TelephonyManager.CALL_STATE_IDLE;
		String callNumber;
		boolean hasSaved = false;
		boolean hasIgnored = false;

		public void setNumber(String number) {
			callNumber = number;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			callActive = false;

			loadContactFlags(c);
			
			if (lastState == state) {
				// Ignore multiple call state events.
				return;
			}
			
			ContactsDatabase contactsDatabase = new ContactsDatabase(c);

			try {
				contactsDatabase.open();
			} catch (Exception e) {
			}

			switch (state) {

			case TelephonyManager.CALL_STATE_RINGING:
				ringing = true;
				callStart = new Date();
				callNumber = incomingNumber;
				loadPreferences(c);

				// If any saved contacts exist, only listed numbers start a callback. Otherwise, if
				// any ignored contacts exist, every number except the listed ones does; with
				// neither list, every call does. A failed open or lookup leaves success at 0,
				// which blocks the call under the save list and lets it through under the ignore
				// list.
				int success = 0;
				if (hasSaved) {
					try {
						success = contactsDatabase.findSaveContact(callNumber).getCount();
					} catch (Exception e) {
					}
					if (success > 0) {
						onIncomingCallStarted(callNumber, callStart, c);
					}
				} else if (hasIgnored) {
					try {
						success = contactsDatabase.findIgnoreContact(callNumber)
								.getCount();
					} catch (Exception e) {
					}
					if (success <= 0) {
						onIncomingCallStarted(callNumber, callStart, c);
					}
				} else {
					onIncomingCallStarted(callNumber, callStart, c);
				}

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// Callback mapping: RINGING to OFFHOOK calls onCallAnswered, any other OFFHOOK
				// calls onOutgoingCallStarted, and RINGING to IDLE calls onMissedCall.
				if (lastState == TelephonyManager.CALL_STATE_RINGING) {
					// Ringing then picked up-> Answered Call
					ringing = true;
					answered = true;
					callActive = true;
					outgoing = false;
					callStart = new Date();
					loadPreferences(c);
					onCallAnswered(callNumber, callStart, c);
				} else {
					// Neither ringing nor picked-> Outgoing Call.
					ringing = false;
					answered = false;
					callActive = false;
					outgoing = true;
					loadPreferences(c);
					onOutgoingCallStarted(callNumber, callStart, c);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (lastState == TelephonyManager.CALL_STATE_RINGING) {
					// Ringing but not answered-> Missed Call
					loadPreferences(c);
					onMissedCall(callNumber, callStart, c);

				} else if (outgoing) {
					// Outgoing call ended
					loadPreferences(c);
					onOutgoingCallEnded(callNumber, callStart, new Date(), c);
				} else if (ringing || answered) {
					// Incoming call which was picked up, then hung up
					loadPreferences(c);
					// Subclasses receive onIncomingCallEnded three times for each such call.
					onIncomingCallEnded(callNumber, callStart, new Date(), c);
					onIncomingCallEnded(callNumber, callStart, new Date(), c);
					onIncomingCallEnded(callNumber, callStart, new Date(), c);
					callActive = false;
				}
				break;
			}

			try {
				contactsDatabase.close();
			} catch (Exception e) {
			}
			// Updated only after the switch, because the branches above compare against the
			// previous state.
			lastState = state;
			hasSaved = false;
			hasIgnored = false;
		}
		
		/**
		 * Only ever sets the flags to true. onCallStateChanged clears them after each handled
		 * event, and a failure here leaves them as they were.
		 */
		private void loadContactFlags(Context c) {
			
			ContactsDatabase contactsDatabase;
			try {
				contactsDatabase = new ContactsDatabase(c);
				contactsDatabase.open();
				if (contactsDatabase.getSaveContacts().getCount() > 0) {
					hasSaved = true;
				}
				if (contactsDatabase.getIgnoreContacts().getCount() > 0) {
					hasIgnored = true;
				}
				
				contactsDatabase.close();
				
			} catch (Exception e) {
			}
		}
	}
	

	protected abstract void onIncomingCallStarted(String number, Date start, Context c);

	protected abstract void onIncomingCallEnded(String number, Date start, Date end,
			Context c);

	protected abstract void onOutgoingCallStarted(String number, Date start, Context c);

	protected abstract void onOutgoingCallEnded(String number, Date start, Date end,
			Context c);

	protected abstract void onCallAnswered(String number, Date start, Context c);

	protected abstract void onMissedCall(String number, Date start, Context c);

	/**
	 * Outgoing-call broadcasts carry the dialled number, which becomes callNumber for the next
	 * outgoing OFFHOOK. Every other action registers the listener for call-state changes.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		c = context;
		if (listener == null) {
			listener = new CallStateListener();
		}
		
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			listener.setNumber(intent.getExtras().getString(
					Intent.EXTRA_PHONE_NUMBER));
		} else {

			TelephonyManager telephony = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	/**
	 * Runs before every callback, so subclasses read an up-to-date phoneEnabled, which defaults to
	 * true.
	 */
	private void loadPreferences(Context c) {
		SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(c);
		phoneEnabled = prefs.getBoolean("prefPhoneEnabled", true);
	}

}
