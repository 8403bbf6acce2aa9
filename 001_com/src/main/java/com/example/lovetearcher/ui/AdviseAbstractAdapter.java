/*
 * Backs a ListView of advice entries held in one in-memory list. Callers fill the list in batches
 * by category through addAll, and can head it with a single pinned example entry through
 * setExampleAllPhaseAdviseEntity. addAll can first drop every entry of the given category, then
 * appends the new batch and refreshes the list. One second later it scrolls to whatever is then
 * the last row. getView binds each row through a cached ViewHolder, showing the entry's sub
 * category, its title in parentheses, and its abstract, or its full text when the abstract is
 * empty.
 */
package com.example.lovetearcher.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.date.R;
import com.example.lovetearcher.model.AllPhaseAdviseEntity;

import java.util.ArrayList;
import java.util.List;

public class AdviseAbstractAdapter extends BaseAdapter {
	private static final String TAG = AdviseAbstractAdapter.class.getSimpleName();

	private Context mContext;
	private LayoutInflater mInflater;
	private int colors[] = new int[4];
	private ListView mListView;

	/**
	 * The pinned entry currently at the head of the list, or null; it is kept so the next
	 * setExampleAllPhaseAdviseEntity call can find and remove it before inserting its replacement.
	 */
	private AllPhaseAdviseEntity exampleAllPhaseAdviseEntity;

	private List<AllPhaseAdviseEntity> mAllPhaseAdviseEntities = new ArrayList<AllPhaseAdviseEntity>();

	public AdviseAbstractAdapter(Context context, ListView listView) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.mListView = listView;
		colors[0] = -13925948;
		colors[1] = -3910101;
		colors[2] = -16608151;
		colors[3] = -4175653;

	}

	public void setExampleAllPhaseAdviseEntity(
			AllPhaseAdviseEntity exampleAllPhaseAdviseEntity) {
		if (this.exampleAllPhaseAdviseEntity != null) {
			mAllPhaseAdviseEntities.remove(this.exampleAllPhaseAdviseEntity);
		}
		this.exampleAllPhaseAdviseEntity = exampleAllPhaseAdviseEntity;

		// Inserted at 0 so the example stays first, whatever addAll appended before; null only
		// clears it.
		if (this.exampleAllPhaseAdviseEntity != null) {
			mAllPhaseAdviseEntities.add(0, this.exampleAllPhaseAdviseEntity);
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Collects the matches instead of removing them, so the caller removes them after the for-each
	 * loop ends and the list is not changed while it is being walked. Matching calls equals on
	 * each held entity's plan category, so each entity needs a non-null category; a null cata
	 * matches nothing.
	 */
	private List<AllPhaseAdviseEntity> getRemovEntities(String cata) {
		List<AllPhaseAdviseEntity> removeAdviseEntities = new ArrayList<AllPhaseAdviseEntity>();
		for (AllPhaseAdviseEntity planEntity : mAllPhaseAdviseEntities) {
			if (planEntity.getPlan_cata().equals(cata)) {
				removeAdviseEntities.add(planEntity);
			}
		}
		return removeAdviseEntities;
	}

	/**
	 * Does not notify the list itself; addAll refreshes after calling it. If the pinned example
	 * has this category, it is removed as well.
	 */
	public void removeAll(String cata) {
		mAllPhaseAdviseEntities.removeAll(getRemovEntities(cata));
	}

	public void addAll(List<AllPhaseAdviseEntity> planEntities, String cata,
			boolean needRemove) {
		if (needRemove) {
			removeAll(cata);
		}
		// New entries go after the existing ones, including after the example, so a batch of 3
		// added to a list of 5 fills positions 5 to 7.
		mAllPhaseAdviseEntities.addAll(planEntities);
		// new Handler() binds to the calling thread's Looper, so addAll must run on a thread that
		// has one, such as the main thread. The scroll runs 1000 ms later and reads the list size
		// at that moment, so a batch added in between moves the target to the newer last row.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if ((mAllPhaseAdviseEntities != null)
						&& (mAllPhaseAdviseEntities.size() > 0)) {
					int smoothPosition = mAllPhaseAdviseEntities.size() - 1;
					Log.i(TAG,
							"data list size->" + mAllPhaseAdviseEntities.size());
					Log.i(TAG, "smoothPosition->" + smoothPosition);
					mListView.smoothScrollToPosition(smoothPosition);
				}
			}
		}, 1000);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAllPhaseAdviseEntities.size();
	}

	@Override
	public AllPhaseAdviseEntity getItem(int position) {
		return mAllPhaseAdviseEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a new row inflates the layout and caches its three text views; a recycled row
		// reuses the holder stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.plan_seletor_item, null);
			viewHolder.datePlan = (TextView) convertView
					.findViewById(R.id.date_plan);
			viewHolder.dateNote = (TextView) convertView
					.findViewById(R.id.date_note);
			viewHolder.dateSummary = (TextView) convertView
					.findViewById(R.id.date_summary);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AllPhaseAdviseEntity planEntity = mAllPhaseAdviseEntities
				.get(position);
		// Appending turns a null sub category into the text null rather than failing.
		viewHolder.datePlan.setText(new StringBuilder()
				.append(planEntity.getSub_cata()).toString());
		// A title of Tips shows as (Tips).
		viewHolder.dateNote.setText("(" + planEntity.getAdvise_title() + ")");
		// TextUtils.isEmpty treats both a null and an empty abstract as missing, so those rows
		// fall back to the full advice text.
		if (!TextUtils.isEmpty(planEntity.getAdvise_abstract())) {
			viewHolder.dateSummary.setText(planEntity.getAdvise_abstract());
		} else {
			viewHolder.dateSummary.setText(planEntity.getAdvise_txt());
		}

		return convertView;
	}

	static class ViewHolder {
		TextView datePlan;
		TextView dateNote;
		TextView dateSummary;
	}
}
