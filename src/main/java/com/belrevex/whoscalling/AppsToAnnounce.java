/*
 * Lists every installed app, using its label as the title and its package name as the subtitle,
 * and checks those found in the announced apps. onCreate reads those packages into a set once, so
 * each app costs one lookup. A tap flips the check and writes the change to the database.
 */
package com.belrevex.whoscalling;

import android.app.ListActivity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrevex.utils.ContactsDatabase;
import com.belrevex.utils.ListItem;
import com.belrevex.utils.ListItemAdapter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The installed apps, checked where the package is in apps_announce; a tap adds or removes it.
 */
public class AppsToAnnounce extends ListActivity {

	ArrayList<ListItem> apps = new ArrayList<ListItem>();
	ListItemAdapter adapter;

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		HashSet<String> announced = new HashSet<String>();
		ContactsDatabase db = new ContactsDatabase(this);
		db.open();
		Cursor c = db.getAnnouncedApps();
		// Column 2 holds the package name, which is matched against app.packageName below.
		while (c.moveToNext())
			announced.add(c.getString(2));
		c.close();
		db.close();

		PackageManager pm = getPackageManager();
		for (ApplicationInfo app : pm.getInstalledApplications(0))
			apps.add(new ListItem(app.loadLabel(pm).toString(), app.packageName,
					announced.contains(app.packageName), app.loadIcon(pm)));

		adapter = new ListItemAdapter(this, apps);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		ListItem app = apps.get(position);
		// The check flips first, so isChecked already gives the new state that decides between
		// adding and removing.
		app.setChecked(!app.isChecked());

		ContactsDatabase db = new ContactsDatabase(this);
		if (app.isChecked())
			db.addAnnouncedApp(app.getTitle(), app.getSubtitle());
		else
			db.removeAnnouncedApp(app.getSubtitle());

		adapter.notifyDataSetChanged();
	}
}
