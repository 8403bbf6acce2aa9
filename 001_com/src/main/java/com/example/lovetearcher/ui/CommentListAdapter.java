/*
 * Feeds an ExpandableListView with a two-level comment thread: each top-level CommentEntity is a
 * group row, and the entries of its answer list are that group's child rows. Data arrives through
 * addAll, which replaces the whole list, and both view methods read that list by position rather
 * than through getChild or getGroup. A reply tap on a group row, or on the last child row, is
 * passed to the registered OnCommentClinkListener with a phase id and a parent comment id. A tap
 * on a child's agree label raises the shown count once and posts the thumb to the server.
 */
package com.example.lovetearcher.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garbevan.date.R;
import com.example.lovetearcher.model.AllPhaseAdviseEntity;
import com.example.lovetearcher.model.CommentEntity;
import com.example.lovetearcher.utils.DateMasterHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private View.OnClickListener mShowCommentLayouOnClickListener;
	private View.OnClickListener mInputQuestionOnClickListener;
	public void setOnCommentClinkListener(OnCommentClinkListener onCommentClinkListener) {
		this.mOnCommentClinkListener = onCommentClinkListener;
	}

	private OnCommentClinkListener mOnCommentClinkListener;
	private static final String TAG = "CommentListAdapter";
	/**
	 * Top-level comments, one per group; each one's answer list holds its children and may be
	 * null.
	 */
	private List<CommentEntity> mAspsireWaysEntities;

	public void setmShowCommentLayout(View.OnClickListener mShowCommentLayout) {
		this.mShowCommentLayouOnClickListener = mShowCommentLayout;
	}
	
	public void setmInputQuestionOnClickListener(View.OnClickListener mInputQuestionOnClickListener) {
		this.mInputQuestionOnClickListener = mInputQuestionOnClickListener;
	}
	public CommentListAdapter(Context context) {
		this.mContext = context;
		mAspsireWaysEntities = new ArrayList<CommentEntity>();
	}

	/**
	 * Clearing first makes this a full replace rather than an append; notifyDataSetChanged then
	 * makes the list view query counts and rows again.
	 */
	public void addAll(List<CommentEntity> entities) {
		mAspsireWaysEntities.clear(); 
		mAspsireWaysEntities.addAll(entities);
		this.notifyDataSetChanged();
	}

	@Override
	public AllPhaseAdviseEntity getChild(int groupPosition, int childPosition) {
		return null;
	}
	
	/**
	 * Sends the thumb for one child comment as a form post whose actionIndic value selects the
	 * update; the phase and comment id become strings by concatenation with "".
	 */
	private void agree(CommentEntity aspireContentEntity){
		Map<String,String> params = new HashMap<String,String>();
		params.put("actionIndic", "updateThumb");
		params.put("spk_phase", aspireContentEntity.getSpk_all_phase() + "");
		params.put("comment_id", aspireContentEntity.getId() + "");
		DateMasterHttpClient.post("http://www.service.example:8080/date_master_sev/commenthandle.action", params);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, 
			View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		// Holder pattern: a new row inflates its views and caches the four text views in its tag,
		// and a recycled row reuses them, so every field below must be set again on each call.
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_child_item, null);
			childViewHolder.agree = (TextView) convertView.findViewById(R.id.agree);
			childViewHolder.answer_content = (TextView) convertView.findViewById(R.id.answer_content);
			childViewHolder.input_question = (TextView) convertView.findViewById(R.id.input_question);
			childViewHolder.userName = (TextView) convertView.findViewById(R.id.userName);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		// The list view asks only for positions below getChildrenCount, which returns zero for a
		// null answer list, so this lookup runs only when the group has answers.
		final CommentEntity aspireContentEntity = mAspsireWaysEntities.get(groupPosition).getAnswerList().get(childPosition);
		childViewHolder.answer_content.setText(aspireContentEntity.getContent());
		childViewHolder.agree.setText(mContext.getString(R.string.agree_tip, aspireContentEntity.getAgree_count()));
		childViewHolder.userName.setText(aspireContentEntity.getUser_name());
		childViewHolder.input_question.setTag(aspireContentEntity.getComment_id());
		// Only the last answer of a group shows the reply link; other rows hide it, so a listener
		// left over from a recycled row cannot fire there.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			childViewHolder.input_question.setVisibility(View.VISIBLE);
			childViewHolder.input_question.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (CommentListAdapter.this.mOnCommentClinkListener != null) {
						CommentListAdapter.this.mOnCommentClinkListener.OnCommentClick(
								aspireContentEntity.getSpk_all_phase(), 
								aspireContentEntity.getComment_id());
					}
				}
			});
		} else {
			childViewHolder.input_question.setVisibility(View.GONE);
		}
		childViewHolder.agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommentEntity entity = aspireContentEntity;
				// Example: with a thumb count of 4 and a shown agree count of 4, the first tap
				// gives 5, stores 5 and posts once; a second tap computes 5 again, matches the
				// stored count and does nothing.
				int count = entity.getThumb_cnt() + 1;
				Log.i(TAG, "count->" + count);
				// only send the thumb once per comment
				if (count != aspireContentEntity.getAgree_count()) {
					entity.setAgree_count(entity.getThumb_cnt() + 1);
					agree(aspireContentEntity);
					// Redraws the rows so the agree label shows the new count.
					CommentListAdapter.this.notifyDataSetChanged();
				}
			}
		});
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<CommentEntity> anserList = mAspsireWaysEntities.get(groupPosition).getAnswerList();
		int count;
		// A group whose answer list is null reports no children instead of throwing.
		if (anserList == null)
			count = 0;
		else {
			count = mAspsireWaysEntities.get(groupPosition).getAnswerList().size();
			Log.i(TAG, "getChildrenCount->" + count);
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		int size = mAspsireWaysEntities.size();
		Log.i(TAG, "getGroupCount->" + size);
		return mAspsireWaysEntities.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder;
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_group_item, null);
			groupViewHolder.userName = (TextView) convertView.findViewById(R.id.userName);
			groupViewHolder.question_content = (TextView) convertView.findViewById(R.id.question_content);
			groupViewHolder.answer_count = (TextView) convertView.findViewById(R.id.answer_count);
			groupViewHolder.showCommentPop = (TextView) convertView.findViewById(R.id.show_comment_pop);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		final CommentEntity aspsireWaysEntity = mAspsireWaysEntities.get(groupPosition);
		groupViewHolder.userName.setText(aspsireWaysEntity.getUser_name());
		groupViewHolder.question_content.setText(aspsireWaysEntity.getContent());
		// The text is the child count followed by the localized suffix; for example, 3 answers
		// give "3" followed by the answer_count_tip string.
		groupViewHolder.answer_count.setText(getChildrenCount(groupPosition) + mContext.getString(R.string.answer_count_tip));
		groupViewHolder.showCommentPop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (CommentListAdapter.this.mOnCommentClinkListener != null) {
					// Here the group's own id is the parent id, whereas the last child row passes
					// its comment_id.
					CommentListAdapter.this.mOnCommentClinkListener.OnCommentClick(
							aspsireWaysEntity.getSpk_all_phase(), aspsireWaysEntity.getId());
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Every group and child id is 0, so ids must not be reported as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	static class GroupViewHolder {
		TextView userName; //提问人
		TextView question_content; //问题内容
		TextView answer_count; //回答的个数
		TextView showCommentPop; //显示提问框
	}
	static class ChildViewHolder {
		TextView agree ;
		TextView answer_content;
		TextView input_question;
		TextView userName;
	}
	
	/**
	 * Receives the phase id and the parent comment id of the comment being answered.
	 */
	public interface OnCommentClinkListener {
		public void OnCommentClick(int planId, int parentCommentId);
	}

}
