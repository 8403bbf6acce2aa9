/*
 * Maps rows of the APPEARANCE_RPT table through six @Column fields and declares no accessors.
 */
package com.example.lovetearcher.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = "APPEARANCE_RPT")
public class ReportEntity extends BaseEntity {
	
	@Column(column = "face_id")
	private String face_id;
	
	@Column(column = "last_update_date")
	private Date last_update_date;
	
	@Column(column = "rpt_txt")
	private String rpt_txt;
	
	@Column(column = "action")
	private String action;
	
	@Column(column = "rpt_txt_abstract")
	private String rpt_txt_abstract;
	
	@Column(column = "action_abstract")
	private String action_abstract;

}
