/*
 * Shows the blocker confirmation screen and its actions. There is back, the rules screen, sharing
 * a fixed post to the user's Facebook feed, and moving on to friends confirmation, which is
 * allowed only once a blocked number is stored. Tapping the blocker image opens the blocker picker
 * and finishes this screen. Sharing opens or reuses the active session, posts asynchronously, and
 * shows the result in a dialog.
 */
package com.zaldenix.blockerEx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.zaldenix.x_blockerEx.R;

public class ACT_blockerConfirmation extends Activity {

	ImageView Blocker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_blocker_confirmation);
		Blocker = (ImageView) findViewById(R.id.blocker_blockerConfirmation);

		// The listener dispatches on view id; only the blocker image is handled.
		Blocker.setOnClickListener(new clickListener());
	}

	public void backClicked(View v) {
		onBackPressed();
	}

	public void reglamentoClick(View v) {
		startActivity(new Intent(getApplicationContext(), ACT_Reglamento.class));
		overridePendingTransition(R.anim.left_in, R.anim.left_out);

	}

	public void blockerClick(View v) {
	}

	public void compartirClick(View v) {
		publishStory();
	}

	public void amigosClick(View v) {
		// go to friends confirmation only if a blocker has been marked

		SharedPreferences iPrefs = getSharedPreferences(Utills.prefrencesName, MODE_PRIVATE);
		// "-1" is the default returned when nothing is stored, so any stored value other than "-1"
		// (for example "5") lets the user continue.
		if (iPrefs.getString(Utills.prefrencesBlockedNumber, "-1").compareTo("-1") != 0) {
			startActivity(new Intent(getApplicationContext(), ACT_friendsConfirmation.class));
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		} else {
			// tell the user to mark a blocker first
			new AlertDialog.Builder(this).setTitle(getString(R.string.blockerNotMarked_title)).setMessage(getString(R.string.blockerNotMarked_msg))
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							// Choosing Ok sends the user home and closes this screen instead of
							// leaving them here.
							startActivity(new Intent(getApplicationContext(), ACT_Home.class));
							overridePendingTransition(R.anim.left_in, R.anim.left_out);
							finish();
						}
					}).show();

		}

	}

	private void publishStory() {
		// Passing true allows the login UI to appear if no session is open. The null callback
		// means no state changes are reported here.
		Session session = Session.openActiveSession(this, true, null);

		if (session != null) {
			Log.i("publishStory-HOME", "START");

			Bundle postParams = new Bundle();
			postParams.putString("name", "Bloquea tu Ex");
			postParams.putString("description", "Ni una recaída más, ¡Bloquea a tu ex con Aurora!");
			postParams.putString("link", "https://brand-page.example/");
			postParams.putString("picture", "http://assets.example/share/bloquefbshare.png");

			Request.Callback callback = new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					FacebookRequestError error = response.getError();
					if (error == null) {
						Fb_Share_Result_MSG(ACT_blockerConfirmation.this, getString(R.string.faceBookWallPost_COMPARTIR_success_heading),
								getString(R.string.faceBookWallPost_COMPARTIR_success_msg));
					} else {
						Log.e("publishStory-HOME", "FacebookRequestError: " + error.getErrorMessage());
						Log.e("publishStory-HOME", "FacebookRequestError: " + error.toString());
						Fb_Share_Result_MSG(ACT_blockerConfirmation.this, getString(R.string.faceBookWallPost_ERR), getString(R.string.faceBookWallPost_ERR_MSG));
					}
				}
			};

			// Posts the bundled name, description, link and picture to the user's feed.
			Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);

			// Runs off the UI thread. The callback then shows a success or error dialog, and the
			// error branch also logs the Facebook error.
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		} else {
			Log.i("publishStory", "SESSION NULL");
		}

	}

	void Fb_Share_Result_MSG(Activity activity, String title, String alertMessage) {
		// Not cancelable, so the dialog closes only through its Ok button.
		new AlertDialog.Builder(activity).setCancelable(false).setTitle(title).setMessage(alertMessage)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.blocker_blockerConfirmation:
				startActivity(new Intent(getApplicationContext(), ACT_blockerListPicker.class));
				// Finishing here means Back from the picker does not return to this screen.
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.left_out);

				break;
			default:
				break;
			}

		}
	}

}
