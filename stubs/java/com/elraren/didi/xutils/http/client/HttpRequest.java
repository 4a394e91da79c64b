/*
 * Stands in for HttpRequest of the app's vendored xUtils copy (not in the first commit):
 * only its nested HttpMethod enum is used, to name the method of HttpUtils_2.send.
 */
package com.elraren.didi.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
