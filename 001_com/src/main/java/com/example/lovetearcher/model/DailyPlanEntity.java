/*
 * xUtils mapping of a DAILY_PLAN row: key spk, chosen plan id and date, with no accessors.
 */
package com.example.lovetearcher.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = "DAILY_PLAN")
public class DailyPlanEntity {

	@Id
	private int spk;

	private int chose_plan_id;

	private Date date;
}
