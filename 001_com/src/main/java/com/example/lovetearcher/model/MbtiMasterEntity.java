/*
 * Maps one MBTI_MASTER row for the xUtils database layer and can be serialized as a whole object.
 * Fields take their column names, except title, which is stored in the abstract column. The Column
 * constants repeat that mapping, so Column.TITLE is "abstract" for handwritten queries. Only
 * category, title and summary have accessors.
 */
package com.example.lovetearcher.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;

/**
 * MBTI_MASTER:
 *   SPK INTEGER PRIMARY KEY, MBTI_CLASS VARCHAR(16), MBTI_NAME VARCHAR(16), CATEGORY VARCHAR(128), 
 *   "ABSTRACT" VARCHAR(64), LAST_UPDATE_DATE TIMESTAMP WITHOUT TIME ZONE, SUMMARY VARCHAR(200)
 */      
@SuppressWarnings("serial")
@Table(name="MBTI_MASTER")
public class MbtiMasterEntity implements Serializable{

	public static final String TABLE_NAME = "MBTI_MASTER";

	@Id
	private int spk;

	private String mbti_class;

	private String mbti_name;

	private String category;

	/**
	 * The column is named abstract while the field is title, so queries must use Column.TITLE, not
	 * "title".
	 */
	@com.lidroid.xutils.db.annotation.Column(column="abstract")
	private String title;

	private Date last_update_date;
	/**
	 * 摘要  
	 */
	private String summary;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public static class Column{
		public static final String MBTI_CLASS = "mbti_class";
		public static final String MBTI_NAME = "mbti_name";
		public static final String CATEGORY = "category";
		public static final String TITLE = "abstract";
		public static final String LAST_UPDATE_DATE = "last_update_date";
		public static final String SUMMARY = "summary";
	}
	
	public static final String DEFAULT_MBTI_CLASS = "ALLL";
	
	private static final long serialVersionUID = -8306053988886631675L;

	/**
	 * Prints every field, including the private ones that have no accessors.
	 */
	@Override
	public String toString() {
		return "MbtiMasterEntity [spk=" + spk + ", mbti_class=" + mbti_class
				+ ", mbti_name=" + mbti_name + ", category=" + category
				+ ", title=" + title + ", last_update_date=" + last_update_date
				+ ", summary=" + summary + "]";
	}
	
}
