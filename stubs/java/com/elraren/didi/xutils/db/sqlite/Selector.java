/*
 * Stands in for Selector of the app's vendored xUtils copy (not in the first commit):
 * names the entity class to read and an optional WhereBuilder condition.
 */
package com.elraren.didi.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder whereBuilder;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.whereBuilder = whereBuilder;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** null when no condition was given */
	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}
}
