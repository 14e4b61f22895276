/*
 * Builds one list row in code. On the left is an icon that ContactPhotoLoader fills in
 * asynchronously. On the right is a vertical column with the entry's name as the title and its
 * number as the subtitle. Apart from the icon, the row is complete when the constructor returns.
 * The loader task receives this view, the entry and the image view.
 */
package com.belrevex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemView extends LinearLayout 
{
	/**
	 * Holds the loader task started in loadIcon, so the row keeps a reference to it.
	 */
	AsyncTask<String, Void, Bitmap> iconTask;

	public ItemView(Context context, NamedItem entry, String subtitleFilter) 
	{
		super(context);
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setPadding(0, 0, 0, 19);
        
		LayoutParams paramsIcon = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsIcon.setMargins( 10, 15, 10, 0 );

		//---dynamically adding image
		ImageView iconView =new ImageView(context);
		
		loadIcon(context, entry, iconView);
		addView(iconView, paramsIcon);
				
		//---params for linear layout
		LayoutParams paramsDetails = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsDetails.setMargins( 0, 15, 0, 15 );

		//---linear layout for Title and Subtitle
		LinearLayout details = new LinearLayout(context);
		details.setOrientation(LinearLayout.VERTICAL);
		details.setGravity(Gravity.BOTTOM);
		
		TextView title = new TextView(context);
		title.setTextSize(18);
		title.setTextColor(Color.parseColor("#689f38"));
		title.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		
		title.setText(entry.getName());
		details.addView(title);
		
		TextView subtitle = new TextView(context);
		subtitle.setTextSize(16);
		subtitle.setTextColor(Color.BLACK);
		
		// An empty number hides the subtitle entirely, leaving the title alone. If getNumber()
		// throws, for example on null, the catch sets the text instead and the subtitle stays
		// visible.
		try	{
			if(entry.getNumber().equals(""))
				subtitle.setVisibility(View.GONE);
			else
				subtitle.setText(entry.getNumber());
		}
		catch(Exception e) {
			subtitle.setText(entry.getNumber());
		}
		
		details.addView(subtitle);
		
		this.addView(details, paramsDetails);
	}
	

	private void loadIcon(Context context, NamedItem entry, ImageView iconView)	{	
		iconTask = new ContactPhotoLoader(this, context, entry, iconView);
		// The empty string is the task's only argument; the entry and the image view reach the
		// task through its constructor.
		iconTask.execute("");
	}
}
