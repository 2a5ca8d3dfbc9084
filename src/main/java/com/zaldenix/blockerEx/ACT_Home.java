package com.zaldenix.blockerEx;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.zaldenix.x_blockerEx.R;

/**
 * Home screen, the way into the blocker flow.
 */
public class ACT_Home extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home);
	}

	public void blockerClick(View v) {
		SharedPreferences iPrefs = getSharedPreferences(Utills.prefrencesName, MODE_PRIVATE);
		// No blocked number yet: the first-time confirmation; otherwise the change screen.
		if (iPrefs.getString(Utills.prefrencesBlockedNumber, "-1").compareTo("-1") == 0) {
			startActivity(new Intent(getApplicationContext(), ACT_blockerConfirmation.class));
		} else {
			startActivity(new Intent(getApplicationContext(), ACT_ChangeBlockedConfirm.class));
		}
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
