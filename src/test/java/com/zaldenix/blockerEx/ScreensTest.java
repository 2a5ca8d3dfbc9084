/*
 * Walks the screens that need neither Facebook nor contacts: the age check, home's choice between
 * the first-time and change screens, and both confirmation screens. It also covers the friends,
 * rules and back tabs on the two blocker screens and the waiting flag of the exit screen. Each
 * step checks the intent that a screen started and runs the next screen from that intent.
 */
package com.zaldenix.blockerEx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.zaldenix.x_blockerEx.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ScreensTest extends AppTest {
	/** The blocker screens that show the tab bar. */
	static final List<Class<? extends Activity>> tabScreens = Arrays.asList(ACT_blockerConfirmation.class, ACT_blockerListPicker.class);

	void block(String number, String name) {
		// Stores a blocked contact, which switches home's blocker button and the friends tab to
		// their later paths.
		prefs.edit().putString(Utills.prefrencesBlockedNumber, number).putString(Utills.prefrencesBlockedName, name).commit();
	}

	@Test
	public void ageCheckLeadsHomeAndHomeIntoTheBlockerFlow() {
		ACT_CheckAge age = start(ACT_CheckAge.class);
		// Declining finishes the screen without opening anything.
		tap(age, R.id.no);
		assertTrue(age.isFinishing());
		assertNull(shadowOf(age).getNextStartedActivity());

		age = start(ACT_CheckAge.class);
		tap(age, R.id.yes);
		ACT_Home home = next(age, ACT_Home.class);
		tap(home, R.id.blocker);
		ACT_blockerConfirmation confirmation = next(home, ACT_blockerConfirmation.class);
		tap(confirmation, R.id.blocker_blockerConfirmation);
		next(confirmation, ACT_blockerListPicker.class);

		// The stored number is no longer the -1 default, so the same home button now opens the
		// change screen.
		block("555 1234", "luis");
		tap(home, R.id.blocker);
		next(home, ACT_ChangeBlockedConfirm.class);
	}

	@Test
	public void confirmationsShowTheContactAndLeadOn() {
		prefs.edit().putString(Utills.prefrencesBlockedName, "luis").commit();
		ACT_friendsConfirmation friends = start(ACT_friendsConfirmation.class);
		assertEquals("luis", ((TextView) friends.findViewById(R.id.name_friendsConfirmation)).getText().toString());
		tap(friends, R.id.next);
		// Only the intent is checked, because this screen stays open.
		opened(friends, ACT_friendsListPicker.class);

		ACT_ChangeBlockedConfirm change = start(ACT_ChangeBlockedConfirm.class);
		assertEquals("luis", ((TextView) change.findViewById(R.id.name_changeBlockedConfirm)).getText().toString());
		tap(change, R.id.next);
		next(change, ACT_blockerListPicker.class);
	}

	@Test
	public void friendsTabNeedsABlockedContact() throws Exception {
		// Without a blocked contact, the friends tab shows a dialog whose confirm opens home and
		// finishes the tab screen.
		for (Class<? extends Activity> screen : tabScreens) {
			Activity tabs = start(screen);
			tap(tabs, R.id.amigos);
			AlertDialog dialog = waitForDialog();
			assertEquals(app.getString(R.string.blockerNotMarked_title), shadowOf(dialog).getTitle());
			click(dialog, DialogInterface.BUTTON_POSITIVE);
			next(tabs, ACT_Home.class);
			assertTrue(tabs.isFinishing());
		}
		block("555 1234", "luis");
		// With a blocked contact, the friends tab opens the friends confirmation.
		for (Class<? extends Activity> screen : tabScreens) {
			Activity tabs = start(screen);
			tap(tabs, R.id.amigos);
			next(tabs, ACT_friendsConfirmation.class);
		}
	}

	@Test
	public void rulesAndBackTabs() {
		for (Class<? extends Activity> screen : tabScreens) {
			Activity tabs = start(screen);
			tap(tabs, R.id.reglamento);
			ACT_Reglamento rules = next(tabs, ACT_Reglamento.class);
			assertEquals(app.getString(R.string.reglamento_text), ((TextView) rules.findViewById(R.id.text_reglamento)).getText().toString());
			// The back tab finishes the tab screen.
			tap(tabs, R.id.back);
			assertTrue(tabs.isFinishing());
		}
	}

	@Test
	public void exitMarksTheAppAsWaitingAndLeadsHome() {
		ACT_friendsConfrimExit exit = start(ACT_friendsConfrimExit.class);
		// The flag is set as soon as the exit screen is created.
		assertTrue(prefs.getBoolean(Utills.Waiting, false));
		tap(exit, R.id.home);
		next(exit, ACT_Home.class);
	}
}
