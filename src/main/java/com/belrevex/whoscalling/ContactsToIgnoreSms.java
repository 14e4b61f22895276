/*
 * Screen listing contacts to ignore for SMS; it reuses the contacts_to_ignore_rec layout, changes
 * its title, and drives Sms-prefixed tasks and listeners. onCreate loads a banner and an
 * interstitial, binds the adapter over contacts, starts a load task and wires the search, add and
 * clear-all controls. Picking a contact queries its phone rows: several give a choice dialog,
 * exactly one is saved through a task at once, and none shows a toast. Tapping a row opens a
 * removal confirmation whose listener gets the number and position. Back and home both go through
 * closeScreen, which can relaunch the screen when restartOnExit is set.
 */
package com.belrevex.whoscalling;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.belrevex.utils.ItemAdapter;
import com.belrevex.utils.NamedItem;

import java.util.ArrayList;

public class ContactsToIgnoreSms extends ListActivity implements View.OnClickListener {

	/**
	 * The adapter shows contacts, while taps look up numbers by position, so the two lists must
	 * stay parallel.
	 */
	ArrayList<NamedItem> contacts = new ArrayList<NamedItem>();
	ArrayList<String> numbers = new ArrayList<String>();
	ItemAdapter adapter;
    ListView listView;
    /**
     * Static reference to the add button; closeScreen nulls it when the screen is left.
     */
    public static Button addButton;
    Button clearAllButton;
    ImageButton searchButton;
    LinearLayout searchLayout;
    EditText searchEdit;

    Resources resources;
    /**
     * Read by closeScreen to decide between relaunching and finishing; this class never sets it.
     */
    boolean restartOnExit = false;
    /**
     * Picked number and name, set from the picker result for saveContact.
     */
    String selectedNumber = "";
    String selectedName = "";
    
    private InterstitialAd interstitialAd;
    
    @SuppressLint("NewApi") @Override
	public void onCreate(Bundle icicle) {
		
    	super.onCreate(icicle);
    	resources = getResources();
        setContentView(R.layout.contacts_to_ignore_rec);
        
        // set title for this screen
        TextView title = (TextView) this.findViewById(R.id.title);
        // The shared layout's title view is overwritten so this screen reads as the SMS list.
        title.setText(resources.getString(R.string.sms_contacts_ignore));
        
        // load ads
    	AdView adView =(AdView)this.findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		// Preloaded interstitial, later shown on back only if loading has finished.
		interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);
		
		// getActionBar is only called on API 11 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);		
			getActionBar().setTitle(resources.getString(R.string.sms_contacts_ignore));
		}				

        // Instantiate an adapter to hold each contact and display it
        adapter = new ItemAdapter(ContactsToIgnoreSms.this, contacts, ""); 
        listView = this.getListView();
        listView.setAdapter(adapter);        
        // Loading begins once the adapter is attached to the list view.
        loadIgnoredContacts();
        
        // search text box logic
        searchLayout = (LinearLayout) this.findViewById(R.id.search_layout);
        searchEdit = (EditText) this.findViewById(R.id.search_rec_edit);
        searchButton = (ImageButton) this.findViewById(R.id.search_rec_button);
        addButton = (Button) this.findViewById(R.id.add);
        clearAllButton = (Button) this.findViewById(R.id.clear_all);
                   
        // Both search listeners take this activity so they can read its search field and call
        // searchContacts.
        searchButton.setOnClickListener(new SmsSearchButtonListener(this));  
        searchEdit.setOnKeyListener(new SmsSearchKeyListener(this));
        
        addButton.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this); 
		// The keep-screen-on preference defaults to true when it was never saved.
		boolean keepScreenOn = prefs.getBoolean("prefKeepScreenOn", true);
		
		if (keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
    
    private void loadIgnoredContacts() {
        //run task to load ignored contacts       
		new SmsLoadIgnoredTask(this).execute("");
    }
    
    final void searchContacts() {
    	
    	ProgressDialog dialog;    	    
    	// A cancelable, indeterminate progress dialog is created here and passed to the search
    	// task.
    	dialog = ProgressDialog.show(this, resources.getString(R.string.searching_contact), resources.getString(R.string.please_wait), true);    
    	dialog.setCancelable(true); 
        
        // run task to search contacts
 		new SmsSearchContactsTask(this, dialog).execute("");
    }


	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Whatever the superclass returns is dropped; the result is true only for home.
        super.onOptionsItemSelected(item);

        boolean result = false;

        switch (item.getItemId()) {            
        
            case android.R.id.home:
                // Home closes the screen without showing the interstitial.
                closeScreen();       
                result = true;
                break;            
        }
        
        return result;
    }
	
	private void showInterstitial() {
	    // An unloaded or missing ad is skipped without error.
	    if (interstitialAd != null && interstitialAd.isLoaded()) {
	        interstitialAd.show();
	    }
	}

    @Override
    protected void onResume() {
            super.onResume();
    }

    @Override
    public void onPause() {
            super.onPause();
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	    // Back triggers the interstitial and closeScreen before the superclass also handles the
	    // key.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	
	    	showInterstitial();
	    	closeScreen();
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
	
	private void closeScreen() {
		
		// Clears the static button before finishing or relaunching.
		addButton = null;
		
		// With restartOnExit set, a new instance starts with a slide-in animation before this one
		// finishes.
		if (restartOnExit) {	
			
			Intent i = new Intent(ContactsToIgnoreSms.this, ContactsToIgnoreSms.class);                  
			startActivity(i);  
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			finish();    
		}
		else
			finish();            		
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.add) {

			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

			// 225 is the request code that onActivityResult checks for.
			startActivityForResult(intent, 225);
		}
		else if (v.getId() == R.id.clear_all) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(resources.getString(R.string.remove_contacts_ignore));
			builder.setMessage(resources.getString(R.string.wanna_remove_contacts_ignore));
			builder.setPositiveButton(resources.getString(R.string.yes), new SmsClearAllConfirmListener(this));
			builder.setNegativeButton(resources.getString(R.string.no), new SmsClearAllCancelListener(this));						
			builder.show();
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {

		 // Only a successful pick is processed; anything else is ignored.
		 if (resultCode == Activity.RESULT_OK) {

		    	if (reqCode == 225) {

		    		Uri contactData = data.getData();
		    		// The picked URI ends in the contact id, which filters the phone query to that
		    		// contact.
		    		String contactId = contactData.getLastPathSegment();
		    		Cursor c = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
		    		int phoneIdx = c.getColumnIndex(Phone.NUMBER);
		    		int nameIdx = c.getColumnIndex(Phone.DISPLAY_NAME);
		    		int phoneType = c.getColumnIndex(Phone.TYPE);

		    		// When the contact has several numbers, each dialog entry is the type label, a
		    		// colon and the number, and the chosen entry is handled by
		    		// SmsPhoneNumberPickListener.
		    		if (c.getCount() > 1) {

		    			CharSequence[] numbers;
		    			numbers = new CharSequence[c.getCount()];

		    			if (c.moveToFirst()) {

		    				// w runs from 0 up to getCount minus one, matching the array size,
		    				// while the cursor moves to each row.
		    				for (int w = 0; !c.isAfterLast(); w++)
		    				{
		    					numbers[w] = Phone.getTypeLabel(getResources(), c.getInt(phoneType),"") + ": " + c.getString(phoneIdx);
		    					// Every row belongs to the same contact, so overwriting the name
		    					// on each pass leaves it unchanged.
		    					selectedName = c.getString(nameIdx);
		    					// add number to list of dialog
		    					c.moveToNext();
		    				}

		    				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    				builder.setItems(numbers, new SmsPhoneNumberPickListener(this, numbers));
		    				AlertDialog alert = builder.create();
		    				alert.setOwnerActivity(this);
		    				// Show the dialog
		    				alert.show();
		    			}
		    		}
		    		else if (c.getCount() == 1) {
		    			
		    			// With exactly one number, it is taken directly and saved without a
		    			// dialog.
		    			c.moveToFirst();		    			
		    			selectedNumber = c.getString(phoneIdx);
		    			selectedName = c.getString(nameIdx);
		    			saveContact();
		    		}
		    		else {

		    			// A contact with no phone rows gets a toast, and nothing is saved.
		    			Toast.makeText(getApplicationContext(), resources.getString(R.string.number_not_associated), Toast.LENGTH_LONG).show();
		    		}
		    	}
		    }
	}

	final void saveContact() {
		
		//run task to save callers       
		new SmsAddContactTask(this).execute("");
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// The tapped position selects the number from the parallel numbers list.
		confirmRemove(numbers.get(position), position);
	}

	final void confirmRemove(String nr, int index) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(resources.getString(R.string.remove_contact));
		builder.setMessage(resources.getString(R.string.wanna_remove_contact));
		
		// The confirm listener receives the number and its row index for removal.
		builder.setPositiveButton(resources.getString(R.string.remove), new SmsRemoveContactListener(this, nr, index));
		builder.setNegativeButton(resources.getString(R.string.no), new SmsRemoveCancelListener(this));					

		builder.show();
    }
	
	
}
