package com.zaldenix.blockerEx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.zaldenix.stubs.ContactsStandIn;
import com.zaldenix.stubs.FacebookStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Starts the stand-ins and gives the tests the app's own ways between screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	FacebookStandIn facebook;
	Application app;
	SharedPreferences prefs;

	@Before
	public void standIns() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(Utills.prefrencesName, Context.MODE_PRIVATE);
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		// The SDK's statics outlive a test: the active session, the context its token cache uses,
		// and the broadcasts that tell earlier tests' screens of session changes
		Session.setActiveSession(null);
		clear(Session.class, "staticContext");
		clear(LocalBroadcastManager.class, "mInstance");
		facebook = new FacebookStandIn();
		facebook.addUser("1", "Ana", true, true);
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
	}

	static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Lets the background work the test started end within it. */
	@After
	public void stopStandIns() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// A task waits in AsyncTask's serial queue before the pool counts it, and one queued after
		// it ends only once it has; the results it posts may start more tasks
		boolean quiet;
		do {
			waitForQueuedTasks();
			waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
			quiet = shadowOf(Looper.getMainLooper()).isIdle();
			ShadowLooper.idleMainLooper();
		} while (!quiet);
		facebook.stop();
	}

	/** Waits for the tasks now in AsyncTask's serial queue to end, leaving what they post unrun. */
	static void waitForQueuedTasks() throws Exception {
		FutureTask<Void> last = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		last.get(5, TimeUnit.SECONDS);
	}

	/** The screen, running as one that another screen started: not its task's root. */
	static <T extends Activity> T start(Class<T> screen) {
		return started(Robolectric.buildActivity(screen).setup().get());
	}

	static void tap(Activity screen, int view) {
		screen.findViewById(view).performClick();
	}

	static <T extends Activity> T started(T screen) {
		shadowOf(screen).setIsTaskRoot(screen instanceof ACT_Splash);
		return screen;
	}

	/** Checks that from has just started screen; returns the intent that starts it. */
	static Intent opened(Activity from, Class<? extends Activity> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen that from has just started, running. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		return started(Robolectric.buildActivity(screen, opened(from, screen)).setup().get());
	}

	/** Runs the main looper until done holds, for up to five seconds. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	static AlertDialog waitForDialog() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The names the list shows, each followed by ";". */
	static String names(ListView list, int nameView) {
		String names = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names += ((TextView) list.getAdapter().getView(i, null, list).findViewById(nameView)).getText() + ";";
		}
		return names;
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	ACT_Splash signIn() throws Exception {
		return signIn("1");
	}

	/** Signs the user in through the splash's login button; returns the splash, finished and destroyed. */
	ACT_Splash signIn(String userId) throws Exception {
		ActivityController<ACT_Splash> controller = Robolectric.buildActivity(ACT_Splash.class).setup();
		ACT_Splash splash = started(controller.get());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		tap(splash, com.zaldenix.x_blockerEx.R.id.authButton);
		facebook.signIn(splash, userId);
		waitFor(splash::isFinishing);
		controller.pause().stop().destroy();
		return splash;
	}
}
