/*
 * Drives the home screen: today's motto, the user's phase, personality and mission progress, a
 * grid of plan categories, and a list of advice for the selected categories. On every resume it
 * compares the date stored in the TODAY_KEY preferences with today's date. On the first resume of
 * a day it saves the phase and MBTI class, may show the daily question dialog, clears per-day data
 * and requests the motto, synth and per-category advice from the server. Later that day it loads
 * from local DAOs, unless the phase or MBTI class changed. Each request goes through
 * executeSyncTaskByType with a SYNC_* constant, and doInBackgroundByType and onPostExecuteByType
 * switch on that same constant to fetch and store data and then update views. A broadcast with
 * action "action_phase_id_update" triggers the same refresh as a phase change.
 */
package com.example.lovetearcher.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbevan.date.R;
import com.example.lovetearcher.dao.AdviseDao;
import com.example.lovetearcher.dao.DailyDao;
import com.example.lovetearcher.dao.LoveMasterDBHelper;
import com.example.lovetearcher.dao.MbtiDao;
import com.example.lovetearcher.dao.MissionDao;
import com.example.lovetearcher.dao.MottoDao;
import com.example.lovetearcher.dao.PlanMasterDao;
import com.example.lovetearcher.dao.ProfileDao;
import com.example.lovetearcher.model.AdviseCategoryEntity;
import com.example.lovetearcher.model.AllPhaseAdviseEntity;
import com.example.lovetearcher.model.DailyOptionAdapter;
import com.example.lovetearcher.model.DailyQuestionEntity;
import com.example.lovetearcher.model.MottoEntity;
import com.example.lovetearcher.model.PlanMasterEntity;
import com.example.lovetearcher.ui.widget.PullToRefreshView;
import com.example.lovetearcher.utils.CommonUtils;
import com.example.lovetearcher.utils.DateMasterHttpClient;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.DbException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every request started here goes through the typed callback pair: doInBackgroundByType fetches
 * and stores, and onPostExecuteByType applies the result to views. The untyped doInBackground and
 * onPostExecute are left empty.
 */
public class HomeFragment extends BaseFragment implements
		PullDataAsyncTask.CallBack {
	/**
	 * Endpoint for the single motto entry requested by syncMottoDataFromServer with type
	 * SYNC_MOTTO.
	 */
	private static String MOTTO_DATA_URL = "http://www.date-server.example:8080/date_master_sev/motto.action";
	/**
	 * Both advice URLs name the same endpoint, so the request sent is set only by the plan_id,
	 * phase, MBTI class and displayed ids in the parameters.
	 */
	public static final String ALL_PHASE_ADVISE_URL = "http://www.date-server.example:8080/date_master_sev/dailyPlan.action";
	public static final String EXAMPLE_ADVISE_URL = "http://www.date-server.example:8080/date_master_sev/dailyPlan.action";
	private static final String TAG = HomeFragment.class.getSimpleName();
	/**
	 * Key passed to DateMasterHttpClient.getList to name the JSON array that holds the advice
	 * entries.
	 */
	public static final String ADVISE_LIST_JSON_KEY = "app_phase_list";
	/**
	 * This prefix and MTBI_CLASS_CHANGED_EXTRA are joined with "_" and a category to form
	 * preference keys. With PHASE_KEY this gives "phase_changed_phase_key" and
	 * "mtbi_class_changed_phase_key", the keys shared by savePhaseAndMbti and
	 * phaseOrMbtiClassChanged.
	 */
	public static final String PHASE_CHANGED_EXTRA = "phase_changed";
	public static final String MTBI_CLASS_CHANGED_EXTRA = "mtbi_class_changed";
	public static final String MOTTO_EXTRA = "motto";
	/**
	 * Passed through convertToKey, this gives "today_today", the key in the TODAY_KEY preferences
	 * that holds the date of the last resume.
	 */
	public static final String TODAY_EXTRA = "today";
	/**
	 * Default-preferences key holding the mission percentage shown last time, so that loadProgress
	 * can tell whether it changed.
	 */
	public static final String PROGRESS_CHANGED_EXTRA = "progress_changed";

	/**
	 * Request type constants. Each one is passed to executeSyncTaskByType and switched on in both
	 * callback methods, so their values must stay distinct.
	 */
	public static final int SYNC_MOTTO = 1;
	public static final int SYNC_ADVISE_LIST = 2;
	public static final int SYNC_SYNTH_ADVISE = 3;
	public static final int MOTTO_TO_ADVISE = 4;
	public static final int SYNC_REFRESH_DATA = 5;
	public static final int SYNC_ADVISE_DATABASE = 6;
	/**
	 * Base that is prefixed to the relative pic_url of a motto to build the image address.
	 */
	private String mottoUrl = "http://www.date-server.example:8080/date_master_sev/";
	/**
	 * Recreated on each motto update that has a picture. It is paused in onPause, resumed in
	 * onResume and cancelled in onDetach and onDestroy.
	 */
	private BitmapUtils bitmapUtils;
	private TextView mMottoText;
	private ImageView mMottoPic;
	/**
	 * View under which the help popup drops down.
	 */
	private View mAnchor;
	private TextView mPhase;
	private TextView mProgress;
	private TextView mPersonality;
	private TextView reply;
	/**
	 * Running sum of the values of the options picked in the daily question dialog. It is reset
	 * when the dialog is dismissed.
	 */
	private int weight = 0;
	/**
	 * Becomes true once any option is tapped in the current dialog. At the end it decides between
	 * showing the report and showing the daily_do_not_tip text.
	 */
	private boolean isWrite = false;
	/**
	 * Set in onResume from the stored date and then forced true for the rest of that resume.
	 * upDatePlanMasterAdapter reads it.
	 */
	private boolean isToday = false;
	private RelativeLayout mData;
	/**
	 * The most recently shown help popup, kept so that onBackClick can close it.
	 */
	private PopupWindow popupWindow;

	private ListView mAdviseListView;
	private AdviseAbstractAdapter mAdviseAdapter;
	private PlanMasterAdpater mPlanMasterAdpater;
	private GridView mPlanMasterGridView;
	/**
	 * Persists the selected state of each plan category and supplies the grid's entities.
	 */
	private PlanMasterDao todayPlanDao;
	public static final String HOME = "home";
	public static final String FROM = "from";
	/**
	 * Suffix that forms the phase and MBTI tracking keys shown above.
	 */
	public static final String PHASE_KEY = "phase_key";
	public static final String MBTI_KEY = "mbti_key";
	/**
	 * Name of the preferences file for per-day data, including the date stamp. clearPlanSelectInfo
	 * wipes it.
	 */
	public static final String TODAY_KEY = "today_key";
	/**
	 * Name of a preferences file that maps each plan category to the latest spk_phase id returned
	 * by the server.
	 */
	public static final String REFRESH_PREFS = "REFRESH_KEY";
	/**
	 * Boolean in the default preferences: when it is missing or true, the next footer pull does a
	 * real refresh. It is also used as the name of a separate preferences file that is cleared.
	 */
	public static final String FRESH_KEY = "refresh";
	private TextView mLeftImageView;
	private ScrollView mScrollView;
	private PullToRefreshView mPullToRefreshView;

	/**
	 * Inflates the layout, whose root is a PullToRefreshView. newView must run before
	 * loadCurrentStatus, because it assigns the mPhase and mPersonality fields that
	 * loadCurrentStatus writes to.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "[onCreateView]");
		mPullToRefreshView = (PullToRefreshView) inflater.inflate(
				R.layout.home_fragment, null);
		mScrollView = (ScrollView) mPullToRefreshView
				.findViewById(R.id.scrollView);
		newView(mPullToRefreshView);
		loadCurrentStatus();
		// Registered on mContext and unregistered in onDestroy.
		mContext.registerReceiver(mPhaseIdUpdateReceiver, new IntentFilter(
				"action_phase_id_update"));
		return mPullToRefreshView;
	}

	/**
	 * Shows the questions from DailyDao one at a time in a single adapter that is reused. Each
	 * button press adds the selected option's value to weight and advances to the next question.
	 * After the last question the dialog shows dailyDao.getReport(weight) if any option was
	 * tapped, and the daily_do_not_tip text otherwise. The list must hold at least one question,
	 * because the first is read with get(0).
	 */
	private void showDailyQuestionDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View content = inflater.inflate(R.layout.dialog_daily_question, null);
		dialog.setContentView(content);
		// Not cancelable, so the back key does not close it: only the close icon and the final
		// button do. Both go through dismiss, which resets weight and isWrite.
		dialog.setCancelable(false);
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams params = mWindow.getAttributes();
		// The dialog is 80 percent of the screen width, for example 864 px on a screen 1080 px
		// wide.
		params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
		dialog.getWindow().setAttributes(params);
		ImageView imageView = (ImageView) content.findViewById(R.id.close);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				weight = 0;
				isWrite = false;
			}
		});
		final ListView optionListView = (ListView) content
				.findViewById(R.id.option_list);

		final DailyDao dailyDao = new DailyDao(mContext);
		final List<DailyQuestionEntity> dailyQuestionEntities = dailyDao
				.getDailyQuestionEntities();
		Log.i(TAG, "[showDailyQuestionDialog] dailyQuestionEntities->"
				+ dailyQuestionEntities.size());
		DailyQuestionEntity dailyQuestionEntity = dailyQuestionEntities.get(0);
		final TextView questionTitle = (TextView) content
				.findViewById(R.id.question_title);

		questionTitle.setText(dailyQuestionEntity.getmQuestionTitle());
		final DailyOptionAdapter dailyOptionAdapter = new DailyOptionAdapter(
				mContext, dailyQuestionEntity.getmDailyQuestionOptionEntities());

		// The first question is already on screen, so it is removed here. From now on the list
		// holds only unseen questions, and index 0 is always the next one.
		dailyQuestionEntities.remove(0);
		optionListView.setAdapter(dailyOptionAdapter);
		final Button nextQuestion = (Button) content
				.findViewById(R.id.next_question);
		nextQuestion.setText(R.string.next_question);
		nextQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trace with questions A, B, C: after setup the list is [B, C]. The first press
				// scores A and shows B, leaving [C]. The second press scores B, shows C, empties
				// the list, relabels the button and swaps its listener. The third press scores C
				// and shows the result.
				int size = dailyQuestionEntities.size();
				if (size > 0) {
					DailyQuestionEntity dailyQuestionEntity = dailyQuestionEntities
							.get(0);
					int selectPosition = dailyOptionAdapter
							.getSelectedPosition();
					// A position of -1 means nothing is selected for this question, so it adds
					// nothing to weight.
					if (selectPosition != -1) {
						weight += dailyOptionAdapter.getItem(
								dailyOptionAdapter.getSelectedPosition())
								.intValue();
					}
					questionTitle.setText(dailyQuestionEntity
							.getmQuestionTitle());
					// Clears the highlight so that the previous question's choice does not carry
					// over onto the new options.
					dailyOptionAdapter.setSelectedPosition(-1);
					dailyOptionAdapter.updateDatas(dailyQuestionEntity
							.getmDailyQuestionOptionEntities());
					dailyQuestionEntities.remove(0);
					Log.i(TAG, "start [showDailyQuestionDialog] weight->"
							+ weight);
					nextQuestion.setText(dailyQuestionEntities.isEmpty() ? R.string.finish_text : R.string.next_question);

					if (dailyQuestionEntities.isEmpty()) {
						// The list is now empty, so the next press must score the last question
						// and show the result instead of reading another question.
						nextQuestion.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// isWrite reports a tap anywhere in the dialog, not only on the
								// last question.
								if (isWrite) {
									if (dailyOptionAdapter
											.getSelectedPosition() != -1) {
										weight += dailyOptionAdapter.getItem(
												dailyOptionAdapter
														.getSelectedPosition())
												.intValue();
									}
									optionListView.setVisibility(View.GONE);
									Log.i(TAG,
											"end [showDailyQuestionDialog] weight->"
													+ weight);
									questionTitle.setText(dailyDao
											.getReport(weight));
									nextQuestion.setText(R.string.finish_text);
									// From here on the button only closes the dialog, which
									// triggers the reset in the dismiss listener.
									nextQuestion
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});
								} else {
									Log.i(TAG,
											"end [showDailyQuestionDialog] weight->"
													+ weight);
									optionListView.setVisibility(View.GONE);
									questionTitle
											.setText(R.string.daily_do_not_tip);
									nextQuestion
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});
								}
							}
						});
					}
				} else {
					if (isWrite) {
						int selectPostion = dailyOptionAdapter
								.getSelectedPosition();
						if (selectPostion != -1) {
							weight += dailyOptionAdapter.getItem(
									dailyOptionAdapter.getSelectedPosition())
									.intValue();
						}
						optionListView.setVisibility(View.GONE);
						Log.i(TAG, "end [showDailyQuestionDialog] weight->"
								+ weight);
						questionTitle.setText(dailyDao.getReport(weight));
						nextQuestion.setText(R.string.finish_text);
						nextQuestion.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					} else {
						Log.i(TAG, "end [showDailyQuestionDialog] weight->"
								+ weight);
						optionListView.setVisibility(View.GONE);
						questionTitle.setText(R.string.daily_do_not_tip);
						nextQuestion.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				}
			}
		});
		optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selection lives in the adapter, and the redraw shows the highlight. isWrite
				// records that the user answered at least once.
				dailyOptionAdapter.setSelectedPosition(position);
				dailyOptionAdapter.notifyDataSetChanged();
				isWrite = true;
			}
		});
		dialog.show();
	}

	/**
	 * Reads the current phase text and MBTI name from fresh DAO instances. It is called at
	 * creation and again after a phase or personality change.
	 */
	private void loadCurrentStatus() {
		mPhase.setText(new ProfileDao(mContext).getCurrentPhaseText());
		mPersonality.setText(new MbtiDao(mContext).getCurrentMbtiName());
	}

	/**
	 * Colours the progress yellow when the mission percentage differs from the saved one, or when
	 * nothing is saved (-1), and then saves the new value. Example: saved 40 and now 50 shows
	 * yellow and stores 50. The next call at 50 shows white.
	 */
	private void loadProgress() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		int progress = new MissionDao(mContext).getMissionProgress();
		int saveProgress = sp.getInt(PROGRESS_CHANGED_EXTRA, -1);
		if (saveProgress != -1 && progress == saveProgress) {
			mProgress.setTextColor(getResources().getColor(R.color.white));
		} else {
			mProgress.setTextColor(Color.YELLOW);
			sp.edit().putInt(PROGRESS_CHANGED_EXTRA, progress).apply();
		}

		// Shows the value as a percentage, for example "50%".
		mProgress.setText(new MissionDao(mContext).getMissionProgress() + "%");

	}

	@Override
	public boolean onBackClick() {
		Log.i(TAG, "[onBackClick]");
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		mPersonality.setTextColor(getResources().getColor(R.color.white));
		mPhase.setTextColor(getResources().getColor(R.color.white));
		Log.i(TAG, "[onResume] mMainActivity->" + mMainActivity);
		isToday = isToday(TODAY_EXTRA);
		Log.i(TAG, "[onResume] isToday->" + isToday);
		if (!isToday) {
			// Writes the current phase and MBTI class under the keys that phaseOrMbtiClassChanged
			// reads, so a later resume on the same day sees no change.
			savePhaseAndMbti();
			// The question dialog waits until the guide is finished, so the very first launch
			// shows the guide below instead.
			if (LoveTeacherApplication.isGuideFinish(mContext)) {
				showDailyQuestionDialog();
			}
			// 先清除上一次的记录
			clearPlanSelectInfo();
			// 再从网络同步motto数据
			syncMottoDataFromServer();
			// 再从网络同步synth数据
			syncSynthDataFromServer();
			// 再从网络同步阶段数据列表和synth数据
			upDatePlanMasterDatabase();

			// 最好刷新相关标志
			PreferenceManager.getDefaultSharedPreferences(mContext).edit()
					.remove(FRESH_KEY).commit();
			// Clearing the FRESH_KEY flag brings back the one real footer refresh, because
			// showRefreshView defaults it to true. Clearing REFRESH_PREFS drops the spk_phase
			// saved per category, so loadAdviseFromLocal appends no entry from an earlier day.
			mContext.getSharedPreferences(FRESH_KEY, 0).edit().clear()
					.commit();
			mContext.getSharedPreferences(REFRESH_PREFS, 0).edit().clear()
					.commit();
		} else {
			// 其次：显示列表数据如果列表项所依赖的阶段或mbti变化清空数据，再从网络同步 否则 直接加载到view中
			// 如果phase或者mbticlass 有变化，否则从本地加载
			int indicator = phaseOrMbtiClassChanged(PHASE_KEY);
			// 1 means the phase changed and 2 means the MBTI class changed. Either way
			// updatePhaseUI requests everything again and highlights the changed label.
			if (indicator > 0) {
				mContext.getSharedPreferences(FRESH_KEY, 0).edit().clear()
						.commit();
				Log.i(TAG,
						" phase or mbticlass changed,now start sync data from server");
				updatePhaseUI(mContext, indicator);
			} else {
				// Same day, nothing changed: the motto, the synth example entry and the plan grid
				// all come from local data. Passing false while isToday is true makes every
				// selected category load locally.
				loadMottoFromLocal();
				loadSyncFromLocal();
				upDatePlanMasterAdapter(false);
			}
		}
		// Stamps today's date into the TODAY_KEY preferences. This must come after
		// clearPlanSelectInfo and updatePhaseUI, which wipe that same file.
		String key = convertToKey(TODAY_EXTRA);
		saveData(key, getToday());
		// Forced true so that code later in this session treats the loaded data as current.
		isToday = true;
		changeVisibilityState();
		if (bitmapUtils != null) {
			bitmapUtils.resume();
		}
		super.onResume();
		// Runs after the grid adapter has been filled from the DAO, so the count of selected
		// categories is up to date.
		showRefreshView();
		// The guide is shown once, and guideFinish records that it was shown.
		if (!LoveTeacherApplication.isGuideFinish(mContext)) {
			showGuideDialog();
			LoveTeacherApplication.guideFinish(mContext);
		}
		loadProgress();

	}

	/**
	 * Reuses the daily question layout, with a guide title and fixed text. Its option list is
	 * never filled, and both the close icon and the button only dismiss. The phase label is
	 * coloured yellow while the guide is shown.
	 */
	private void showGuideDialog() {
		mPhase.setTextColor(Color.YELLOW);
		final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View content = inflater.inflate(R.layout.dialog_daily_question, null);
		dialog.setContentView(content);
		dialog.setCancelable(false);
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams params = mWindow.getAttributes();
		params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
		dialog.getWindow().setAttributes(params);
		TextView title = (TextView) content.findViewById(R.id.title);
		title.setText(mContext.getString(R.string.guide_dialog_title));
		ImageView imageView = (ImageView) content.findViewById(R.id.close);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button nextQuestion = (Button) content
				.findViewById(R.id.next_question);
		nextQuestion.setText(R.string.finish_text);
		nextQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView questionTitle = (TextView) content
				.findViewById(R.id.question_title);
		questionTitle.setText(mContext
				.getString(R.string.guide_dialog_three_content));
		dialog.show();
	}

	/**
	 * Stores the current phase id and MBTI class under the PHASE_KEY tracking keys, with commit so
	 * they are written before returning.
	 */
	private void savePhaseAndMbti() {
		ProfileDao profileDao = new ProfileDao(getActivity());

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		int phaseId = profileDao.getPhaseID();
		String mbtiClass = profileDao.getCurrentMbtiClass();
		String phaseExtra = PHASE_CHANGED_EXTRA + "_" + PHASE_KEY;
		String mbtiExtra = MTBI_CLASS_CHANGED_EXTRA + "_" + PHASE_KEY;
		sp.edit().putInt(phaseExtra, phaseId).commit();
		sp.edit().putString(mbtiExtra, mbtiClass).commit();
	}

	/**
	 * The footer pull is enabled only when three or more categories are selected. While FRESH_KEY
	 * is missing or true, the first pull asks again for every selected category with
	 * SYNC_REFRESH_DATA, clears the flag, and swaps in a listener that only ends the indicator.
	 * Later pulls then load nothing until a new day or a phase change clears the flag.
	 */
	private void showRefreshView() {
		if (calculatePlanSelectedCount() > 2) {
			mPullToRefreshView.setEnableRefresh(true);
			Log.i(TAG, "enable refresh");
			final SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			boolean needRefresh = sp.getBoolean(FRESH_KEY, true);
			if (needRefresh) {
				mPullToRefreshView
						.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

							@Override
							public void onFooterRefresh(PullToRefreshView view) {
								List<PlanMasterEntity> list = mPlanMasterAdpater
										.getTodayPlanEntities();
								for (PlanMasterEntity entity : list) {
									if (entity.isSelected()) {
										// Results of this type are appended to the list rather
										// than replacing it, and each completion ends the refresh
										// indicator.
										syncAdviseDataFromServer(entity,
												SYNC_REFRESH_DATA);
									}
								}
								sp.edit().putBoolean(FRESH_KEY, false).commit();
								mPullToRefreshView
										.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

											@Override
											public void onFooterRefresh(
													PullToRefreshView view) {
												// Loads nothing: it just ends the refresh indicator
												// 500 ms after the pull.
												new Handler()
														.postDelayed(
																new Runnable() {
																	@Override
																	public void run() {
																		mPullToRefreshView
																				.onFooterRefreshComplete();
																	}
																}, 500);
											}
										});
							}
						});
			} else {
				mPullToRefreshView
						.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

							@Override
							public void onFooterRefresh(PullToRefreshView view) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										mPullToRefreshView
												.onFooterRefreshComplete();
									}
								}, 500);
							}
						});
			}
		} else {
			Log.i(TAG, "disable refresh");
			mPullToRefreshView.setEnableRefresh(false);
		}
	}

	/**
	 * Counts the grid entities whose selected flag is set. showRefreshView compares this count
	 * with its threshold.
	 */
	private int calculatePlanSelectedCount() {
		int count = 0;
		List<PlanMasterEntity> list = mPlanMasterAdpater.getTodayPlanEntities();
		for (PlanMasterEntity entity : list) {
			if (entity.isSelected()) {
				count++;
			}
		}
		return count;
	}

	private BroadcastReceiver mPhaseIdUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 1 表示阶段更新
			updatePhaseUI(context, 1);
			loadProgress();
		}
	};

	/**
	 * Type 1 means the phase changed and any other value means the personality changed; this picks
	 * the toast text and which label is coloured yellow. It restarts the motto, synth and
	 * per-category requests, and clears the refresh flags so that the footer refresh is available
	 * again and no spk_phase entry from before is appended.
	 */
	private void updatePhaseUI(Context context, int type) {
		Toast.makeText(
				context,
				context.getString(type == 1 ? R.string.phase_update_tip
						: R.string.personality_update_tip), Toast.LENGTH_LONG)
				.show();

		// This clears the whole TODAY_KEY file, date stamp included. When it runs from the
		// broadcast receiver, the next onResume therefore takes the first-of-day path again.
		clearPlanSelectInfo();
		// 显示真实的状态
		loadCurrentStatus();
		// 再从网络同步motto数据
		syncMottoDataFromServer();
		// 再从网络同步synth数据
		syncSynthDataFromServer();
		// 再从网络同步阶段数据列表和synth数据
		upDatePlanMasterDatabase();
		if (type == 1) {
			mPhase.setTextColor(Color.YELLOW);
			mPersonality.setTextColor(getResources().getColor(R.color.white));
		} else {
			mPersonality.setTextColor(Color.YELLOW);
			mPhase.setTextColor(getResources().getColor(R.color.white));
		}
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// 最好刷新相关标志
		sp.edit().remove(FRESH_KEY).commit();
		mContext.getSharedPreferences(REFRESH_PREFS, 0).edit().clear().commit();
	}

	/**
	 * Wipes every per-day value in the TODAY_KEY preferences file, including the date written by
	 * saveData.
	 */
	private void clearPlanSelectInfo() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				TODAY_KEY, 0);
		sharedPreferences.edit().clear().apply();
	}

	private boolean isMbtiClassChaned() {
		boolean changed = false;
		ProfileDao profileDao = new ProfileDao(getActivity());

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String mbtiClass = profileDao.getCurrentMbtiClass();
		String mbtiExtra = MBTI_KEY;
		String mbtiClass_extra = sp.getString(mbtiExtra, "");
		if (TextUtils.isEmpty(mbtiClass_extra)) {
			sp.edit().putString(mbtiExtra, mbtiClass).apply();
			changed = true;
			Log.i(TAG, "phaseOrMbtiClass Changed ");
		} else if (!mbtiClass_extra.equals(mbtiClass)) {
			sp.edit().putString(mbtiExtra, mbtiClass).apply();
			changed = true;
		}
		return changed;
	}

	private boolean isPhaseChanged() {
		boolean changed = false;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		String phaseExtra = PHASE_CHANGED_EXTRA + "_" + PHASE_KEY;

		int phaseId_extra = sp.getInt(phaseExtra, -1);
		ProfileDao profileDao = new ProfileDao(getActivity());

		int phaseId = profileDao.getPhaseID();

		if (phaseId_extra == -1) {
			sp.edit().putInt(phaseExtra, phaseId).commit();
			changed = true;
		} else if (phaseId_extra != phaseId) {
			sp.edit().putInt(phaseExtra, phaseId).commit();
			changed = true;
		}

		return changed;
	}

	/**
	 * 返回 1 表示阶段变化，2 表示 mbti 变化，-1 表示没有变化
	 */
	private int phaseOrMbtiClassChanged(String cata) {
		// Trace: stored phase 3 and class "NT", current phase 3 and class "SJ". The first two
		// checks are skipped, the phases match, the classes differ, so the result is 2 and "SJ" is
		// saved. A second call then returns -1. When both differ, phase (1) wins.
		int indicator = -1;
		ProfileDao profileDao = new ProfileDao(getActivity());
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		int phaseId = profileDao.getPhaseID();
		String mbtiClass = profileDao.getCurrentMbtiClass();
		String phaseExtra = PHASE_CHANGED_EXTRA + "_" + cata;
		String mbtiExtra = MTBI_CLASS_CHANGED_EXTRA + "_" + cata;

		int phaseId_extra = sp.getInt(phaseExtra, -1);
		String mbtiClass_extra = sp.getString(mbtiExtra, "");
		Log.i(TAG, "phaseOrMbtiClassChanged->phaseId->" + phaseId
				+ " mbtiClass->" + mbtiClass + " save phaseid->"
				+ phaseId_extra + " save mbti->" + mbtiClass_extra);
		// Nothing stored yet: the current values are saved and the result is a change, so the
		// first run does a full sync.
		if (phaseId_extra == -1) {
			sp.edit().putInt(phaseExtra, phaseId).commit();
			sp.edit().putString(mbtiExtra, mbtiClass).commit();
			Log.i(TAG, "save phaseId->" + phaseId + " save mbti->" + mbtiClass);
			indicator = 1;
			Log.i(TAG, "phaseOrMbtiClass Changed ");
		}

		if (TextUtils.isEmpty(mbtiClass_extra)) {
			sp.edit().putInt(phaseExtra, phaseId).apply();
			sp.edit().putString(mbtiExtra, mbtiClass).apply();
			indicator = 2;
			Log.i(TAG, "phaseOrMbtiClass Changed ");
			Log.i(TAG, "save phaseId->" + phaseId + " save mbti->" + mbtiClass);
		}

		// This comparison against the stored values decides the final result whenever either value
		// differs, overriding the two checks above.
		if (phaseId_extra != phaseId) {
			indicator = 1;
		} else if (!mbtiClass_extra.equals(mbtiClass)) {
			indicator = 2;
		}

		// Saving the current values means each change is reported only once.
		if (indicator > 0) {
			sp.edit().putInt(phaseExtra, phaseId).apply();
			sp.edit().putString(mbtiExtra, mbtiClass).apply();
			Log.i(TAG, "phaseOrMbtiClass changed and clear selected button info data");
		}
		Log.i(TAG, "phaseOrMbtiClassChanged->" + indicator);

		return indicator;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	/**
	 * Formats the device's current local date as yyyy-MM-dd. isToday compares this string with the
	 * saved one, so a change of day is seen on the first resume after midnight.
	 */
	public static String getToday() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		String today = format.format(new Date(System.currentTimeMillis()));
		Log.i(TAG, TAG + "->getToday->" + today);
		return today;
	}

	/**
	 * 是否为空
	 */
	private boolean isEmpty(String key) {
		Log.i(TAG, "[isEmpty] key->" + key);
		String saveDate = getData(key);
		if (TextUtils.isEmpty(saveDate)) {
			Log.i(TAG, "[isEmpty]  key->" + key + "  data is empty at local");
			return true;
		}

		return false;
	}

	/**
	 * Appends "_today" to the given name; for example, "today" becomes "today_today".
	 */
	private String convertToKey(String data) {
		String key = data + "_" + TODAY_EXTRA;
		Log.i(TAG, "[convertToKey] key->" + key);
		return key;
	}

	/**
	 * Uses commit, so the value is written before this returns.
	 */
	private void saveData(String key, String data) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				TODAY_KEY, 0);
		sharedPreferences.edit().putString(key, data).commit();
		Log.i(TAG, "[saveData] key->" + key + "  value->" + data);
	}

	private String getData(String key) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				TODAY_KEY, 0);
		String saveToday = sharedPreferences.getString(key, "");
		Log.i(TAG, "[getData] key->" + key);
		return saveToday;
	}

	/**
	 * 是否是当天
	 */
	public boolean isToday(String data) {
		String key = convertToKey(data);
		if (isEmpty(key) || !getData(key).equals(getToday())) {
			return false;
		}

		return true;
	}

	/**
	 * Binds every view field and sets every click listener. Any method that touches these fields
	 * needs this to have run first.
	 */
	private void newView(View view) {
		mMottoText = (TextView) view.findViewById(R.id.motto_text);
		mMottoPic = (ImageView) view.findViewById(R.id.motto_pic);
		mAnchor = view.findViewById(R.id.anchor);
		mPhase = (TextView) view.findViewById(R.id.phase);
		mProgress = (TextView) view.findViewById(R.id.progress);
		mPersonality = (TextView) view.findViewById(R.id.personality);
		mData = (RelativeLayout) view.findViewById(R.id.data);
		mData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mMainActivity.showDataFragment();
			}
		});
		view.findViewById(R.id.phase_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mContext,
								MissionActivity.class);
						// The phase row sends "STAGE" as type_extra, and the MBTI row below sends
						// "MBTI".
						intent.putExtra("type_extra", "STAGE");
						mContext.startActivity(intent);
					}
				});
		view.findViewById(R.id.mbti_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mContext,
								MissionActivity.class);
						intent.putExtra("type_extra", "MBTI");
						mContext.startActivity(intent);
					}
				});
		mLeftImageView = (TextView) view.findViewById(R.id.help);
		mLeftImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View contentView = inflater.inflate(R.layout.help_pop, null);
				// A new popup is made on every tap and kept in popupWindow, so the back key closes
				// the most recent one.
				popupWindow = new PopupWindow(contentView,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				// 0x55000000 is black with alpha 0x55, about one third opaque. A background
				// together with outside touch lets a tap outside the popup dismiss it.
				popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));

				// 设置好参数之后再show
				popupWindow.setOutsideTouchable(true);
				popupWindow.showAsDropDown(mAnchor);
			}
		});
		mMottoPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tapping the picture requests advice with MOTTO_TO_ADVISE, and
				// onPostExecuteByType opens the first entry returned.
				loadMottoAdvise();
			}
		});

		// 初始化列表控件和适配器以及设置点击监听器
		mAdviseListView = (ListView) view.findViewById(R.id.plan_selector);
		mAdviseAdapter = new AdviseAbstractAdapter(getActivity(),
				mAdviseListView);
		mAdviseListView.setAdapter(mAdviseAdapter);
		mAdviseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AdviseDetailActivity.startAdviseDetailActivity(getActivity(),
						mAdviseAdapter.getItem(position));
			}
		});

		// 初始化gridview控件、初始化dao对象和适配器以及设置点击监听器
		mPlanMasterGridView = (GridView) view
				.findViewById(R.id.today_plan_gridView);
		todayPlanDao = new PlanMasterDao(getActivity());
		mPlanMasterAdpater = new PlanMasterAdpater(getActivity(), this);
		mPlanMasterGridView.setAdapter(mPlanMasterAdpater);
		mPlanMasterGridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
		// 设置点击监听器
		mPlanMasterGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Toggles the tapped category and saves its state through the DAO. Selecting loads
				// its advice, locally first, and deselecting removes its rows. The refresh check
				// runs again afterwards because its threshold depends on the number selected.
				PlanMasterEntity entity = mPlanMasterAdpater.getItem(position);
				// 设置选中状态 并更新数据库
				boolean isSelected = entity.isSelected() ? false : true;
				entity.setSelected(isSelected);
				todayPlanDao.updateSelectStatus(entity.getPlanCata(),
						entity.isSelected());
				mPlanMasterAdpater.notifyDataSetChanged();
				// 负责处理加载数据
				if (isSelected) {
					loadAdviseFromLocal(entity);
				} else {
					removeAllPhaseListDataByCata(entity.getPlanCata());
				}
				showRefreshView();
			}
		});

		reply = (TextView) view.findViewById(R.id.question);
	}

	/**
	 * The comment entry is shown only when a non-empty "uid" is stored in the default preferences.
	 * It opens CommentActivity with FROM set to HOME.
	 */
	private void changeVisibilityState() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String uid = sp.getString("uid", "");
		if (TextUtils.isEmpty(uid)) {
			reply.setVisibility(View.GONE);
		} else {
			reply.setVisibility(View.VISIBLE);
			reply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							CommentActivity.class);
					intent.putExtra(FROM, HOME);
					getActivity().startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (bitmapUtils != null) {
			bitmapUtils.cancel();
		}
	}

	/**
	 * Fills the grid from the DAO. Each selected category is fetched from the server with
	 * SYNC_ADVISE_LIST when needRemoveAll is true or the day is new, and is loaded locally
	 * otherwise.
	 */
	private void upDatePlanMasterAdapter(boolean needRemoveAll) {
		List<PlanMasterEntity> list = todayPlanDao.getTodayPlanEntities();
		mPlanMasterAdpater.addAll(list);
		for (PlanMasterEntity entity : list) {
			if (entity.isSelected()) {
				if (needRemoveAll || !isToday) {
					syncAdviseDataFromServer(entity, SYNC_ADVISE_LIST);
				} else {
					loadAdviseFromLocal(entity);
				}
			}
		}
	}

	/**
	 * Fills the grid and requests every category, selected or not, with SYNC_ADVISE_DATABASE. That
	 * type only saves to the database and returns null, so these requests never change the list on
	 * screen.
	 */
	private void upDatePlanMasterDatabase() {
		List<PlanMasterEntity> list = todayPlanDao.getTodayPlanEntities();
		mPlanMasterAdpater.addAll(list);
		for (PlanMasterEntity entity : list) {
			syncAdviseDataFromServer(entity, SYNC_ADVISE_DATABASE);

		}
	}

	/**
	 * Adds the entries under their category key. Callers pass true for first loads and false for
	 * footer refreshes, which append.
	 */
	private void upDateAdviseAdapter(List<AllPhaseAdviseEntity> list,
			String key, boolean needRemove) {
		Log.i(TAG, TAG + " upDateAdviseAdapter->cata" + key + " entities->"
				+ list.toString());
		mAdviseAdapter.addAll(list, key, needRemove);
		// Posted to the main thread queue so the scroll runs after the current work, using the
		// list's new height.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * A null entity leaves the view as it is. The text is shown in quotes after a run of spaces,
	 * and a picture is loaded only when pic_url is non-empty.
	 */
	private void upDateMottoView(MottoEntity entity) {
		if (entity != null) {
			Log.i(TAG, "[upDateMottoView] MottoEntity->" + entity.toString());
			if (!TextUtils.isEmpty(entity.getMotto_txt())) {
				mMottoText.setText("     \"" + entity.getMotto_txt().trim()
						+ "\"");
			}
			SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy",
					Locale.CHINA);
			format.format(entity.getLoad_date());

			if (!TextUtils.isEmpty(entity.getPic_url())) {
				bitmapUtils = new BitmapUtils(getActivity());

				bitmapUtils.configDefaultLoadingImage(R.drawable.loading_pic_bg);
				bitmapUtils
						.configDefaultLoadFailedImage(R.drawable.loading_pic_bg);
				// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, at the cost of the
				// alpha channel.
				bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
				bitmapUtils.display(mMottoPic,
						mottoUrl + entity.getPic_url(),
						new BitmapLoadCallBack<ImageView>() {
							@Override
							public void onLoadCompleted(ImageView container,
									String uri, Bitmap bitmap,
									BitmapDisplayConfig config, BitmapLoadFrom from) {
								Log.i(TAG, "[onLoadCompleted]");
								// The padding is 0 dp, so the target width equals the full screen
								// width.
								int padding = (int) TypedValue
										.applyDimension(
												TypedValue.COMPLEX_UNIT_DIP,
												0,
												getResources()
														.getDisplayMetrics());
								int screenWidth = getResources()
										.getDisplayMetrics().widthPixels
										- padding * 2;
								Log.i("Bitmap","screen width is->"+getResources()
										.getDisplayMetrics().widthPixels);
								Log.i("Bitmap", "resize width is->"+screenWidth);
								int width = bitmap.getWidth();
								int height = bitmap.getHeight();
								// The same factor is used for both sides, which keeps the aspect
								// ratio. Example: screen 1080 and a 540 x 300 bitmap give scale
								// 2.0 and height 600, so the result is 1080 x 600.
								float scale = (float)screenWidth/width;
								int resizeHeight = (int) (height*scale);
								Log.i("Bitmap", "scale is->"+scale);
								Log.i("Bitmap", "old bitmap width->"+width);
								Log.i("Bitmap", "old bitmap height->"+height);
								Log.i("Bitmap", "resize bitmap height->"+resizeHeight);
								// 计算缩放比例  
						        float scaleWidth = ((float)screenWidth / width);  
						        // Worked from the truncated resizeHeight, so it can differ
						        // slightly from scaleWidth. For example, 719 / 333 is about 2.159,
						        // against 2.16.
						        float scaleHeight = ((float)resizeHeight / height);  
						        Log.i("Bitmap", "scaleWidth->"+scaleWidth);  
						        Log.i("Bitmap", "scaleHeight->"+scaleHeight);  
						        // 取得想要缩放的matrix参数  
						        Matrix matrix = new Matrix();  
						        matrix.postScale(scaleWidth, scaleHeight);  
						        // 得到新的图片  
						        Bitmap bitMap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);  
						        container.setImageBitmap(bitMap);
								
							}

							@Override
							public void onLoadFailed(ImageView container,
									String uri, Drawable drawable) {
								Log.i(TAG, "[onLoadFailed]");
							}
						});
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (bitmapUtils != null) {
			bitmapUtils.pause();
		}
	}

	private void syncMotto() {
		Log.i(TAG, "invoke syncMotto() method");
		boolean isConnected = CommonUtils.isNetworkConnected(getActivity());
		if (!isConnected) {
			return;
		}
		if (phaseOrMbtiClassChanged(MOTTO_EXTRA) > 0) {
			Log.i(TAG,
					"motto phase or mbticlass changed,now start sync data from server");
			syncMottoDataFromServer();
		} else {
			if (!isToday) {
				Log.i(TAG,
						"motto today date changed,now start sync data from server");
				syncMottoDataFromServer();
			} else {
				Log.i(TAG, "motto today date has not changed");
			}
		}
	}

	/**
	 * Shows the motto stored for today, if there is one; otherwise the view is left unchanged.
	 */
	private void loadMottoFromLocal() {
		MottoDao mottoDao = new MottoDao(getActivity());
		MottoEntity entity = mottoDao.getTodayMottoEntity();
		if (entity != null) {
			Log.i(TAG, "get MottoEntity from local->" + entity.toString());
			upDateMottoView(entity);
		}
	}

	/**
	 * Does nothing when offline, so the previous motto stays. It sends the ids that MottoDao
	 * reports as displayed.
	 */
	private void syncMottoDataFromServer() {
		Log.i(TAG, "start sync motto");
		boolean isConnected = CommonUtils.isNetworkConnected(mContext);
		if (!isConnected) {
			return;
		}
		MottoDao mottoDao = new MottoDao(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		Log.i(TAG, mottoDao.getDisplayedIds());
		params.put("displayed_ids", mottoDao.getDisplayedIds());
		executeSyncTaskByType(this, SYNC_MOTTO, MOTTO_DATA_URL, params);

	}

	/**
	 * Uses the first stored entry of the "SYNTH" category as the adapter's example entry; with
	 * none stored, nothing changes.
	 */
	private void loadSyncFromLocal() {
		List<AllPhaseAdviseEntity> list = new AdviseDao(getActivity())
				.getAllPhaseAdviseListDatas("SYNTH");
		Log.i(TAG, "get synth data list from local->" + list.toString());
		if (list.size() > 0) {
			mAdviseAdapter
					.setExampleAllPhaseAdviseEntity(new AdviseDao(
							getActivity()).getAllPhaseAdviseListDatas(
							"SYNTH").get(0));
		}
	}

	/**
	 * Does nothing when offline. The results come back as SYNC_SYNTH_ADVISE: they are stamped with
	 * the current time and saved, and the first one becomes the example entry.
	 */
	private void syncSynthDataFromServer() {
		Log.i(TAG, "requestExampleAllPhaseAdviseEntity");
		boolean isConnected = CommonUtils.isNetworkConnected(mContext);
		if (!isConnected) {
			return;
		}
		ProfileDao profileDao = new ProfileDao(mContext);
		AdviseDao adviseDao = new AdviseDao(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("plan_id", String.valueOf(12));
		params.put("current_phase", profileDao.getPhaseID() + "");
		params.put("mbti_class", profileDao.getCurrentMbtiClass());
		params.put("displayed_ids", adviseDao.getDisplayedIds());
		executeSyncTaskByType(this, SYNC_SYNTH_ADVISE, EXAMPLE_ADVISE_URL,
				params);

		Log.i(TAG, "profileDao.getPhaseID()->" + profileDao.getPhaseID());
		Log.i(TAG,
				"profileDao.getCurrentMbtiClass()->"
						+ profileDao.getCurrentMbtiClass());
		Log.i(TAG, "displayed_ids->" + adviseDao.getDisplayedIds());
		Log.i(TAG, "PLAN_ID->" + String.valueOf(12));

	}

	private void syncSynthDataBaseFromServer() {
		Log.i(TAG, "requestExampleAllPhaseAdviseEntity");
		boolean isConnected = CommonUtils.isNetworkConnected(mContext);
		if (!isConnected) {
			return;
		}
		ProfileDao profileDao = new ProfileDao(mContext);
		AdviseDao adviseDao = new AdviseDao(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("plan_id", String.valueOf(12));
		params.put("current_phase", profileDao.getPhaseID() + "");
		params.put("mbti_class", profileDao.getCurrentMbtiClass());
		params.put("displayed_ids", adviseDao.getDisplayedIds());
		executeSyncTaskByType(this, SYNC_ADVISE_DATABASE, EXAMPLE_ADVISE_URL,
				params);

		Log.i(TAG, "profileDao.getPhaseID()->" + profileDao.getPhaseID());
		Log.i(TAG,
				"profileDao.getCurrentMbtiClass()->"
						+ profileDao.getCurrentMbtiClass());
		Log.i(TAG, "displayed_ids->" + adviseDao.getDisplayedIds());
		Log.i(TAG, "PLAN_ID->" + String.valueOf(12));

	}

	/**
	 * With no stored entries for the category, it requests them from the server. Otherwise, if
	 * REFRESH_PREFS holds an spk_phase id for the category, the entry with that id is appended to
	 * the local list before it is shown.
	 */
	private void loadAdviseFromLocal(PlanMasterEntity entity) {
		String cata = entity.getPlanCata();
		AdviseDao ad = new AdviseDao(mContext);

		List<AllPhaseAdviseEntity> allPhaseAdviseEntities = ad
				.getAllPhaseAdviseListDatas(cata);
		Log.i(TAG,
				"[loadAdviseFromLocal] get allPhaseAdviseEntity list from local->"
						+ allPhaseAdviseEntities.toString());
		// 如果不存在本地数据则从网络同步数据和添加到列表中
		if (allPhaseAdviseEntities.size() == 0) {
			syncAdviseDataFromServer(entity, SYNC_ADVISE_LIST);
		} else {
			String spk_phase = mContext.getSharedPreferences(REFRESH_PREFS, 0)
					.getString(cata, "");
			if (!TextUtils.isEmpty(spk_phase)) {
				AllPhaseAdviseEntity allPhaseAdviseEntity = ad
						.getAllPhaseAdviseEntityById(spk_phase);
				if (allPhaseAdviseEntity != null) {
					allPhaseAdviseEntities.add(allPhaseAdviseEntity);
				}
			}
			upDateAdviseAdapter(allPhaseAdviseEntities, cata, true);
		}
	}

	/**
	 * Sends fixed request values instead of the user's phase and MBTI class, so the result does
	 * not depend on the profile.
	 */
	private void loadMottoAdvise() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mbti_class", "ALLL");
		params.put("plan_id", "17");
		params.put("current_phase", "11");
		params.put("displayed_ids", "0");
		executeSyncTaskByType(this, MOTTO_TO_ADVISE, ALL_PHASE_ADVISE_URL,
				params);
	}

	private void syncAdviseDataFromServer(PlanMasterEntity entity,
			int syncchType) {
		// When offline, a refresh still has to end its indicator, or it would keep spinning.
		boolean isConnected = CommonUtils.isNetworkConnected(mContext);
		if (!isConnected) {
			if (syncchType == SYNC_REFRESH_DATA) {
				mPullToRefreshView.onFooterRefreshComplete();
			}
			return;
		}
		AdviseDao adviseDao = new AdviseDao(mContext);
		ProfileDao profileDao = new ProfileDao(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("plan_id", String.valueOf(entity.getPlan_id()));
		params.put("mbti_class", profileDao.getCurrentMbtiClass());
		params.put("current_phase",
				String.valueOf(profileDao.getPhaseID()));
		params.put("displayed_ids", adviseDao.getDisplayedIds());
		Log.i(TAG + "A", "[syncAdviseDataFromServer]  entity.getPlanCata()-> "
				+ entity.getPlanCata());
		// The category travels as the extra argument and arrives as params[2] in
		// getAdviseCategoryEntity.
		executeSyncTaskByType(this, syncchType, ALL_PHASE_ADVISE_URL, params,
				entity.getPlanCata());

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		if (bitmapUtils != null) {
			bitmapUtils.cancel();
		}
		mContext.unregisterReceiver(mPhaseIdUpdateReceiver);
	}

	@Override
	public Object doInBackground(Object... params) {
		return null;
	}

	@Override
	public void onPostExecute(Object result) {

	}

	/**
	 * Removes the category's rows from the adapter and redraws them; the adapter exists only once
	 * newView has run.
	 */
	public void removeAllPhaseListDataByCata(String cata) {
		if (mAdviseAdapter != null) {
			mAdviseAdapter.removeAll(cata);
			mAdviseAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object doInBackgroundByType(int type, Object... params) {
		if (type == SYNC_MOTTO) {
			Log.i(TAG, "doInBackgroundByType->SYNC_MOTTO");
			String url = (String) params[0];
			Map<String, String> request_params = (Map<String, String>) params[1];
			MottoEntity mottoEntity = DateMasterHttpClient.getEntity(
					getActivity(), url, request_params,
					"mottoBean", MottoEntity.class);
			Log.i(TAG, "get  mottoEntity from server->" + mottoEntity);
			if (mottoEntity == null) {
				return null;
			}
			// A missing load date is filled in with the current time before saving.
			if (mottoEntity.getLoad_date() == null) {
				Date originalDate = new Date(System.currentTimeMillis());
				Log.i(TAG, "motto load date->" + originalDate.toLocaleString());
				mottoEntity.setLoad_date(new Date(System.currentTimeMillis()));
			}
			try {
				// Empties the motto table before saving, so it only ever holds the latest motto.
				// If saving fails, control falls through to the final return of null.
				LoveMasterDBHelper
						.getInstance(mContext)
						.clearTable(
								LoveMasterDBHelper.getInstance(mContext)
										.getWritableDatabase(),
								MottoEntity.TABLE_NAME);
				MottoDao mottoDao = new MottoDao(mContext);
				mottoDao.saveMotto(mottoEntity);
				Log.i(TAG, "save mottoEntity->" + mottoEntity);
				return mottoEntity;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG,
						" when save motto entity fail->"
								+ Log.getStackTraceString(e));
			}
		} else if (type == SYNC_ADVISE_LIST) {
			Log.e(TAG, "doInBackgroundByType->SYNC_SYNTH_ADVISE");
			return getAdviseCategoryEntity(params);
		} else if (type == SYNC_REFRESH_DATA) {
			return getAdviseCategoryEntity(params);
		} else if (type == SYNC_SYNTH_ADVISE) {
			Log.i(TAG, "doInBackgroundByType->SYNC_ADVISE_LIST");
			String url = (String) params[0];
			Map<String, String> request_params = (Map<String, String>) params[1];
			List<AllPhaseAdviseEntity> adviseEntities = DateMasterHttpClient
					.getList(getActivity(), url, request_params,
							ADVISE_LIST_JSON_KEY, AllPhaseAdviseEntity.class);
			if (adviseEntities == null) {
				Log.i(TAG, "get synth advise list from server is null");
				return null;
			}
			Log.i(TAG, "get synth advise list from server->"
					+ adviseEntities.toString());
			try {
				// Every entry gets the current time as its load date. On a database error the
				// branch ends and null is returned.
				for (AllPhaseAdviseEntity allPhaseAdviseEntity : adviseEntities) {
					allPhaseAdviseEntity
							.setLoad_date(new Date(System.currentTimeMillis()));
				}

				DbUtils dbUtils = LoveMasterDBHelper.getInstance(mContext)
						.getDbUtils();
				dbUtils.saveAll(adviseEntities);
				Log.i(TAG, "save synth advise list ->"
						+ adviseEntities.toString());
				return adviseEntities;
			} catch (DbException e) {
				e.printStackTrace();
				Log.e(TAG, "save fail->" + Log.getStackTraceString(e));
			}
		} else if (type == SYNC_ADVISE_DATABASE) {
			Log.i(TAG, "doInBackgroundByType->SYNC_ADVISE_DATABASE");
			String url = (String) params[0];
			Map<String, String> request_params = (Map<String, String>) params[1];
			List<AllPhaseAdviseEntity> adviseEntities = DateMasterHttpClient
					.getList(getActivity(), url, request_params,
							ADVISE_LIST_JSON_KEY, AllPhaseAdviseEntity.class);
			if (adviseEntities == null) {
				Log.i(TAG, "get synth advise list from server is null");
				return null;
			}
			Log.i(TAG + "A", "get synth advise list from server->"
					+ adviseEntities.toString());
			// The entries are saved, but this branch always ends in the final return of null.
			try {
				for (AllPhaseAdviseEntity allPhaseAdviseEntity : adviseEntities) {
					allPhaseAdviseEntity
							.setLoad_date(new Date(System.currentTimeMillis()));
				}

				DbUtils dbUtils = LoveMasterDBHelper.getInstance(mContext)
						.getDbUtils();
				dbUtils.saveAll(adviseEntities);
				Log.i(TAG, "save synth advise list ->"
						+ adviseEntities.toString());

			} catch (DbException e) {
				e.printStackTrace();
				Log.e(TAG, "save fail->" + Log.getStackTraceString(e));
			}
		} else if (type == MOTTO_TO_ADVISE) {
			String url = (String) params[0];
			Map<String, String> request_params = (Map<String, String>) params[1];
			List<AllPhaseAdviseEntity> adviseEntities = DateMasterHttpClient
					.getList(getActivity(), url, request_params,
							ADVISE_LIST_JSON_KEY, AllPhaseAdviseEntity.class);
			// Not stored; the list may be null, and onPostExecuteByType checks for that.
			return adviseEntities;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private Object getAdviseCategoryEntity(Object[] params) {
		String url = (String) params[0];
		Map<String, String> request_params = (Map<String, String>) params[1];
		String cata = (String) params[2];
		List<AllPhaseAdviseEntity> adviseEntities = DateMasterHttpClient
				.getList(getActivity(), url, request_params,
						ADVISE_LIST_JSON_KEY, AllPhaseAdviseEntity.class);
		if (adviseEntities != null) {
			// 保存最新的spk集合的数据
			SharedPreferences sp = mContext.getSharedPreferences(REFRESH_PREFS,
					0);
			// Each entry's spk_phase is stored under its plan category. When several share a
			// category, the last one wins, and loadAdviseFromLocal later appends that entry.
			for (AllPhaseAdviseEntity e : adviseEntities) {
				sp.edit()
						.putString(e.getPlan_cata(), e.getSpk_phase() + "")
						.commit();
			}
			Log.i(TAG, "get advise list from server->"
					+ adviseEntities.toString());
			AdviseCategoryEntity ace = new AdviseCategoryEntity();
			if (adviseEntities == null || adviseEntities.size() == 0) {
				Log.i(TAG, " advise list has no datas from network");
				adviseEntities = new AdviseDao(mContext)
						.getAllPhaseAdviseListDatas(cata);
				Log.i(TAG, " get advise list data from local->"
						+ adviseEntities.toString());
			} else {
				try {
					DbUtils dbUtils = LoveMasterDBHelper.getInstance(mContext)
							.getDbUtils();
					dbUtils.saveAll(adviseEntities);
					Log.i(TAG, "save advise list ->"
							+ adviseEntities.toString());
				} catch (DbException e) {
					Log.e(TAG, "", e);
					return null;
				}
			}

			ace.setAspireType(cata);
			ace.setAspireContentEntities(adviseEntities);
			Log.i(TAG, "SYNC_ALL_PHASE_ADVISE get datal->" + ace.toString());
			return ace;
		}
		Log.i(TAG, "get advise list from server is null");

		return null;
	}

	@Override
	public void onShareButtonClick() {
		super.onShareButtonClick();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPostExecuteByType(int type, Object result) {
		if (result != null) {
			if (type == SYNC_MOTTO) {
				upDateMottoView((MottoEntity) result);
			} else if (type == SYNC_ADVISE_LIST) {
				AdviseCategoryEntity ace = (AdviseCategoryEntity) result;
				upDateAdviseAdapter(ace.getAspireContentEntities(),
						ace.getAspireType(), true);
			} else if (type == SYNC_REFRESH_DATA) {
				AdviseCategoryEntity ace = (AdviseCategoryEntity) result;
				upDateAdviseAdapter(ace.getAspireContentEntities(),
						ace.getAspireType(), false);
				mPullToRefreshView.onFooterRefreshComplete();
			} else if (type == SYNC_SYNTH_ADVISE) {
				List<AllPhaseAdviseEntity> list = (List<AllPhaseAdviseEntity>) result;
				if (list != null && list.size() > 0) {
					mAdviseAdapter.setExampleAllPhaseAdviseEntity(list.get(0));
				}
			} else if (type == MOTTO_TO_ADVISE) {
				List<AllPhaseAdviseEntity> list = (List<AllPhaseAdviseEntity>) result;
				// Only the first returned entry is opened.
				if (list != null && list.size() > 0) {
					AllPhaseAdviseEntity entity = list.get(0);
					AdviseDetailActivity.startAdviseDetailActivity(mContext,
							entity);
				}
			}
		} else if (type == SYNC_REFRESH_DATA) {
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

}
