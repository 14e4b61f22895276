/*
 * Filters incoming SMS broadcasts and forwards accepted ones to BackgroundReaderService. onReceive
 * acts only when prefSmsEnabled is set. loadSmsFilters first checks the contacts database for
 * whitelist and blacklist entries, and the sender of the last PDU is then tested against the
 * active list. announceSms starts the service once per PDU, passing the sender, a formatted time
 * and the body.
 */
package com.belrevex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IncomingSms extends BroadcastReceiver {
	
	/**
	 * Set to true by loadSmsFilters when the matching list has rows; nothing in this class sets
	 * them back to false.
	 */
	boolean whitelistEnabled = false, blacklistEnabled = false;
	final SmsManager smsManager = SmsManager.getDefault();

	public void onReceive(Context context, Intent intent) { 
		
		SharedPreferences prefs     = PreferenceManager.getDefaultSharedPreferences(context);
		boolean smsEnabled = prefs.getBoolean("prefSmsEnabled", false);
		
		if (smsEnabled)  {	
			
			loadSmsFilters(context);
			
			ContactsDatabase myContactsDatabase = new ContactsDatabase(context);
			// If opening fails, the lookups below throw, are caught, and count as zero rows.
			try	{
				myContactsDatabase.open();
				}
			catch (Exception e)	{}

			String address = "";
			
			//---get the SMS message passed in---
			Bundle bundle = intent.getExtras();		

			if (bundle != null) {
				//---retrieve the SMS message received---
				try {
					Object[] pdus = (Object[]) bundle.get("pdus");
				
		
					//---get the sender address---
					for (int i=0; i<pdus.length; i++){
						SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])pdus[i]);
						// Overwritten for each PDU, so the filter checks the sender of the last
						// one.
						address=smsMessage.getOriginatingAddress(); 
					}
				}
				catch (Exception e)	{}
			}

			//---white list support enabled---
			if(whitelistEnabled)	{
				int rows = 0;
				try {rows = myContactsDatabase.findSaveSmsContact(address).getCount(); }
				catch (Exception e) {}
				// Only listed senders are announced. A failing lookup leaves rows at 0, and the
				// SMS is dropped.
				if(rows > 0)	{
					announceSms(context, intent);
				}
			}
			//---black list support enabled---
			else if(blacklistEnabled)	{
				int rows = 0;
				try {rows = myContactsDatabase.findIgnoreSmsContact(address).getCount(); }
				catch (Exception e) {}
				// A failing lookup also leaves rows at 0 here, so the SMS is announced.
				if(rows <= 0)	{
					announceSms(context, intent);
				}
			}
			else
				announceSms(context, intent);
			
			try {
				myContactsDatabase.close();
			} catch (Exception e1) {}
	    }		
	}
	
	private void announceSms(Context context, Intent intent)	{
		Bundle bundle = intent.getExtras();		
		if (bundle != null)	{
			try {
				Object[] pdus = (Object[]) bundle.get("pdus");
			
	
				//---announce each SMS message---
				for (int i=0; i<pdus.length; i++){
					SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])pdus[i]);
					String text 	= smsMessage.getDisplayMessageBody();
					String number 	= smsMessage.getOriginatingAddress(); 
					Date messageTime = new Date(smsMessage.getTimestampMillis());
					// The no-argument SimpleDateFormat uses the default locale's short date and
					// time pattern.
					String time 	= new SimpleDateFormat().format(messageTime); 
			        
					Intent announceIntent = new Intent(context, BackgroundReaderService.class);
					announceIntent.putExtra("phone", number);
					announceIntent.putExtra("time", time);
					announceIntent.putExtra("text", text);
					context.startService(announceIntent);
				}
			}
			catch (Exception e)	{}
		}
	}
	
	/**
	 * Opens its own database handle only to check whether each list has rows. An exception leaves
	 * both flags as they were.
	 */
	private void loadSmsFilters(Context context)	{
		ContactsDatabase myContactsDatabase = null;
		
		try	{
			myContactsDatabase = new ContactsDatabase(context);
			myContactsDatabase.open();

			int rows = myContactsDatabase.getSaveSmsContacts().getCount();
			
			if(rows > 0)
				whitelistEnabled = true;

			rows = myContactsDatabase.getIgnoreSmsContacts().getCount();
			
			if(rows > 0)
				blacklistEnabled = true;

			myContactsDatabase.close();
		}
		catch (Exception e)	{}
	}
}
