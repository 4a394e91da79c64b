/*
 * Stands in for RequestParams of the app's vendored xUtils copy (not in the first commit):
 * the file parts of a multipart/form-data body sent by HttpUtils_2.
 */
package com.elraren.didi.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

	/** 添加一个文件表单项 */
	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	/** the file parts, in the order they were added */
	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
