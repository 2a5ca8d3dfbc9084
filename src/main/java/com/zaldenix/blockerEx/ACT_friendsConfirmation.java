/*
 * Shows the name of the contact about to be blocked, read from the shared preferences, and its
 * next button opens the friends picker.
 */
package com.zaldenix.blockerEx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldenix.x_blockerEx.R;

/**
 * Shows the picked contact and leads to the friends picker.
 */
public class ACT_friendsConfirmation extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_friends_confirmation);
		TextView name = (TextView) findViewById(R.id.name_friendsConfirmation);
		name.setText(getSharedPreferences(Utills.prefrencesName, MODE_PRIVATE).getString(Utills.prefrencesBlockedName, ""));
	}

	public void nextClick(View v) {
		startActivity(new Intent(getApplicationContext(), ACT_friendsListPicker.class));
		// This screen is not finished, unlike the change screen, so going back from the picker
		// returns here.
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
