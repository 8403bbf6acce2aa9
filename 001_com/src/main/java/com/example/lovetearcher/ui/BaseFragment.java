/*
 * Common base for the app's fragments. It captures the host activity as a Context in onCreate and
 * again in onActivityCreated, where it also keeps a typed reference when the host is MainActivity
 * or MissionActivity. It starts PullDataAsyncTask jobs for subclasses and reports each resume to
 * the Umeng analytics agent.
 */
package com.example.lovetearcher.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

/**
 * Fragment基类，所有Fragment必须继承此类
 */

public class BaseFragment extends Fragment implements OnBackClickListener{
	protected Context mContext;
	protected MainActivity mMainActivity;
	private MissionActivity mMissionActivity;
	protected PullDataAsyncTask data = new PullDataAsyncTask();
	
	/**
	 * Builds a fresh task on each call and attaches the callback before execute, so concurrent
	 * calls never share a task.
	 */
	protected void executeSyncTask(PullDataAsyncTask.CallBack callBack,
			Object... params) {
		PullDataAsyncTask aTask = new PullDataAsyncTask();
		aTask.setCallBack(callBack);
		aTask.execute(params);
	}

	/**
	 * Same as executeSyncTask, except the type goes to the task's constructor.
	 */
	protected void executeSyncTaskByType(PullDataAsyncTask.CallBack callBack,
			int type, Object... params) {
		PullDataAsyncTask aTask = new PullDataAsyncTask(type);
		aTask.setCallBack(callBack);
		aTask.execute(params);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// At most one of mMainActivity and mMissionActivity is set, chosen by the host's class;
		// with any other host, both stay null.
		if (mContext instanceof MainActivity) {
			mMainActivity = (MainActivity) mContext;
		}else if(mContext instanceof MissionActivity){
			mMissionActivity = (MissionActivity) mContext;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}
	
	@Override
	public boolean onBackClick() {
		// Depends on the host being MainActivity, the only case in which onActivityCreated sets
		// mMainActivity.
		mMainActivity.showHome();
		return true;
	}
	
	@Override
	public void onShareButtonClick() {
		
	}
	
	//友盟的统计分析
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}
}
