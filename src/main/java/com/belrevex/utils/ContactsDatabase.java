/*
 * Wraps the app's SQLite database, opened through DatabaseHelper, covering the contacts,
 * contacts_sms and apps_announce tables. In the two contact tables, numbers are normalised the
 * same way on every write and lookup by removing whitespace, hyphens and parentheses, so stored
 * and searched forms match. The get and find methods need open() to have been called and return
 * cursors the caller must close. The add, mark, remove and clear methods open and close the
 * database themselves.
 */
package com.belrevex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ContactsDatabase {
	private DatabaseHelper dbHelper;
	/**
	 * Set by open() and used by every query until close().
	 */
	private SQLiteDatabase db;
	Context context;
	/**
	 * Each instance gets its own DatabaseHelper for the database file WhosCalling at version 1.
	 */
	public ContactsDatabase(Context context) {
		dbHelper = new DatabaseHelper(context,
				"WhosCalling", null, 1);
		this.context = context;
	}

	public ContactsDatabase() {
	}

	/**
	 * The first time the file is opened, getWritableDatabase creates the tables through
	 * DatabaseHelper.onCreate.
	 */
	public void open() {
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Does nothing if open() was never called.
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
	}
	
	/**
	 * Rows are recognised only by the exact state text "save" or "ignore" and come back ordered by
	 * _id.
	 */
	public Cursor getSaveContacts() {
		return db.query("contacts", new String[] { "_id", "contact_name",
				"contact_number", "state" }, "state= \"save\"", null, null, null,
				"_id");
	}
	
	public Cursor getIgnoreContacts() {
		return db.query("contacts", new String[] { "_id", "contact_name",
				"contact_number", "state" }, "state= \"ignore\"", null, null, null,
				"_id");
	}
	
	/**
	 * Example: "(555) 123-4567" is looked up as "5551234567".
	 */
	public Cursor findSaveContact(String number) {
		number = number.replaceAll("\\s+", "");
		number = number.replaceAll("-", "");
		number = number.replaceAll("\\(", "");
		number = number.replaceAll("\\)", "");
		return db.query("contacts", new String[] { "_id", "contact_number", "state" }, "contact_number=? AND state= \"save\"", new String[] { number },
				null, null, "_id");
	}
	
	public Cursor findIgnoreContact(String number) {
		number = number.replaceAll("\\s+", "");
		number = number.replaceAll("-", "");
		number = number.replaceAll("\\(", "");
		number = number.replaceAll("\\)", "");
		return db.query("contacts", new String[] { "_id", "contact_number", "state" }, "contact_number=? AND state= \"ignore\"", new String[] { number },
				null, null, "_id");
	}
	
	/**
	 * Changes only rows for this number that are currently marked "ignore". A number not yet
	 * stored gets no row.
	 */
	public void markContactSaved(String number){
		number = number.replaceAll("\\s+", "");
		number = number.replaceAll("-", "");
		number = number.replaceAll("\\(", "");
		number = number.replaceAll("\\)", "");
		
		ContentValues values = new ContentValues();
		values.put("state", "save");
		
		// Opens and closes around the update, so callers need no open() first.
		open();
		db.update("contacts", values, "contact_number=? AND state=\"ignore\"", new String[] { number });
		close();
	}
	
	/**
	 * The reverse of markContactSaved: only "save" rows for the number change.
	 */
	public void markContactIgnored(String number){
		number = number.replaceAll("\\s+", "");
		number = number.replaceAll("-", "");
		number = number.replaceAll("\\(", "");
		number = number.replaceAll("\\)", "");
		
		ContentValues values = new ContentValues();
		values.put("state", "ignore");
		
		open();
		db.update("contacts", values, "contact_number=? AND state=\"save\"", new String[] { number });
		close();
	}
	
	/**
	 * Inserts without checking for an existing row, so the same number can be stored more than
	 * once. state is stored as given, though lookups only match "save" and "ignore". Example: "12
	 * 34-(56)" is stored as "123456".
	 */
	public void addContact(String name, String number, String state) {
		ContentValues values = new ContentValues();
		
		number = number.replaceAll("\\s+", "");
		number = number.replaceAll("-", "");
		number = number.replaceAll("\\(", "");
		number = number.replaceAll("\\)", "");
		
		values.put("contact_name", name);
		values.put("contact_number", number);
		values.put("state", state);
		open();
		db.insert("contacts", null, values);
		close();

	}
	
	/**
	 * Deletes every row for the number, whatever its state.
	 */
	public void removeContact(String number){
		open();
		number = number.replaceAll("\\s+", "");
		number = number.replaceAll("-", "");
		number = number.replaceAll("\\(", "");
		number = number.replaceAll("\\)", "");
		
		
		db.delete("contacts", "contact_number=?", new String[] { number });
		close();
		
	}
	public void clearSavedContacts() {
		open();
		db.delete("contacts", "state= \"save\"", null);
		close();
	}
	
	public void clearIgnoredContacts() {
		open();
		db.delete("contacts", "state= \"ignore\"", null);
		close();
	}
	
	//contacts for sms
	
	public Cursor getSaveSmsContacts() {
		return db.query("contacts_sms", new String[] { "_id", "contact_name",
				"contact_number", "state" }, "state= \"save\"", null, null, null,
				"_id");
	}
	
	public Cursor getIgnoreSmsContacts() {
		return db.query("contacts_sms", new String[] { "_id", "contact_name",
				"contact_number", "state" }, "state= \"ignore\"", null, null, null,
				"_id");
	}
	
	/**
	 * Before the usual cleanup, a number starting with + loses every occurrence of its first four
	 * characters. Example: "+4420 123" drops "+442" to give "0 123", which normalises to "0123".
	 */
	public Cursor findSaveSmsContact(String number) {
		if(number.startsWith("+")){
			 number  = number.replace(number.substring(0,4), "");
		}
		Log.d("now",number);
		number = number.replaceAll("\\s+", "");
		number = number.replaceAll("-", "");
		number = number.replaceAll("\\(", "");
		number = number.replaceAll("\\)", "");
		return db.query("contacts_sms", new String[] { "_id", "contact_number", "state" }, "contact_number=? AND state= \"save\"", new String[] { number },
				null, null, "_id");
	}
	
	public Cursor findIgnoreSmsContact(String number) {
		number = number.replaceAll("\\s+", "");
		number = number.replaceAll("-", "");
		number = number.replaceAll("\\(", "");
		number = number.replaceAll("\\)", "");
		return db.query("contacts_sms", new String[] { "_id", "contact_number", "state" }, "contact_number=? AND state= \"ignore\"", new String[] { number },
				null, null, "_id");
	}
	
	public void markSmsContactSaved(String number){
		number = number.replaceAll("\\s+", "");
		number = number.replaceAll("-", "");
		number = number.replaceAll("\\(", "");
		number = number.replaceAll("\\)", "");
		
		ContentValues values = new ContentValues();
		values.put("state", "save");
		
		open();
		db.update("contacts_sms", values, "contact_number=? AND state=\"ignore\"", new String[] { number });
		close();
	}
	
	public void markSmsContactIgnored(String number){
		number = number.replaceAll("\\s+", "");
		number = number.replaceAll("-", "");
		number = number.replaceAll("\\(", "");
		number = number.replaceAll("\\)", "");
		
		ContentValues values = new ContentValues();
		values.put("state", "ignore");
		
		open();
		db.update("contacts_sms", values, "contact_number=? AND state=\"save\"", new String[] { number });
		close();
	}
	
	public void addSmsContact(String name, String number, String state) {
		ContentValues values = new ContentValues();
		
		number = number.replaceAll("\\s+", "");
		number = number.replaceAll("-", "");
		number = number.replaceAll("\\(", "");
		number = number.replaceAll("\\)", "");
		
		values.put("contact_name", name);
		values.put("contact_number", number);
		values.put("state", state);
		open();
		db.insert("contacts_sms", null, values);
		close();

	}
	
	public void removeSmsContact(String number){
		open();
		number = number.replaceAll("\\s+", "");
		number = number.replaceAll("-", "");
		number = number.replaceAll("\\(", "");
		number = number.replaceAll("\\)", "");
		
		
		db.delete("contacts_sms", "contact_number=?", new String[] { number });
		close();
		
	}
	public void clearSavedSmsContacts() {
		open();
		db.delete("contacts_sms", "state= \"save\"", null);
		close();
	}
	
	public void clearIgnoredSmsContacts() {
		open();
		db.delete("contacts_sms", "state= \"ignore\"", null);
		close();
	}
	
	//apps to announce
	public void addAnnouncedApp(String app_name, String package_name) {
		// App and package names are stored as given, with no normalisation and no duplicate check.
		ContentValues values = new ContentValues();
		
		values.put("app_name", app_name);
		values.put("package_name", package_name);
		open();
		db.insert("apps_announce", null, values);
		close();

	}
	
	/**
	 * Matches the package name exactly. Column 1 of the cursor is app_name.
	 */
	public Cursor findAnnouncedApp(String package_name) {
		return db.query("apps_announce", new String[] { "_id", "app_name",
				"package_name" }, "package_name=?", new String[] { package_name }, null, null,
				"_id");
	}
	
	public Cursor getAnnouncedApps(){
		return db.query("apps_announce", new String[] { "_id", "app_name",
				"package_name" }, null, null, null, null,
				"_id");
	}
	
	/**
	 * Deletes every row with this package name, duplicates included.
	 */
	public void removeAnnouncedApp(String package_name){
		open();
		db.delete("apps_announce", "package_name=?", new String[] { package_name });
		close();
		
	}
	
	public void clearAnnouncedApps() {
		open();
		db.delete("apps_announce", null, null);
		close();
	}
	
	
}
