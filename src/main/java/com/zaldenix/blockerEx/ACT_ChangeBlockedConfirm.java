/*
 * Shows the name of the contact already blocked, read from the shared preferences. Its next button
 * replaces this screen with the contact picker so that a different contact can be chosen.
 */
package com.zaldenix.blockerEx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldenix.x_blockerEx.R;

/**
 * Shows the blocked contact and leads to the contact picker to change it.
 */
public class ACT_ChangeBlockedConfirm extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_blocked_confirm);
		TextView name = (TextView) findViewById(R.id.name_changeBlockedConfirm);
		// With no stored name, the label is left empty.
		name.setText(getSharedPreferences(Utills.prefrencesName, MODE_PRIVATE).getString(Utills.prefrencesBlockedName, ""));
	}

	public void nextClick(View v) {
		startActivity(new Intent(getApplicationContext(), ACT_blockerListPicker.class));
		// The screen finishes itself, so backing out of the picker skips it.
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
