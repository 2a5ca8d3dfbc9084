package com.zaldenix.blockerEx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.zaldenix.x_blockerEx.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class SplashTest extends AppTest {

	@Test
	public void loginButtonShowsAfterTheDelay() {
		ACT_Splash splash = start(ACT_Splash.class);
		View button = splash.findViewById(R.id.authButton);
		assertEquals(View.INVISIBLE, button.getVisibility());
		// Advancing the main looper's clock five seconds runs the work the splash posted with a
		// delay, which is what turns the button visible.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	@Test
	public void loginSavesTheProfileAndOpensTheAgeCheck() throws Exception {
		opensTheAgeCheckAndSavesTheProfile(signIn());
	}

	/** Where a login from the splash ends: ACT_CheckAge, with Ana's name and id saved. */
	void opensTheAgeCheckAndSavesTheProfile(ACT_Splash splash) throws Exception {
		next(splash, ACT_CheckAge.class);
		waitFor(() -> "Ana".equals(prefs.getString(Utills.prefrencesUserName, null)));
		assertEquals("1", prefs.getString(Utills.FacebookID, null));
	}

	@Test
	public void restoredSplashOpensHomeAfterTheDelayWhenOffline() {
		ActivityController<ACT_Splash> controller = Robolectric.buildActivity(ACT_Splash.class).setup();
		// Clearing the active network before recreate() means the restored activity sees no
		// connection and takes the offline path.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ACT_Splash splash = controller.recreate().get();
		// Right after recreation no fragment fills the content view and no activity has started,
		// so both really wait for the five-second delay.
		assertNull(splash.getSupportFragmentManager().findFragmentById(android.R.id.content));
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		next(splash, ACT_Home.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void restoredSplashLogsInAfterTheDelayWhenOnline() throws Exception {
		// setup() then recreate() drives the restored-state path of ACT_Splash, unlike start(),
		// which the first tests use.
		ACT_Splash splash = started(Robolectric.buildActivity(ACT_Splash.class).setup().recreate().get());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// Signing in only after the delay matches the online path, where the login begins once the
		// looper has run.
		facebook.signIn(splash, "1");
		// The profile checks run only after the splash is finishing, since the prefs are written
		// as part of that flow.
		waitFor(splash::isFinishing);
		opensTheAgeCheckAndSavesTheProfile(splash);
	}
}
