/*
 * Checks the app's DAO rules under Robolectric against a database each test fills with raw SQL.
 * setUp takes the writable database from the LoveMasterDBHelper singleton, adds one profile at
 * phase 11 and the phases 11 to 13, and tearDown passes the helper class to Host.reset after every
 * test. Each test writes its rows through the small insert helpers, acts through a DAO built on
 * the same context, and reads results back. The profile's phase is always re-read through a new
 * ProfileDao.
 */
package com.example.lovetearcher.dao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.lovetearcher.model.AdviseCategoryEntity;
import com.example.lovetearcher.model.AllPhaseAdviseEntity;
import com.example.lovetearcher.model.MottoEntity;
import com.example.lovetearcher.model.PlanMasterEntity;
import com.example.lovetearcher.model.SyncEntity;
import com.example.lovetearcher.utils.CommonUtils;
import com.zaltetro.lib.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/** The rules the app's jobs rest on, on a database the test fills. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
	/**
	 * The Robolectric application context; every DAO and the helper in these tests are built from
	 * it.
	 */
	private Context context = RuntimeEnvironment.getApplication();
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// The DAOs built later read the rows written here, as the assertions show.
		db = LoveMasterDBHelper.getInstance(context).getWritableDatabase();
		// Profile 1 starts at phase 11, the lowest seeded phase; phase() reads this value back.
		db.execSQL("INSERT INTO PROFILE (profile_id, name, face_id, constellation, phase_id) VALUES (?, ?, ?, ?, ?)",
				new Object[] { 1, "a", 1, "b", 11 });
		// Seeds phases 11, 12 and 13 in PHASE_MASTER; the tests that move the phase stay inside
		// this range, and moving past 13 gives 0.
		for (int phase = 11; phase <= 13; phase++) {
			db.execSQL("INSERT INTO PHASE_MASTER (cur_phase_id, cur_phase_txt) VALUES (?, ?)", new Object[] { phase, "phase" + phase });
		}
	}

	@After
	public void tearDown() {
		Host.reset(LoveMasterDBHelper.class);
	}

	/**
	 * Writes one MISSION_TITLE row with a fixed title. weight feeds the MBTI score, and
	 * phase_indic names the phase a STAGE question is about.
	 */
	private void mission(int id, String cata, String sub, String answer, int weight, int phaseIndic) {
		db.execSQL("INSERT INTO MISSION_TITLE (mission_id, mission_cata, sub_cata, mission_title, answer, weight, phase_indic)"
				+ " VALUES (?, ?, ?, 'q', ?, ?, ?)", new Object[] { id, cata, sub, answer, weight, phaseIndic });
	}

	/**
	 * A fresh ProfileDao per call, so each check reads the phase as the database holds it.
	 */
	private int phase() {
		return new ProfileDao(context).getPhaseID();
	}

	@Test
	public void mbtiClassNeedsEverySubCategoryAndWeighsTheAnswers() {
		// In EI, answer A adds its weight of 2 and answer B subtracts its weight of 1.
		mission(1, "MBTI", "EI", "A", 2, 0);
		mission(2, "MBTI", "EI", "B", 1, 0);
		mission(3, "MBTI", "SN", "C", 1, 0);
		MbtiDao mbti = new MbtiDao(context);
		// only a neutral answer in SN: no class yet
		assertFalse(mbti.calculateMbti());
		// A failed calculation leaves the profile's MBTI class unset.
		assertNull(new ProfileDao(context).getCurrentMbtiClass());

		// One B and one A, both of weight 1, give SN a score of 0, so every sub-category now has a
		// non-neutral answer.
		mission(4, "MBTI", "SN", "B", 1, 0);
		mission(5, "MBTI", "SN", "A", 1, 0);
		assertTrue(mbti.calculateMbti());
		// EI scores 2 - 1 > 0: its first letter; SN scores 0: its second
		assertEquals("EN", new ProfileDao(context).getCurrentMbtiClass());
	}

	@Test
	public void lovePhaseIsTheHighestStageNotAnsweredB() {
		QuestionDao questions = new QuestionDao(context);
		// With no STAGE rows yet, updatePhaseId keeps the phase at 11.
		questions.updatePhaseId();
		assertEquals(11, phase());
		// Stages 12 and 13 are answered A, stage 14 is answered B, and an MBTI row points at 15.
		// The phase becomes 13, so the B answer and the non-STAGE row are both passed over.
		mission(1, "STAGE", null, "A", 0, 12);
		mission(2, "STAGE", null, "A", 0, 13);
		mission(3, "STAGE", null, "B", 0, 14);
		mission(4, "MBTI", "EI", "A", 1, 15);
		questions.updatePhaseId();
		assertEquals(13, phase());
	}

	@Test
	public void dailyReportByBoundsAndHighAdvancesThePhase() {
		// Phase 11's report bounds: score 2 (criteria_low) gives the low text, 3 the mid text, and
		// 4 (criteria_high) the high text.
		db.execSQL("INSERT INTO RELATION_ASSESSMENT_RPT (phase_id, criteria_low, criteria_high, rpt_txt_low, rpt_txt_mid, rpt_txt_high)"
				+ " VALUES (?, ?, ?, ?, ?, ?)", new Object[] { 11, 2, 4, "low", "mid", "high" });
		DailyDao daily = new DailyDao(context);
		assertEquals("low", daily.getReport(2));
		assertEquals("mid", daily.getReport(3));
		// The low and mid reports leave the phase at 11; only the high report moves it to 12.
		assertEquals(11, phase());
		assertEquals("high", daily.getReport(4));
		assertEquals(12, phase());
		// The phase change goes out as a broadcast, and it is the first intent sent in this test.
		assertEquals(ProfileDao.ACTION_PHASE_ID_UPDATE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// no report for the new phase
		assertNull(daily.getReport(9));
		// past the last phase the profile drops to 0
		db.execSQL("UPDATE PROFILE SET phase_id = ?", new Object[] { 13 });
		new ProfileDao(context).updatePhaseId();
		assertEquals(0, phase());
	}

	@Test
	public void progressIsThePhaseShareOfTheHighest() {
		// The profile is at phase 11 and the highest seeded phase is 13. 11 / 13 = 0.846…, which
		// gives 84 once truncated to a whole percent.
		assertEquals(84, new MissionDao(context).getMissionProgress());
	}

	@Test
	public void syncAsksForEveryTableWithItsDate() {
		// Only PLAN_MASTER gets its own last_update_date; the other tables report their default
		// dates.
		db.execSQL("INSERT INTO PLAN_MASTER (spk, plan_id, plan_cata, phase_id, last_update_date) VALUES (?, ?, ?, ?, ?)",
				new Object[] { 1, 1, "TALK", 11, "2026-12-01" });
		// The list joins TABLE@date entries with ||. There are ten tables, with PROFILE first and
		// RELATION_ASSESSMENT_RPT last.
		String list = LoveMasterDBHelper.getInstance(context).getUpdateTabletList();
		// split takes a regular expression, so both pipes are escaped.
		String[] tables = list.split("\\|\\|");
		assertEquals(10, tables.length);
		// a PROFILE row saved without a date has the default one
		assertEquals("PROFILE@2014-11-11", tables[0]);
		// MBTI_MASTER has no rows here and reports a default that differs from the one PROFILE's
		// saved row carries.
		assertEquals("MBTI_MASTER@2000-11-11", tables[1]);
		assertEquals("PLAN_MASTER@2026-12-01", tables[5]);
		assertEquals("RELATION_ASSESSMENT_RPT@2000-11-11", tables[9]);
	}

	@Test
	public void todaysPlansFollowThePhaseAndTheirSelection() {
		db.execSQL("INSERT INTO PLAN_CATA_MASTER (plan_id, plan_cata, plan_txt) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				new Object[] { 1, "TALK", "talk", 2, "KISS", "kiss", 3, "DATE", "date" });
		// Only the first row is today's plan. The second belongs to phase 12, and the third refers
		// to plan 9, which has no PLAN_CATA_MASTER row to join.
		db.execSQL("INSERT INTO PLAN_MASTER (spk, plan_id, plan_cata, phase_id) VALUES (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { 1, 1, "TALK", 11, 2, 2, "KISS", 12, 3, 9, "NONE", 11 });
		PlanMasterDao plans = new PlanMasterDao(context);
		// Selection is set by category text and comes back as isSelected on today's entity.
		plans.updateSelectStatus("TALK", true);
		List<PlanMasterEntity> today = plans.getTodayPlanEntities();
		assertEquals(1, today.size());
		assertEquals("talk", today.get(0).getPlanCategoryText());
		assertTrue(today.get(0).isSelected());
		plans.updateSelectStatus("TALK", false);
		assertFalse(plans.getTodayPlanEntities().get(0).isSelected());
	}

	@Test
	public void shownMottosAndAdviceAreListedForTheServer() throws Exception {
		MottoDao mottos = new MottoDao(context);
		// With nothing shown, the list is the single id 0.
		assertEquals("0", mottos.getDisplayedIds());
		MottoEntity motto = new MottoEntity();
		motto.setMotto_txt("m");
		motto.setLoad_date(new Date());
		// Saving the same entity twice stores two rows, ids 1 and 2, listed after the leading 0.
		mottos.saveMotto(motto);
		mottos.saveMotto(motto);
		assertEquals("0,1,2", mottos.getDisplayedIds());

		AdviseDao advice = new AdviseDao(context);
		assertEquals("0", advice.getDisplayedIds());
		AllPhaseAdviseEntity first = new AllPhaseAdviseEntity();
		first.setSpk_phase(7);
		first.setPlan_cata("TALK");
		// first has a load date at the epoch; second has none.
		first.setLoad_date(new Date(0));
		AllPhaseAdviseEntity second = new AllPhaseAdviseEntity();
		second.setSpk_phase(9);
		second.setPlan_cata("KISS");
		// Saved through the helper's DbUtils directly rather than through an AdviseDao method.
		LoveMasterDBHelper.getInstance(context).getDbUtils().saveAll(List.of(first, second));
		// The advice ids are the spk_phase values 7 and 9, after the leading 0.
		assertEquals("0,7,9", advice.getDisplayedIds());
		List<AdviseCategoryEntity> groups = advice.getAllPhaseAdviseListDatas();
		// Advice is grouped by plan_cata. The TALK group's date is first's epoch load date written
		// as year-month-day text.
		assertEquals(2, groups.size());
		assertEquals("TALK", groups.get(0).getAspireType());
		assertEquals("1970-01-01", groups.get(0).getDate());
		// Lookup takes the spk_phase as a string.
		assertEquals(9, advice.getAllPhaseAdviseEntityById("9").getSpk_phase());
	}

	@Test
	public void jsonIsReadUnderItsRootKey() {
		// The array under the root key becomes the list, and the unknown extra field does not stop
		// parsing.
		List<SyncEntity> list = CommonUtils.parseJsonGetList(
				"{\"tableSynList\":[{\"tableName\":\"PROFILE\",\"synIndic\":true,\"insetList\":[\"INSERT 1\"],\"extra\":1}]}",
				"tableSynList", SyncEntity.class);
		assertEquals(1, list.size());
		assertTrue(list.get(0).isSynIndic());
		assertEquals("INSERT 1", list.get(0).getInsetList().get(0));
		// Empty text, text that is not JSON, and JSON without the root key each give an empty
		// list, not null and not an exception.
		assertTrue(CommonUtils.parseJsonGetList("", "tableSynList", SyncEntity.class).isEmpty());
		assertTrue(CommonUtils.parseJsonGetList("not json", "tableSynList", SyncEntity.class).isEmpty());
		assertTrue(CommonUtils.parseJsonGetList("{}", "tableSynList", SyncEntity.class).isEmpty());

		// The load_date text is parsed into a Date.
		MottoEntity motto = CommonUtils.parseJsonToEntity("{\"mottoBean\":{\"spk\":3,\"motto_txt\":\"m\",\"load_date\":\"2026-12-01\"}}",
				"mottoBean", MottoEntity.class);
		assertEquals(3, motto.getSpk());
		assertNotNull(motto.getLoad_date());
		// Unlike the list reader, a missing root key gives null here.
		assertNull(CommonUtils.parseJsonToEntity("{}", "mottoBean", MottoEntity.class));
	}
}
