/*
 * Fetches product lists, period lists, product and period details, product images, the user's
 * codes, invite records and purchase outcomes over HTTP GET, and hands each reply to an
 * IHttpResult callback as a map of parsed values. Every method joins the caller's params to a
 * HomeConfig URL with StringUtil.appendGetUrl, wraps it in a Volley StringRequest and adds it to
 * the shared queue from BaseApplication, so the call returns at once and the callback fires later.
 * A reply that arrives is reported with true and a HashMap; a network error is reported with false
 * and a fixed retry message string. The number sent with each result is fixed per method, and
 * several methods share the same number.
 */
package com.elraren.didi.app.api.impl;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IFreeBuy;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.bean.InviteRecord;
import com.elraren.didi.app.bean.ZeroBuy;
import com.elraren.didi.app.bean.ZeroBuyInfo;
import com.elraren.didi.app.bean.ZeroBuyMyCode;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 零元购接口实现
 */
public class FreeBuyImpl implements IFreeBuy {

	@Override
	public void getProductList(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil
				.appendGetUrl(params, HomeConfig.FREE_BUY_PRODUCT_LIST);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// Keys go in only for fields that are present and non-null, so the caller
						// must treat a missing key as no data. If a JSONException stops the parse
						// partway, the keys already put stay and the result is still reported as
						// success.
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("list")) {
								ArrayList<ZeroBuy> zList = new Gson()
										.fromJson(
												json.getString("list"),
												new TypeToken<ArrayList<ZeroBuy>>() {
												}.getType());
								map.put("zList", zList);
							}
							// getInt throws a JSONException if the value cannot be read as an int.
							// In that case zList is already stored, but isNoneAddress is never
							// read.
							if (!json.isNull("phone")) {
								map.put("isBindPhone",
										json.getInt("phone"));
							}
							if (!json.isNull("address")) {
								map.put("isNoneAddress",
										json.getInt("address"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Success is reported even when the body was not a JSON object; the map is
						// then empty.
						callBack.result(true, 1, map);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors pass a plain message string instead of a map, so the caller must
						// check the boolean before casting the third argument.
						callBack.result(false, 1, "服务器繁忙，请重试！");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void freeBuyPeriodList(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.FREE_BUY_PERIOD_LIST);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("list")) {
								// getJSONArray throws a JSONException if "list" is not an array,
								// for example an object, and the map then stays empty. The other
								// list readers here instead hand the raw text to Gson.
								JSONArray jArray = json.getJSONArray("list");
								ArrayList<ZeroBuy> zList = new Gson()
										.fromJson(
												jArray.toString(),
												new TypeToken<ArrayList<ZeroBuy>>() {
												}.getType());
								map.put("zList", zList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callBack.result(true, 1, map);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 1, "服务器繁忙，请重试！");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void freeBuyProductInfo(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.FREE_BUY_PRODUCT_INFO);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						// An empty body skips parsing and reports success with no "info" key. A
						// Gson parse failure does the same after printing the stack trace.
						if (!TextUtils.isEmpty(result)) {
							try {
								ZeroBuyInfo info = new Gson().fromJson(
										result, ZeroBuyInfo.class);
								map.put("info", info);
							} catch (JsonParseException e) {
								e.printStackTrace();
							}
						}
						callBack.result(true, 1, map);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 1, "服务器繁忙，请重试！");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void freeBuyPeriodInfo(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.FREE_BUY_PERIOD_INFO);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						// Bodies of exactly "[]" or "{}" are also skipped, so the caller gets no
						// "info" key rather than a ZeroBuyInfo with every field unset.
						if (!TextUtils.isEmpty(result)
								&& !result.equals("[]") && !result.equals("{}")) {
							try {
								ZeroBuyInfo info = new Gson().fromJson(
										result, ZeroBuyInfo.class);
								map.put("info", info);
							} catch (JsonParseException e) {
								e.printStackTrace();
							}
						}
						callBack.result(true, 1, map);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 1, "服务器繁忙，请重试！");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void freeBuyProductImages(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.FREE_BUY_PRODUCT_IMAGES);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("list")) {
								JSONArray jArray = json.getJSONArray("list");
								ArrayList<String> imgList = new ArrayList<String>();
								// Each array element becomes one string, in order; for example
								// ["a.jpg","b.jpg"] gives an imgList of size 2.
								for (int i = 0; i < jArray.length(); i++) {
									imgList.add(jArray.getString(i));
								}
								map.put("imgList", imgList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callBack.result(true, 2, map);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 2, "服务器繁忙，请重试！");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void freeBuyMyCodes(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.FREE_BUY_MY_CODES);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("list")) {
								ArrayList<ZeroBuyMyCode> codeList = new Gson()
										.fromJson(json.getString("list"),
												new TypeToken<ArrayList<ZeroBuyMyCode>>() {
												}.getType());
								map.put("codeList", codeList);
							}
							if (!json.isNull("end_time")) {
								String endTime = json.getString("end_time");
								map.put("endTime", endTime);
							}
							if (!json.isNull("invite_num")) {
								// Stored as an Integer under its raw key "invite_num", while the
								// other two fields are renamed to codeList and endTime.
								map.put("invite_num", json.getInt("invite_num"));
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callBack.result(true, 5, map);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 5, "服务器繁忙，请重试！");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void freeBuyCode(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.FREE_BUY_BUY);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// The body is never read, so any reply that reaches this listener is
						// reported as success with an empty map.
						Map<String, Object> map = new HashMap<String, Object>();
						callBack.result(true, 3, map);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 3, "服务器繁忙，请重试！");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void freeBuyInviteList(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.FREE_BUY_INVITE_LIST);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("list")) {
								ArrayList<InviteRecord> rList = new Gson()
										.fromJson(
												json.getString("list"),
												new TypeToken<ArrayList<InviteRecord>>() {
												}.getType());
								map.put("rList", rList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callBack.result(true, 2, map);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 2, "服务器繁忙，请重试！");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void freeBuyResult(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.FREE_BUY_BUY_RESULT);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						// buyFlag ends as 1 for an empty, "[]" or "{}" body. It becomes 0 only
						// when "code" is 100, and stays -1 otherwise, including a missing or
						// non-integer code or a body that is not JSON. For example,
						// {"code":100,"msg":"ok"} gives 0 with msg "ok", while {"code":200} gives
						// -1.
						int buyFlag = -1;
						if (TextUtils.isEmpty(result) || "[]".equals(result)
								|| "{}".equals(result)) {
							buyFlag = 1;
						} else {
							try {
								JSONObject json = new JSONObject(result);
								if (!json.isNull("code")) {
									if (json.getInt("code") == 100) {
										buyFlag = 0;
									}
								}
								// msg is read whatever the code is, so a -1 outcome can still
								// carry the server's text. It is skipped if reading "code" threw.
								if (!json.isNull("msg")) {
									String msg = json.getString("msg");
									map.put("msg", msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// buyFlag is always put, so the caller can read it without a null check;
						// msg may be absent.
						map.put("buyFlag", buyFlag);
						callBack.result(true, 4, map);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 4, "服务器繁忙，请重试！");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

}
