/*
 * Maps the PROFILE table's row for one person keyed by profile_id, naming each column explicitly
 * through a fully qualified xUtils @Column annotation. New objects start with a preset name and an
 * age of 18 until callers change them through the setters. The nested Column class gives query
 * code four of the column names.
 */
package com.example.lovetearcher.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = ProfileEntity.TABLE_NAME)
public class ProfileEntity {

	public static final String TABLE_NAME = "PROFILE";

	public static class Column {
		public final static String PHASE_ID = "phase_id";

		public final static String NAME = "name";

		public final static String AGE = "age";

		public final static String MBTI_CLASS = "mbti_class";
	}

	@com.lidroid.xutils.db.annotation.Column(column = "profile_id")
	@Id
	private int profile_id;

	@com.lidroid.xutils.db.annotation.Column(column = "phase_id")
	private int phaseId;

	@com.lidroid.xutils.db.annotation.Column(column = "name")
	private String name = "女神";

	@com.lidroid.xutils.db.annotation.Column(column = "age")
	private int age = 18;

	@com.lidroid.xutils.db.annotation.Column(column = "mbti_class")
	private String mbtiClass;

	@com.lidroid.xutils.db.annotation.Column(column = "constellation")
	private String constellation;

	/**
	 * An int here, while ReportEntity holds its face_id as a String.
	 */
	@com.lidroid.xutils.db.annotation.Column(column = "face_id")
	private int face_id;

	@com.lidroid.xutils.db.annotation.Column(column = "phase_update_date")
	private Date phase_update_date;

	@com.lidroid.xutils.db.annotation.Column(column = "next_action_date")
	private Date next_action_date;

	@com.lidroid.xutils.db.annotation.Column(column = "last_update_date")
	private Date last_update_date;

	public int getProfile_id() {
		return profile_id;
	}

	public void setProfile_id(int profile_id) {
		this.profile_id = profile_id;
	}

	public int getFace_id() {
		return face_id;
	}

	public void setFace_id(int face_id) {
		this.face_id = face_id;
	}

	public int getPhaseId() {
		return phaseId;
	}

	public void setPhaseId(int phaseId) {
		this.phaseId = phaseId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMbtiClass() {
		return mbtiClass;
	}

	public void setMbtiClass(String mbtiClass) {
		this.mbtiClass = mbtiClass;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public Date getNext_action_date() {
		return next_action_date;
	}

	public void setNext_action_date(Date next_action_date) {
		this.next_action_date = next_action_date;
	}

	public Date getPhase_update_date() {
		return phase_update_date;
	}

	public void setPhase_update_date(Date phase_update_date) {
		this.phase_update_date = phase_update_date;
	}

	/**
	 * The accessor names are spelled udpate, but they read and write the last_update_date field.
	 */
	public Date getLast_udpate_date() {
		return last_update_date;
	}

	public void setLast_udpate_date(Date last_udpate_date) {
		this.last_update_date = last_udpate_date;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

}
