/*
 * Splash screen that starts UpdateService and waits for its sync-finished broadcast before
 * choosing where to go. On the first run it replaces the loading layout with a three-page
 * ViewPager guide whose last page leads to MissionActivity. On later runs it opens MissionActivity
 * or MainActivity depending on the guide-finished flag, then finishes. The receiver is registered
 * in onCreate and unregistered in onDestroy, and the flags it reads live in
 * LoveTeacherApplication's shared preferences.
 */
package com.example.lovetearcher.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garbevan.date.R;
import com.example.lovetearcher.dao.UpdateService;

public class LoadingActivity extends Activity {
    private static final String TAG = LoadingActivity.class.getSimpleName();
    private SyncDataFinishReceiver mSyncDataFinishReceiver;
    public static final String DATA_SYNC_FINISH_ACTION = "data_sync_finish_action";
    public static final String ACTION_SYNC_DATA_FAIL = "sync_data_fail";
    /**
     * Holds the guide pages; createStepViews fills it before the pager adapter, which reads it, is
     * set.
     */
    private View[] steps = new View[3];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        startService(new Intent(this, UpdateService.class));
        // A dynamically registered receiver gets only broadcasts sent after registration, so it is
        // registered in onCreate right after the service starts.
        registerDataSyncReciver();
    }

    private void registerDataSyncReciver() {
        mSyncDataFinishReceiver = new SyncDataFinishReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoveTeacherApplication.DATA_SYNC_FINISH_ACTION);
        // The fail action is also received, but onReceive acts only on the finish action, so a
        // failed sync leaves this screen showing.
        filter.addAction(LoadingActivity.ACTION_SYNC_DATA_FAIL);
        registerReceiver(mSyncDataFinishReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSyncDataFinishReceiver != null)
            unregisterReceiver(mSyncDataFinishReceiver);
    }

    private class SyncDataFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive action->" + action);
            if (LoveTeacherApplication.DATA_SYNC_FINISH_ACTION.equals(intent.getAction())) {
            	// The first-run flag is cleared as soon as the guide is shown, so a later launch
            	// skips the guide even if its finish button was never tapped.
            	if (LoveTeacherApplication.isFirst(LoadingActivity.this)) {
            		Log.i(TAG, "first run application");
            		createStepViews();
            		findViewById(R.id.loading_layout).setVisibility(View.GONE);
            		ViewPager viewPager = (ViewPager)findViewById(R.id.guide_layout);
            		viewPager.setVisibility(View.VISIBLE);
            		viewPager.setAdapter(new SplashViewPager());
            		LoveTeacherApplication.firstGuideFinish(context);
            	} else {
            		jumpToHome(context);
            	}
            }
        }
    }
    
    private void jumpToHome(Context context) {
        Log.i(TAG, "[jumpToHome]");
        // Without the guide-finished flag the user goes to MissionActivity first; finish removes
        // the splash from the back stack.
        if (!LoveTeacherApplication.isGuideFinish(context)) {
            startActivity(new Intent(this, MissionActivity.class));
        } else {
            startActivity(new Intent(context, MainActivity.class));
        }
        finish();
    }
    
    private void createStepViews() {
		View first = getLayoutInflater().inflate(R.layout.splash_step_one, null);
		View two = getLayoutInflater().inflate(R.layout.splash_step_two, null);
		View three = getLayoutInflater().inflate(R.layout.splash_step_thee, null);
		TextView guideFinish = (TextView)three.findViewById(R.id.guide_finish);
		guideFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoadingActivity.this, MissionActivity.class));
				LoveTeacherApplication.firstGuideFinish(LoadingActivity.this);
				finish();
			}
		});
		steps[0] = first;
		steps[1] = two;
		steps[2] = three;
	}
    class SplashViewPager extends PagerAdapter {

		@Override
		public int getCount() {
			return steps.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager viewPager = (ViewPager)container;
            // Each position maps to the same prebuilt view every time, so instantiateItem adds it
            // to the pager and destroyItem removes that same view.
            viewPager.addView(steps[position]);
            return steps[position];
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewPager viewPager = (ViewPager)container;
            viewPager.removeView(steps[position]);
			
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
    	
    }
}
