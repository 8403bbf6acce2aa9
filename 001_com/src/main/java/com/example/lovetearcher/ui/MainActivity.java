/*
 * Hosts one BaseFragment at a time in content_layout and replaces it whenever another is shown. It
 * keeps the shown fragment in mShownFragment, so the share button and the back key go to it.
 * showHome and showDataFragment are public so that other code can switch screens, and otherButton
 * opens the advice list.
 */
package com.example.lovetearcher.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garbevan.date.R;

/**
 * Shows one fragment at a time: home first, the data screen, or the advice list. A back press
 * goes to the shown fragment first.
 */
public class MainActivity extends Activity {
	/**
	 * Set by every show call. onCreate ends with showHome, so it is never null once the activity
	 * is created.
	 */
	private BaseFragment mShownFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		DateMasterActionBar actionBar = (DateMasterActionBar) findViewById(R.id.header);
		actionBar.setLeftImageViewVisibility(View.GONE);
		actionBar.setHomeText(getString(R.string.app_name));
		actionBar.setRightButtonOnclikListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShownFragment.onShareButtonClick();
			}
		});
		findViewById(R.id.otherButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(new AdviseListFragment());
			}
		});
		showHome();
	}

	private void show(BaseFragment fragment) {
		mShownFragment = fragment;
		// replace drops the previous fragment, and nothing is added to the back stack, so the back
		// key never returns to an earlier fragment through the manager.
		getFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commit();
	}

	public void showHome() {
		// otherButton is made visible again whenever home is shown.
		findViewById(R.id.otherButton).setVisibility(View.VISIBLE);
		show(new HomeFragment());
	}

	public void showDataFragment() {
		show(new DataFragment());
	}

	@Override
	public void onBackPressed() {
		// The fragment returns true when it handled back itself. Only false lets the activity
		// handle it and close.
		if (!mShownFragment.onBackClick()) {
			super.onBackPressed();
		}
	}
}
