/*
 * Groups the advise entries shown under one tab: a type string, a date kept as plain text, and the
 * list of AllPhaseAdviseEntity rows, filled through the constructor or setters.
 */
package com.example.lovetearcher.model;

import java.util.List;

/**
 * 计划中的 TAB 列表
 *
 */
public class AdviseCategoryEntity {

	/**
	 * 所属db类型
	 */
	private String aspireType;
	private String date;
	/**
	 * The list is stored by reference, so later changes made by the caller show through here.
	 */
	private List<AllPhaseAdviseEntity> aspireContentEntities;
	/**
	 * Leaves all three fields null until the setters run.
	 */
	public AdviseCategoryEntity() {
	};
	public AdviseCategoryEntity(String aspireType, String date,
			List<AllPhaseAdviseEntity> aspireContentEntities) {
		this.aspireType = aspireType;
		this.date = date;
		this.aspireContentEntities = aspireContentEntities;
	}
	public String getAspireType() {
		return aspireType;
	}
	public void setAspireType(String aspireType) {
		this.aspireType = aspireType;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public List<AllPhaseAdviseEntity> getAspireContentEntities() {
		return aspireContentEntities;
	}
	public void setAspireContentEntities(
			List<AllPhaseAdviseEntity> aspireContentEntities) {
		this.aspireContentEntities = aspireContentEntities;
	}
	
	@Override
	public String toString() {
		return "AdviseCategoryEntity [aspireType=" + aspireType + ", date="
				+ date + ", aspireContentEntities="
				+ aspireContentEntities + "]";
	}

	
}
