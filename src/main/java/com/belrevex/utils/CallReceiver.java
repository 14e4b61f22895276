package com.belrevex.utils;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

/**
 * Only incoming calls are announced, while they ring, and only while phoneEnabled is set. All
 * other call events are ignored.
 */
public class CallReceiver extends CallStateReceiver  {

    @Override
    protected void onIncomingCallStarted(String number, Date start, Context context)  {

    	if(phoneEnabled)	{
			// The "number" extra makes BackgroundReaderService treat this as a call rather than an
			// SMS.
			Intent announceIntent = new Intent(context, BackgroundReaderService.class);
			announceIntent.putExtra("number", number);
			context.startService(announceIntent);
    	}
    }
    
    @Override
    protected void onOutgoingCallStarted(String number, Date start, Context context)  {
    
    }

    @Override
    protected void onMissedCall(String number, Date start, Context context) {
        //we don't want to do anything if a call is missed
    }

    @Override
    protected void onOutgoingCallEnded(String number, Date start, Date end, Context context) {
        //nothing to do here as well, since we're only interested in incoming calls
    }

	@Override
	protected void onIncomingCallEnded(String number, Date start, Date end, 
			Context context) {
		
	}

	@Override
	protected void onCallAnswered(String number, Date start, Context context) {

		
	}
}
