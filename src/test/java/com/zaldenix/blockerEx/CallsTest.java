/*
 * Tests the app's call handling with broadcasts that the main looper delivers. An outgoing call to
 * a number in the blocked list is cancelled and opens the change screen. An answered incoming call
 * clears the waiting flag.
 */
package com.zaldenix.blockerEx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

public class CallsTest extends AppTest {
	/**
	 * Filled by the final receiver of the last dial.
	 */
	String resultData;

	/** Dials number as the phone does; returns the broadcast's final result data. */
	String dial(String number) {
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		// The broadcast is sent ordered so that the app's receiver can replace its result data,
		// and the final receiver reads whatever is left. The initial data is the number itself, so
		// a call that goes through returns it and a cancelled call returns null.
		app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				resultData = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// Delivers the broadcast before the result is read.
		ShadowLooper.idleMainLooper();
		return resultData;
	}

	@Test
	public void dialingTheBlockedContactCancelsTheCall() {
		// With no blocked number stored, the call keeps its number and no screen opens.
		assertEquals("5559876", dial("5559876"));
		assertNull(shadowOf(app).getNextStartedActivity());

		// Spaces inside and around a line do not stop +525559876 from matching 555 9876. The match
		// cancels the call and opens the change screen, while 600111 is left alone.
		prefs.edit().putString(Utills.prefrencesBlockedNumber, "555 1234\n 555 9876 ").commit();
		assertNull(dial("+525559876"));
		assertEquals(ACT_ChangeBlockedConfirm.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("600111", dial("600111"));
		assertNull(shadowOf(app).getNextStartedActivity());

		// An empty line in the list must not match every number.
		prefs.edit().putString(Utills.prefrencesBlockedNumber, "555 1234\n \n555 9876").commit();
		assertEquals("600111", dial("600111"));
	}

	/** A call that rings, then goes to state. */
	void ring(int state) {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// The ringing state is set on the telephony manager and also broadcast.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "600111");
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "600111"));
		ShadowLooper.idleMainLooper();
		// The second change is made only on the telephony manager, with no broadcast.
		phone.setCallState(state, "600111");
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void anAnsweredCallEndsTheWaiting() {
		ring(TelephonyManager.CALL_STATE_OFFHOOK);
		// When the flag was never set, an answered call does not create it.
		assertFalse(prefs.contains(Utills.Waiting));

		prefs.edit().putBoolean(Utills.Waiting, true).commit();
		// A call that rings and stops without being answered leaves the flag set.
		ring(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(prefs.getBoolean(Utills.Waiting, false));
		ring(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(prefs.getBoolean(Utills.Waiting, true));
	}
}
