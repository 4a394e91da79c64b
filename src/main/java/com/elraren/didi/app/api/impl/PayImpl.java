/*
 * Sends payment requests through the application's shared Volley queue and reports each outcome to
 * an IHttpResult callback. Order creation and payment are POSTs whose form body is the caller's
 * params and whose URL carries the stored token, a fixed tokenSource and the stored version name;
 * the result and password checks are GETs built from params. On a network or HTTP error each
 * method calls back with false, its request number and one fixed message string; on any response
 * it calls back with true, the same number and a map of parsed fields. Numbers are 2 for
 * createOrder and payOrder, 3 for payResult and 5 for checkPpwd.
 */
package com.elraren.didi.app.api.impl;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IPay;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.Logger;
import com.elraren.didi.app.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayImpl implements IPay {

	@Override
	public void createOrder(HashMap<String, String> params,
			final IHttpResult callBack) {
		String token = SystemPreferences.getString(HomeConfig.KEY_TOKEN);
		try {
			// The token is URL-encoded because it goes into the query string, where characters
			// such as + or & would change its meaning; if encoding threw, the raw token would be
			// sent.
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The session values ride in the query string while the order details travel in the form
		// body supplied by getParams.
		StringRequest request = new StringRequest(Method.POST, HomeConfig.CREATE_ORDER + "?token="+token
				+"&tokenSource=__android__&version="+SystemPreferences.getString(HomeConfig.KEY_SET_VERSION_NAME),
				new Listener<String>() {

					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						Logger.i("createOrder",result);
						// flag records whether the server answered code 100; the callback's first
						// argument is true even when flag is false, so callers must read flag to
						// learn the outcome.
						boolean flag = false;
						try {
							JSONObject json = new JSONObject(result);
							// A body that is not a JSON object, or that lacks code, leaves flag
							// false and the map holding only flag.
							if(!json.isNull("code")) {
								if(json.getInt("code") == 100) {
									flag = true;
									// Several keys feed the same orderid entry and later checks
									// overwrite earlier ones: for a body with orderid A and
									// orderNo B the map ends with orderid B, and orderId, then
									// order for a balance type, override both.
									if(!json.isNull("orderid")) {
										String orderid = json.getString("orderid");
										map.put("orderid", orderid);
									}
									if(!json.isNull("transdata")) {
										String transdata = json.getString("transdata");
										map.put("transdata", transdata);
									}
									if(!json.isNull("orderNo")) {
										map.put("orderid", json.getString("orderNo"));
									}
									if(!json.isNull("orderName")) {
										map.put("orderName", json.getString("orderName"));
									}
									if(!json.isNull("orderDetail")) {
										map.put("orderDetail", json.getString("orderDetail"));
									}
									if(!json.isNull("orderAmount")) {
										map.put("orderAmount", json.getString("orderAmount"));
									}
									if(!json.isNull("notifyUrl")) {
										map.put("notifyUrl", json.getString("notifyUrl"));
									}
									if(!json.isNull("channelType")) {
										map.put("channelType", json.getString("channelType"));
									}
									if(!json.isNull("customerId")) {
										map.put("customerId", json.getString("customerId"));
									}
									if (!json.isNull("key")) {
										map.put("key", json.getString("key"));
									}
									if (!json.isNull("tn")) {
										map.put("tn",json.getString("tn"));
									}
									if(!json.isNull("orderId")) {
										map.put("orderid", json.getString("orderId"));
									}
									// For a balance payment the order number comes from the order
									// field and replaces any earlier orderid.
									if(!json.isNull("type")){
										String type = json.getString("type");
										if("balance".equals(type)){
											if(!json.isNull("order")) {
												String orderid = json.getString("order");
												map.put("orderid", orderid);
											}
										}
									}
								} else {
									// On any other code the server's message, when present, is
									// handed back as errorMsg.
									flag = false;
									if(!json.isNull("message")) {
										String msg = json.getString("message");
										map.put("errorMsg", msg);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						map.put("flag", flag);
						// Request number 2 identifies this reply to the callback.
						callBack.result(true, 2, map);
					}
		}, new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// The error path passes a fixed message string rather than a map as the third
				// argument.
				callBack.result(false,2,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
				Logger.i("error",error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley sends the map returned here as the form-encoded POST body; it is the
				// caller's params as passed in.
				Map<String, String> map = params;
				return map;
			}
		};
		// Queuing starts the request; the listeners run later, so the method returns before any
		// result arrives.
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void payOrder(HashMap<String, String> params,
			final IHttpResult callBack) {
		String token = SystemPreferences.getString(HomeConfig.KEY_TOKEN);
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Same URL scheme as createOrder, but the reply body is not read: any response yields
		// true, 2 and an empty map.
		StringRequest request = new StringRequest(Method.POST, HomeConfig.PAY_ORDER+ "?token="+token
				+"&tokenSource=__android__&version="+SystemPreferences.getString(HomeConfig.KEY_SET_VERSION_NAME),
				new Listener<String>() {

					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						callBack.result(true, 2, map);
					}
		}, new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false,2,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = params;
				return map;
			}
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void payResult(HashMap<String, String> params,
			final IHttpResult callBack) {
		// The params are handed to StringUtil.appendGetUrl together with the endpoint to form the
		// GET URL.
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.PAY_RESULT);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {

					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						// code stays 0 when the body lacks code or fails to parse, and it is put
						// in the map in every case.
						int code = 0;
						try {
							JSONObject json = new JSONObject(result);
							if(!json.isNull("code")) {
								code = json.getInt("code");
								// success, fail and some are copied as strings only when code is
								// 100; for any other code the map holds just code.
								if(code == 100) {
									if(!json.isNull("success")) {
										String success = json.getString("success");
										map.put("success", success);
									}
									if(!json.isNull("fail")) {
										String fail = json.getString("fail");
										map.put("fail", fail);
									}
									if(!json.isNull("some")) {
										String some = json.getString("some");
										map.put("some", some);
									}
								} 
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						map.put("code", code);
						// Request number 3 identifies this reply.
						callBack.result(true, 3, map);
					}
		}, new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false,3,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void checkPpwd(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.CHECK_PPWD);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {

					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						// Unlike the other replies here, a pass is code 1, not 100; isPass stays
						// false for any other code, a missing code or an unparsable body.
						boolean isPass = false;
						try {
							JSONObject json = new JSONObject(result);
							if(!json.isNull("code")) {
								int code = json.getInt("code");
								if(code == 1) {
									isPass = true;
								} 
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						map.put("isPass", isPass);
						// Request number 5 identifies this reply.
						callBack.result(true, 5, map);
					}
		}, new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false,5,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}
	
}
