/*
 * Feeds an ExpandableListView with advice grouped by category. Each group row shows a category's
 * type and date, and each child row shows one advice entry with a downloaded picture, its title,
 * and its abstract or full text. addAll replaces all groups at once, refreshes the view and
 * expands every group. Child pictures load through xUtils BitmapUtils, which is configured with
 * loading and failure images. On success, the callback rescales the bitmap to 150 dp wide at the
 * original aspect ratio before setting it on the row's icon.
 */
package com.example.lovetearcher.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.date.R;
import com.example.lovetearcher.model.AdviseCategoryEntity;
import com.example.lovetearcher.model.AllPhaseAdviseEntity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

public class AdviseListAdapter extends BaseExpandableListAdapter {

	private static final String TAG = "AdviseListAdapter";

	private Context mContext;

	/**
	 * Groups in display order; each group holds its own child list, which getChild, getChildView
	 * and getChildrenCount read.
	 */
	private List<AdviseCategoryEntity> mAspsireWaysEntities;

	private BitmapUtils bitmapUtils;

	private ExpandableListView mExpandableListView;

	public AdviseListAdapter(Context context,
			ExpandableListView expandableListView) {
		mContext = context;
		mAspsireWaysEntities = new ArrayList<AdviseCategoryEntity>();

		bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.configDefaultLoadingImage(R.drawable.loading_pic_bg);

		bitmapUtils.configDefaultLoadFailedImage(R.drawable.test_pic);
		// RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888 for each
		// decoded picture.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Kept so addAll can expand the groups directly on the view.
		mExpandableListView = expandableListView;
	}

	/**
	 * Replaces rather than appends, because the previous groups are cleared first. The loop asks
	 * getGroupCount, which already reads the new list, so 3 new groups get indices 0, 1 and 2
	 * expanded.
	 */
	public void addAll(List<AdviseCategoryEntity> aspsireWaysEntities) {
		mAspsireWaysEntities.clear();
		mAspsireWaysEntities.addAll(aspsireWaysEntities);
		notifyDataSetChanged();

		for (int i = 0; i < this.getGroupCount(); i++) {
			mExpandableListView.expandGroup(i);
		}

		notifyDataSetChanged();
	}

	@Override
	public AllPhaseAdviseEntity getChild(int groupPosition, int childPosition) {
		// Returns null only when there are no groups at all; when groups exist, a group or child
		// position out of range throws from List.get.
		if (mAspsireWaysEntities != null && mAspsireWaysEntities.size() > 0) {
			return mAspsireWaysEntities.get(groupPosition)
					.getAspireContentEntities().get(childPosition);
		} else {
			return null;
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView,
			final ViewGroup parent) {
		ChildViewHolder childViewHolder = null;
		// Only a new row inflates the child layout and caches its views; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.aspire_child, null);
			childViewHolder.icon = (ImageView) convertView
					.findViewById(R.id.icon);
			childViewHolder.title = (TextView) convertView
					.findViewById(R.id.title);
			childViewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		AllPhaseAdviseEntity aspireContentEntity = mAspsireWaysEntities.get(
				groupPosition).getAspireContentEntities().get(childPosition);

		// The entity's picture path is appended to a fixed server base URL; BitmapUtils loads it
		// asynchronously and reports through the callback below.
		bitmapUtils.display(
				childViewHolder.icon, 
				"http://images.example:8080/date_master_sev/"+aspireContentEntity.getPic_url(), 
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						// Converts 150 dp to pixels for this screen, so at a density of 2.0 the
						// target is 300 px.
						int targetWidth = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 150, mContext.getResources()
										.getDisplayMetrics());
						Log.i("Bitmap", "resize width is->"+targetWidth);
						
						int oldBitmapWidth = bitmap.getWidth();
						int oldBitmapHeight = bitmap.getHeight();
						
						// For a 600 x 400 bitmap and a 300 px target, scale is 0.5 and
						// resizeHeight is 200, which keeps the 3:2 shape.
						float scale = (float) targetWidth / (float) oldBitmapWidth;
						
						int resizeHeight = (int) (((float) oldBitmapHeight)
								* scale);
						
						Log.i("Bitmap", "scale is->"+scale);
						Log.i("Bitmap", "old bitmap width->"+oldBitmapWidth);
						Log.i("Bitmap", "old bitmap height->"+oldBitmapHeight);
						Log.i("Bitmap", "resize bitmap height->"+resizeHeight);
						
						
						// scaleWidth equals scale, while scaleHeight is recomputed from the
						// truncated resizeHeight and can come out slightly lower. For example, 600
						// x 401 gives resizeHeight 200 and scaleHeight about 0.4988 against 0.5.
						float scaleWidth = (float) targetWidth
								/ oldBitmapWidth;
						float scaleHeight = (float) resizeHeight
								/ oldBitmapHeight;
						
						Log.i("Bitmap", "scaleWidth->"+scaleWidth);
						Log.i("Bitmap", "scaleHeight->"+scaleHeight);
						
						// 取得想要缩放的matrix参数
						Matrix matrix = new Matrix();
						// The matrix is applied to the whole source rectangle, and the filter flag
						// smooths the downscaled pixels.
						matrix.postScale(scaleWidth, scaleHeight);
						// 得到新的图片
						Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
								oldBitmapWidth, oldBitmapHeight, matrix, true);
						
						
						
						((ImageView) container).setImageBitmap(resizeBmp);
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {

					}
				});

		childViewHolder.title.setText(aspireContentEntity.getAdvise_title());
		// Prefers the abstract and falls back to the full text when the abstract is null or empty.
		if (TextUtils.isEmpty(aspireContentEntity.getAdvise_abstract())) {
			childViewHolder.content.setText(aspireContentEntity.getAdvise_txt());
		} else {
			childViewHolder.content.setText(aspireContentEntity
					.getAdvise_abstract());
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts the group's own entry list, so a category with an empty list shows a header with
		// no children.
		int size = mAspsireWaysEntities.get(groupPosition)
				.getAspireContentEntities().size();
		Log.i(TAG, "getChildrenCount->" + size);
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// addAll relies on this count to know how many groups to expand.
		int size = mAspsireWaysEntities.size();
		Log.i(TAG, "getGroupCount->" + size);
		for (AdviseCategoryEntity adviseCategoryEntity : mAspsireWaysEntities) {

		}
		return mAspsireWaysEntities.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder = null;
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.aspire_group, null);
			groupViewHolder.type = (TextView) convertView
					.findViewById(R.id.type);
			groupViewHolder.date = (TextView) convertView
					.findViewById(R.id.date);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}

		AdviseCategoryEntity aspsireWaysEntity = mAspsireWaysEntities
				.get(groupPosition);
		groupViewHolder.type.setText(aspsireWaysEntity.getAspireType());
		groupViewHolder.date.setText(aspsireWaysEntity.getDate());
		convertView.setClickable(true);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// getGroupId and getChildId return 0 for every row, so ids are reported as not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows deliver clicks to the OnChildClickListener that
		// AdviseListFragment sets.
		return true;
	}

	static class GroupViewHolder {
		TextView type;
		TextView date;
	}

	static class ChildViewHolder {
		ImageView icon;
		TextView title;
		TextView content;
	}

}
