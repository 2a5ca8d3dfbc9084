/*
 * Tests the contact picker against contacts inserted into the contacts provider that AppTest sets
 * up. The list shows only contacts that have a number, sorted by name, and checks the one whose
 * numbers are stored as blocked. The search filters by name or number. Picking a contact goes
 * through a dialog that stores it as pending.
 */
package com.zaldenix.blockerEx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaldenix.x_blockerEx.R;

import org.junit.Before;
import org.junit.Test;

public class ContactsTest extends AppTest {

	@Before
	public void contacts() {
		// There are three contacts: one with two numbers, one with none and one with one number.
		contact("luis", "555 1234", "555 9876");
		contact("Bruno");
		contact("Carla", "600 111");
	}

	void contact(String name, String... numbers) {
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, name);
		// Each phone row is tied to the new contact through the id in the last segment of the
		// returned URI.
		Uri uri = app.getContentResolver().insert(Contacts.CONTENT_URI, values);
		for (String number : numbers) {
			values = new ContentValues();
			values.put(Phone.CONTACT_ID, Long.parseLong(uri.getLastPathSegment()));
			values.put(Phone.NUMBER, number);
			app.getContentResolver().insert(Phone.CONTENT_URI, values);
		}
	}

	ListView open() throws Exception {
		ListView list = start(ACT_blockerListPicker.class).findViewById(R.id.list_blocker_listPicker);
		// The adapter is set only once the contacts have loaded in the background.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void listsContactsWithNumbersByNameAndChecksTheBlockedOne() throws Exception {
		// The value is stored as the picker writes it, with the contact's numbers joined by
		// newlines.
		prefs.edit().putString(Utills.prefrencesBlockedNumber, "555 1234\n555 9876").commit();
		ListView list = open();
		// Bruno has no number and is left out.
		assertEquals("Carla;luis;", names(list, R.id.Name_row_blockerListPicker));
		// Only luis, whose numbers are the stored ones, gets a selector background.
		assertNull(((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.selector__blockerListPicker)).getBackground());
		assertNotNull(((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.selector__blockerListPicker)).getBackground());
	}

	@Test
	public void searchFiltersByNameInAnyCaseOrByNumber() throws Exception {
		ListView list = open();
		EditText search = ((android.app.Activity) list.getContext()).findViewById(R.id.search_blockerListPicker);
		search.setText("LU");
		waitFor(() -> names(list, R.id.Name_row_blockerListPicker).equals("luis;"));
		search.setText("9876");
		waitFor(() -> names(list, R.id.Name_row_blockerListPicker).equals("luis;"));
		search.setText("");
		waitFor(() -> names(list, R.id.Name_row_blockerListPicker).equals("Carla;luis;"));

		// a tap before the search's list is shown picks the row shown
		search.setText("LU");
		// Ends the filtering task without running what it posts, so the adapter still shows the
		// unfiltered list, where row 0 is Carla.
		waitForQueuedTasks();
		list.performItemClick(null, 0, 0);
		assertEquals("Bloquear : Carla", shadowOf(waitForDialog()).getTitle().toString());
	}

	@Test
	public void pickingAContactKeepsItAsPendingOnYes() throws Exception {
		ListView list = open();
		list.performItemClick(null, 1, 0);
		AlertDialog dialog = waitForDialog();
		assertEquals("Bloquear : luis", shadowOf(dialog).getTitle().toString());
		// In this dialog the positive button only dismisses it and stores nothing.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertNull(prefs.getString(Utills.prefrencesBlockedNumberTemp, null));

		list.performItemClick(null, 1, 0);
		click(waitForDialog(), DialogInterface.BUTTON_NEGATIVE);
		// The negative button stores the pick under the temporary key, with its numbers joined by
		// newlines, and stores the name directly. The blocked number itself stays unchanged until
		// friends confirm.
		assertEquals("555 1234\n555 9876", prefs.getString(Utills.prefrencesBlockedNumberTemp, null));
		assertEquals("luis", prefs.getString(Utills.prefrencesBlockedName, null));
		// Storing the pick also opens the friends confirmation.
		next((android.app.Activity) list.getContext(), ACT_friendsConfirmation.class);
	}
}
