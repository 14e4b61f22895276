/*
 * Feeds a list of NamedItem entries to a list view, building a new ItemView for each requested
 * position and passing every row the same subtitleFilter; item ids are the positions.
 */
package com.belrevex.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ItemAdapter extends BaseAdapter  
{
	private Context context;
    private List<NamedItem> items;
    private String subtitleFilter;

    public ItemAdapter(Context context, List<NamedItem> mItems, String subtitleFilter) 
    {
        this.context = context;
        this.items = mItems;
        this.subtitleFilter = subtitleFilter;
    }

    /**
     * The list is held by reference, so changes to it appear once the view refreshes.
     */
    public int getCount() { return items.size(); }

    public Object getItem(int position) { return items.get(position); }

    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	NamedItem entry = items.get(position);
        return new ItemView(this.context, entry, subtitleFilter);
    }
}
