package com.zaldenix.blockerEx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaldenix.x_blockerEx.R;

/**
 * Opened after login: asks the user to confirm their age before entering the app.
 */
public class ACT_CheckAge extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_check_age);
	}

	public void confirmClick(View v) {
		startActivity(new Intent(getApplicationContext(), ACT_Home.class));
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	public void declineClick(View v) {
		finish();
	}
}
