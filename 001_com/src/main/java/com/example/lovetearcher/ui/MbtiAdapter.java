/*
 * Lists MbtiMasterEntity rows by category and title, and also acts as the list's item click
 * listener, so one instance must be set as both adapter and listener. At most one row shows its
 * summary at a time: mOpened holds that row's position, and getView shows the summary only there.
 */
package com.example.lovetearcher.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbevan.date.R;
import com.example.lovetearcher.model.MbtiMasterEntity;

import java.util.List;

/**
 * The MBTI rows of a class: category and title; a tapped row shows or hides its summary.
 */
public class MbtiAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context mContext;
	private List<MbtiMasterEntity> mEntities;
	/**
	 * -1 means no row is open.
	 */
	private int mOpened = -1;

	public MbtiAdapter(Context context, List<MbtiMasterEntity> entities) {
		mContext = context;
		mEntities = entities;
	}

	@Override
	public int getCount() {
		return mEntities.size();
	}

	@Override
	public MbtiMasterEntity getItem(int position) {
		return mEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled views are reused. Every field below, the summary visibility included, is
			// set again, so an open row recycled for another position comes out closed.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.data_list_item, parent, false);
		}
		MbtiMasterEntity entity = mEntities.get(position);
		((TextView) convertView.findViewById(R.id.category)).setText(entity.getCategory());
		((TextView) convertView.findViewById(R.id.title)).setText(entity.getTitle());
		TextView summary = (TextView) convertView.findViewById(R.id.summary);
		summary.setText(entity.getSummary());
		summary.setVisibility(position == mOpened ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the open row closes it, and tapping any other row opens that row and closes the
		// old one. With row 2 open, tapping 2 gives -1 and tapping 4 gives 4.
		mOpened = mOpened == position ? -1 : position;
		// All rows are redrawn, so both the old row and the new row change.
		notifyDataSetChanged();
	}
}
