/*
 * Binds each ListItem to a list_item row. getView reuses the recycled row when the list passes
 * one, or else inflates a new one, then writes the entry's icon, title, subtitle and check state
 * into it.
 */
package com.belrevex.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.whoscalling.R;

import java.util.List;

/**
 * Adapter over ListItem entries, each shown in a list_item row with its icon, title, subtitle and
 * check box.
 */
public class ListItemAdapter extends ArrayAdapter<ListItem>
{
    public ListItemAdapter(Context context, List<ListItem> items)
    {
        super(context, R.layout.list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row still shows its previous entry, so all four views are set below on every
        // call, the check box included when the entry is unchecked.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
        ListItem entry = getItem(position);

        ((ImageView) row.findViewById(R.id.icon)).setImageDrawable(entry.getIcon());
        ((TextView) row.findViewById(R.id.title)).setText(entry.getTitle());
        ((TextView) row.findViewById(R.id.subtitle)).setText(entry.getSubtitle());
        ((CheckBox) row.findViewById(R.id.check)).setChecked(entry.isChecked());
        return row;
    }
}
