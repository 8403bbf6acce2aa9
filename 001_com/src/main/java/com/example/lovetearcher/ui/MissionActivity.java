/*
 * Hosts a MissionFragment in content_layout, passing on the mission type from the intent, and
 * titles the action bar after that type.
 */
package com.example.lovetearcher.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garbevan.date.R;
import com.example.lovetearcher.model.MissionTitleEntity;

/**
 * Shows MissionFragment for the type it is started with, MBTI when none.
 */
public class MissionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_layout);
		String type = getIntent().getStringExtra(MissionTitleEntity.TYPE_EXTRA);
		// An intent without a type shows the MBTI missions.
		if (type == null) {
			type = MissionTitleEntity.MBTI;
		}
		DateMasterActionBar actionBar = (DateMasterActionBar) findViewById(R.id.header);
		actionBar.setRightButtonsVisibility(View.GONE);
		// BASE and LOVE_PHASE get their own titles; every other type, MBTI included, gets the
		// personality title.
		actionBar.setCenterText(getString(type.equals(MissionTitleEntity.BASE) ? R.string.data_base_tip
				: type.equals(MissionTitleEntity.LOVE_PHASE) ? R.string.data_love : R.string.personality));
		actionBar.setBackOnclikListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		MissionFragment fragment = new MissionFragment();
		Bundle arguments = new Bundle();
		// The type goes to the fragment as an argument under the same key the intent used. It is
		// set before commit, so the fragment already has it when it is attached.
		arguments.putString(MissionTitleEntity.TYPE_EXTRA, type);
		fragment.setArguments(arguments);
		getFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commit();
	}
}
