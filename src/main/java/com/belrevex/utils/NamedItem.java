/*
 * Holds a display name and a phone number, and implements Comparable so that every pair of items
 * compares equal.
 */
package com.belrevex.utils;

import android.content.Context;
import android.content.res.Resources;

public class NamedItem implements Comparable {

	/** Definitions */
	private static int sortOrder;
	private static boolean sorted;

	/** Members */
	private String name;
	private String number;
	private Resources resources;

	public NamedItem(Context c, String name, String number) {
		this.name = name;
		this.number = number;
		// Every construction resets these static sort settings, which all instances share.
		NamedItem.sortOrder = 0;
		NamedItem.sorted = true;
		this.resources = c.getResources();
	}

	
	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public int compareItems(NamedItem n) {
		return 0;
	}

	@Override
	public int compareTo(Object o) {
		return compareItems((NamedItem) o);
	}
}
