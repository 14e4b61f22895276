/*
 * Holds the title, subtitle, checked state and icon of one row. Only the checked state can change
 * after construction, through setChecked.
 */
package com.belrevex.utils;

import android.graphics.drawable.Drawable;

public class ListItem {
	String title = null;
	String subtitle = null;
	boolean checked = false;
	Drawable icon;
	
	public ListItem(String title, String subtitle, boolean checked, Drawable icon)
	{	
		this.title = title;
		this.subtitle = subtitle;
		this.checked = checked;
		this.icon = icon;
	}
	
	public String getTitle()	{
		return title;
	}
	
	public String getSubtitle()	{
		return subtitle;
	}
	
	public Drawable getIcon()	{
		return icon;
	}
	
	public boolean isChecked()		{
		return checked;
	}
	
	public void setChecked(boolean value)	{
		checked = value;
	}
}
