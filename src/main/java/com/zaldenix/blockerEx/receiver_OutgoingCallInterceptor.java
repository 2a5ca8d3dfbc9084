package com.zaldenix.blockerEx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

/**
 * Compares the dialled number with the stored blocked list and cancels the call on a match.
 */
public class receiver_OutgoingCallInterceptor extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String dialingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		Log.i("OutgoingCallInterceptor","dialingNumber : "+dialingNumber);
		
		
		SharedPreferences iPrefs = context.getSharedPreferences(Utills.prefrencesName, Context.MODE_PRIVATE);
		// With no stored list, the default "X\n" splits into the single entry "X".
		String blockedNumberString = iPrefs.getString(Utills.prefrencesBlockedNumber, "X\n");
		Log.i("OutgoingCallInterceptor", "BLOCKED-NUMBERTot :"+blockedNumberString);
		
		ArrayList<String> blockedNumbs = new ArrayList<String>();
		
		// blocked numbers are stored one per line
		for(int i = 0; i<blockedNumberString.split("\n").length; i++)
		{
			// Only the stored entry loses its spaces. For example, " 555 12 " becomes "55512". A
			// blank line gives no entry, as every number would contain an empty one.
			String addThis =blockedNumberString.split("\n")[i].trim().replace(" ", "");
			if (!addThis.isEmpty())
				blockedNumbs.add(addThis);
			Log.i("OutgoingCallInterceptor", "BLOCKED-NUMBER-:"+i+" "+ addThis);
		}
		
		
		
		for(int i = 0; i<blockedNumbs.size(); i++)
		{
			// This is a substring match. Entry "5551" blocks "+15551234".
			if (dialingNumber.contains(blockedNumbs.get(i))) {
				Log.i("OutgoingCallInterceptor\n", "BLOCKED");	
				// cancel the outgoing call
				setResultData(null);

				
				Intent i1 = new Intent(context, ACT_ChangeBlockedConfirm.class);
				i1.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // An activity can be started from a receiver's context only with NEW_TASK.
                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(i1);
			    // one match is enough: the call is cancelled and the screen opened once
			    break;
			    
			} else {
				Log.i("OutgoingCallInterceptor", "ALLOWED");
			}
		}
	}

}
