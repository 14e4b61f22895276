/*
 * Creates the app's SQLite schema through SQLiteOpenHelper: five tables, each with an
 * autoincrement _id. onCreate runs only when the database file does not exist yet. onUpgrade does
 * nothing, so raising the version passed by ContactsDatabase leaves existing tables unchanged.
 */
package com.belrevex.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
        	int version) {
        	super(context, name, factory, version);
        }

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE favorites (_id integer primary key autoincrement, r_name string not null, country string not null, genre string not null);");
		// ContactsDatabase selects rows here by the state text "save" or "ignore" and writes
		// contact_number in normalised form.
		db.execSQL("CREATE TABLE contacts (_id integer primary key autoincrement, contact_number string not null, contact_name string not null, state string not null);");
		db.execSQL("CREATE TABLE contacts_sms (_id integer primary key autoincrement, contact_number string not null, contact_name string not null, state string not null);");
		db.execSQL("CREATE TABLE contacts_call_block (_id integer primary key autoincrement, contact_number string not null, contact_name string not null, sms_on string not null, contact_sms string not null, state string not null);");
		db.execSQL("CREATE TABLE apps_announce (_id integer primary key autoincrement, app_name string not null, package_name string not null);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
