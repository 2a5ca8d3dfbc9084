package com.zaldenix.blockerEx;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.widget.LoginButton;
import com.zaldenix.x_blockerEx.R;

import java.util.Arrays;

/**
 * The login fragment that ACT_Splash shows. Its Facebook button stays hidden until ACT_Splash
 * reveals it after the splash delay; the login result reaches ACT_Splash's UiLifecycleHelper.
 */
public class LoginActivity extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login, container, false);
		LoginButton authButton = (LoginButton) view.findViewById(R.id.authButton);
		authButton.setReadPermissions(Arrays.asList("public_profile", "user_friends"));
		return view;
	}
}
