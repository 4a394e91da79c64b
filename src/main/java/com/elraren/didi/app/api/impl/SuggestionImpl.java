/*
 * Submits feedback as a GET built from params and reports a map with "isSubmitSuc" and the
 * server's "msg" to IHttpResult, passing 1 on every path. Unlike ShareImpl, a body that fails to
 * parse as JSON is reported as false.
 */
package com.elraren.didi.app.api.impl;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.ISuggestion;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionImpl implements ISuggestion {

	/**
	 * 意见反馈
	 * */
	@Override
	public void Suggestion(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.SUGGESTION);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							// "isSubmitSuc" is put only when "code" exists, so a reply without it
							// reaches the caller with no flag; code 100 gives true.
							if(!json.isNull("code")){
								boolean isSubmitSuc = false;
								if(json.getInt("code")==100){
									isSubmitSuc = true;
								}
								map.put("isSubmitSuc", isSubmitSuc);
							}
							if(!json.isNull("msg")){
								String msg = json.getString("msg");
								map.put("msg", msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Also reached when "code" is not numeric, since getInt throws before
							// the flag is put.
							callBack.result(false, 1,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
							return;
						}
						
						// This is reached only when the body parsed as JSON.
						callBack.result(true, 1, map);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 1,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

}
