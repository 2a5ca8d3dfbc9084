/*
 * Shows the rules text that its layout holds; it has no other behaviour.
 */
package com.zaldenix.blockerEx;

import android.app.Activity;
import android.os.Bundle;

import com.zaldenix.x_blockerEx.R;

/**
 * Shows the rules.
 */
public class ACT_Reglamento extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reglamento);
	}
}
