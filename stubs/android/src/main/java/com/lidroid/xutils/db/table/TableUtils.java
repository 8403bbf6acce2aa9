package com.lidroid.xutils.db.table;

import com.lidroid.xutils.db.annotation.Table;

/** Stand-in for xUtils 2's TableUtils (see DbUtils). */
public class TableUtils {
	/** The name of the entity's @Table, else its class's simple name. */
	public static String getTableName(Class<?> entityType) {
		Table table = entityType.getAnnotation(Table.class);
		// xUtils instead names an entity with no @Table name by its full class name, with dots
		// turned into underscores.
		return table != null ? table.name() : entityType.getSimpleName();
	}
}
