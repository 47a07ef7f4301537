// Stand-in for xUtils 2's WhereBuilder (not served by any registry here): one condition, its
// value kept apart to be bound as a parameter.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
	final String column;
	final String op;
	final Object value;

	private WhereBuilder(String column, String op, Object value) {
		// Rejects in and between, which xUtils's WhereBuilder accepts.
		if (!column.matches("\\w+") || !op.matches("=|!=|<>|<|<=|>|>=|(?i)like")) {
			throw new IllegalArgumentException("bad condition: " + column + " " + op);
		}
		this.column = column;
		this.op = op;
		this.value = value;
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder(column, op, value);
	}
}
