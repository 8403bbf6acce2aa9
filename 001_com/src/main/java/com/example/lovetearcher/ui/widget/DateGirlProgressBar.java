/*
 * Compound view with two labels, one for a body text and one for a category name, filled by
 * bundleData from a MissionTitleEntity or one at a time through the setters.
 */
package com.example.lovetearcher.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.date.R;
import com.example.lovetearcher.model.MissionTitleEntity;

public class DateGirlProgressBar extends LinearLayout {
	private TextView progress;
	private TextView type;
	public DateGirlProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Passing true attaches the inflated layout to this view, which lets the findViewById
		// calls below find its children.
		LayoutInflater.from(context).inflate(R.layout.date_girl_progressbar, this , true);
		progress = (TextView) findViewById(R.id.progress);
	    type = (TextView) findViewById(R.id.type);
	}

	public DateGirlProgressBar(Context context, AttributeSet attrs) {
		// Passes -1 as defStyle to the three-argument constructor.
		this(context, attrs,-1);
	}
	
	public DateGirlProgressBar(Context context){
		this(context, null, -1);
	}
	
	public void setType(String typeStr){
		type.setText(typeStr);
	}
	
	public void setProgressTextColor(int color){
		progress.setTextColor(color);
	}
	
	public void setProgressText(String text){
		progress.setText(text);
	}
	
	public void bundleData(MissionTitleEntity data){
		progress.setText(data.getBody());
        setType(data.getCategoryName());
        // The entity's type is kept as this view's tag, so a caller can read it back with getTag.
        setTag(data.getType());
	}
}
