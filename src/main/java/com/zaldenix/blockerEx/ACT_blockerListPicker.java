/*
 * Lets the user search the device's contacts that have phone numbers, pick one to block and
 * confirm it, then opens the friends confirmation screen. onResume starts loadContacts, which
 * shows a progress dialog and hands multiContacts to the UI thread. multiContacts queries the
 * contacts, fills phoneContacts and searchList, and sets a new adapter. Each edit of the search
 * box runs refreshList over phoneContacts, which replaces searchList and the adapter together. Row
 * taps read searchList by position and open a dialog that stores the chosen name and number in
 * shared preferences; other handlers navigate, check the stored number, or post to the Facebook
 * feed.
 */
package com.zaldenix.blockerEx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.zaldenix.x_blockerEx.R;

import java.util.ArrayList;

public class ACT_blockerListPicker extends Activity{
	ListView list_blocker_listPicker;
	EditText search_blockerListPicker; 
	/**
	 * Full list built by multiContacts, one entry per contact, with its numbers joined by
	 * newlines; it stays null until the first load finishes.
	 */
	ArrayList<contactsListStructure> phoneContacts;
	ArrayList<Contact> totalList;
	/**
	 * List the current adapter shows; row clicks index into it, so it is always replaced in the
	 * same step as the adapter.
	 */
	ArrayList<contactsListStructure> searchList;
	int FROM_SEARCH = 0, FROM_FLOW = 1;
	ImageView logo;
	
	protected void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    setContentView(R.layout.act_blocker_listpicker);
	    search_blockerListPicker = (EditText) findViewById(R.id.search_blockerListPicker);
	    logo = (ImageView) findViewById(R.id.logo);
	    list_blocker_listPicker = (ListView) findViewById(R.id.list_blocker_listPicker);
	    
	    //closes  keyboard
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_blockerListPicker.getWindowToken(), 0);
	     
	    search_blockerListPicker.addTextChangedListener(new TextWatcher()
	    {
	      @Override
	      public void onTextChanged(CharSequence s, int start, int before, int count)
	      {
	      
	      }

	      @Override
	      public void beforeTextChanged(CharSequence s, int start, int count,   int after)
	      {

	      }

	      @Override
	      public void afterTextChanged(Editable Text)
	      {
	        // Text typed before the first load finishes is ignored, because refreshList iterates
	        // phoneContacts.
	        if(phoneContacts == null)
	        {
	          
	        }
	        else
	        {
	          // Each edit runs a search with the whole current text; clearing the box gives "",
	          // which every name contains, so all contacts come back.
	          new refreshList().execute(Text.toString()); 
	        }
	      }
	    });
	    
	 
	    
	    
	    list_blocker_listPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	     @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	     {      
	    	  // position refers to searchList, the same list the current adapter wraps, so the
	    	  // logged entry is the tapped row.
	    	  Log.i("Clicked", "NAME: "+searchList.get(position).Name);
	    	  Log.i("Clicked", "NAME: "+searchList.get(position).Number);
	    	  
	    	  // Number may hold several numbers joined by "\n"; that whole string is passed on and
	    	  // stored.
	    	  showConfirmationDialog(searchList.get(position).Number, searchList.get(position).Name);
	    	  
	     }
	    });
	  
	}
	
	  
	  private void showConfirmationDialog(final String Number, final String Name) 
	  {
	    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
	    {
	      @Override
	      public void onClick(DialogInterface dialog, int which) 
	      {
	        switch (which)
	        {
	        // The negative button carries the "yes" label (set at 153), so this branch is the
	        // confirmation. finish only schedules the teardown, so the preference writes below
	        // still run in this callback.
	        case DialogInterface.BUTTON_NEGATIVE:
	        	//setea el contacto en preferences
	        	
	        	dialog.cancel(); 
	        	
	        	startActivity(new Intent(getApplicationContext(), ACT_friendsConfirmation.class));
	 			
	 			finish();
	 			
	 			//guarda el numero en preferences y llama la actividad de amigos para confirmar si es correcto
	        	SharedPreferences iPrefs = getApplicationContext().getSharedPreferences(Utills.prefrencesName, MODE_PRIVATE);
	 	        SharedPreferences.Editor iEdit = iPrefs.edit();
	 	        
	 	        // The number goes under the temporary key; amigosClick and the adapter read
	 	        // prefrencesBlockedNumber instead, so this step alone neither checks a row nor
	 	        // unlocks amigosClick.
	 	        iEdit.putString(Utills.prefrencesBlockedNumberTemp, Number);
	 	        iEdit.putString(Utills.prefrencesBlockedName, Name);
	 	        // commit writes synchronously, so the values are saved before the transition runs.
	 	        iEdit.commit();
	 	       
	 	       overridePendingTransition(R.anim.left_in, R.anim.left_out);
	 	       
	            //Yes button clicked
	       
	            break;

	        // The "no" button only closes the dialog and leaves the list as it is.
	        case DialogInterface.BUTTON_POSITIVE: 
	         	dialog.cancel();
	        
	            break;
	        }
	      }
	    };

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.blockerDialog_header)+" : "+Name)
			.setMessage(getResources().getString(R.string.blockerDialog_msg))
			.setPositiveButton(getString(R.string.blockerDialog_no), dialogClickListener)
			.setNegativeButton(getString(R.string.blockerDialog_yes), dialogClickListener)					
			.show();
	  }
	  
	  public void backClicked(View v)
	  {
	  	onBackPressed();
	  }	
	  
	  public void reglamentoClick(View v)
	  {
	  	startActivity(new Intent(getApplicationContext(), ACT_Reglamento.class));
	  	overridePendingTransition(R.anim.left_in, R.anim.left_out);
	  }	
	  
	  public void blockerClick(View v)
	  {
		  
		  
	  }	
	  
	  public void compartirClick(View v)
	  {
		// true makes a failed post show an error dialog as well as the success dialog.
		publishStory(true);
	  }	
	  
	  public void amigosClick(View v)
	  {
		
		//si no se ha marcado un numero no deja seguir 
        SharedPreferences iPrefs = getSharedPreferences(Utills.prefrencesName, MODE_PRIVATE);
        // "-1" is the default when nothing is stored, so any stored value, even an empty one, lets
        // the user continue.
        if(iPrefs.getString(Utills.prefrencesBlockedNumber, "-1").compareTo("-1") != 0)
        {
		  startActivity(new Intent(getApplicationContext(), ACT_friendsConfirmation.class));
		  overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        else
        {
        	 // With no stored number the user gets an explanation, and Ok sends them home and
        	 // closes this screen.
        	 new AlertDialog.Builder(this)
             .setTitle(getString(R.string.blockerNotMarked_title))
             .setMessage(getString(R.string.blockerNotMarked_msg))

         .setPositiveButton("Ok", new DialogInterface.OnClickListener()
         {
             @Override
             public void onClick(DialogInterface dialog, int which) 
             {
           	  dialog.dismiss();
        	  startActivity(new Intent(getApplicationContext(), ACT_Home.class));
            	overridePendingTransition(R.anim.left_in, R.anim.left_out);
            	finish();
             }

         }).show();
        }
        
		  
	  }	
	  
	  /**
	   * Posts only when connected and the active session already holds publish_actions; with no
	   * session it only logs, and without the permission nothing is posted and nothing is shown.
	   * compartir only decides whether an error is shown, since success is always shown.
	   */
	  private void publishStory( final boolean compartir) 
	  {
	      //si hay internet
		if(isInternetConnected(ACT_blockerListPicker.this))
	    {	
		  Bundle postParams;
	      // The true argument allows the login UI to appear when no session is open yet.
	      Session session = Session.openActiveSession(ACT_blockerListPicker.this, true, null);
	     
	      	if (session != null)
	      	{
	      		if(session.getPermissions().contains("publish_actions"))
	      		{
	      				Log.i("publishStory-HOME", "START");
	      				postParams = new Bundle();
	      				postParams.putString("name", "Bloquea tu Ex");
	      				postParams.putString("description", "Ni una recaída más, ¡Bloquea a tu ex con Marca Ejemplo!");
	      				postParams.putString("link", "https://brand.example/oficial");
	      				postParams.putString("picture", "http://cdn.example/share/bloquefbshare.png");
	      				// Posts the bundle as a story to the user's own feed through the Graph API
	      				// path me/feed.
	      				Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, new Request.Callback() 
	      				{
	      					@Override
	      					public void onCompleted(Response response) 
	      					{
	      						FacebookRequestError error = response.getError();
	      						if (error != null) 
	      						{
	      							// Something went wrong
	      							Log.e("publishStory-HOME", "FacebookRequestError: "+error.getErrorMessage());
	      							Log.e("publishStory-HOME", "FacebookRequestError: "+error.toString());
	      							if(compartir)
	      							{
	      								Fb_Share_Result_MSG(ACT_blockerListPicker.this, getString(R.string.faceBookWallPost_ERR), getString(R.string.faceBookWallPost_ERR_MSG));
	      							}
	      						}
	      						else 
	      						{
	      							//Success
	      							Fb_Share_Result_MSG(ACT_blockerListPicker.this, getString(R.string.faceBookWallPost_COMPARTIR_success_heading), getString(R.string.faceBookWallPost_COMPARTIR_success_msg));
	      						}       
	      					}
	      				});	

	      				// The request runs through the SDK's AsyncTask, so publishStory returns
	      				// before the response arrives and the dialogs come from the callback.
	      				RequestAsyncTask task = new RequestAsyncTask(request);
	      				task.execute();
	      		}

	      	}
	      	else
	      	{
	      		Log.i("publishStory", "SESSION NULL");
	      	}
		}
	    }
	  
	  /**
	   * setCancelable(false) means the dialog closes only through its Ok button.
	   */
	  void Fb_Share_Result_MSG(final Activity activity, String title, String alertMessage) 
	  {
		new AlertDialog.Builder(activity)
		.setCancelable(false)
		.setTitle(title)
		.setMessage(alertMessage)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			
			}

		}).show();
	  }
	  
	 //se encarga de verificar si hay internet disponible
	 public static boolean isInternetConnected(final Activity activity)
	  {
	  	// True only when an active network exists and reports both available and connected.
	  	// Otherwise a dialog is shown and false is returned at once; the dialog's Ok later sends
	  	// the user home and finishes the given activity.
	  	boolean IntState;
	  	ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

	  	// ARE YOU CONNECTED TO THE NET??

	  	if ( conMgr.getActiveNetworkInfo() != null
	  			&& conMgr.getActiveNetworkInfo().isAvailable()
	  			&& conMgr.getActiveNetworkInfo().isConnected()
	  			)
	  	{
	  		IntState = true;
	  	}
	  	else
	  	{
	  		new AlertDialog.Builder(activity)
	  		.setTitle(activity.getString(R.string.InternetNotConnected_Title))
	  		.setMessage(activity.getString(R.string.InternetNotConnected_MSG))

	  		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

	  			@Override
	  			public void onClick(DialogInterface dialog, int which) {
	  				dialog.dismiss();
	  				Intent mainIntent = new Intent(activity,ACT_Home.class);
	  				activity.startActivity(mainIntent);
	  				activity.finish();
	  			
	  			}

	  		}).show();


	  		IntState = false;
	  	}
	  	return IntState;

	  } 
		
		
	 /**
	  * Runs on the UI thread (see loadContacts). It makes one query for the contacts, then one
	  * phone query per contact, so 50 contacts cost 51 queries.
	  */
	 void multiContacts()
	  {
	    //get a cursor over every contact
			totalList = new ArrayList<Contact>();
			String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
					+ " COLLATE LOCALIZED ASC";
			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			String[] projection1 = { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME };
			// Only contacts flagged as having a phone number are read, sorted by display name with
			// the locale's collation.
			String selection1 = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'";

			Cursor cur = this.getContentResolver().query(uri, projection1,
					selection1, null, sortOrder);
			// With zero rows the loop is skipped, and an empty list and adapter are still set
			// below.
			int Size = cur.getCount();
			Log.i("multiNumbs", "Size: "+Size);
			Contact STUB = new Contact();
			if (Size > 0) 
			{ // if contacts > 0
			    while (cur.moveToNext()) 
			    { //Using the previous cursor (cur) move to next
		    	
			        STUB = new Contact();
			        STUB.Numbres = new ArrayList<String>();
			        // The contact's ID becomes the selection argument, so the phone query returns
			        // only that contact's numbers.
			        String Sid = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID)); //Fetch the ID for further number query
			        String name = cur.getString(cur.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME));
			        STUB.Name = name;
				        
			        //Now using Content resolver fetch the corresponding Number of found ID
			        Cursor pCur = getApplicationContext().getContentResolver().query(
			                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
			                null, 
			                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
			                new String[]{Sid},
			                null);
			 
			        while (pCur.moveToNext()) //More than one number can be found for single ID
			        {
			            // The "" + prefix turns a null number into the text "null" rather than
			            // storing null.
			            String number = ""+pCur.getString( pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));			 
			            STUB.Numbres.add(number);
			        }
			        pCur.close();
			        totalList.add(STUB);
			    }
					}

			cur.close();	
	    
	    // Built apart and then put in place whole, so a search running meanwhile reads either list
	    // complete.
	    ArrayList<contactsListStructure> phoneContacts = new ArrayList<contactsListStructure>();
		contactsListStructure dispStub = new contactsListStructure();
		// Numbers are joined with "\n" and no trailing separator, e.g. ["111", "222"] gives
		// "111\n222", and a single number stays as is.
		for(int count = 0; count < totalList.size(); count++)
		{
			String Numb = "";
			dispStub = new contactsListStructure();
			dispStub.Name = totalList.get(count).Name;
			for(int i = 0; i < totalList.get(count).Numbres.size(); i++)
			{
				Numb += totalList.get(count).Numbres.get(i);
				if(i != totalList.get(count).Numbres.size() -1)
					Numb += "\n";
			}
			dispStub.Number = Numb;
			
			phoneContacts.add(dispStub);
		}
		this.phoneContacts = phoneContacts;
		searchList = phoneContacts;
		// Each load shows the full list again, even if the search box still holds text.
		list_blocker_listPicker.setAdapter(new adapterContactsList(FROM_FLOW));
	  } //multiContats
		

	 /**
	  * Reloads every time the screen comes to the foreground, so new contacts and a changed stored
	  * number appear.
	  */
	 @Override
	  public void onResume() 
	  {
	    super.onResume();
	 
	    new loadContacts().execute();
	  }
	 
	//metodo para cargar informacion de los contactos telefonicos
		  class loadContacts extends AsyncTask<Void, Void, String> 
			   { 
		   /**
		    * Shown non-cancelable before the load and dismissed in onPostExecute.
		    */
		   ProgressDialog progressDialog;
			   @Override
			   protected void onPreExecute() {  
		         progressDialog = new ProgressDialog(ACT_blockerListPicker.this);
			        progressDialog.setTitle("Loading");
			        progressDialog.setMessage(getResources().getString(R.string.loadingMessage));
			        progressDialog.setCancelable(false);
			        progressDialog.show();
			       
			   } 
			   
			   /**
			    * Only queues multiContacts on the main thread and returns at once. That runnable
			    * is queued before onPostExecute, so the dialog is dismissed after the list is
			    * built.
			    */
			   protected String doInBackground(Void... params) 
			   {
			        // the contact list is built on the UI thread because it sets the adapter
			        runOnUiThread(new Runnable() 
			        {
			            @Override
			            public void run() 
			            {
			          multiContacts();
			            }
			        });
		
				   
				   return null; 
			   } 

			   protected void onPostExecute(String result) 
			   {
			       progressDialog.dismiss();
		
			   } 
	   }

	//clase contacto
	  class Contact
	  {
		   /**
		    * Raw result of the contact query: the display name and every phone number found for
		    * it.
		    */
		   String Name;
		   ArrayList<String> Numbres;	  
	  }
	  
	  /**
	   * One list row. multiContacts sets only Name and Number, so ID and photoUri stay null, and
	   * the search copies them unchanged.
	   */
	  private class contactsListStructure
		{
			String Number, Name, ID;
			Uri photoUri;
		}
		
	  
	//metodo asynkrono para realizar busqueda 
		private class refreshList extends AsyncTask<String, Void, String> {
			
			ProgressDialog progressDialog;
			String Token = "";
			ArrayList<contactsListStructure> found;

			@Override
			protected void onPreExecute() {
				
			}

			@Override
			protected String doInBackground(String... params) 
			{
				// A new list is built on each search, so results from an earlier query are never
				// kept. It becomes searchList only when onPostExecute shows it, and the search
				// reads the contacts list of its start even if a reload replaces it.
				found = new ArrayList<contactsListStructure>();
				ArrayList<contactsListStructure> phoneContacts = ACT_blockerListPicker.this.phoneContacts;
				// The whole search text from afterTextChanged is the single parameter.
				Token = params[0];
				
			  for(int counter=0; counter < phoneContacts.size(); counter++)
			  {
			    // Names match case-insensitively and numbers as exact substrings of the joined
			    // string, e.g. "ana" finds "Ana María" and "22" finds "111\n222", but "1 1" does
			    // not match "111".
			    if((phoneContacts.get(counter).Name.toLowerCase().contains(Token.toLowerCase())) || (phoneContacts.get(counter).Number.contains(Token)))
			    {
				  // Matches are copied into new objects, so the search list never shares entries
				  // with phoneContacts.
				  contactsListStructure STRUCT = new contactsListStructure();
				  STRUCT.Name = phoneContacts.get(counter).Name;
				  STRUCT.Number = phoneContacts.get(counter).Number;
				  STRUCT.ID = phoneContacts.get(counter).ID;
				  STRUCT.photoUri = phoneContacts.get(counter).photoUri;
				  found.add(STRUCT);
			    }
			  }

				  return null;
			} 
			
			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread, so searchList and the adapter change together before any
				// later row tap reads them.
				searchList = found;
				list_blocker_listPicker.setAdapter(new adapterContactsList(FROM_SEARCH));
				}
			}
		
	
	//se encarga de llenar el listview de contactos
	private class adapterContactsList extends BaseAdapter {
		/**
		 * Read once when the adapter is built; a later change to the preference shows only after a
		 * new adapter is set.
		 */
		String BlockedNumber = "";
		LayoutInflater mInflater ;
		private ArrayList<contactsListStructure> phoneContacts;

		adapterContactsList(int calledFrom) {
			Log.i("ADAPTERCONSTRUCT", "!!");
			
			mInflater = LayoutInflater.from(getApplicationContext());
			// Keeps the list that searchList holds now; a later search sets a new list together
			// with a new adapter instead of changing this one.
			phoneContacts = searchList;
			
			//carga las preferencias para el numero de contacto previamente seleccionado por el usuario, para la estructura de contacto no hay un campo para el numero, asi que se realizara la comparacion utilizando SHARED PREFERENCES
			 SharedPreferences iPrefs = getApplicationContext().getSharedPreferences(Utills.prefrencesName, MODE_PRIVATE);
			 BlockedNumber = iPrefs.getString(Utills.prefrencesBlockedNumber, "-1");
		}

		// cantidad de contactos en la lista
		public int getCount() {
			Log.i("ADAPTERCONSTRUCT", "SIZE: "+phoneContacts.size());
			return phoneContacts.size();
		}

		public Object getItem(int position) {
			return phoneContacts.get(position);
		}

		public long getItemId(int position) {
			// Every row has the same id, which the click handler never uses; it relies on position
			// alone.
			return -1L;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A fresh row is inflated each time, so every row starts unchecked and only the match
			// below adds the checkmark.
			convertView = mInflater.inflate(R.layout.row_blocker_listpicker, null);

			
			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.container_row_blockerListPicker);
			
			
			TextView Name = (TextView) convertView.findViewById(R.id.Name_row_blockerListPicker);
			Name.setText(phoneContacts.get(position).Name);
			
			
			//el que ya ha sido seleccionado debe marcarse....
			if(BlockedNumber.compareTo(phoneContacts.get(position).Number) == 0)
			{
				 // A row is checked only when the stored value equals its whole Number string, so
				 // a contact with two numbers needs "111\n222" stored exactly.
				 ImageView selector__blockerListPicker = (ImageView) convertView.findViewById(R.id.selector__blockerListPicker);

				 selector__blockerListPicker.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.checked));
			}

			return convertView;
		}// fin get view
	}// fin clase
}
