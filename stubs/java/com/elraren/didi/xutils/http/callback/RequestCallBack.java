/*
 * Stands in for RequestCallBack of the app's vendored xUtils copy (not in the first commit):
 * the answer of a request, called on the main thread.
 */
package com.elraren.didi.xutils.http.callback;

import com.elraren.didi.xutils.exception.HttpException;
import com.elraren.didi.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
