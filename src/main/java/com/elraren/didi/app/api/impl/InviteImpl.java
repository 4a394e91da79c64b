/*
 * Sends GET requests for commission, invite-record and withdrawal-record lists, for the mention
 * apply and recharge calls, for history totals and for the invite URL, and parses each reply into
 * a HashMap for an IHttpResult callback. Each method builds its URL from the params and a
 * HomeConfig constant with StringUtil.appendGetUrl, then queues a Volley StringRequest on the
 * shared queue from BaseApplication; the callback runs only when that queue delivers a response or
 * an error. Replies are reported with true and the map, and network errors with false and a fixed
 * retry message. The list methods add a key only when "list" is present, while mentionApply,
 * getHistory and mentionRecharge always put their keys with default values.
 */
package com.elraren.didi.app.api.impl;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInvite;
import com.elraren.didi.app.bean.Commission;
import com.elraren.didi.app.bean.Invite;
import com.elraren.didi.app.bean.InviteRecord;
import com.elraren.didi.app.bean.WithdrawalRecord;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请接口实现
 */
public class InviteImpl implements IInvite {

	@Override
	public void getCommissionList(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.GET_COMMISSION_LIST);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// If the body is not a JSON object, the JSONException is printed and an
						// empty map is still reported as success.
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("list")) {
								// The list is taken as JSON text with getString and given to Gson
								// with a TypeToken, so the Commission element type survives
								// generic erasure.
								ArrayList<Commission> cList = new Gson()
										.fromJson(
												json.getString("list"),
												new TypeToken<ArrayList<Commission>>() {
												}.getType());
								map.put("cList", cList);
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
	public void getInviteList(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.GET_INVITE_LIST);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("list")) {
								// FreeBuyImpl.freeBuyInviteList uses the same key and bean type,
								// but with a different URL and a different reported number.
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
	public void getMentionList(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.GET_MENTION_LIST);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("list")) {
								ArrayList<WithdrawalRecord> wList = new Gson()
										.fromJson(
												json.getString("list"),
												new TypeToken<ArrayList<WithdrawalRecord>>() {
												}.getType());
								map.put("wList", wList);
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
	public void mentionApply(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.GET_MENTION_APPLY);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						// isApplySuc is true only when "error" is present and equals 0; a missing
						// error, any other value or a parse failure leaves it false. If "error"
						// cannot be read as an int, msg is skipped and stays "". For example,
						// {"error":1,"msg":"x"} gives false and "x".
						boolean isApplySuc = false;
						String msg = "";
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("error")) {
								int error = json.getInt("error");
								if (error == 0) {
									isApplySuc = true;
								}
							}
							if (!json.isNull("msg")) {
								msg = json.getString("msg");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						map.put("msg", msg);
						map.put("isApplySuc", isApplySuc);
						// A rejected application is still reported with true, so the caller must
						// read isApplySuc for the outcome.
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
	public void getHistory(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.GET_HISTORY);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						// All four totals default to "" and are always put, so no key is ever
						// missing. getString turns numbers into text, so "points":12 becomes "12",
						// and a body that is not a JSON object leaves all four empty.
						String invited_num = "";
						String consume_num = "";
						String points = "";
						String commission = "";
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("invited_num")) {
								invited_num = json.getString("invited_num");
							}
							if (!json.isNull("consume_num")) {
								consume_num = json.getString("consume_num");
							}
							if (!json.isNull("points")) {
								points = json.getString("points");
							}
							if (!json.isNull("commission")) {
								commission = json.getString("commission");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						map.put("invited_num", invited_num);
						map.put("consume_num", consume_num);
						map.put("points", points);
						map.put("commission", commission);
						// Reported with 3, while the other methods in this class use 1 or 5.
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
	public void mentionRecharge(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.MENTION_RECHARGE);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						// This follows the same rule as mentionApply: true only when "error"
						// equals 0. No server message is passed on.
						boolean isRechargeSuc = false;
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("error")) {
								int error = json.getInt("error");
								if (error == 0) {
									isRechargeSuc = true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						map.put("isRechargeSuc", isRechargeSuc);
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
	public void getInviteUrl(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.GET_INVITE_URL);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						// Every exception from Gson is caught here and reported to the
						// callback as a failure.
						if (!TextUtils.isEmpty(result)) {
							try {
								Invite invite = new Gson().fromJson(result,
										Invite.class);
								map.put("invite", invite);
							} catch (Exception e) {
								e.printStackTrace();
								callBack.result(false, 5, "服务器繁忙，请重试！");
								// The return stops the success call below from also firing, so the
								// callback runs exactly once for each reply.
								return;
							}
						}
						// An empty body skips parsing and is reported as success with no "invite"
						// key.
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

}
