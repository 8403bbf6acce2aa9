/*
 * Browses a workgroup's FAQ in three levels that share one screen, with show keeping only one of
 * the three views visible. queryFAQ in onCreate makes the service broadcast the sections one per
 * intent. Tapping a section clears the question lists and asks for its items, which also arrive
 * one per broadcast. sectionIds and sections, and answers and questions, are filled in the same
 * order, so one list position indexes both members of a pair.
 */
package com.zaltetro.lib.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltetro.lib.interfaces.KFAPIs;
import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.ui.widgets.KFResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The FAQ of a workgroup: its sections, a section's questions, a question's answer.
 */
public class KFFAQActivity extends Activity {
	private KFResUtil res;
	private ArrayAdapter<String> sections;
	private ArrayAdapter<String> questions;
	/**
	 * Parallel to sections: list position i is the section whose id is sectionIds[i].
	 */
	private List<String> sectionIds = new ArrayList<String>();
	/**
	 * Parallel to questions; a tapped question's position picks its answer here.
	 */
	private List<String> answers = new ArrayList<String>();
	private View sectionList;
	private View questionList;
	private TextView answer;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (KFMainService.ACTION_XMPP_FAQ_SECTION_RECEIVED.equals(intent.getAction())) {
				// Sections come one at a time, so the title progress is hidden as soon as the
				// first one arrives.
				findViewById(res.getId("zaltetro_faq_title_progress")).setVisibility(View.GONE);
				sectionIds.add(intent.getStringExtra("id"));
				sections.add(intent.getStringExtra("content"));
			} else {
				answers.add(intent.getStringExtra("answer"));
				questions.add(intent.getStringExtra("question"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = KFResUtil.getResofR(this);
		setContentView(res.getLayout("zaltetro_activity_kffaq"));
		sectionList = findViewById(res.getId("zaltetro_faq_section_listview"));
		questionList = findViewById(res.getId("zaltetro_faq_section_item_listview"));
		answer = (TextView) findViewById(res.getId("zaltetro_faq_answer"));
		findViewById(res.getId("zaltetro_titlebar_back_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		sections = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) sectionList).setAdapter(sections);
		((ListView) sectionList).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The old questions are dropped before the query, so the new section's items fill
				// both lists from position 0.
				questions.clear();
				answers.clear();
				KFAPIs.queryFAQItems(sectionIds.get(position), KFFAQActivity.this);
				show(questionList);
			}
		});
		questions = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) questionList).setAdapter(questions);
		((ListView) questionList).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shows the question above its answer, separated by a blank line.
				answer.setText(questions.getItem(position) + "\n\n" + answers.get(position));
				show(answer);
			}
		});

		IntentFilter filter = new IntentFilter(KFMainService.ACTION_XMPP_FAQ_SECTION_RECEIVED);
		filter.addAction(KFMainService.ACTION_XMPP_FAQ_SECTION_ITEMS_RECEIVED);
		registerReceiver(receiver, filter);
		KFAPIs.queryFAQ(getIntent().getStringExtra("workgroupname"), this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Exactly one of the three views is left visible, and onBackPressed reads that visibility to
	 * decide where to go.
	 */
	private void show(View shown) {
		for (View v : new View[] { sectionList, questionList, answer }) {
			v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Back goes from an answer to its questions, and from the questions to the sections.
	 */
	@Override
	public void onBackPressed() {
		if (answer.getVisibility() == View.VISIBLE) {
			show(questionList);
		} else if (questionList.getVisibility() == View.VISIBLE) {
			show(sectionList);
		} else {
			super.onBackPressed();
		}
	}
}
