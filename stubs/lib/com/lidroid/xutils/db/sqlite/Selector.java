// Stand-in for xUtils 2's Selector (not served by any registry here): a query on an entity's
// table, its conditions joined by AND.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no orderBy or limit, which xUtils's Selector offers.
 */
public class Selector {
	private final Class<?> entityType;
	private final List<WhereBuilder> conditions = new ArrayList<WhereBuilder>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder condition) {
		conditions.add(condition);
		return this;
	}

	public Selector where(String column, String op, Object value) {
		return where(WhereBuilder.b(column, op, value));
	}

	public Selector and(WhereBuilder condition) {
		return where(condition);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The WHERE clause with a ? for each value, or "" without conditions. */
	public String whereClause() {
		StringBuilder sb = new StringBuilder();
		for (WhereBuilder c : conditions) {
			sb.append(sb.length() == 0 ? " WHERE " : " AND ").append(c.column).append(' ').append(c.op).append(" ?");
		}
		return sb.toString();
	}

	public String[] whereArgs() {
		String[] args = new String[conditions.size()];
		for (int i = 0; i < args.length; i++) {
			// A null value binds as the text null; xUtils writes IS NULL.
			args[i] = String.valueOf(conditions.get(i).value);
		}
		return args;
	}
}
