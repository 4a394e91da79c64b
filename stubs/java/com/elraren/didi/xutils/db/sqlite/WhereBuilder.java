/*
 * Stands in for WhereBuilder of the app's vendored xUtils copy (not in the first commit):
 * one "column op ?" condition; the value always travels as a '?' argument.
 */
package com.elraren.didi.xutils.db.sqlite;

import java.util.ArrayList;

public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final ArrayList<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	/** 条件：列名、运算符、值；值为 null 时写成 IS NULL / IS NOT NULL */
	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder builder = new WhereBuilder();
		builder.sql.append('"').append(columnName).append("\" ");
		if (value == null) {
			builder.sql.append("=".equals(op) ? "IS NULL" : "IS NOT NULL");
		} else {
			builder.sql.append(op).append(" ?");
			builder.args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		}
		return builder;
	}

	/** SQL text of the condition, with '?' in place of the values */
	public String toSql() {
		return sql.toString();
	}

	/** the values for the '?' places, in order */
	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
