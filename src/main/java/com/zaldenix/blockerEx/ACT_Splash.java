/*
 * Runs the splash screen that leads into Facebook login, fetches the user's profile and moves on
 * to the age check. Every lifecycle callback is forwarded to a UiLifecycleHelper, which reports
 * session changes to `callback` and from there to onSessionStateChange. Session changes are acted
 * on only while `isResumed` is true, that is between onResume and onPause. Once a session is open,
 * getProfileInformation stores the profile's name and id in shared preferences and starts
 * ACT_CheckAge. When there is no network, isInternetConnected sends the user to ACT_Home instead.
 */
package com.zaldenix.blockerEx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.LoginButton;
import com.zaldenix.x_blockerEx.R;

import java.util.Arrays;
import java.util.List;

public class ACT_Splash extends FragmentActivity {
	/**
	 * Delay in milliseconds (5000 = 5 seconds), shared by the delayed login and by the delayed
	 * reveal of the auth button.
	 */
	int SPLASH_DISPLAY_TIME = 5000;

	private static final String TAG = "Facebook Login";

	private LoginActivity mainFragment;

	private Button fButton;

	private static final List<String> PERMISSIONS = Arrays.asList("public_profile", "publish_actions", "user_friends");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash);
		// `callback` is a field initializer, so it is already set when the helper is built here,
		// before the saved state is handed on.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		// A null bundle means first creation; otherwise the activity is being restored after a
		// configuration change or process death.
		if (savedInstanceState == null) {
			// Add the fragment on initial activity setup
			mainFragment = new LoginActivity();
			// Replacing android.R.id.content puts the fragment over the act_splash layout set just
			// above.
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mainFragment).commit();
		} else {
			// On restored state remove the fragment and log in after the splash delay
			mainFragment = (LoginActivity) getSupportFragmentManager().findFragmentById(android.R.id.content);
			// On restore the fragment is removed, which exposes the act_splash layout again.
			getSupportFragmentManager().beginTransaction().remove(mainFragment).commit();

			// After 5 s, login is tried only when online; when offline, isInternetConnected has
			// already started ACT_Home and finished this activity.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isInternetConnected(ACT_Splash.this) == true) {
						LoginWithFB();

					}
				}

			}, SPLASH_DISPLAY_TIME);
		}
	}

	private UiLifecycleHelper uiHelper;

	/**
	 * Set in onResume and cleared in onPause; session changes arriving while paused are dropped.
	 */
	private boolean isResumed = false;

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		uiHelper.onResume();

		// A new delayed reveal is posted on every resume, so each return to the foreground shows
		// the auth button again 5 s later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				removeSplash();
			}

		}, SPLASH_DISPLAY_TIME);

	}

	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
		uiHelper.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);

	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// The button is looked up on each state change, and the null check covers layouts without
		// it.
		fButton = (Button) findViewById(R.id.authButton);

		if (isResumed) {
			if (state.isOpened()) {
				if (fButton != null) {
					fButton.setVisibility(View.GONE);
				}

				// Hiding the button first keeps it from being pressed again while the profile
				// request and navigation proceed.
				getProfileInformation(session);
			} else if (state.isClosed()) {

				Log.i("SESSION-onSessionStateChange", "CLOSED");

				if (exception != null)
				{
					Log.e("SESSION-onSessionStateChange", "CLOSED : EXCEPTION: " + exception.getMessage());
				}
			}
		}

	}

	private void removeSplash() {

		// The same view id is cast to LoginButton here and to Button in onSessionStateChange.
		LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
		if (authButton != null) {
			authButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reuses the active session or creates one. A session that is neither opened nor closed is
	 * opened for read with its own current permissions. Any other session goes through
	 * openActiveSession with the login UI allowed, and both routes report to `callback`.
	 */
	private void LoginWithFB() {
		Session currentSession = Session.getActiveSession();

		if (currentSession == null) {
			// no current session
			currentSession = new Session(this);
		} else {
			Session.setActiveSession(currentSession);
		}
		List<String> permissions = currentSession.getPermissions();

		if (!currentSession.isOpened() && !currentSession.isClosed()) {

			if (!permissions.contains(PERMISSIONS)) {
				currentSession.openForRead(new Session.OpenRequest(this).setCallback(callback).setPermissions(permissions));

			}

		}

		else {

			Session.openActiveSession(this, true, callback);
		}
	}

	/**
	 * Returns true only when an active network exists, is available and is connected. On false it
	 * also starts ACT_Home and finishes `iAct`, so callers must not touch that activity
	 * afterwards.
	 */
	public static boolean isInternetConnected(Activity iAct) {
		boolean iRc = true;
		ConnectivityManager conMgr = (ConnectivityManager) iAct.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {
			iRc = true;
		} else {
			iRc = false;
			Intent mainIntent = new Intent(iAct, ACT_Home.class);

			iAct.startActivity(mainIntent);

			// close this activity
			iAct.finish();

		}

		return iRc;
	}

	public void getProfileInformation(Session session) {
		// The request runs asynchronously, so the navigation below happens at once, without
		// waiting for the response.
		new Request(session, "/me/", null, HttpMethod.GET, new Request.Callback() {

			@Override
			public void onCompleted(Response response) {
				GraphObject graphObject = response.getGraphObject();
				FacebookRequestError error = response.getError();

				if (error != null) {
					Log.e("Error", error.getErrorMessage());
				} else {

					SharedPreferences iPrefs = getSharedPreferences(Utills.prefrencesName, MODE_PRIVATE);
					// Each value is written with its own editor and apply(). The Graph id is
					// stored under both the FacebookID and AzureUserID keys.
					iPrefs.edit().putString(Utills.prefrencesUserName, (String) graphObject.getProperty("name")).apply();
					iPrefs.edit().putString(Utills.FacebookID, (String) graphObject.getProperty("id")).apply();
					iPrefs.edit().putString(Utills.AzureUserID, (String) graphObject.getProperty("id")).apply();

					Log.i(TAG, "id:" + graphObject.getProperty("id"));
					Log.i(TAG, "name:" + graphObject.getProperty("name"));

				}
			}

		}).executeAsync();

		Intent mainIntent = new Intent(getApplicationContext(), ACT_CheckAge.class);
		startActivity(mainIntent);

		// close this activity
		finish();

		// Called after finish() so the slide animation applies to the switch to ACT_CheckAge.
		overridePendingTransition(R.anim.left_in, R.anim.left_out);

	}
}
