package com.zaldenix.blockerEx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaldenix.x_blockerEx.R;

/**
 * Opened once the friends were asked: from now on the app waits for one of them to call.
 */
public class ACT_friendsConfrimExit extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_friends_confrim_exit);
		// receiver_IncomingCallInterceptor ends the waiting when a call is answered
		getSharedPreferences(Utills.prefrencesName, MODE_PRIVATE).edit().putBoolean(Utills.Waiting, true).commit();
	}

	public void homeClick(View v) {
		startActivity(new Intent(getApplicationContext(), ACT_Home.class));
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
