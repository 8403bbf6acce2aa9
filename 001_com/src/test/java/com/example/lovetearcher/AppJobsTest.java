/*
 * Robolectric tests that drive the app as a user would: from the loading screen through the guide,
 * the missions, the profile, home, the advice and the comment board. They check both the screens
 * and what ProfileDao reads back from the database. Host launches activities, waits for the one
 * shown, and lets pending work finish; settle or pump follows each action so that posted work and
 * network replies land before the assertions. The expected texts, counts and thumbs are the ones
 * the server's data gives.
 */
package com.example.lovetearcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.lovetearcher.dao.LoveMasterDBHelper;
import com.example.lovetearcher.dao.ProfileDao;
import com.example.lovetearcher.dao.UpdateService;
import com.example.lovetearcher.model.AllPhaseAdviseEntity;
import com.example.lovetearcher.model.CommentEntity;
import com.example.lovetearcher.ui.AdviseDetailActivity;
import com.example.lovetearcher.ui.CommentActivity;
import com.example.lovetearcher.ui.LoadingActivity;
import com.example.lovetearcher.ui.LoveTeacherApplication;
import com.example.lovetearcher.ui.MainActivity;
import com.example.lovetearcher.ui.MissionActivity;
import com.example.lovetearcher.ui.widget.QuestionItemRelative;
import com.example.lovetearcher.utils.DateMasterHttpClient;
import com.garbevan.date.R;
import com.zaltetro.lib.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's jobs, each from its launcher, against the server stand-in (stubs/date_master_sev). */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	private Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Runs after every test, whether it passed or failed.
		Host.reset(LoveMasterDBHelper.class);
	}

	private static <T extends Activity> T shown(Class<T> activity) {
		// Waits up to ten seconds for an activity of this class to be shown and fails the test if
		// none is. It then settles, so the view lookups that follow see a finished layout.
		assertTrue(Host.waitFor(() -> activity.isInstance(Host.shown()), 10000));
		Host.settle();
		return activity.cast(Host.shown());
	}

	/** Starts the app from its launcher. */
	private LoadingActivity launch() {
		return Host.launch(LoadingActivity.class, new Intent());
	}

	/** Starts the app as a user who has had the guide, and leaves the day's assessment for later. */
	private MainActivity home() {
		// With IS_FIRST false and GUIDE_FINISH true, launch skips the guide and the missions and
		// opens MainActivity. The daily assessment dialog it shows is dismissed so that later
		// clicks reach home.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(LoveTeacherApplication.IS_FIRST_EXTRA, false)
				.putBoolean(LoveTeacherApplication.GUIDE_FINISH_EXTRA, true).commit();
		launch();
		MainActivity main = shown(MainActivity.class);
		ShadowDialog.getLatestDialog().dismiss();
		return main;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// Reads the titles from the adapter rather than the row views, so rows not yet laid out
		// are included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((AllPhaseAdviseEntity) list.getAdapter().getItem(i)).getAdvise_title());
		}
		return titles;
	}

	private static void click(AdapterView<?> list, int position) {
		// The row is built from the adapter instead of taken from the list, so the click works
		// whether or not the list has laid out that position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Host.settle();
	}

	private static int planPosition(AdapterView<?> grid, String text) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Plans are found by their shown text, so the tests don't depend on the order the
			// server gives them in. An unknown plan fails with its text as the message.
			if (text.equals(text(grid.getAdapter().getView(i, null, grid), R.id.plan))) {
				return i;
			}
		}
		throw new AssertionError(text);
	}

	/** Scrolls home to its end and pulls up past it. */
	private static void pullUp(View home) {
		((ScrollView) home.findViewById(R.id.scrollView)).fullScroll(View.FOCUS_DOWN);
		// fullScroll moves to the end, and pump lets the scroll finish before the drag. The
		// ScrollView then can't scroll further down, which lets the pull view take the gesture.
		Host.pump();
		// The ScrollView's parent is the view watching the pull, so the touch events are sent to
		// it.
		View view = (View) home.findViewById(R.id.scrollView).getParent();
		long time = SystemClock.uptimeMillis();
		// From y 400 up to 100 is 300 pixels, more than 60dp at any density up to 5. The last move
		// and the up at 100 make the release a far one.
		int[] ys = { 400, 300, 100, 100 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// The events share one down time and are spaced 50 ms apart, so they form a single
			// gesture.
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, actions[i], 100, ys[i], 0));
		}
		Host.settle();
	}

	@Test
	public void launchSyncsTheTablesAndRoutes() {
		// The first launch shows the guide. The second, with the guide still unfinished, opens the
		// missions. Once guideFinish is recorded, the third goes home.
		LoadingActivity loading = launch();
		// the first run shows the guide once the tables are synced; the update check stops the service
		assertTrue(Host.waitFor(() -> loading.findViewById(R.id.guide_layout).getVisibility() == View.VISIBLE, 10000));
		assertEquals("初识", new ProfileDao(context).getCurrentPhaseText());
		assertNull(Host.service(UpdateService.class));

		loading.finish();
		launch();
		shown(MissionActivity.class).finish();
		LoveTeacherApplication.guideFinish(context);
		launch();
		shown(MainActivity.class);
	}

	@Test
	public void guideLeadsToTheMissions() {
		LoadingActivity loading = launch();
		ViewPager guide = (ViewPager) loading.findViewById(R.id.guide_layout);
		assertTrue(Host.waitFor(() -> guide.getAdapter() != null, 10000));
		// The guide has three pages, and the finish button is on the last one, so index 2 is shown
		// first.
		assertEquals(3, guide.getAdapter().getCount());
		guide.setCurrentItem(2);
		Host.pump();
		guide.findViewById(R.id.guide_finish).performClick();
		// Finishing the guide closes the loading screen and opens the MBTI missions, which list
		// four questions.
		assertTrue(loading.isFinishing());
		MissionActivity missions = shown(MissionActivity.class);
		ListView questions = (ListView) missions.findViewById(R.id.question_list);
		assertEquals(4, questions.getAdapter().getCount());
		// a row opened and then recycled for another question shows that question closed
		View row = questions.getAdapter().getView(0, null, questions);
		row.findViewById(R.id.modify).performClick();
		// Row 0's view is reused here for question 1, which must come out closed. A fresh view for
		// question 0 still shows it open, so the open state belongs to the question, not to the
		// view.
		assertEquals(View.GONE, questions.getAdapter().getView(1, row, questions).findViewById(R.id.answer_list).getVisibility());
		assertEquals(View.VISIBLE, questions.getAdapter().getView(0, null, questions).findViewById(R.id.answer_list).getVisibility());
	}

	@Test
	public void profileNameAndAgeAreEditedAndEmptyInputIsNotSaved() {
		MainActivity main = home();
		// The profile missions are reached through the data screen's base entry.
		main.findViewById(R.id.data).performClick();
		Host.settle();
		main.findViewById(R.id.base).performClick();
		MissionActivity profile = shown(MissionActivity.class);
		EditText name = (EditText) profile.findViewById(R.id.girl_name);
		View modifyName = profile.findViewById(R.id.modify_girl_name);
		modifyName.performClick();
		// Starting an edit fills the field with the stored name.
		assertEquals("女神", name.getText().toString());
		name.setText("小美");
		modifyName.performClick();
		assertEquals("小美", text(profile.getWindow().getDecorView(), R.id.girl_name_answer));
		modifyName.performClick();
		// An empty name is submitted here, and the stored name checked at the end is still the one
		// saved before.
		name.setText("");
		modifyName.performClick();
		profile.findViewById(R.id.modify_girl_age).performClick();
		((EditText) profile.findViewById(R.id.girl_age)).setText("20");
		profile.findViewById(R.id.modify_girl_age).performClick();
		// an age too long to be a number is not saved
		profile.findViewById(R.id.modify_girl_age).performClick();
		((EditText) profile.findViewById(R.id.girl_age)).setText("99999999999");
		profile.findViewById(R.id.modify_girl_age).performClick();
		assertEquals("20", text(profile.getWindow().getDecorView(), R.id.girl_age_answer));
		// Both values are read back from the database, which shows that the rejected inputs never
		// reached it.
		assertEquals("小美", new ProfileDao(context).getNameWithAge().getName());
		assertEquals(20, new ProfileDao(context).getNameWithAge().getAge());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mbtiAnswersGiveTheClassAndTheGuideLeadsHome() {
		launch();
		ViewPager guide = (ViewPager) Host.shown().findViewById(R.id.guide_layout);
		assertTrue(Host.waitFor(() -> guide.getAdapter() != null, 10000));
		guide.setCurrentItem(2);
		Host.pump();
		guide.findViewById(R.id.guide_finish).performClick();
		MissionActivity missions = shown(MissionActivity.class);
		ListView questions = (ListView) missions.findViewById(R.id.question_list);
		// Each of the four questions is answered with its first option. The class is stored only
		// after the fourth answer, and these answers give ESTJ.
		for (int i = 0; i < 4; i++) {
			QuestionItemRelative options = (QuestionItemRelative) questions.getAdapter().getView(i, null, questions).findViewById(R.id.answer_list);
			options.getChildAt(0).performClick();
			assertEquals(i < 3 ? null : "ESTJ", new ProfileDao(context).getCurrentMbtiClass());
		}
		// The dialog shown after the last answer leads home, where the class is shown by its name.
		ShadowDialog.getLatestDialog().findViewById(R.id.next_question).performClick();
		MainActivity main = shown(MainActivity.class);
		assertEquals("总经理", text(main.getWindow().getDecorView(), R.id.personality));
		// home opens at its top: the advice list, laid out with real text sizes, takes no focus
		Host.settle();
		assertEquals(0, main.findViewById(R.id.scrollView).getScrollY());
	}

	@Test
	public void stageAnswersSetTheLovePhase() {
		MainActivity main = home();
		main.findViewById(R.id.phase_layout).performClick();
		MissionActivity stage = shown(MissionActivity.class);
		ListView questions = (ListView) stage.findViewById(R.id.question_list);
		assertEquals(3, questions.getAdapter().getCount());
		QuestionItemRelative options = (QuestionItemRelative) questions.getAdapter().getView(1, null, questions).findViewById(R.id.answer_list);
		options.getChildAt(0).performClick();
		assertEquals(13, new ProfileDao(context).getPhaseID());
		stage.finish();
		shown(MainActivity.class);
		assertEquals("暧昧", text(main.getWindow().getDecorView(), R.id.phase));
	}

	@Test
	public void homeShowsTheDayAndTheAdviceOfTheChosenPlans() {
		MainActivity main = home();
		View home = main.getWindow().getDecorView();
		// The starting profile gives the phase, the unknown class and the 78% progress shown here.
		// The motto picture must load within five seconds.
		assertEquals("初识", text(home, R.id.phase));
		assertEquals("未知", text(home, R.id.personality));
		assertEquals("78%", text(home, R.id.progress));
		assertEquals("     \"爱不是寻找完美的人，而是学会看见不完美的人的好。\"", text(home, R.id.motto_text));
		ImageView picture = (ImageView) home.findViewById(R.id.motto_pic);
		assertTrue(Host.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable, 5000));

		// the example advice comes first; a chosen plan adds its advice, an unchosen one takes it away
		ListView advice = (ListView) home.findViewById(R.id.plan_selector);
		AdapterView<?> plans = (AdapterView<?>) home.findViewById(R.id.today_plan_gridView);
		// Four plans are offered. Choosing one appends its advice after the example advice;
		// choosing it again removes that advice.
		assertEquals(4, plans.getAdapter().getCount());
		assertEquals(List.of("一次成功的开场"), titles(advice));
		click(plans, planPosition(plans, "认识她"));
		assertEquals(List.of("一次成功的开场", "先了解她的爱好", "多出现在她的生活里"), titles(advice));
		click(plans, planPosition(plans, "认识她"));
		assertEquals(List.of("一次成功的开场"), titles(advice));

		// with more than two plans chosen, pulling up past the end loads more
		for (String plan : new String[] { "认识她", "聊天", "发消息" }) {
			click(plans, planPosition(plans, plan));
		}
		int count = advice.getAdapter().getCount();
		pullUp(home);
		assertTrue(titles(advice).containsAll(List.of("记住她说过的话", "不要秒回每条消息")));
		// The count must grow, so the loaded rows are added to the list rather than replacing it.
		assertTrue(advice.getAdapter().getCount() > count);

		// help opens a popup, which is dismissed so the next click reaches home.
		home.findViewById(R.id.help).performClick();
		PopupWindow help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(help.isShowing());
		help.dismiss();

		// The motto picture leads to the detail of its own advice.
		home.findViewById(R.id.motto_pic).performClick();
		AdviseDetailActivity detail = shown(AdviseDetailActivity.class);
		assertEquals("真诚地开口", text(detail.getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void pullingForMoreAdviceOfflineEndsTheRefresh() {
		MainActivity main = home();
		View home = main.getWindow().getDecorView();
		AdapterView<?> plans = (AdapterView<?>) home.findViewById(R.id.today_plan_gridView);
		for (String plan : new String[] { "认识她", "聊天", "发消息" }) {
			click(plans, planPosition(plans, plan));
		}
		// With no active network, getList returns null without sending anything, so the pull gets
		// no rows.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		pullUp(home);
		// the footer that shows while loading is gone again
		ViewGroup pull = (ViewGroup) home.findViewById(R.id.scrollView).getParent();
		// The footer is the last child because PullToRefreshView adds it after inflation. GONE
		// here means onFooterRefreshComplete ran even though the load failed.
		assertEquals(View.GONE, pull.getChildAt(pull.getChildCount() - 1).getVisibility());
	}

	@Test
	public void dailyAssessmentWithAHighScoreAdvancesThePhase() {
		// Same setup as home, but the daily dialog is kept and answered.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(LoveTeacherApplication.IS_FIRST_EXTRA, false)
				.putBoolean(LoveTeacherApplication.GUIDE_FINISH_EXTRA, true).commit();
		launch();
		MainActivity main = shown(MainActivity.class);
		Dialog daily = ShadowDialog.getLatestDialog();
		assertTrue(daily.isShowing());
		ListView options = (ListView) daily.findViewById(R.id.option_list);
		// Two questions are answered with option 2, and the third next shows the result. These
		// answers move the stored phase to 12, which home shows after settling.
		for (int i = 0; i < 2; i++) {
			click(options, 2);
			daily.findViewById(R.id.next_question).performClick();
		}
		daily.findViewById(R.id.next_question).performClick();
		assertEquals("她对你很有好感，可以进入下一阶段了！", text(daily.getWindow().getDecorView(), R.id.question_title));
		assertEquals(12, new ProfileDao(context).getPhaseID());
		Host.settle();
		assertEquals("熟悉", text(main.getWindow().getDecorView(), R.id.phase));
	}

	@Test
	public void adviceDetailShowsTheAdviceAndLeadsToItsComments() {
		MainActivity main = home();
		View home = main.getWindow().getDecorView();
		AdapterView<?> plans = (AdapterView<?>) home.findViewById(R.id.today_plan_gridView);
		click(plans, planPosition(plans, "认识她"));
		// Row 1 is the first advice of the chosen plan, which comes after the example advice at
		// row 0.
		click((ListView) home.findViewById(R.id.plan_selector), 1);
		AdviseDetailActivity detail = shown(AdviseDetailActivity.class);
		View view = detail.getWindow().getDecorView();
		assertEquals("找到共同点", text(view, R.id.category));
		assertEquals("先了解她的爱好", text(view, R.id.title));
		assertEquals("留意她朋友圈里常出现的事物，从共同的兴趣开始。", text(view, R.id.content));
		assertEquals("比如她常发猫的照片，可以聊聊你见过的猫。", text(view, R.id.example_content));
		ImageView picture = (ImageView) view.findViewById(R.id.advise_pic);
		assertTrue(Host.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable, 5000));
		view.findViewById(R.id.comment_layout).performClick();
		shown(CommentActivity.class);
	}

	@Test
	public void dataScreenOpensTheMissionsAndShowsTheClass() {
		MainActivity main = home();
		main.findViewById(R.id.data).performClick();
		Host.settle();
		View data = main.getFragmentManager().findFragmentById(R.id.content_layout).getView();
		assertEquals("78%", text(data.findViewById(R.id.base), R.id.progress));
		// Each progress text is read inside its own entry, because both entries use the id
		// progress.
		assertEquals("初识", text(data.findViewById(R.id.phase), R.id.progress));
		// no class yet: the empty text opens the MBTI missions
		data.findViewById(android.R.id.empty).performClick();
		MissionActivity missions = shown(MissionActivity.class);
		assertEquals(4, ((ListView) missions.findViewById(R.id.question_list)).getAdapter().getCount());
		// Writes the class straight into PROFILE instead of answering the missions, so the data
		// screen has a class when it is shown again.
		LoveMasterDBHelper.getInstance(context).getWritableDatabase().execSQL("UPDATE PROFILE SET mbti_class = ?", new Object[] { "ESTJ" });
		missions.finish();
		shown(MainActivity.class);
		ListView rows = (ListView) data.findViewById(R.id.data_list);
		// The ESTJ class has two rows. Tapping row 1 opens its summary.
		assertEquals(2, rows.getAdapter().getCount());
		click(rows, 1);
		assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.summary).getVisibility());

		data.findViewById(R.id.phase).performClick();
		shown(MissionActivity.class).finish();
		shown(MainActivity.class);
		// back on the data screen returns to home, whose plan grid is found again.
		data.findViewById(R.id.back).performClick();
		Host.settle();
		assertNotNull(main.findViewById(R.id.today_plan_gridView));
	}

	@Test
	public void adviceListGroupsTheKeptAdviceByPlan() {
		MainActivity main = home();
		// Opening the advice list hides otherButton.
		main.findViewById(R.id.otherButton).performClick();
		Host.settle();
		assertEquals(View.GONE, main.findViewById(R.id.otherButton).getVisibility());
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.aspire_ways_list);
		List<String> groups = new ArrayList<>();
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			groups.add(text(list.getExpandableListAdapter().getGroupView(i, true, null, list), R.id.type));
		}
		// The group headers show plan codes. containsAll lets the list have other groups too, and
		// the message shows the groups found.
		assertTrue(groups.toString(), groups.containsAll(List.of("SYNTH", "RECOG", "TALK", "MESSAGE", "IMAGE")));
		int recog = groups.indexOf("RECOG");
		// The packed, then flat, position finds the first child of the RECOG group in the expanded
		// list; the click needs no view.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(recog, 0)), 0);
		AdviseDetailActivity detail = shown(AdviseDetailActivity.class);
		assertEquals("先了解她的爱好", text(detail.getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void commentsAreListedAnsweredAndThumbedUpOnce() {
		MainActivity main = home();
		View home = main.getWindow().getDecorView();
		// The home question button is hidden at first. By the end of the test it leads to the
		// whole board.
		assertEquals(View.GONE, home.findViewById(R.id.question).getVisibility());
		AdapterView<?> plans = (AdapterView<?>) home.findViewById(R.id.today_plan_gridView);
		click(plans, planPosition(plans, "认识她"));
		click((ListView) home.findViewById(R.id.plan_selector), 1);
		shown(AdviseDetailActivity.class).findViewById(R.id.comment_layout).performClick();
		CommentActivity comments = shown(CommentActivity.class);
		ExpandableListView list = (ExpandableListView) comments.findViewById(R.id.listView);
		// This advice's board has one question.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		View question = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		assertEquals("第一次约她看电影合适吗？", text(question, R.id.question_content));
		int answers = list.getExpandableListAdapter().getChildrenCount(0);

		// a reply is posted as this user, and the board shows it
		question.findViewById(R.id.show_comment_pop).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.comment_content)).setText("先从共同爱好聊起吧");
		popup.findViewById(R.id.sure).performClick();
		// The answer count must grow by one within five seconds, once the reply to the add request
		// reloads the board.
		assertTrue(Host.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == answers + 1, 5000));
		// Posting made a user serial and stored it.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getString("uid", "").isEmpty());

		// a thumb goes up once
		Map<String, String> board = new HashMap<>();
		board.put("actionIndic", "list");
		board.put("spk_phase", "101");
		// The thumbs of the second comment in the server's list, read before thumbing up.
		int thumbs = DateMasterHttpClient.getList(context, CommentActivity.COMMENT_URL, board, "commentList", CommentEntity.class).get(1).getThumb_cnt();
		View answer = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		answer.findViewById(R.id.agree).performClick();
		// Two clicks must give only one more thumb, both on screen at once and on the server
		// within five seconds.
		answer.findViewById(R.id.agree).performClick();
		assertEquals("赞(" + (thumbs + 1) + ")", text(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), R.id.agree));
		assertTrue(Host.waitFor(() -> DateMasterHttpClient.getList(context, CommentActivity.COMMENT_URL, board, "commentList",
				CommentEntity.class).get(1).getThumb_cnt() == thumbs + 1, 5000));

		// home now leads to the whole board
		comments.finish();
		shown(AdviseDetailActivity.class).finish();
		shown(MainActivity.class);
		home.findViewById(R.id.question).performClick();
		assertTrue(shown(CommentActivity.class).findViewById(R.id.listView) != null);
	}

	@Test
	public void backGoesToTheShownFragmentFirst() {
		MainActivity main = home();
		main.findViewById(R.id.help).performClick();
		// The first back only closes the help popup. On the data screen, back returns home without
		// finishing; only on home does back finish the activity.
		main.onBackPressed();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		main.findViewById(R.id.data).performClick();
		Host.settle();
		main.onBackPressed();
		Host.settle();
		assertNotNull(main.findViewById(R.id.today_plan_gridView));
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
