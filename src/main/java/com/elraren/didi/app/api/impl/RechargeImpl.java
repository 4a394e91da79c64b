/*
 * Sends account and top-up requests as HTTP GETs: fetching the balance log, checking a recharge
 * result, card or phone-bill top-up, and balance transfer. Each method builds a URL from the
 * caller's params, queues a Volley StringRequest on the application-wide queue and returns. The
 * response is unpacked into a Map and passed to IHttpResult with true, while a Volley error passes
 * false and a message string. Success flags inside the map come from the response body. The first
 * callback argument only says the HTTP exchange completed.
 */
package com.elraren.didi.app.api.impl;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IRecharge;
import com.elraren.didi.app.bean.MyAccountDetails;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 *
 */
public class RechargeImpl implements IRecharge{

	/**
	 * 获取账户余额及流水
	 */
	@Override
	public void getMoneyLog(HashMap<String, String> params,final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.GET_MONEY_LOG);
		StringRequest request=new StringRequest(Request.Method.GET,newUrl, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				// Keys accountList, totalMoney, totalInMoney and totalOutMoney are each present
				// only if the response has that field non-null.
				Map<String, Object> map = new HashMap<String, Object>();
				try {
					JSONObject json = new JSONObject(result);
					if(!json.isNull("list")){
						JSONArray jArray = json.getJSONArray("list");
						ArrayList<MyAccountDetails> accountList = new Gson().fromJson(jArray.toString(), new TypeToken<ArrayList<MyAccountDetails>>(){}.getType());
						map.put("accountList", accountList);
					}
					if(!json.isNull("totalMoney")){
						// Amounts are kept as strings, and no arithmetic is done on them here.
						String totalMoney = json.getString("totalMoney");///余额
						map.put("totalMoney", totalMoney);
					}
					if(!json.isNull("totalInMoney")){
						String totalInMoney = json.getString("totalInMoney");//收入
						map.put("totalInMoney", totalInMoney);
					}
					if(!json.isNull("totalOutMoney")){
						String totalOutMoney = json.getString("totalOutMoney");//支出
						map.put("totalOutMoney", totalOutMoney);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				callBack.result(true, 1,map);
			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				callBack.result(false, 1,"服务器繁忙，请重试！");
			}
		}){};
		BaseApplication.getInstance().addToRequestQueue(request);
	}
	/**
	 * 充值结果查询
	 */
	@Override
	public void rechargeResult(HashMap<String, String> params,final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.RECHARGE_RESULT);
		StringRequest request=new StringRequest(Request.Method.GET,newUrl, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				Map<String, Object> map = new HashMap<String, Object>();
				// This defaults to false, so the key is still put when the body fails to parse.
				boolean isCheckSuc = false;
				try {
					JSONObject json = new JSONObject(result);
					if(!json.isNull("url")){
						// Success depends only on a non-null url field, whose value is never read.
						// For example, {"url":"x"} gives isCheckSuc true with no order, while
						// {"order":"9"} without url gives false and the order is dropped.
						isCheckSuc = true;
						if(!json.isNull("order")){
							String order = json.getString("order");
							map.put("order", order);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				map.put("isCheckSuc", isCheckSuc);
				// This request reports code 4 in both branches.
				callBack.result(true, 4,map);
			}
		},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						callBack.result(false, 4,"服务器繁忙，请重试！");
					}
				}){};
				BaseApplication.getInstance().addToRequestQueue(request);
	}
	/**
	 * 卡充、话费充值
	 */
	@Override
	public void rechargeForCard(HashMap<String, String> params,final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.RECHARGE_FOR_CARD);
		StringRequest request=new StringRequest(Request.Method.GET,newUrl, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				Map<String, Object> map = new HashMap<String, Object>();
				try {
					JSONObject json = new JSONObject(result);
					if(!json.isNull("code")){
						// A code that can't be read as an int throws JSONException, which also
						// skips msg.
						int checkCode = json.getInt("code");//100成功
						boolean isCheckSuc = false;
						// Only exactly 100 counts as success; for example, 101 or 0 gives false.
						// If code is absent, isCheckSuc is left out of the map entirely rather
						// than set to false.
						if(checkCode == 100){
							isCheckSuc = true;
						}
						map.put("isCheckSuc", isCheckSuc);
					}
					if(!json.isNull("msg")){
						String msg = json.getString("msg");///说明
						map.put("msg", msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				callBack.result(true, 2,map);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				callBack.result(false, 2,"服务器繁忙，请重试！");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}
	/**
	 * 余额转账
	 */
	@Override
	public void rechargeTransfer(HashMap<String, String> params,final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.RECHARGE_TRANSFER);
		StringRequest request=new StringRequest(Request.Method.GET,newUrl, 
				new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Map<String, Object> map = new HashMap<String, Object>();
				try {
					JSONObject json = new JSONObject(result);
					if(!json.isNull("code")){
						int transferCode = json.getInt("code");//100成功
						boolean isTransfer = false;
						if(transferCode == 100){
							isTransfer = true;
						}
						// As in rechargeForCard, isTransfer appears only when code is present, so
						// a missing key is not the same as false.
						map.put("isTransfer", isTransfer);
					}
					if(!json.isNull("msg")){
						String msg = json.getString("msg");///说明
						map.put("msg", msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				// Any parse failure still reports true, with the keys gathered so far.
				callBack.result(true, 1,map);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				callBack.result(false, 1,"服务器繁忙，请重试！");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	

}
