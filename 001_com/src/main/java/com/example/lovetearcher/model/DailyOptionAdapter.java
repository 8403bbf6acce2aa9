/*
 * Feeds a list view with a question's answer options. Each row shows the option's number as a
 * letter plus its text. The row at selectedPosition is drawn in gray_line, while all others use
 * primaryColor. The owner swaps in new data with updateDatas and moves the highlight with
 * setSelectedPosition.
 */
package com.example.lovetearcher.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbevan.date.R;

import java.util.List;

/**
 * 情感问题选项adapter
 * 
 */
public class DailyOptionAdapter extends BaseAdapter {

	private Context mContext;

	private List<DailyQuestionOptionEntity> mDailyQuestionOptionEntities;
	// 当前选中的option
	private int selectedPosition = -1;

	/**
	 * Only stores the index; call notifyDataSetChanged afterwards to redraw the highlight. The
	 * start value -1 matches no row.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public DailyOptionAdapter(Context context,
			List<DailyQuestionOptionEntity> dailyQuestionOptionEntities) {
		mContext = context;
		mDailyQuestionOptionEntities = dailyQuestionOptionEntities;
	}

	public void updateDatas(
			List<DailyQuestionOptionEntity> dailyQuestionOptionEntities) {
		mDailyQuestionOptionEntities = dailyQuestionOptionEntities;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDailyQuestionOptionEntities == null ? 0
				: mDailyQuestionOptionEntities.size();
	}

	/**
	 * Returns the option's weight rather than the option itself.
	 */
	@Override
	public Integer getItem(int position) {
		return mDailyQuestionOptionEntities.get(position).getWeight();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.daily_option_item, null);
			// 选项编号
			viewHolder.optionNumber = (TextView) convertView
					.findViewById(R.id.option_num);
			// 选项内容
			viewHolder.optionContent = (TextView) convertView
					.findViewById(R.id.option_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DailyQuestionOptionEntity dailyQuestionOptionEntity = mDailyQuestionOptionEntities
				.get(position);
		viewHolder.optionNumber.setText(convertNumChar(dailyQuestionOptionEntity.getNum()));
		viewHolder.optionContent.setText(dailyQuestionOptionEntity
				.getQuestion());

		// Both branches set a color because a recycled convertView keeps whatever background it
		// had last.
		if (selectedPosition == position) {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.gray_line));
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.primaryColor));
		}

		return convertView;
	}

	// 编号转为字母: 1 -> "A."
	private String convertNumChar(int num) {
		// Adding 64 maps numbers onto capital letters: 3 becomes 67, giving "C.", and 0 gives
		// "@.".
		char cNum = (char) ((+num) + 64);
		return String.valueOf(cNum)+".";
	}

	/**
	 * Caches the row's two text views through setTag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView optionNumber;
		TextView optionContent;
	}
}
