/*
 * Stands in for DbException of the app's vendored xUtils copy (not in the first commit):
 * the checked exception that DbUtils throws when a database call fails.
 */
package com.elraren.didi.xutils.exception;

public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}

	public DbException(String message) {
		super(message);
	}
}
