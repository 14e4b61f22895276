/*
 * Gives the code under test phone data through a content provider registered under the contacts
 * authority, answering from a static in-memory list of rows. register() empties the list and
 * installs the provider, add() appends one phone with a photo, and query() picks rows by the URI's
 * first path segment and copies the requested columns. Call register() before add(), because
 * register clears the list.
 */
package com.belrevex.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test stand-in for the device's contacts provider: phone rows (Phone.CONTENT_URI, by contact id),
 * PhoneLookup by number, and a contact's photo.
 */
public class ContactsStandIn extends ContentProvider {

	/**
	 * Column names in the same order as each row array; query() finds a requested column's array
	 * index through this list, so the two must stay aligned.
	 */
	static final String[] COLUMNS = { "_id", "contact_id", "display_name", "data1", "data2", "data15" };
	/**
	 * Static, so the rows are shared by every provider instance until register() clears them.
	 */
	static final List<Object[]> rows = new ArrayList<Object[]>();

	/** Registers a new, empty provider; each phone is added with add(). */
	public static void register() {
		rows.clear();
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
	}

	public static void add(long contactId, String name, String number, int type) throws Exception {
		// Every phone gets the same photo bytes, read from the launcher icon relative to the
		// working directory; if that file is missing, add() throws.
		byte[] photo = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
		// The contact id also serves as the row's _id, so a contact with two numbers has two rows
		// with the same _id.
		rows.add(new Object[] { contactId, contactId, name, number, type, photo });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		List<String> path = uri.getPathSegments();
		MatrixCursor c = new MatrixCursor(projection != null ? projection : COLUMNS);
		for (Object[] row : rows) {
			// phone_lookup URIs match through PhoneNumberUtils.compare against the second path
			// segment, so formatting differences still match. contacts URIs match the id in the
			// second segment. Any other URI matches every row when there are no selection args,
			// and otherwise only rows whose contact id equals args[0].
			boolean match = path.get(0).equals("phone_lookup") ? PhoneNumberUtils.compare((String) row[3], path.get(1))
					: path.get(0).equals("contacts") ? path.get(1).equals(row[1].toString())
					: args == null || args[0].equals(row[1].toString());
			if (match) {
				MatrixCursor.RowBuilder b = c.newRow();
				// Values are added in the projection's order, each fetched by its name's position
				// in COLUMNS.
				for (String column : c.getColumnNames())
					b.add(row[Arrays.asList(COLUMNS).indexOf(column)]);
			}
		}
		return c;
	}

	/**
	 * Only query answers anything; the other operations change nothing and return null or 0.
	 */
	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
	@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
