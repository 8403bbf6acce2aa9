/*
 * Compound view that shows an icon and a message from an inflated layout. Each setter stores its
 * value in a field and pushes it to the child view, so the getters return the last value set
 * without reading the children.
 */
package com.example.lovetearcher.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.date.R;

public class PlanView extends LinearLayout {
	   private Drawable icon;
	   private String message;
	   private LayoutInflater  mInflater;
	   private ImageView mPlanIcon;
	   private  TextView mPlanMessage;
	   private  ImageView mPlanCount;
	public PlanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mInflater =  LayoutInflater.from(context);
		// With this as the root, the inflater attaches the layout's views as children of this
		// view, so findViewById can find them.
		mInflater.inflate(R.layout.plan_view_layout, this);
		mPlanIcon = (ImageView) findViewById(R.id.plan_icon);
		mPlanMessage = (TextView) findViewById(R.id.plan_message);
		mPlanCount = (ImageView) findViewById(R.id.plan_count);
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
		// The field and the shown image change together, so getIcon matches what is on screen.
		mPlanIcon.setImageDrawable(icon);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
		mPlanMessage.setText(message);
	}
	
	public PlanView(Context context , AttributeSet attrs){
		// The shorter constructors pass -1 as defStyle.
		this(context, attrs,-1);
	}
	
    public PlanView(Context context){
    	this(context, null,-1);
    }
}
