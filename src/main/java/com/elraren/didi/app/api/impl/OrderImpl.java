/*
 * Fetches order details over HTTP GET and passes an OrderInfo, when the reply contains one, to an
 * IHttpResult callback. Both methods queue a Volley StringRequest on BaseApplication's shared
 * queue, using a URL built by StringUtil.appendGetUrl, and parse the reply the same way. They
 * differ only in the HomeConfig URL and the number reported: 3 for one and 9 for the other.
 */
package com.elraren.didi.app.api.impl;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IOrder;
import com.elraren.didi.app.bean.OrderInfo;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.utils.StringUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单接口实现
 */
public class OrderImpl implements IOrder {

	@Override
	public void getOrderInfo(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.GET_ORDER_INFO);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							// The "data" value is taken as JSON text, so a nested object is passed
							// whole to Gson. A missing, null or empty value gives a map without
							// "orderInfo", which is still reported as success.
							if (!json.isNull("data")) {
								String data = json.getString("data");
								if(!TextUtils.isEmpty(data)){
									OrderInfo orderInfo = new Gson().fromJson(data, OrderInfo.class);
									map.put("orderInfo", orderInfo);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callBack.result(true, 3, map);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors carry a message string in place of the map.
						callBack.result(false, 3, "服务器繁忙，请重试！");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void getActOrdeInfo(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.GET_ACT_ORDE_INFO);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							// This parses the same way as getOrderInfo.
							if (!json.isNull("data")) {
								String data = json.getString("data");
								if(!TextUtils.isEmpty(data)){
									OrderInfo orderInfo = new Gson().fromJson(data, OrderInfo.class);
									map.put("orderInfo", orderInfo);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callBack.result(true, 9, map);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 9, "服务器繁忙，请重试！");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

}
