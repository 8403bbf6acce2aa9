/*
 * Loads a comment board from the server and shows it as an expandable list of questions, each with
 * its answers; it also posts new questions and answers. onCreate sends a list request for the
 * advice's spk_phase, or for 0 when opened without an advice. load runs each request on a
 * PullDataAsyncTask, nests the answers under their questions off the UI thread, and hands the
 * questions to the adapter in onPostExecute. A tap on the question button or on a comment opens a
 * CommentPopupWindow. Its onSureClick posts an add request through the same load, so the reply to
 * that post is what the screen shows next.
 */
package com.example.lovetearcher.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;

import com.garbevan.date.R;
import com.example.lovetearcher.model.AllPhaseAdviseEntity;
import com.example.lovetearcher.model.CommentEntity;
import com.example.lovetearcher.ui.widget.CommentPopupWindow;
import com.example.lovetearcher.utils.DateMasterHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The comment board: all of it when opened from home, else the advice's. Questions are the
 * comments with comment_id 0; an answer's comment_id names its question.
 */
public class CommentActivity extends Activity implements CommentListAdapter.OnCommentClinkListener, CommentPopupWindow.CallBack {
	public static final String COMMENT_URL = "http://www.service.example:8080/date_master_sev/commenthandle.action";
	public static final String COMMENT_LIST_JSON_KEY = "commentList";

	private ExpandableListView mListView;
	private CommentListAdapter mAdapter;
	/**
	 * 0 means the whole board; any other value is the spk_phase of the advice whose board this is.
	 * It is also sent as board with every post.
	 */
	private int mSpkPhase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		AllPhaseAdviseEntity advise = (AllPhaseAdviseEntity) getIntent().getSerializableExtra(LoveTeacherApplication.ADVISE_LIST_EXTRA);
		mSpkPhase = advise == null ? 0 : advise.getSpk_phase();
		DateMasterActionBar actionBar = (DateMasterActionBar) findViewById(R.id.header);
		actionBar.setRightButtonsVisibility(View.GONE);
		actionBar.setBackOnclikListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.question).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A comment_id of 0 marks the text as a new question rather than an answer.
				OnCommentClick(mSpkPhase, 0);
			}
		});
		mListView = (ExpandableListView) findViewById(R.id.listView);
		mAdapter = new CommentListAdapter(this);
		mAdapter.setOnCommentClinkListener(this);
		mListView.setAdapter(mAdapter);

		Map<String, String> params = new HashMap<String, String>();
		params.put("actionIndic", "list");
		params.put("spk_phase", String.valueOf(mSpkPhase));
		load(params);
	}

	/**
	 * Posts the params and shows the board the server answers with.
	 */
	private void load(final Map<String, String> params) {
		PullDataAsyncTask task = new PullDataAsyncTask();
		task.setCallBack(new PullDataAsyncTask.CallBack() {
			@Override
			public Object doInBackground(Object... args) {
				// This blocking call is why the request runs inside the task. It returns null when
				// offline or when the request fails, and the task then ends with nothing added.
				List<CommentEntity> comments = DateMasterHttpClient.getList(CommentActivity.this, COMMENT_URL, params,
						COMMENT_LIST_JSON_KEY, CommentEntity.class);
				if (comments == null) {
					return null;
				}
				List<CommentEntity> questions = new ArrayList<CommentEntity>();
				for (CommentEntity comment : comments) {
					// The questions are picked out first, so each answer can be matched whatever
					// order the server sends the comments in.
					if (comment.getComment_id() == 0) {
						questions.add(comment);
					}
				}
				// Each comment goes under every question whose id equals its comment_id. For
				// example, comment 3 with comment_id 0 and comment 4 with comment_id 3 give one
				// question, 3, holding answer 4.
				for (CommentEntity comment : comments) {
					for (CommentEntity question : questions) {
						if (comment.getComment_id() == question.getId()) {
							question.addAnserList(comment);
						}
					}
				}
				// Only questions are returned, so an answer whose comment_id names no question in
				// the reply is not shown.
				return questions;
			}

			@Override
			public Object doInBackgroundByType(int type, Object... args) {
				return null;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onPostExecute(Object result) {
				if (result != null) {
					mAdapter.addAll((List<CommentEntity>) result);
					// Every group is expanded so the answers show without a tap.
					for (int i = 0; i < mAdapter.getGroupCount(); i++) {
						mListView.expandGroup(i);
					}
				}
			}

			@Override
			public void onPostExecuteByType(int type, Object result) {
			}
		});
		task.execute();
	}

	@Override
	public void OnCommentClick(int planId, int parentCommentId) {
		// A new popup is built for each tap; it carries the board and the question that the typed
		// text will go under.
		CommentPopupWindow popupWindow = new CommentPopupWindow(this, null);
		popupWindow.setSpk_phase(planId);
		popupWindow.setCommentId(parentCommentId);
		popupWindow.setCallBack(this);
		popupWindow.showAtLocation(mListView, Gravity.TOP, 0, 0);
	}

	/**
	 * Posts the text as the poster whose serial is kept under "uid", then shows the new board.
	 */
	@Override
	public void onSureClick(String content, int spk_phase, int commentId) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The user serial is made on the first post and kept in preferences, so every later post
		// carries the same serial.
		String uid = sp.getString("uid", "");
		if (uid.length() == 0) {
			uid = UUID.randomUUID().toString();
			sp.edit().putString("uid", uid).commit();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("actionIndic", "add");
		// spk_phase and comment_id come from the popup, while board is this screen's mSpkPhase. A
		// reply posted from the whole board therefore still names its own advice.
		params.put("spk_phase", String.valueOf(spk_phase));
		params.put("comment_id", String.valueOf(commentId));
		params.put("content", content);
		params.put("user_serial", uid);
		params.put("board", String.valueOf(mSpkPhase));
		load(params);
	}

	@Override
	public void onDismiss() {
	}
}
