/*
 * Maps rows of the PLAN_MASTER table keyed by spk, with each mapped field naming its column
 * through @Column, so a field like phaseId maps to phase_id. The fields time and planCategoryText
 * are @Transient and exist only in memory, filled by callers. No createTable is declared here, and
 * the accessors cover every field except spk.
 */
package com.example.lovetearcher.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.Date;

@Table(name = PlanMasterEntity.TABLE_NAME)
public class PlanMasterEntity {
	public final static String TABLE_NAME = "PLAN_MASTER";


	public static class TableColumn {
		public final static String PLAN_ID = "plan_id";

		public final static String PLAN_CATA = "plan_cata";

		public final static String PHASE_ID = "phase_id";

		public final static String ICON_URL = "icon_url";

		public final static String LAST_UPDATE_DATE = "last_update_date";
	}

	/**
	 * Primary key of the mapped row; it has no getter or setter.
	 */
	@Column(column = "spk")
	@Id
	private int spk;

	@Column(column = "plan_id")
	private int plan_id;

	@Column(column = "accomp_question")
	private String accomp_question;

	/**
	 * Held as an int flag column.
	 */
	@Column(column = "no_display_indic")
	private int no_display_indic;

	@Column(column = "icon_url")
	private String icon_url;

	@Column(column = "last_update_date")
	private Date last_update_date;

	@Column(column = "phase_id")
	private int phaseId;

	@Column(column = "plan_cata")
	private String planCata;

	@Transient
	private String time;

	private boolean isSelected;

	/**
	 * Like time, it is filled by callers and never stored.
	 */
	@Transient
	private String planCategoryText;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPlanCategoryText() {
		return planCategoryText;
	}

	public void setPlanCategoryText(String planCategoryText) {
		this.planCategoryText = planCategoryText;
	}

	public int getPlan_id() {
		return plan_id;
	}

	public void setPlan_id(int plan_id) {
		this.plan_id = plan_id;
	}

	public String getAccomp_question() {
		return accomp_question;
	}

	public void setAccomp_question(String accomp_question) {
		this.accomp_question = accomp_question;
	}

	public int getNo_display_indic() {
		return no_display_indic;
	}

	public void setNo_display_indic(int no_display_indic) {
		this.no_display_indic = no_display_indic;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public Date getLast_update_date() {
		return last_update_date;
	}

	public void setLast_update_date(Date last_update_date) {
		this.last_update_date = last_update_date;
	}

	public int getPhaseId() {
		return phaseId;
	}

	public void setPhaseId(int phaseId) {
		this.phaseId = phaseId;
	}

	public String getPlanCata() {
		return planCata;
	}

	public void setPlanCata(String planCata) {
		this.planCata = planCata;
	}

	@Override
	public String toString() {
		// Prints all eleven fields, including the transient ones.
		return "PlanMasterEntity{" +
				"spk=" + spk +
				", plan_id=" + plan_id +
				", accomp_question='" + accomp_question + '\'' +
				", no_display_indic=" + no_display_indic +
				", icon_url='" + icon_url + '\'' +
				", last_update_date=" + last_update_date +
				", phaseId=" + phaseId +
				", planCata='" + planCata + '\'' +
				", time='" + time + '\'' +
				", isSelected=" + isSelected +
				", planCategoryText='" + planCategoryText + '\'' +
				'}';
	}
}
