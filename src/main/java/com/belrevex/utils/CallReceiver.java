package com.belrevex.utils;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

/**
 * Only missed calls are announced, and only while phoneEnabled is set. All other call events are
 * ignored.
 */
public class CallReceiver extends CallReceiver2  {

    @Override
    protected void onMissedCall(String number, Date start, Context context)  {

    	if(phoneEnabled)	{
			// The "number" extra makes BackgroundReaderService treat this as a call rather than an
			// SMS.
			Intent announceIntent = new Intent(context, BackgroundReaderService.class);
			announceIntent.putExtra("number", number);
			context.startService(announceIntent);
    	}
    }
    
    @Override
    protected void onBlockedCall(String number, Date start, Context context)  {
    
    }

    @Override
    protected void onOutgoingCall(String number, Date start, Context context) {
        //we don't want to do anything if an outgoing call is made
    }

    @Override
    protected void onCallFinished(String number, Date start, Date end, Context contex) {
        //nothing to do here as well, since we're only interested in missed calls
    }

	@Override
	protected void onCallEnded(String number, Date start, Date end, 
			Context context) {
		
	}

	@Override
	protected void onCallAnswered(String number, Date start, Context context) {

		
	}
}
