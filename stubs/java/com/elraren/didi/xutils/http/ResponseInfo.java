/*
 * Stands in for ResponseInfo of the app's vendored xUtils copy (not in the first commit):
 * carries the reply body to RequestCallBack.onSuccess.
 */
package com.elraren.didi.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
