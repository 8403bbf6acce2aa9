/*
 * Opens the database file named in DaoConfig and reads and writes rows by reflection, but never
 * creates a table. This is unlike xUtils, which creates a missing table before saving, so here a
 * table the app's helper has not made makes these calls throw DbException.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for xUtils 2's DbUtils, which no registry serves: maps entities onto the tables of an
 * SQLite database through the annotations Table, Id, Column, Transient and NoAutoIncrement, with
 * only the calls the app makes. A field is the column of its name unless @Column names another;
 * static and @Transient fields are no columns. Dates are kept as yyyy-MM-dd text, the form of the
 * app's DATE columns; a number read from one is taken as milliseconds.
 */
public class DbUtils {
	private SQLiteDatabase database;

	private DbUtils(DaoConfig config) {
		database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
	}

	/**
	 * Each call opens a new DbUtils, unlike xUtils, which keeps one instance per database name.
	 */
	public static DbUtils create(DaoConfig config) {
		return new DbUtils(config);
	}

	public <T> T findFirst(Class<T> entityType) throws DbException {
		List<T> found = find(entityType, " LIMIT 1");
		return found.isEmpty() ? null : found.get(0);
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return find(entityType, "");
	}

	public void saveAll(List<?> entities) throws DbException {
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				ContentValues values = values(entity);
				Field id = id(entity.getClass());
				if (id.getAnnotation(NoAutoIncrement.class) == null) {
					values.remove(column(id));
				}
				database.insertOrThrow(TableUtils.getTableName(entity.getClass()), null, values);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			database.endTransaction();
		}
	}

	/** Writes every column of the entity to the row of its id. */
	public void update(Object entity) throws DbException {
		try {
			Field id = id(entity.getClass());
			ContentValues values = values(entity);
			values.remove(column(id));
			database.update(TableUtils.getTableName(entity.getClass()), values, column(id) + " = ?",
					new String[] { String.valueOf(id.get(entity)) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private <T> List<T> find(Class<T> entityType, String limit) throws DbException {
		List<T> found = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT * FROM " + TableUtils.getTableName(entityType) + limit, null);
			while (cursor.moveToNext()) {
				T entity = entityType.newInstance();
				for (Field field : columns(entityType)) {
					int index = cursor.getColumnIndex(column(field));
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, read(cursor, index, field.getType()));
					}
				}
				found.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return found;
	}

	private static List<Field> columns(Class<?> entityType) {
		List<Field> columns = new ArrayList<Field>();
		for (Class<?> type = entityType; type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && field.getAnnotation(Transient.class) == null) {
					field.setAccessible(true);
					columns.add(field);
				}
			}
		}
		return columns;
	}

	private static String column(Field field) {
		Column column = field.getAnnotation(Column.class);
		return column != null ? column.column() : field.getName();
	}

	private static Field id(Class<?> entityType) {
		for (Field field : columns(entityType)) {
			if (field.getAnnotation(Id.class) != null) {
				return field;
			}
		}
		throw new IllegalArgumentException(entityType + " has no @Id");
	}

	private static SimpleDateFormat dateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	}

	private static Object read(Cursor cursor, int index, Class<?> type) throws ParseException {
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		} else if (type == Date.class) {
			return cursor.getType(index) == Cursor.FIELD_TYPE_STRING ? dateFormat().parse(cursor.getString(index))
					: new Date(cursor.getLong(index));
		}
		return cursor.getString(index);
	}

	private static ContentValues values(Object entity) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : columns(entity.getClass())) {
			Object value = field.get(entity);
			if (value == null) {
				values.putNull(column(field));
			} else if (value instanceof Date) {
				// xUtils's own converter stores a Date as its millisecond long rather than as
				// text.
				values.put(column(field), dateFormat().format((Date) value));
			} else if (value instanceof Boolean) {
				values.put(column(field), (Boolean) value ? 1 : 0);
			} else {
				values.put(column(field), value.toString());
			}
		}
		return values;
	}

	public static class DaoConfig {
		private Context context;
		private String dbName;
		/** Kept for the version upgrades this stand-in does not make: the app's own helper owns the schema. */
		private DbUpgradeListener dbUpgradeListener;

		public DaoConfig(Context context) {
			this.context = context;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
			this.dbUpgradeListener = dbUpgradeListener;
		}
	}

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}
}
