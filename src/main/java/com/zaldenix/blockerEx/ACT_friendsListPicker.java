/*
 * Lists the user's Facebook friends who have the app installed, lets the user search them and pick
 * up to three, and on confirm publishes an Open Graph action tagging the chosen friends. onCreate
 * opens the Facebook session. The session callback goes through onSessionStateChange to
 * requestMyAppFacebookFriendsWithAppInstalled, whose response fills friendsList and searchList and
 * installs an adapterContactsList. The three chosen slots live in SharedPreferences, with "-1"
 * marking an empty slot; the selectedFriendID_* fields cache them and are reread in onCreate, on
 * confirm, and each time an adapter is built. Each row starts a downLoadThubnail task, and
 * isActive decides whether such a task may touch its view.
 */
package com.zaldenix.blockerEx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.zaldenix.x_blockerEx.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ACT_friendsListPicker extends Activity
{
	/**
	 * Every friend from the last friends response. It is null until the first response arrives, so
	 * the search watcher starts no filter before then.
	 */
	ArrayList<FB_FriendsListStructure> friendsList;
	/**
	 * The list that the adapter and the item-click handler both index by position. It starts as
	 * the same object as friendsList and is replaced by a filtered copy after each search.
	 */
	ArrayList<FB_FriendsListStructure> searchList;

	private UiLifecycleHelper uiHelper;
	/**
	 * Set in onResume and cleared in onPause; onSessionStateChange ignores every state change
	 * while it is false.
	 */
	private boolean isResumed = false;

	/**
	 * Cached copies of the three slot IDs in preferences, where "-1" means the slot is free. The
	 * click handler compares against these cached values, so they must be reread after every
	 * commit, which building a new adapter does.
	 */
	private String selectedFriendID_1;
	private String selectedFriendID_2;
	private String selectedFriendID_3;

	EditText search_friends_listPicker;
	ListView list_friends_listPicker;
	ImageView confirmer_friendList; 
	ImageView confirmer_friendList_txt ;

	/**
	 * Shown while the friends request is in flight. It is not cancelable, so only the request
	 * callback closes it.
	 */
	ProgressDialog progressDialog;

	/**
	 * isActive is true from onCreate and each onResume until onPause. While the activity is
	 * paused, thumbnail tasks leave their views untouched.
	 */
	private boolean isActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_friends_list);
		isActive = true;

		// The slots are read here before any adapter exists, so a tap or confirm has values to
		// compare against even before the first list is drawn.
		SharedPreferences iPrefs = getSharedPreferences (
				Utills.prefrencesName,
				MODE_PRIVATE);
		selectedFriendID_1 = iPrefs.getString(Utills.selectedFriendID_1, "-1");
		selectedFriendID_2 = iPrefs.getString(Utills.selectedFriendID_2, "-1");
		selectedFriendID_3 = iPrefs.getString(Utills.selectedFriendID_3, "-1");
		

		confirmer_friendList = (ImageView) findViewById(R.id.confirmer_friendList);

		confirmer_friendList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirm Facebook friends
				SharedPreferences iPrefs = getSharedPreferences (
						Utills.prefrencesName,
						MODE_PRIVATE);
				// The pending number becomes the committed number only when at least one friend is
				// chosen. A confirm with no friends leaves the committed value as it was.
				String BlockedNoTemp = iPrefs.getString (Utills.prefrencesBlockedNumberTemp, "-1");
				selectedFriendID_1 = iPrefs.getString(Utills.selectedFriendID_1, "-1");
				selectedFriendID_2 = iPrefs.getString(Utills.selectedFriendID_2, "-1");
				selectedFriendID_3 = iPrefs.getString(Utills.selectedFriendID_3, "-1");
				// The concatenation equals "-1-1-1" only when all three slots are empty. For
				// example, slots "42", "-1" and "-1" give "42-1-1", so the confirm goes ahead.
				if (((selectedFriendID_1+selectedFriendID_2+selectedFriendID_3).compareTo("-1-1-1") !=0))
				{
					iPrefs.edit().putString(Utills.prefrencesBlockedNumber, BlockedNoTemp).commit();
					// The action request's callback starts the exit screen and finishes this
					// activity, so a successful confirm leaves the picker.
					createNotificoStory();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Por favor, seleccione Amigos", Toast.LENGTH_LONG).show();
				}
			}
		});

		list_friends_listPicker = (ListView) findViewById(R.id.list_friends_listPicker);
		
		list_friends_listPicker.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> converView, View View, int Position,
					long ID) 
			{

				// Tapping a friend who is already in any slot frees that slot. Tapping any other
				// friend fills the first free slot in the order 1, 2, 3. For example, with slots
				// "-1", "42" and "7", tapping friend 9 stores 9 in slot 1, and tapping 42 frees
				// slot 2.
				boolean isFirstSelectedFriendClicked 	= (searchList.get(Position).ID.compareTo(selectedFriendID_1+"") == 0) ? true : false;
				boolean isSecondSelectedFriendClicked 	= (searchList.get(Position).ID.compareTo(selectedFriendID_2+"") == 0) ? true : false;
				boolean isThirdSelectedFriendClicked 	= (searchList.get(Position).ID.compareTo(selectedFriendID_3+"") == 0) ? true : false;
				if ( isFirstSelectedFriendClicked || isSecondSelectedFriendClicked|| isThirdSelectedFriendClicked)
				{
					SharedPreferences iPrefs = getSharedPreferences (
							Utills.prefrencesName,
							MODE_PRIVATE);
					Editor iEdit = iPrefs.edit();
					if (isFirstSelectedFriendClicked)
						iEdit.putString(Utills.selectedFriendID_1, "-1");
					if (isSecondSelectedFriendClicked)
						iEdit.putString(Utills.selectedFriendID_2, "-1");
					if (isThirdSelectedFriendClicked)
						iEdit.putString(Utills.selectedFriendID_3, "-1");
					// Only the ID is reset to "-1". The name and image keys keep their previous
					// values, and only the ID decides whether a slot counts as taken.
					iEdit.commit();
				}
				else
				{
					SharedPreferences iPrefs = getSharedPreferences (
							Utills.prefrencesName,
							MODE_PRIVATE);
					Editor iEdit = iPrefs.edit();
					if (selectedFriendID_1.compareTo("-1")==0)
					{
						iEdit.putString(Utills.selectedFriendID_1, searchList.get(Position).ID);
						iEdit.putString(Utills.selectedFriendName_1, searchList.get(Position).Name);
						iEdit.putString(Utills.selectedFriendImage_1, searchList.get(Position).ImageUrl);
						iEdit.commit();
					}
					else if (selectedFriendID_2.compareTo("-1")==0)
					{
						iEdit.putString(Utills.selectedFriendID_2, searchList.get(Position).ID);
						iEdit.putString(Utills.selectedFriendName_2, searchList.get(Position).Name);
						iEdit.putString(Utills.selectedFriendImage_2, searchList.get(Position).ImageUrl);
						iEdit.commit();
					}
					else if (selectedFriendID_3.compareTo("-1")==0)
					{
						iEdit.putString(Utills.selectedFriendID_3, searchList.get(Position).ID);
						iEdit.putString(Utills.selectedFriendName_3, searchList.get(Position).Name);
						iEdit.putString(Utills.selectedFriendImage_3, searchList.get(Position).ImageUrl);
						iEdit.commit();
					}
					else 
					{
						// All three slots are taken, so nothing is stored. The user must first tap
						// a chosen friend to free a slot.
						Toast.makeText(getApplicationContext(), "ALL SET", 10).show();
					}

				}
				// Building a new adapter rereads the slots from preferences, which refreshes the
				// cached fields and redraws each row's marker after the commit above.
				list_friends_listPicker.setAdapter(new adapterContactsList());
			}
		});
		search_friends_listPicker = (EditText) findViewById(R.id.search_friends_listPicker);
		//Hide soft keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the search field's window token.
		imm.hideSoftInputFromWindow(search_friends_listPicker.getWindowToken(), 0);

		search_friends_listPicker.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{ 
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			public void afterTextChanged(Editable Token)
			{
				// Each edit starts its own filter task. These tasks run independently, and
				// whichever finishes last decides the list shown.
				if (friendsList !=null)
					new refreshList().execute(Token.toString());  
			} 
		});

		//Facebook Session
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		//Get Active FB SESSION
		Session session = Session.getActiveSession();
		// A session that is already opened or closed is reopened through openActiveSession, with
		// the login UI allowed. A fresh session is opened for read with three permissions. Both
		// paths report through the same callback.
		if (session.isOpened() || session.isClosed()) 
		{
			Log.i("SESSION-SETUP", "MakeCall");
			Session.openActiveSession(this, true, callback);
		}
		else 
		{
			Log.i("SESSION-SETUP", "SetPermissions");
			session.openForRead(new Session.OpenRequest(this)
			.setPermissions(Arrays.asList("user_friends","public_profile","status_update"))
			.setCallback(callback));
		}
	}

	@Override 
	public void onResume() 
	{
		super.onResume();
		// isResumed is set before the helper's onResume so that a state change delivered while
		// resuming is handled rather than dropped.
		isResumed = true;
		isActive = true;
		uiHelper.onResume();
	}

	@Override 
	public void onPause() 
	{
		super.onPause();
		// Cleared before the helper's onPause, so callbacks arriving after this point are ignored.
		isResumed = false;
		uiHelper.onPause();
		isActive = false;
	}
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		uiHelper.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the login or permission screen's result to the active session, which completes
		// the pending open or permission request and fires its callbacks.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * Filters friendsList by the search text. It returns nothing itself and hands its result over
	 * through the found field.
	 */
	private class refreshList extends AsyncTask<String, Void, String>
	{
		ProgressDialog progressDialog;
		String Token = "";
		ArrayList<FB_FriendsListStructure> found;
		@Override
		protected void onPreExecute()
		{
		}
		@Override
		protected String doInBackground(String... params) 
		{
			// The list is rebuilt on the background thread and becomes searchList only when
			// onPostExecute shows it, so a tap meanwhile still indexes the list shown. The
			// match is a case-sensitive substring test. An empty token matches every name, which
			// restores the full list.
			found = new ArrayList<ACT_friendsListPicker.FB_FriendsListStructure>();
			Token = params[0];
			for (int counter =0 ; counter < friendsList.size() ; counter++)
			{
				if (friendsList.get(counter).Name.contains(Token))
				{
					FB_FriendsListStructure STRUCT = new FB_FriendsListStructure();
					STRUCT.Name  = friendsList.get(counter).Name;
					STRUCT.ID  = friendsList.get(counter).ID;
					STRUCT.ImageUrl  = friendsList.get(counter).ImageUrl;
					found.add(STRUCT);
				}
			}
			// The return value is not used; onPostExecute reads found instead.
			return null;
		}
		@Override
		protected void onPostExecute(String result)
		{
			// The swap happens on the UI thread, in the same place the adapter is replaced, so the
			// list and the click indexes stay consistent.
			searchList = found;
			list_friends_listPicker.setAdapter(new adapterContactsList());
		}
	}
	/**
	 * Draws one row per entry of the searchList that was current when the adapter was built.
	 */
	private  class adapterContactsList extends BaseAdapter
	{
		int  SELECTED_FRND_POS1 = -1;
		int  SELECTED_FRND_POS2 = -1;
		int  SELECTED_FRND_POS3 = -1;
		LayoutInflater mInflater;
		private  ArrayList<FB_FriendsListStructure> FB_Friends ;
		/**
		 * The constructor snapshots searchList, refreshes the cached slot IDs from preferences,
		 * and shows an alert when the list is empty. Because of this, a search matching no name
		 * also raises the no-friends alert.
		 */
		adapterContactsList()
		{
			Log.i("ADAPTERCONSTRUCT", "!!");
			mInflater = LayoutInflater.from(getApplicationContext());
			FB_Friends = searchList;

			SharedPreferences iPrefs = getSharedPreferences (
					Utills.prefrencesName,
					MODE_PRIVATE);
			selectedFriendID_1 = iPrefs.getString(Utills.selectedFriendID_1, "-1");
			selectedFriendID_2 = iPrefs.getString(Utills.selectedFriendID_2, "-1");
			selectedFriendID_3 = iPrefs.getString(Utills.selectedFriendID_3, "-1");
			if (FB_Friends.size()==0)
			{
				new AlertDialog.Builder(ACT_friendsListPicker.this)
				.setTitle(getString(R.string.faceBookWallPost_ERR))
				.setMessage("No hay amigos")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show(); 
			}

		}
		@Override
		public int getCount() 
		{
			Log.i("ADAPTERCONSTRUCT", "SIZE: "+ FB_Friends.size() );
			return FB_Friends.size() ;
		}

		@Override
		public Object getItem(int position) 
		{
			return FB_Friends.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			// Every row reports -1 as its ID, so rows cannot be told apart by ID; the click
			// handler uses the position instead.
			return -1;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A fresh row is inflated on every call and convertView is ignored. Each call also
			// starts a new thumbnail download for that row.
			View view = mInflater.inflate(R.layout.row_friend_picker, null);
			//Inflate
			TextView Name = (TextView)view.findViewById(R.id.Name_row_friendListPicker);
			
			ImageView image_friendsListPicker = (ImageView)view.findViewById(R.id.image_friendsListPicker)	;
					
			// thumbnail image
			downLoadThubnail imgThumb = new downLoadThubnail(
					ACT_friendsListPicker.this,
					image_friendsListPicker,
					FB_Friends.get(position).ImageUrl
					);
				imgThumb.execute();
			
			ImageView txt__friendsListPicker= (ImageView)view.findViewById(R.id.inviter__friendsListPicker)	;
			Name.setText(FB_Friends.get(position).Name);
			
			// A row whose ID matches any of the three cached slots gets the inactive drawable on
			// its marker view. All other rows keep the marker background from the layout.
			if ((FB_Friends.get(position).ID.compareTo(selectedFriendID_1+"") == 0) ||
					(FB_Friends.get(position).ID.compareTo(selectedFriendID_2+"") == 0) ||
					(FB_Friends.get(position).ID.compareTo(selectedFriendID_3+"") == 0))
			{
				txt__friendsListPicker.setBackgroundDrawable( getResources().getDrawable(R.drawable.agregar_inactive) ); 
			}
			
			return view;
		}
	}
	
	/*************************************************************************************************/
	/***********************************************FACEBOOK******************************************/
	/*************************************************************************************************/
	private Session.StatusCallback callback = new Session.StatusCallback() 
	{
		@Override
		public void call(Session session, SessionState state,Exception exception) 
		{
			onSessionStateChange(session, state, exception);
		}
	};
	//*************************************************************************************************
	//SesionStateChanged
	private void onSessionStateChange(Session session, SessionState state,Exception exception) 
	{
		// Changes that arrive while the activity is not resumed are dropped.
		if (isResumed)
		{
			if (state.isOpened())
			{
				Log.i("SESSION-onSessionStateChange", "OPENED");
				Log.i("SESSION-Permissions", ""+session.getPermissions().toString());
				// Friends are requested only once user_friends is granted. Otherwise that
				// permission is asked for instead, and the list is not loaded on this call.
				if (session.getPermissions().contains("user_friends"))
				{	
					requestMyAppFacebookFriendsWithAppInstalled(session);
				}
				else
				{
					// The same request object is sent first as a read request and then as a
					// publish request. A RuntimeException from the publish call is logged and kept
					// inside the callback.
					Session.NewPermissionsRequest newPermissionsRequest = new Session
							.NewPermissionsRequest(this, Arrays.asList("user_friends"));
					session.requestNewReadPermissions(newPermissionsRequest);
					// After the permission request, the original callback is swapped for one that
					// does nothing. UiLifecycleHelper adds the original back when the activity
					// resumes from the permission's login screen, so a grant loads the friends.
					session.removeCallback(callback);
					session.addCallback(new Session.StatusCallback() 
					{
						@Override
						public void call(Session session, SessionState state,Exception exception) 
						{
							// no-op for now.
						}
					});
					try
					{
						session.requestNewPublishPermissions(newPermissionsRequest);
					}
					catch (RuntimeException e)
					{
						Log.e("Facebook", e.getMessage());
					}
				}
			} 
			else if (state.isClosed()) 
			{
				Log.i("SESSION-onSessionStateChange", "CLOSED");
			}
		}
	}
	/**
	 * Asks me/friends for id, name, picture, hometown and installed. The fields go through a
	 * HashSet, so their order in the joined string follows the set's iteration, not the array's.
	 */
	@SuppressWarnings("unused")
	private Request createRequest(Session session) {

		Request request = Request.newGraphPathRequest(session, "me/friends", null);

		Set<String> fields = new HashSet<String>();
		String[] requiredFields = new String[] {
				"id", "name", "picture", "hometown","installed",
		};
		fields.addAll(Arrays.asList(requiredFields));

		Bundle parameters = request.getParameters();
		parameters.putString("fields", TextUtils.join(",", fields));
		request.setParameters(parameters);

		return request;
	}
	/**
	 * Posts a status update through the given session and shows the outcome with
	 * showPublishResult.
	 */
	private void postToWall(Session session,final String Message)
	{
		Request request = Request.newStatusUpdateRequest(session, Message, new Request.Callback() 
		{
			@Override
			public void onCompleted(Response response) 
			{
				showPublishResult(Message, response.getGraphObject(), response.getError());
			}
		});
		request.executeAsync();
	}
	private void requestMyAppFacebookFriendsWithAppInstalled(final Session session)
	{
		// When offline, isInternetConnected has already shown its alert. Returning here means no
		// progress dialog appears and no request is sent.
		if (!isInternetConnected(this))
			return;
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Loading");
		progressDialog.setMessage("Por favor espere mientras carga ...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		Request friendsRequest = createRequest(session);
		friendsRequest.setCallback(new Request.Callback() 
		{
			@Override
			public void onCompleted(Response response) 
			{
				List<GraphUser> friends = getResults(response);
				// friendsList is replaced on every response, even a failed one. After a failure, a
				// search filters an empty list rather than an older one.
				friendsList = new ArrayList<FB_FriendsListStructure>();
				if (friends != null) 
				{
					for (int count=0;count<friends.size();count++)
					{
						GraphUser user = friends.get(count);
						// Property installed means that the supplied "user" has already installed the app.
						if (user.getProperty("installed") != null) 
						{ 
							Boolean installed = (Boolean) user.getProperty("installed");
							Log.i("frndsPickerAppInstalled? YES ", "user: "+user.getInnerJSONObject());
							addToList(user.getInnerJSONObject()); 
						}
					}
					// searchList now points at the same list object as friendsList until the first
					// search replaces it.
					searchList = friendsList;
					
					// An empty result shows a non-cancelable alert whose OK calls onBackPressed,
					// leaving the picker.
					if (searchList !=null && searchList.size() >0)
						list_friends_listPicker.setAdapter(new adapterContactsList());
					else
					{
						String alertMessage 	= "Usted no tiene amigos de Facebook con esta aplicación instalada";
						String title 			= "Sin Amigos para compartir"; 
						new AlertDialog.Builder(ACT_friendsListPicker.this )
						.setCancelable(false)
						.setTitle(title)
						.setMessage(alertMessage)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								onBackPressed();
								dialog.dismiss();
							}
						}).show();
					}
				}
				else
				{
					if (Utills.debug)
						Log.e("ERROR", "getResults-GraphUser NULL");
					// a failed request is told, not left as an empty list
					if (response.getError() != null)
						showPublishResult(null, null, response.getError());
				}
				// Reached on both branches, so the dialog closes whether or not friends came back.
				progressDialog.cancel();
			}
			// Reads name, id and picture.data.url. The entry is added only after all three reads
			// succeed, so a friend missing any of them is logged and skipped.
			private void addToList(JSONObject JsonObject)
			{
				FB_FriendsListStructure STRUCT = new FB_FriendsListStructure();
				try
				{
					STRUCT.Name = JsonObject.getString("name");
					STRUCT.ID 				= JsonObject.getString("id");
					
					STRUCT.ImageUrl 		= JsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
					friendsList.add(STRUCT);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		});
		friendsRequest.executeAsync();
	}
	/**
	 * Returns null when the response has no graph object or data, because the NullPointerException
	 * is swallowed. The caller then logs, shows the request's error if it has one, and closes the
	 * progress dialog.
	 */
	private List<GraphUser> getResults(Response response) throws NullPointerException 
	{
		List<GraphUser> list=null;
		try 
		{
			GraphMultiResult multiResult = response.getGraphObjectAs(GraphMultiResult.class);
			
			GraphObjectList<GraphObject> data = multiResult.getData();
			
			list = data.castToListOf(GraphUser.class);
		} 
		catch (NullPointerException e) 
		{
			
		}
		return list;
	}
	/**
	 * Only error decides the dialog. A null error gives a success title and a fixed text;
	 * otherwise the error's own message is shown. message and result do not affect the output.
	 */
	private void showPublishResult(String message, GraphObject result, FacebookRequestError error) 
	{

		String title = null;
		String alertMessage = null;
		if (error == null) {
			title = "Success";
			alertMessage = "All is good";
			
		} else {
			title = "Error";
			alertMessage = error.getErrorMessage();
		}

		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(alertMessage)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * View click handlers that take a View. Each starts another screen with the left slide
	 * animation and leaves this activity in place.
	 */
	public void backClicked(View v)
	{
		startActivity(new Intent(getApplicationContext(), ACT_Home.class));
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
	public void reglamentoClick(View v)
	{
		startActivity(new Intent(getApplicationContext(), ACT_Reglamento.class));
		overridePendingTransition(R.anim.left_in, R.anim.left_out);	
	}
	public void blockerClick(View v)
	{
		SharedPreferences iPrefs = getApplicationContext().getSharedPreferences (
				Utills.prefrencesName,
				MODE_PRIVATE); 
		
		// "-1" means no number has been committed yet. That case opens the first-time
		// confirmation; a committed number opens the change screen.
		if (iPrefs.getString (Utills.prefrencesBlockedNumber, "-1").compareTo("-1")==0)
		{
			startActivity(new Intent(getApplicationContext(), ACT_blockerConfirmation.class));
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
		else
		{
			startActivity(new Intent(getApplicationContext(), ACT_ChangeBlockedConfirm.class));
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	}
	/**
	 * Publishes a feed post with shouldNavigate false, so the result dialog only closes and does
	 * not leave the screen.
	 */
	public void compartirClick(View v)
	{
		String Description = "Ni una recaída más, ¡Bloquea a tu ex con Aurora!";
		publishStory(Description,"Bloquea tu Ex",false);
	}
	public void amigosClick(View v)
	{
		SharedPreferences iPrefs = getSharedPreferences (
				Utills.prefrencesName,
				MODE_PRIVATE);
		// This acts only when no number is committed: it shows an alert whose OK goes to Home and
		// finishes this activity. Otherwise the tap does nothing.
		if (iPrefs.getString (Utills.prefrencesBlockedNumber, "-1").compareTo("-1")==0)
		{
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.blockerNotMarked_title))
			.setMessage(getString(R.string.blockerNotMarked_msg))
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startActivity(new Intent(getApplicationContext(), ACT_Home.class));
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
					finish();
				}
			}).show(); 
		}
	}
	private void publishStory(final String Description,String name,final boolean shouldNavigate) 
	{
		// The session is opened with the login UI allowed and no callback. A null result skips the
		// post and only logs.
		final Session session = Session.openActiveSession(this, true, null);
		if (session != null) 
		{
			Log.i("publishStory-HOME", "START");
			Bundle postParams = new Bundle();
			
		    postParams.putString("name", name);
		    postParams.putString("description",Description);
		    postParams.putString("link", "https://www.facebook.com/ExamplePage");
		    postParams.putString("picture", "http://media.example/share/bloquefbshare.png");
		    
			// POSTs name, description, link and picture to me/feed. The callback sends both
			// success and error to Fb_Share_Result_MSG with the string resources that match.
			Request request = new Request(session,"me/feed",postParams,HttpMethod.POST,new Request.Callback() 
			{
				@Override
				public void onCompleted(Response response) 
				{
					FacebookRequestError error = response.getError();

					if (error == null) 
					{
						// Show a success message
						Fb_Share_Result_MSG(	ACT_friendsListPicker.this,
								getString(R.string.faceBookWallPost_COMPARTIR_success_heading),
								getString(R.string.faceBookWallPost_COMPARTIR_success_msg),
								shouldNavigate);
					}
					else 
					{
						// Show an error message
						Log.e("publishStory-HOME", "FacebookRequestError: " + error.getErrorMessage());
						Log.e("publishStory-HOME", "FacebookRequestError: " + error.toString());
						Fb_Share_Result_MSG(	ACT_friendsListPicker.this,
								getString(R.string.faceBookWallPost_ERR),
								getString(R.string.faceBookWallPost_ERR_MSG),
								shouldNavigate);
					}
				}
			});
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
		else
		{
			Log.i("publishStory", "SESSION NULL");
		}
	}
	/**
	 * Shows a non-cancelable dialog. When shouldNavigate is true, its OK finishes this activity
	 * and starts the exit screen.
	 */
	void Fb_Share_Result_MSG (Activity activity,
			String title,
			String alertMessage,
			final boolean shouldNavigate)
	{
		new AlertDialog.Builder(activity)
		.setCancelable(false)
		.setTitle(title)
		.setMessage(alertMessage)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (shouldNavigate)
				{
					finish();
					startActivity
					(
							new Intent(getApplicationContext(), ACT_friendsConfrimExit.class)
					);
				}
			}
		}).show();
	}
	/**
	 * Posts a status through the active session and ignores the response.
	 */
	private void XpostToWall(final String message) 
	{
		Request request = Request.newStatusUpdateRequest(Session.getActiveSession(), message, new Request.Callback() {
			@Override
			public void onCompleted(Response response) 
			{

				
			}
		});
		request.executeAsync();
	}
	/**
	 * Returns true only when an active network exists and is both available and connected.
	 * Otherwise it shows an alert on the given activity and returns false, so callers only need to
	 * stop.
	 */
	public static  boolean isInternetConnected(final Activity activity)
	{
		ConnectivityManager conMgr =  (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean Connected = false;
		if (   conMgr.getActiveNetworkInfo()!=null 
				&& conMgr.getActiveNetworkInfo().isAvailable() 
				&& conMgr.getActiveNetworkInfo().isConnected() )
		{
			Connected = true;
		}
		else
		{
			Connected = false;
			new AlertDialog.Builder(activity)
			.setTitle(activity.getString(R.string.InternetNotConnected_Title))
			.setMessage(activity.getString(R.string.InternetNotConnected_MSG))
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
		return Connected;
	}
	//================================================================================================================
	// Notifico
	//================================================================================================================
	void createNotificoStory()
	{
		Session session = Session.getActiveSession();
		if (session != null) 
		{
			if (session.isOpened() ) 
			{
                List<String> permissions = session.getPermissions();
                if (!permissions.contains("publish_actions")) 
                {
                    // If permissions have not been granted, prompt user to grant them on Facebook site.
                	Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, Arrays.asList("publish_actions"));
        		    session.requestNewPublishPermissions(newPermissionsRequest);
                }
 
				SharedPreferences iPrefs = getSharedPreferences (
						Utills.prefrencesName,
						MODE_PRIVATE);

				
				String selectedFriendID_1 	= iPrefs.getString(Utills.selectedFriendID_1, "-1");
				String selectedFriendID_2 	= iPrefs.getString(Utills.selectedFriendID_2, "-1");
				String selectedFriendID_3 	= iPrefs.getString(Utills.selectedFriendID_3, "-1");
				
				String selectedFriendName_1 	= iPrefs.getString(Utills.selectedFriendName_1, "-1");
				String selectedFriendName_2 	= iPrefs.getString(Utills.selectedFriendName_2, "-1");
				String selectedFriendName_3 	= iPrefs.getString(Utills.selectedFriendName_3, "-1");
				
				if (permissions.contains("publish_actions")) 
				{
					// At least one slot must be set; with all three empty, the method only logs.
					if ((selectedFriendID_1+selectedFriendID_2+selectedFriendID_3).compareTo("-1-1-1") !=0)
					{				
						ArrayList<String> FbFriends = new ArrayList<String>();
						ArrayList<String> FbIds = new ArrayList<String>();
					
						// Name
						FbFriends.add(selectedFriendName_1);
						FbFriends.add(selectedFriendName_2);
						FbFriends.add(selectedFriendName_3);
							
						//IDs
						if (selectedFriendID_1.compareTo("-1") != 0)
							FbIds.add(selectedFriendID_1); 
						if (selectedFriendID_2.compareTo("-1") != 0)
							FbIds.add(selectedFriendID_2);
						if (selectedFriendID_3.compareTo("-1") != 0)
							FbIds.add(selectedFriendID_3);
							
						// tags and OutPut are joined with commas, with no comma after the last
						// entry. For example, IDs 42 and 7 give tags "42,7".
						String tags = "";
						String OutPut = "";
						List<GraphObject> tagLst = new ArrayList<GraphObject>();
						for (int i =0 ; i < FbIds.size() ; i++)
						{
							if (FbIds.get(i).compareTo("-1") != 0)
							{
								GraphObject tagObj = GraphObject.Factory.create();
								tagObj.setProperty("id", FbIds.get(i));
								tagLst.add(tagObj);
								Log.i("iFB_TAGS", ""+ FbIds.get(i) +"");
								if (i == FbIds.size()-1)
								{
									tags+=FbIds.get(i);
									OutPut+=FbFriends.get(i);
								}
								else
								{
									tags+=FbIds.get(i)+",";
									OutPut+=FbFriends.get(i)+",";
								}
							}
						}
						// Order matters here. The object request is added first under the batch
						// name "objectCreate", so the action's reference to that result can be
						// resolved within the same batch.
						final	RequestBatch requestBatch = new RequestBatch();
						//MAKE a graph Object
						
						// Create an openGraph IMAGE
						GraphObject imageObject = GraphObject.Factory.create();
						// One image entry, with its size given as string properties.
						imageObject.setProperty("url", "http://media.example/share/bloquefbshare.png");
						imageObject.setProperty("type", "image/png");
						imageObject.setProperty("width", "600");
						imageObject.setProperty("height", "315");
						
						// create a list of the image objects, here just one
						GraphObjectList<GraphObject> images = GraphObject.Factory.createList(GraphObject.class);
						images.add(imageObject);
						
						// create an open graph object with the list with one image object
						//####################################################################
						OpenGraphObject ayuda = OpenGraphObject.Factory.createForPost("bloqueaatuex:help");
						ayuda.setTitle("Bloquea Tu Ex");
						ayuda.setImage(images);	   
						//create post request for the open graph object
						//####################################################################
						 Request.Callback objectCallback = new Request.Callback() {
								public void onCompleted(Response response) {
									FacebookRequestError error = response.getError();
									if (error != null) 
										Log.i("iFB_createobject", error.getErrorMessage());
								}
							};
						
						
						
						Request objectRequest = Request.newPostOpenGraphObjectRequest(Session.getActiveSession(), ayuda, objectCallback);
						objectRequest.setBatchEntryName("objectCreate");
						requestBatch.add(objectRequest);
						
						
						
						
						//create Open GraphAction
						//####################################################################
						String textToPost = "Tu amigo "+ iPrefs.getString (Utills.prefrencesUserName, "") +" quiere tu ayuda para no caer en la tentación de marcar a su ex. Da clic aqui abajo para acudir en su ayuda.";
						OpenGraphAction notificoAction = OpenGraphAction.Factory.createForPost("bloqueaatuex:ask");
						// The action is marked explicitly shared and carries one tag object per
						// chosen friend ID.
						notificoAction.setExplicitlyShared(true);
					    notificoAction.setTags(tagLst);
					    notificoAction.setMessage(textToPost);
					    // Batch reference syntax: the server replaces this with the id returned by
					    // the request named objectCreate.
					    notificoAction.setProperty( "help","{result=objectCreate:$.id}");
					    
					   
			            // Create a callback that will retrieve the ID of the posted action
					    Request.Callback actionCallback = new Request.Callback() {
					        public void onCompleted(Response response) 
					        { 
					            // Get the post action ID
					            FacebookRequestError error = response.getError(); 
					            if (error != null) 
					            { 
					                Log.e("iFB_createAction", error.getErrorMessage()+ "code:"+error.getErrorCode()); 
					                
					                startActivity(new Intent(getApplicationContext(), ACT_friendsConfrimExit.class));
					        		finish();
					            } 
					            else 
					            { 
					                try 
					                { 
					                    // The actionID is in the JSONObject returned 
					                    String  actionId  = response.getGraphObject().getInnerJSONObject().getString("id"); 
					                    Log.i("iFB_actionId", ""+ actionId);
					                    startActivity(new Intent(getApplicationContext(), ACT_friendsConfrimExit.class));
						        		finish();
					                } 
					                catch (JSONException e) 
					                { 
					                    Log.e("iFB_createAction", e.getMessage());
					                    startActivity(new Intent(getApplicationContext(), ACT_friendsConfrimExit.class));
						        		finish();
					                } 
					            } 
					        } 
					    }; 
					    
					    
				
						//Create post reequest
						//####################################################################
						Request actionRequest = Request.newPostOpenGraphActionRequest( Session.getActiveSession(), notificoAction, actionCallback);
						requestBatch.add(actionRequest);
						requestBatch.executeAsync(); 

						
						
					}
					else
					{
						Log.e("iFB_createAction", "No Friends"); 
					}
				}
			}  
		} 
	}
	/**
	 * Loads one row's picture. While downloading it shows the loading animation as the view's
	 * background, then swaps in the bitmap or the no_img drawable on a white background. The
	 * isActive checks skip view changes while the activity is paused.
	 */
	public class downLoadThubnail extends AsyncTask<Void, Void, Bitmap> {

		String URL;

		ImageView thumbnail;
		AnimationDrawable loadingViewAnim;
		Activity activity;

		downLoadThubnail(final Activity activity, final ImageView thumbnail, final String URL) {
			this.loadingViewAnim = null;
			this.activity = activity;
			this.thumbnail = thumbnail;
			this.URL = URL;
		}

		@Override
		protected void onPreExecute() {
		}


		@Override
		protected Bitmap doInBackground(Void... params) {
			// doInBackground runs off the UI thread, so starting the animation, which touches the
			// view, is posted to the UI thread.
			if (isActive) {
				// start the animation in UI thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// the imageview's loading animation is defined in xml
						thumbnail.setBackgroundResource(R.anim.loading_animation);
						loadingViewAnim = (AnimationDrawable) thumbnail
								.getBackground();
						loadingViewAnim.start();
					}
				});
			}
			return DownloadImage(URL);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (isActive) 
			{
				// The tag marks the view as having received its final image.
				thumbnail.setTag("Set");

				if (result != null) 
				{
					loadingViewAnim.stop();
					thumbnail.setBackgroundColor(Color.WHITE);
					thumbnail.setImageDrawable(new BitmapDrawable(result));
				} 
				else {
					loadingViewAnim.stop();
					thumbnail.setBackgroundColor(Color.WHITE);
					thumbnail
					.setImageDrawable(activity.getResources().getDrawable(
							R.drawable.no_img));
				}
			}
		}

		/**
		 * Returns null when opening or reading the connection throws an IOException. onPostExecute
		 * then shows the no_img drawable.
		 */
		private Bitmap DownloadImage(String URL) {
			Log.i("1DownloadImage-URL", "//"+URL+"//");
			Bitmap bitmap = null;
			InputStream in = null;
			try {
				in = OpenHttpConnection(URL);
				bitmap = BitmapFactory.decodeStream(in);
				// no stream when the server did not answer 200
				if (in != null)
					in.close();

			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return bitmap;
		}

		/**
		 * Rejects URLs that are not HTTP, sends a GET that follows redirects, and returns the body
		 * stream only for a 200 response, otherwise null. Any exception thrown while connecting is
		 * rethrown as IOException("Error connecting"). A malformed URL throws before the try, also
		 * as an IOException.
		 */
		private InputStream OpenHttpConnection(String urlString) throws IOException {
			InputStream in = null;
			int response = -1;

			URL url = new URL(urlString);
			URLConnection conn = url.openConnection(); // Connection URL

			if (!(conn instanceof HttpURLConnection)) {
				throw new IOException("Not an HTTP connection");
			}

			try {
				HttpURLConnection httpConn = (HttpURLConnection) conn;
				httpConn.setAllowUserInteraction(false);
				httpConn.setInstanceFollowRedirects(true);
				httpConn.setRequestMethod("GET");
				httpConn.connect();

				response = httpConn.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK) {
					in = httpConn.getInputStream();
				}
			} catch (NullPointerException ex) {

				throw new IOException("Error connecting");
			} catch (Exception ex) {

				throw new IOException("Error connecting");
			}
			return in;
		}
		/**
		 * Converts 50dp to pixels, then multiplies by densityDpi divided by DENSITY_LOW using
		 * integer division. For example, density 2.0 gives densityDpi 320 and 100 px, and 320 /
		 * 120 = 2, so the result is 200. The switch falls through and only logs, so it never
		 * changes the result.
		 */
		private int getSizeOfThumbnail() {
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			int lowestDensity = DisplayMetrics.DENSITY_LOW;
			int densityDpi = (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
			int screenSize  = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			int thumbNailSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics()) ;
			thumbNailSize *= densityDpi / lowestDensity;
			switch(screenSize) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				if (Utills.debug) Log.i("getSizeOfThumbnail", "screenSize: "+screenSize+" densityDpi: "+densityDpi);
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				if (Utills.debug) Log.i("getSizeOfThumbnail", "screenSize: "+screenSize+" densityDpi: "+densityDpi);
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				if (Utills.debug) Log.i("getSizeOfThumbnail", "screenSize: "+screenSize+" densityDpi: "+densityDpi);
				break;
			}

			return thumbNailSize;
		}
	}

	/**
	 * One friend entry: the Facebook ID, the display name and the picture URL, all filled from the
	 * friends response.
	 */
	private class FB_FriendsListStructure
	{
		String ID;
		String Name ;
		String ImageUrl ; 
		boolean selected;
	}
}
