/*
 * Loads a contact photo for a NamedItem off the UI thread and sets it on an ImageView. queryPhoto
 * scans every phone number in the device contacts, normalises each one and matches it against the
 * item's name and number. For a match it resolves the contact through PhoneLookup and decodes its
 * photo. onPostExecute then shows the result on the UI thread.
 */
package com.belrevex.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.widget.ImageView;

import com.belrevex.whoscalling.ContactsToIgnoreRec;
import com.belrevex.whoscalling.ContactsToSaveRec;

import java.io.InputStream;

class ContactPhotoLoader extends AsyncTask<String, Void, Bitmap> {

	final ItemView owner;
	final Context context;
	final NamedItem item;
	final ImageView img;
	String number = "";
	String[] projection = new String[] { Phone.NUMBER };
	Bitmap photo = null;

	ContactPhotoLoader(ItemView tmpOwner, Context context, NamedItem item,
			ImageView img) {
		this.owner = tmpOwner;
		this.context = context;
		this.item = item;
		this.img = img;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return queryPhoto(params);
	}

	@Override
	protected void onPostExecute(Bitmap newPhoto) {
		showPhoto(newPhoto);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Bitmap queryPhoto(String[] params) {

		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
				projection, null, null, null);

		while (c.moveToNext()) {

			number = c.getString(c.getColumnIndex(Phone.NUMBER));// retrieve only
																	// number

			number = number.replaceAll("\\s+", "");
			number = number.replaceAll("-", "");

			// will remove parenthesis only for save/ignore repository
			try {
				// Parentheses are stripped only when the context is exactly one of these two
				// classes; subclasses do not count.
				if (context.getClass() == ContactsToSaveRec.class
						|| context.getClass() == ContactsToIgnoreRec.class) {
					number = number.replaceAll("\\(", "");
					number = number.replaceAll("\\)", "");
				}
			} catch (Exception e) {
			}

			String check_name = item.getName().replaceAll("\\s+", "");
			String check_number = item.getNumber().replaceAll("\\s+", "");
			check_name = check_name.replaceAll("-", "");
			check_number = check_number.replaceAll("-", "");

			// also match contact numbers that are stored with a leading 00
			check_name = "00" + check_name;
			check_number = "00" + check_number;

			// The contact number needs at least four characters. Example: item number "020-71 23"
			// loses its space and hyphen to give "0207123", then becomes "000207123". Contact
			// number "7123" is contained in it and matches, while "123" is too short.
			if (check_name.contains(number) && number.length() >= 4
					|| check_number.contains(number) && number.length() >= 4) {

				Uri contactUri = Uri
						.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
								Uri.encode(number));
				Cursor pCur = context.getContentResolver().query(contactUri,
						new String [] {PhoneLookup._ID }, null, null, null);

				if (pCur.moveToFirst()) {
					long idx = pCur.getLong(pCur.getColumnIndex(PhoneLookup._ID));

					Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
							idx);

					InputStream input = Contacts.openContactPhotoInputStream(
							context.getContentResolver(), uri);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					// photo is overwritten for each matching row whose PhoneLookup query returns a
					// contact, so the result comes from the last such row. With no match it stays
					// null.
					photo = BitmapFactory.decodeStream(input, null, options);
					try {
						if (input != null)
							input.close();
					} catch (Exception e) {
					}
				}

				pCur.close();

			}
		}

		c.close();

		return photo;
	}

	protected void showPhoto(Bitmap newPhoto) {
		// A null result leaves the ImageView as it was.
		if (newPhoto != null) {

			img.setImageBitmap(newPhoto);

		}
	}
}
