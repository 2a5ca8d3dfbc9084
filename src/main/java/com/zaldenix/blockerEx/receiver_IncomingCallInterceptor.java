/*
 * On a ringing broadcast, reads the stored settings and, if the waiting flag is set, registers a
 * call-state listener for that call. When the call is answered, the listener clears the waiting
 * flag in the preferences. When the call ends unanswered, it only stops listening. The receiver's
 * fields are filled in onReceive before the listener is registered, because the listener reads
 * them in its callbacks.
 */
package com.zaldenix.blockerEx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class receiver_IncomingCallInterceptor extends BroadcastReceiver {

	
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Kept in a field so the listener's stopListening can reach the telephony service later.
		this.context = context;
		String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
			//incoming call
			
			incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			
			
			// The preferences and waiting flag are stored in fields, because the listener reads
			// them after onReceive returns.
			iPrefs = context.getSharedPreferences(Utills.prefrencesName,
					Context.MODE_PRIVATE);
			waitingForFriends = iPrefs.getBoolean(Utills.Waiting, false);
			BlockedNumber = iPrefs.getString(Utills.prefrencesBlockedNumber, "");
			FriendNo1 = iPrefs.getString(Utills.selectedFriendID_1, "");
			FriendNo2 = iPrefs.getString(Utills.selectedFriendID_2, "");
			FriendNo3 = iPrefs.getString(Utills.selectedFriendID_3, "");
			
			if (waitingForFriends) {
				Log.i(FLOW_TAG, "waitingForFriends");
				PhoneStateChangeListener pscl = new PhoneStateChangeListener();
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// Each ringing broadcast seen while waiting registers a further listener, which stops
				// listening once that call has ended or been answered.
				tm.listen(pscl, PhoneStateListener.LISTEN_CALL_STATE);
			} else {
				Log.e(FLOW_TAG, "NOT waitingForFriends");
			}
		}
		
	}

	/**
	 * wasRinging records whether RINGING has been seen since this listener was registered. Only a
	 * ringing-to-idle or ringing-to-offhook change acts.
	 */
	private class PhoneStateChangeListener extends PhoneStateListener {
		String LOG_TAG = "PhoneStateChangeListener";
		public boolean wasRinging = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// An IDLE state with no ringing before it is ignored.
				if (wasRinging) {
					wasRinging = false;
					stopListening();
					if (waitingForFriends) {	
						Log.i(FLOW_TAG, "2a CALL CANCELLED waitingForFriends");
					} else {
						Log.e(FLOW_TAG, "2a CALL CANCELLED NOT waitingForFriends");
					}
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				wasRinging = true;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// Going off-hook after ringing means the call was answered. Off-hook without
				// ringing, as for an outgoing call, changes nothing.
				if (wasRinging) {
					wasRinging = false;
					stopListening();
					if (waitingForFriends) {
						Log.i(FLOW_TAG, "1a CALL RECEIVED waitingForFriends");
						// a ringing call was answered, so stop waiting
						iPrefs.edit().putBoolean(Utills.Waiting, false).commit();
							
					} else {
						Log.e(FLOW_TAG, "1a CALL RECEIVED NOT waitingForFriends");
					}
				}
				break;
			}
		}

		/**
		 * LISTEN_NONE unregisters this listener.
		 */
		private void stopListening() {
			((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
		}
	}
	String FLOW_TAG="X-LOVERBLOCKER";
	Context context;
	String incomingNumber;
	String BlockedNumber;
	String FriendNo1;
	String FriendNo2;
	String FriendNo3;
    SharedPreferences iPrefs;
    boolean waitingForFriends;
}
