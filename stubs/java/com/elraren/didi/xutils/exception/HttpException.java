/*
 * Stands in for HttpException of the app's vendored xUtils copy (not in the first commit):
 * what HttpUtils_2 hands to RequestCallBack.onFailure.
 */
package com.elraren.didi.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
