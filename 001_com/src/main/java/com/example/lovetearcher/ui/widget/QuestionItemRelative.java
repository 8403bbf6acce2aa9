/*
 * Row of answer options for one question. addOptionAllView builds one clickable TextView per
 * OptionEntity. onClick finds the clicked child's index, looks up the entity at that index, and
 * reports it with this row's position to the ChildViewOnClickListener.
 */
package com.example.lovetearcher.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.date.R;
import com.example.lovetearcher.model.OptionEntity;

import java.util.ArrayList;

public class QuestionItemRelative extends LinearLayout implements OnClickListener{
	public QuestionItemRelative(Context context) {
		super(context);
	}

	public QuestionItemRelative(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ArrayList<String> mdata = new ArrayList<String>();
	private ArrayList<OptionEntity> mOptionEntities = new ArrayList<OptionEntity>();
	private ChildViewOnClickListener mChildViewOnClickListener;
	/**
	 * The row's index as given by setPosition. It stays 0 until set, and onClick reports whatever
	 * value it holds at click time.
	 */
	private int position;
	
	public QuestionItemRelative(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ChildViewOnClickListener getmChildViewOnClickListener() {
		return mChildViewOnClickListener;
	}

	public void setChildViewOnClickListener(ChildViewOnClickListener childViewOnClickListener) {
		mChildViewOnClickListener = childViewOnClickListener;
	}
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
		Log.i("QuestionAdapter" ,"set position->"+position);
	}

	public interface ChildViewOnClickListener{
		public void onChildViewClick(int parentPos , OptionEntity entity);
	}
	
	public void addOptionAllView(ArrayList<OptionEntity> optionEntities){
		 // Removing the old children first means rebinding replaces the options instead of adding
		 // to them, which keeps the child indexes in step with mOptionEntities.
		 removeAllViews();
		 // The caller's list is kept as given, and onClick relies on its order matching the order
		 // of the children added below.
		 mOptionEntities = optionEntities;
		 for(OptionEntity entity :  optionEntities){
			 TextView textView = new TextView(getContext());
			 textView.setText(entity.getOption()+"."+entity.getContent());
			 textView.setTag(entity);
			 addView(textView);
			 // A color state list lets the text color change with the option's pressed or selected
			 // state.
			 ColorStateList  colorStateList = getResources().getColorStateList(R.color.question_option_color_selector);
			 textView.setTextColor(colorStateList);
			 textView.setOnClickListener(this);
		 }
	}

	@Override
	public void onClick(View view) {
		// The child index selects the entity: clicking the third option gives index 2, so
		// mOptionEntities.get(2) is reported.
		int index = indexOfChild(view);
		OptionEntity entity = mOptionEntities.get(index);
		Log.i("QuestionAdapter" , entity.toString());
		Log.i("QuestionAdapter" ,"entity position->"+position);
		// With no listener set, a click is only logged.
		if(mChildViewOnClickListener != null){
			mChildViewOnClickListener.onChildViewClick(position, entity);
		}
	}
}
