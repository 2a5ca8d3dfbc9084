/*
 * Tests the friends picker and the share button against the facebook object that AppTest starts,
 * with user 1 signed in. Going by what these tests show, the first flag of addUser decides whether
 * a friend appears in the picker, and the second decides whether the friend gets a downloaded
 * thumbnail or the no_img resource. The picker keeps three friend slots in the shared preferences.
 * Confirming a choice first asks for publish_actions, then posts a help object and an ask action
 * that tags the chosen friends. It also moves the pending blocked number into place.
 */
package com.zaldenix.blockerEx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.zaldenix.stubs.FacebookStandIn;
import com.zaldenix.x_blockerEx.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class FacebookTest extends AppTest {

	@Before
	public void friends() {
		// Beto has both flags, Carlos only the first and Dora only the second. All three are user
		// 1's friends.
		facebook.addUser("2", "Beto", true, true);
		facebook.addUser("3", "Carlos", true, false);
		facebook.addUser("4", "Dora", false, true);
		for (String id : new String[] {"2", "3", "4"}) facebook.befriend("1", id);
	}

	ListView friendsList() throws Exception {
		// Signs in first because the picker reads the active session. The adapter appears once the
		// friends request returns.
		signIn();
		ListView list = start(ACT_friendsListPicker.class).findViewById(R.id.list_friends_listPicker);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void listsTheFriendsWhoHaveTheAppWithThumbnails() throws Exception {
		ListView list = friendsList();
		// Dora is missing because her first flag is false.
		assertEquals("Beto;Carlos;", names(list, R.id.Name_row_friendListPicker));
		ImageView beto = list.getAdapter().getView(0, null, list).findViewById(R.id.image_friendsListPicker);
		ImageView carlos = list.getAdapter().getView(1, null, list).findViewById(R.id.image_friendsListPicker);
		// The tag is set when a thumbnail load ends. Beto ends with a downloaded bitmap and Carlos
		// with the no_img resource.
		waitFor(() -> beto.getTag() != null && carlos.getTag() != null);
		assertTrue(beto.getDrawable() instanceof BitmapDrawable);
		assertEquals(R.drawable.no_img, shadowOf(carlos.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aSessionWithoutTheFriendsPermissionAsksForItThenListsThemWithThumbnails() throws Exception {
		signIn();
		// the same user's token, with the friends permission left out
		Session session = Session.getActiveSession();
		// Replaces the active session with a token for the same user that holds only
		// public_profile, so the picker has to ask for user_friends.
		Session.openActiveSessionWithAccessToken(app, AccessToken.createFromExistingAccessToken(session.getAccessToken(), null, null,
				AccessTokenSource.WEB_VIEW, Arrays.asList("public_profile")), null);
		ActivityController<ACT_friendsListPicker> controller = Robolectric.buildActivity(ACT_friendsListPicker.class).setup();
		// the permission's login screen pauses the list, which resumes with the answer
		controller.pause();
		// Answers the permission request as user 1, which grants the missing permission.
		facebook.signIn(controller.get(), "1");
		controller.resume();
		ListView list = controller.get().findViewById(R.id.list_friends_listPicker);
		// Once granted, the list and its thumbnails load as usual.
		waitFor(() -> list.getAdapter() != null);
		ImageView beto = list.getAdapter().getView(0, null, list).findViewById(R.id.image_friendsListPicker);
		waitFor(() -> beto.getTag() != null);
	}

	@Test
	public void noFriendsWithTheAppShowsADialogAndGoesBack() throws Exception {
		// Eva's only friend, Dora, has a false first flag, so the list would be empty.
		facebook.addUser("5", "Eva", false, false);
		facebook.befriend("5", "4");
		signIn("5");
		ACT_friendsListPicker picker = start(ACT_friendsListPicker.class);
		AlertDialog dialog = waitForDialog();
		assertEquals("Sin Amigos para compartir", shadowOf(dialog).getTitle().toString());
		// Confirming the dialog finishes the picker.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(picker.isFinishing());
	}

	@Test
	public void searchFiltersFriendsByName() throws Exception {
		ListView list = friendsList();
		EditText search = ((ACT_friendsListPicker) list.getContext()).findViewById(R.id.search_friends_listPicker);
		// Car matches Carlos but not Beto.
		search.setText("Car");
		waitFor(() -> names(list, R.id.Name_row_friendListPicker).equals("Carlos;"));
		search.setText("");
		waitFor(() -> names(list, R.id.Name_row_friendListPicker).equals("Beto;Carlos;"));
	}

	@Test
	public void tappingFriendsFillsAndClearsUpToThreeSlots() throws Exception {
		// With these two added there are four listed friends. By the slot values below, rows 0 to
		// 3 are Beto, Carlos, Fede and Gina.
		facebook.addUser("6", "Fede", true, false);
		facebook.addUser("7", "Gina", true, false);
		facebook.befriend("1", "6");
		facebook.befriend("1", "7");
		ListView list = friendsList();
		// The fourth tap finds all three slots full, so Gina is not added and the toast reports
		// ALL SET.
		for (int i = 0; i < 4; i++) list.performItemClick(null, i, 0);
		assertEquals("2,3,6", prefs.getString(Utills.selectedFriendID_1, "") + "," + prefs.getString(Utills.selectedFriendID_2, "") + ","
				+ prefs.getString(Utills.selectedFriendID_3, ""));
		assertEquals("ALL SET", ShadowToast.getTextOfLatestToast());
		// A chosen row shows the inviter background, and Gina's row, not chosen, shows none.
		assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.inviter__friendsListPicker).getBackground());
		assertNull(list.getAdapter().getView(3, null, list).findViewById(R.id.inviter__friendsListPicker).getBackground());

		// Tapping a chosen friend again empties only that slot, to -1, and the other slots stay as
		// they were.
		list.performItemClick(null, 1, 0);
		assertEquals("-1", prefs.getString(Utills.selectedFriendID_2, ""));
		// The next pick fills the empty slot, so Gina lands in slot 2 together with her name.
		list.performItemClick(null, 3, 0);
		assertEquals("7", prefs.getString(Utills.selectedFriendID_2, ""));
		assertEquals("Gina", prefs.getString(Utills.selectedFriendName_2, ""));
	}

	@Test
	public void confirmingAsksTheChosenFriendsForHelp() throws Exception {
		// This pending number is what a successful confirm moves into the blocked number.
		prefs.edit().putString(Utills.prefrencesBlockedNumberTemp, "555 1234").commit();
		ListView list = friendsList();
		ACT_friendsListPicker picker = (ACT_friendsListPicker) list.getContext();
		// With every slot empty, confirming only shows a toast.
		tap(picker, R.id.confirmer_friendList);
		assertEquals("Por favor, seleccione Amigos", ShadowToast.getTextOfLatestToast());

		// Picks Carlos, id 3, into the first slot.
		list.performItemClick(null, 1, 0);
		// The first confirm asks for publish_actions, which user 1 grants through this login.
		tap(picker, R.id.confirmer_friendList);
		facebook.signIn(picker, "1");
		assertTrue(facebook.grantedTo("1").contains("publish_actions"));
		// Now that the permission is held, the confirm posts.
		tap(picker, R.id.confirmer_friendList);
		// The help object is posted first, and the ask action then refers to its id and tags only
		// the one chosen friend.
		waitFor(() -> facebook.posts.size() == 2);
		assertEquals("555 1234", prefs.getString(Utills.prefrencesBlockedNumber, ""));
		FacebookStandIn.Post help = facebook.posts.get(0), ask = facebook.posts.get(1);
		assertEquals("objects/bloqueaatuex:help", help.path);
		assertEquals("bloqueaatuex:ask", ask.path);
		assertEquals(help.id, ask.fields.get("help"));
		assertEquals("3", ask.fields.get("tags[0]"));
		assertNull(ask.fields.get("tags[1]"));
		// After posting, the picker finishes and opens the exit screen.
		waitFor(picker::isFinishing);
		next(picker, ACT_friendsConfrimExit.class);
	}

	/** Shares from screen as the user with the tab's share button; returns the dialog shown. */
	AlertDialog share(android.app.Activity screen) throws Exception {
		// Clears earlier dialogs so that waitForDialog finds the one this tap opens.
		ShadowAlertDialog.reset();
		tap(screen, R.id.compartir);
		return waitForDialog();
	}

	@Test
	public void sharePostsTheAppOnTheFeedFromTheThreeScreens() throws Exception {
		// Granting publish_actions before sign-in lets each share post without asking.
		facebook.grantedTo("1").add("publish_actions");
		signIn();
		String success = app.getString(R.string.faceBookWallPost_COMPARTIR_success_heading);
		assertEquals(success, shadowOf(share(start(ACT_blockerConfirmation.class))).getTitle());
		assertEquals(success, shadowOf(share(start(ACT_blockerListPicker.class))).getTitle());
		ACT_friendsListPicker picker = start(ACT_friendsListPicker.class);
		// Waits for the friends list to load before sharing from this screen.
		waitFor(() -> ((ListView) picker.findViewById(R.id.list_friends_listPicker)).getAdapter() != null);
		assertEquals(success, shadowOf(share(picker)).getTitle());
		// One feed post is made for each of the three screens.
		assertEquals(3, facebook.posts.size());
		for (FacebookStandIn.Post post : facebook.posts) {
			assertEquals("feed", post.path);
			assertEquals("Bloquea tu Ex", post.fields.get("name"));
		}
	}

	@Test
	public void aRefusedShareShowsTheErrorDialog() throws Exception {
		signIn();
		// Without publish_actions, the share shows the error title and posts nothing.
		assertEquals(app.getString(R.string.faceBookWallPost_ERR), shadowOf(share(start(ACT_blockerConfirmation.class))).getTitle());
		assertTrue(facebook.posts.isEmpty());
	}

	@Test
	public void withoutNetworkShareAndFriendsListSayThereIsNoConnection() throws Exception {
		signIn();
		// With no active network, both the share and the friends list show the not-connected
		// dialog.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ACT_blockerListPicker contacts = start(ACT_blockerListPicker.class);
		AlertDialog dialog = share(contacts);
		assertEquals(app.getString(R.string.InternetNotConnected_Title), shadowOf(dialog).getTitle());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// Confirming it opens home.
		next(contacts, ACT_Home.class);

		ShadowAlertDialog.reset();
		start(ACT_friendsListPicker.class);
		assertEquals(app.getString(R.string.InternetNotConnected_Title), shadowOf(waitForDialog()).getTitle());
	}

	@Test
	public void friendsListTabs() throws Exception {
		ListView list = friendsList();
		ACT_friendsListPicker picker = (ACT_friendsListPicker) list.getContext();
		// With no blocked number, the blocker tab opens the first-time confirmation.
		tap(picker, R.id.blocker);
		opened(picker, ACT_blockerConfirmation.class);
		tap(picker, R.id.back);
		opened(picker, ACT_Home.class);
		tap(picker, R.id.reglamento);
		opened(picker, ACT_Reglamento.class);
		ShadowAlertDialog.reset();
		// On this screen the friends tab shows a dialog whose confirm leads home.
		tap(picker, R.id.amigos);
		click(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
		next(picker, ACT_Home.class);

		prefs.edit().putString(Utills.prefrencesBlockedNumber, "555 1234").commit();
		// Once a number is blocked, the same tab opens the change screen instead, as ACT_Home
		// does.
		tap(picker, R.id.blocker);
		next(picker, ACT_ChangeBlockedConfirm.class);
	}
}
