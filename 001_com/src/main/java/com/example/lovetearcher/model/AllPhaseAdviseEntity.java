/*
 * Maps one ALL_PHASE_ADVISE row for the xUtils database layer: each non-transient field becomes a
 * column of the same name, keyed by spk_phase. @NoAutoIncrement means the key is never generated,
 * so spk_phase must be set before saving. phase_txt and plan_txt are marked @Transient, so they
 * are never stored and stay null after loading until other code fills them. DB_Column gives column
 * names as constants for handwritten queries and selections.
 */
package com.example.lovetearcher.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.Date;

/**
 * 建议Entity ALL_PHASE_ADVISE
 */
@Table(name="ALL_PHASE_ADVISE")
public class AllPhaseAdviseEntity implements Serializable{
	
	/**
	 * Fixed so Java serialization keeps reading instances written earlier, as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -8101784092540602569L;

	/** 对应的DB名称 **/
	public static final String TABLE_NAME = "ALL_PHASE_ADVISE";
	/** 合成javabean标识 **/
	public static final String SYNTH = "SYNTH";
	
	/**
	 * 主键id
	 */
	@Id
	@NoAutoIncrement
	private int spk_phase;
	
	public int getSpk_phase() {
		return spk_phase;
	}
	public void setSpk_phase(int spk_phase) {
		this.spk_phase = spk_phase;
	}
	/**
	 * Constants for column names; each one that has a field here spells it exactly, e.g.
	 * ADVISE_TXT is advise_txt.
	 */
	public static class DB_Column{
		public static final String SPK_PHASE = "spk_phase";
		public static final String SUB_CATA = "sub_cata";
		public static final String ADVISE_ABSTRACT = "advise_abstract";
		public static final String ADVISE_TITLE = "advise_title";
		public static final String ADVISE_TXT = "advise_txt";
		public static final String MBTI_CLASS = "mbti_class";
		public static final String PHASE_ID = "phase_id";
		public static final String PIC_URL = "pic_url";
		public static final String PLAN_CATA = "plan_cata";
		public static final String ADVISE_EXAMPLE = "advise_example";
		public static final String LOAD_DATE = "load_date";
		public static final String ISDISPLAYED="isdisplayed";
		public static final String SUB_CATA_TXT="sub_cata_txt";
	}
	/**
	 * 子类别,SUB_CATA_SPK 
	 */
	public String sub_cata;
	
	
	
	/**
	 * sub_cata is public as well as having accessors, so code may read or write it directly.
	 */
	public String getSub_cata() {
		return sub_cata;
	}
	public void setSub_cata(String sub_cata) {
		this.sub_cata = sub_cata;
	}
	/**
	 * 摘要
	 */
	private String advise_abstract;
	/**
	 * 标题
	 */
	private String advise_title;
	/**
	 * 内容
	 */
	private String advise_txt;
	/**
	 * MBTI人格分类
	 */
	private String mbti_class;
	
	/**
	 * Stored as a String, unlike the int key spk_phase.
	 */
	private String phase_id;
	/**
	 * Ignored by xUtils when creating the table, saving and loading, so it only carries a label
	 * set in memory.
	 */
	@Transient
	private String phase_txt;
	/**
	 * 图片URL
	 */
	private String pic_url;
	/**
	 * 方案分类
	 */
	private String plan_cata;
	
	/**
	 * Like phase_txt, this is not a column and is only set in memory.
	 */
	@Transient
	private String plan_txt;
	/**
	 * 示例
	 */
	private String advise_example;
	
	private Date load_date;
	public String getAdvise_abstract() {
		return advise_abstract;
	}
	public void setAdvise_abstract(String advise_abstract) {
		this.advise_abstract = advise_abstract;
	}
	public String getAdvise_title() {
		return advise_title;
	}
	public void setAdvise_title(String advise_title) {
		this.advise_title = advise_title;
	}
	public String getAdvise_txt() {
		return advise_txt;
	}
	public void setAdvise_txt(String advise_txt) {
		this.advise_txt = advise_txt;
	}
	public String getMbti_class() {
		return mbti_class;
	}
	public void setMbti_class(String mbti_class) {
		this.mbti_class = mbti_class;
	}
	public String getPhase_id() {
		return phase_id;
	}
	public void setPhase_id(String phase_id) {
		this.phase_id = phase_id;
	}
	public String getPhase_txt() {
		return phase_txt;
	}
	public void setPhase_txt(String phase_txt) {
		this.phase_txt = phase_txt;
	}
	public String getPic_url() {
		return pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	public String getPlan_cata() {
		return plan_cata;
	}
	public void setPlan_cata(String plan_cata) {
		this.plan_cata = plan_cata;
	}
	public String getPlan_txt() {
		return plan_txt;
	}
	public void setPlan_txt(String plan_txt) {
		this.plan_txt = plan_txt;
	}
	public String getAdvise_example() {
		return advise_example;
	}
	public void setAdvise_example(String advise_example) {
		this.advise_example = advise_example;
	}
	public Date getLoad_date() {
		return load_date;
	}
	public void setLoad_date(Date load_date) {
		this.load_date = load_date;
	}
	
	/**
	 * sub_cata is left out of this text.
	 */
	@Override
	public String toString() {
		return "AllPhaseAdviseEntity [spk_phase=" + spk_phase
				+ ", advise_abstract=" + advise_abstract + ", advise_title="
				+ advise_title + ", advise_txt=" + advise_txt
				+ ", mbti_class=" + mbti_class + ", phase_id=" + phase_id
				+ ", phase_txt=" + phase_txt + ", pic_url=" + pic_url
				+ ", plan_cata=" + plan_cata + ", plan_txt=" + plan_txt
				+ ", advise_example=" + advise_example + ", load_date="
				+ load_date + "]";
	}

}
