/*
 * Shows the advice categories in an expandable list. It hides the host activity's otherButton,
 * loads every category through AdviseDao, hands them to AdviseListAdapter, and opens
 * AdviseDetailActivity for a tapped child entry.
 */
package com.example.lovetearcher.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.garbevan.date.R;
import com.example.lovetearcher.dao.AdviseDao;
import com.example.lovetearcher.model.AllPhaseAdviseEntity;

/**
 * 秘诀列表
 */
public class AdviseListFragment extends BaseFragment {
	private ExpandableListView mAspireWaysList;
	private AdviseListAdapter aspireAdapter;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.aspire_fragment, null);
		Activity activity = getActivity();
        // The button is looked up on the activity rather than on this fragment's view, so the host
        // layout must contain otherButton.
        activity.findViewById(R.id.otherButton).setVisibility(View.GONE);

		mAspireWaysList = (ExpandableListView)v.findViewById(R.id.aspire_ways_list);		
		aspireAdapter = new AdviseListAdapter(getActivity(), mAspireWaysList);
		AdviseDao adviseDao = new AdviseDao(getActivity());
		// The adapter is attached before addAll because addAll expands each group on this same
		// list view.
		mAspireWaysList.setAdapter(aspireAdapter);
		aspireAdapter.addAll(adviseDao.getAllPhaseAdviseListDatas());

		
		mAspireWaysList.setOnChildClickListener(
				new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v,
							int groupPosition, int childPosition, long id) {
						AllPhaseAdviseEntity allPhaseAdviseEntity = aspireAdapter
								.getChild(groupPosition, childPosition);
						AdviseDetailActivity.startAdviseDetailActivity(
								getActivity(), allPhaseAdviseEntity);
						// Returning true marks the click as handled.
						return true;
					}
				});
		return v;
	}
}
