/*
 * Fetches raffle period data with Volley GET requests whose URLs StringUtil.appendGetUrl builds
 * from the caller's params and a HomeConfig endpoint, then turns the JSON replies into bean
 * objects with Gson. Every reply goes to the IHttpResult callback as true, a request number and a
 * map that holds the parsed value under a fixed key, or lacks that key when the body is empty,
 * malformed or missing the field. Network errors call back with false, the same number and one
 * fixed message string. Two methods hit the same period-list endpoint but parse its list into
 * different bean types and report different numbers.
 */
package com.elraren.didi.app.api.impl;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IPeriod;
import com.elraren.didi.app.bean.JoinPersonRecord;
import com.elraren.didi.app.bean.PeriodCode;
import com.elraren.didi.app.bean.PublishGoods;
import com.elraren.didi.app.bean.PublishPeriodInfo;
import com.elraren.didi.app.bean.Raffle;
import com.elraren.didi.app.bean.RaffleGoods;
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

public class PeriodImpl implements IPeriod {

	/*
	 * (non-Javadoc)
	 * @see com.elraren.didi.app.api.IPeriod#getStartRaffleList(java.util.HashMap, com.elraren.didi.app.api.IHttpResult)
	 */
	@Override
	public void getStartRaffleList(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.GET_START_RAFFLE_LIST);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {

					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						// The whole body is one Raffle object; an empty body skips parsing, and a
						// Gson failure, whose syntax errors extend JsonParseException, leaves the
						// map without raffle.
						if(!TextUtils.isEmpty(result)){
							try {
								Raffle raffle = new Gson().fromJson(result, Raffle.class);
								map.put("raffle", raffle);
							} catch (JsonParseException e) {
								e.printStackTrace();
							}
						}
						// Number 1 is also the number getBuyList reports.
						callBack.result(true, 1, map);						
					}
		}, new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false,1,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
			}
		}) {
		};
		// Queuing on the application's shared queue starts the request; the callback runs later,
		// after this method has returned.
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/*
	 * (non-Javadoc)
	 * @see com.elraren.didi.app.api.IPeriod#getPeriodList(java.util.HashMap, com.elraren.didi.app.api.IHttpResult)
	 */
	@Override
	public void getPeriodList(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.GET_PERIOD_LIST);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {

					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						// A body that is not a JSON object raises JSONException and leaves the map
						// empty; a missing or null list does the same without an exception.
						try {
							JSONObject json = new JSONObject(result);
							if(!json.isNull("list")){
								JSONArray jArray = json.getJSONArray("list");
								// The list array is turned back into text and handed to Gson; the
								// anonymous TypeToken subclass keeps the ArrayList<PublishGoods>
								// element type that erasure would otherwise lose.
								ArrayList<PublishGoods> pList = new Gson().fromJson(jArray.toString(),
										new TypeToken<ArrayList<PublishGoods>>() {}.getType());
								map.put("pList", pList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Request number 2 identifies this reply.
						callBack.result(true, 2, map);
					}
		}, new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false,2,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.elraren.didi.app.api.IPeriod#getPeriodInfo(java.util.HashMap, com.elraren.didi.app.api.IHttpResult)
	 */
	@Override
	public void getPeriodInfo(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,  HomeConfig.GET_PERIOD_INFO);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {

					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							if(!json.isNull("periodInfo")){
								// getString on a nested object yields its JSON text, which Gson
								// then parses into PublishPeriodInfo; an empty string is skipped.
								String periodInfo = json.getString("periodInfo");
								if(!TextUtils.isEmpty(periodInfo)){
									PublishPeriodInfo info = new Gson().fromJson(periodInfo, PublishPeriodInfo.class);
									map.put("info", info);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Request number 3, with the parsed bean under the key info.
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
	
	/*
	 * (non-Javadoc)
	 * @see com.elraren.didi.app.api.IPeriod#getBuyList(java.util.HashMap, com.elraren.didi.app.api.IHttpResult)
	 */
	@Override
	public void getBuyList(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,HomeConfig.GET_BUY_LIST);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {

					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							// Same list handling as getPeriodList, but the entries become
							// JoinPersonRecord objects stored under jList.
							if(!json.isNull("list")){
								JSONArray jArray = json.getJSONArray("list");
								ArrayList<JoinPersonRecord> jList = new Gson().fromJson(jArray.toString(),
									new TypeToken<ArrayList<JoinPersonRecord>>() {}.getType());
								map.put("jList", jList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callBack.result(true, 1, map);
						}
		}, new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false,1,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.elraren.didi.app.api.IPeriod#getPublishGoods(java.util.HashMap, com.elraren.didi.app.api.IHttpResult)
	 */
	@Override
	public void getPublishGoods(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,HomeConfig.GET_PUBLISH_GOODS);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {

					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							// Parses list into PublishGoods under pList exactly as getPeriodList
							// does, but reports number 10.
							if(!json.isNull("list")){
								JSONArray jArray = json.getJSONArray("list");
								ArrayList<PublishGoods> pList = new Gson().fromJson(jArray.toString(),
										new TypeToken<ArrayList<PublishGoods>>() {}.getType());
								map.put("pList", pList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callBack.result(true, 10, map);
						}
		}, new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false,10,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/*
	 * (non-Javadoc)
	 * @see com.elraren.didi.app.api.IPeriod#getAllCodes(java.util.HashMap, com.elraren.didi.app.api.IHttpResult)
	 */
	@Override
	public void getAllCodes(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,HomeConfig.GET_ALL_CODES);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {

					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						// Here the body itself is the JSON array, so Gson parses it directly with
						// no JSONObject step; an empty body or a Gson parse failure leaves
						// codeList out.
						if(!TextUtils.isEmpty(result)){
							try {
								ArrayList<PeriodCode> codeList = new Gson().fromJson(result,
										new TypeToken<ArrayList<PeriodCode>>() {}.getType());
								map.put("codeList", codeList);
							} catch (JsonParseException e) {
								e.printStackTrace();
							}
						}
						// Request number 9 identifies this reply.
						callBack.result(true, 9, map);
						}
		}, new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false,9,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.elraren.didi.app.api.IPeriod#getPeriodList_CountdownTime(java.util.HashMap, com.elraren.didi.app.api.IHttpResult)
	 */
	@Override
	public void getPeriodList_CountdownTime(HashMap<String, String> params,
			final IHttpResult callBack) {
		// Uses the same GET_PERIOD_LIST endpoint as getPeriodList; only the bean type RaffleGoods,
		// the key rList and the number 4 differ.
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.GET_PERIOD_LIST);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {

					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							if(!json.isNull("list")){
								JSONArray jArray = json.getJSONArray("list");
								ArrayList<RaffleGoods> rList = new Gson().fromJson(jArray.toString(),
										new TypeToken<ArrayList<RaffleGoods>>() {}.getType());
								map.put("rList", rList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Request number 4 identifies this reply.
						callBack.result(true, 4, map);
					}
		}, new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false,4,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}
}
