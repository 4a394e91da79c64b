/*
 * Sends requests to app-level HomeConfig endpoints and reports each decoded reply to an
 * IHttpResult as a Map; appStart is the exception and only logs. The callback methods build a GET
 * URL from params with StringUtil.appendGetUrl, then enqueue a Volley StringRequest through
 * BaseApplication. A reply leads to result(true, tag, map), and a Volley error to result(false,
 * tag, message). Decode failures are caught, so a bad body still reaches the caller as success
 * with default or missing entries.
 */
package com.elraren.didi.app.api.impl;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IApp;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.bean.PayType;
import com.elraren.didi.app.bean.SoftVersion;
import com.elraren.didi.app.bean.StartPage;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.Logger;
import com.elraren.didi.app.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppImpl implements IApp {

	@Override
	public void getPayList(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.APP_SDK);
		StringRequest request = new StringRequest(Request.Method.GET, newUrl,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Map<String, Object> map = new HashMap<String, Object>();
						// An empty body leaves the map without "payList". Otherwise the body
						// itself must be a JSON array of PayType.
						if (!TextUtils.isEmpty(response)) {
							Gson gson = new Gson();
							try {
								ArrayList<PayType> payList = gson
										.fromJson(response,
												new TypeToken<ArrayList<PayType>>() {
												}.getType());
								map.put("payList", payList);
							} catch (JsonParseException e) {
								e.printStackTrace();
							}
						}
						// Tag 7 is used for both the success and the error path.
						callBack.result(true, 7, map);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 7,
								"服务器繁忙，请重试！");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void getAppUpdate(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.APP_UPDATE);
		StringRequest request = new StringRequest(Request.Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						if (!TextUtils.isEmpty(result)) {

							// Every exception here is swallowed without a log, so a malformed body
							// gives an empty map. getPayList, by contrast, prints the trace.
							try {
								Gson gson = new Gson();
								SoftVersion sofeInfo = gson.fromJson(result,
										SoftVersion.class);
								map.put("sofeInfo", sofeInfo);

							} catch (Exception e) {

							}
						}
						callBack.result(true, 1,
								map);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 1,
								"服务器繁忙，请重试！");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void appStart(final HashMap<String, String> params) {
		// The version value comes from SystemPreferences under KEY_SET_VERSION_NAME and is
		// concatenated as is, not through appendGetUrl. params go into the POST body instead.
		String newUrl = HomeConfig.APP_START
				+ "?version="
				+ SystemPreferences
						.getString(HomeConfig.KEY_SET_VERSION_NAME);
		StringRequest request = new StringRequest(Request.Method.POST, newUrl,
				new Response.Listener<String>() {
					// There is no IHttpResult here: the outcome is only logged, so callers get no
					// signal of success or failure.
					@Override
					public void onResponse(String result) {
						Logger.i("统计提交标示", result);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.i("统计提交标示", error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void appLogin(HashMap<String, String> params, IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.APP_LOGIN);
		StringRequest request = new StringRequest(Request.Method.GET, newUrl,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Map<String, Object> map = new HashMap<String, Object>();
						// Both flags default to false, so an empty body, a missing key or a parse
						// error hides the option. Both keys are always put in the map.
						boolean isShowQQ = false;
						boolean isShowWx = false;
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject json = new JSONObject(response);
								if (!json.isNull("login_qq")) {
									int showQQ = json.getInt("login_qq");
									if (showQQ == 1)// 1 表示显示 ， 0表示不显示
										isShowQQ = true;
								}

								if (!json.isNull("login_wechat")) {
									int showWx = json.getInt("login_wechat");
									if (showWx == 1)// 1 表示显示 ， 0表示不显示
										isShowWx = true;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						map.put("isShowQQ", isShowQQ);
						map.put("isShowWx", isShowWx);
						callBack.result(true, 4, map);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 4,
								"服务器繁忙，请重试！");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void appNewPm(HashMap<String, String> params, IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.APP_NEW_PM);
		StringRequest request = new StringRequest(Request.Method.GET, newUrl,
				new Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						Map<String, Object> map = new HashMap<String, Object>();
						// -1 stands for "no value": an empty body, a missing new_pm or a parse
						// error. This keeps it distinct from a real 0.
						int newPm = -1;
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject json = new JSONObject(response);
								if (!json.isNull("new_pm")) {
									newPm = json.getInt("new_pm");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						map.put("new_pm", newPm);
						callBack.result(true, 6, map);
					}
				}, new ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 6,
								"服务器繁忙，请重试！");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void appOpenpic(HashMap<String, String> params, IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.APP_OPENPIC);
		StringRequest request = new StringRequest(Request.Method.GET, newUrl,
				new Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						Map<String,Object> map = new HashMap<>();
						// page is put in the map even when null, so the key is always present and
						// callers must null-check its value. Every exception from Gson is
						// swallowed.
						StartPage page = null;
						if (!TextUtils.isEmpty(response)) {
							try {
								Gson gson = new Gson();
								page = gson.fromJson(response, StartPage.class);
							} catch (Exception e) {

							}
						}
						map.put("page", page);
						callBack.result(true, 1, map);
					}
				}, new ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 1,
								"服务器繁忙，请重试！");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}
}
