/*
 * Holds three display strings for one plan in memory; it is not mapped to a table.
 */
package com.example.lovetearcher.model;

/**
 * class for save data of Plan
 */
public class PlanEntity {
	private String datePlan;
	private String dateNote;
	private String dateSummary;

	public PlanEntity(String datePlan, String dateNote, String dateSummary) {
		this.datePlan = datePlan;
		// Wraps the note in parentheses, so "rain" becomes "(rain)" and null becomes "(null)";
		// setDateNote stores its value unwrapped.
		this.dateNote = "(" + dateNote + ")";
		this.dateSummary = dateSummary;
	}


	public String getDatePlan() {
		return datePlan;
	}

	public void setDatePlan(String datePlan) {
		this.datePlan = datePlan;
	}

	public String getDateNote() {
		return dateNote;
	}

	public void setDateNote(String dateNote) {
		this.dateNote = dateNote;
	}

	public String getDateSummary() {
		return dateSummary;
	}

	public void setDateSummary(String dateSummary) {
		this.dateSummary = dateSummary;
	}

}
