package com.example.lovetearcher.dao;

import android.content.Context;

import com.example.lovetearcher.model.PhaseMasterEntity;
import com.lidroid.xutils.exception.DbException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhaseDao extends BaseDao {
	public PhaseDao(Context context) {
		super(context);
	}

	// 将Date 转化成 字符串
	public String getUpdateTime() {
		try {
			PhaseMasterEntity entity;
			// Reads the first PhaseMasterEntity row and gives its date as yyyy-MM-dd text; null is
			// returned when there is no row or no date, or after a DbException.
			entity = mDbUtils.findFirst(PhaseMasterEntity.class);
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			Date time = entity == null ? null : entity.getLast_update_date();	
			return time == null ? null : sf.format(time).toString();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
}
