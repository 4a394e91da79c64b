/*
 * Fetches product data with HTTP GET requests for five queries: the product list, categories, a
 * single product's details, period lists and past periods. Each method builds a URL from the
 * caller's params and a fixed endpoint, queues a Volley StringRequest on the application-wide
 * queue, and returns at once. The outcome arrives later through IHttpResult. On a response, the
 * JSON body is unpacked into a Map keyed by fixed strings, with list fields turned into typed
 * lists by Gson, and result is called with true. On a Volley error, result is called with false
 * and a message string instead of a map, and each method passes the same integer code in both
 * branches.
 */
package com.elraren.didi.app.api.impl;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IProduct;
import com.elraren.didi.app.bean.AllGoods;
import com.elraren.didi.app.bean.GoodsCat;
import com.elraren.didi.app.bean.GoodsInfo;
import com.elraren.didi.app.bean.GoodsPeriod;
import com.elraren.didi.app.bean.HistoryPeriod;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品
 *
 */
public class ProductImpl implements IProduct{

	/**
	 * 获取所有商品
	 */
	@Override
	public void getGoodsList(HashMap<String, String> params,final IHttpResult callBack) {
		// All caller parameters travel in the URL built here, because the request is a GET with no
		// body.
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.GET_GOODS_LIST);
		StringRequest request=new StringRequest(Request.Method.GET,newUrl, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				// Keys are added only for fields that are present and non-null in the response, so
				// callers must check gList, totalCount and cname before using them.
				Map<String, Object> map = new HashMap<String, Object>();
				try {
					JSONObject json = new JSONObject(result);
					if(!json.isNull("list")){
						JSONArray jArray = json.getJSONArray("list");
						// Gson gets the array's text and a TypeToken, so it builds an ArrayList of
						// AllGoods rather than a list of raw maps; the token's anonymous subclass
						// keeps the generic type at runtime.
						ArrayList<AllGoods> gList = new Gson().fromJson(jArray.toString(), new TypeToken<ArrayList<AllGoods>>(){}.getType());
						map.put("gList", gList);
					}
					if(!json.isNull("totalCount")){
						// totalCount is kept as a String, not a number.
						String totalCount = json.getString("totalCount");
						map.put("totalCount", totalCount);
					}
					if(!json.isNull("cname")){
						String cname = json.getString("cname");
						map.put("cname", cname);
					}
				} catch (JSONException e) {
					// A malformed body stops parsing at the first failure, but the callback below
					// still runs with true and carries whatever keys were put before the failure;
					// a body that is not JSON at all yields an empty map.
					e.printStackTrace();
				} 
				callBack.result(true, 1,map);
			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On a network or HTTP error the third argument is a message string, not a Map, so
				// callers must branch on the first argument before casting.
				callBack.result(false, 1,"服务器繁忙，请重试！");
			}
		}){};
		// Queuing is the last step: the request runs asynchronously, and this method returns
		// before any callback.
		BaseApplication.getInstance().addToRequestQueue(request);
	}
	/**
	 * 获取商品分类
	 */
	@Override
	public void getGoodsCatList(HashMap<String, String> params,final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.GET_GOODS_CATLIST);
		StringRequest request=new StringRequest(Request.Method.GET,newUrl, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				 Map<String, Object> map = new HashMap<String, Object>();
				try {
					JSONObject json = new JSONObject(result);
					if(!json.isNull("list")){
						JSONArray jArray = json.getJSONArray("list");
						// This is the same parse as the product list, but the list goes under
						// cList and code 5 is reported.
						ArrayList<GoodsCat> cList = new Gson().fromJson(jArray.toString(), new TypeToken<ArrayList<GoodsCat>>(){}.getType()); 
						map.put("cList", cList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				callBack.result(true, 5,map);
			}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				callBack.result(false, 5,"服务器繁忙，请重试！");
			}
		}){};
		BaseApplication.getInstance().addToRequestQueue(request);
	}
	/**
	 * 获取商品信息
	 */
	@Override
	public void getGoodsInfo(HashMap<String, String> params,final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.GET_GOODS_INFO);
		StringRequest request=new StringRequest(Request.Method.GET,newUrl, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				Map<String, Object> map = new HashMap<String, Object>();
				try {
					// The whole body, not a nested field, is mapped onto GoodsInfo.
					GoodsInfo gInfo = new Gson().fromJson(result, GoodsInfo.class);
					map.put("info", gInfo);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					// When the body can't be mapped, the map carries a message under error instead
					// of info, and the callback still reports true.
					map.put("error", "没有该商品！");
				}
				callBack.result(true, 2,map);
			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				callBack.result(false, 2,"服务器繁忙，请重试！");
			}
		}){};
		BaseApplication.getInstance().addToRequestQueue(request);
	}
	/**
	 * 获取所有商品期数
	 */
	@Override
	public void getGoodsPeriodList(HashMap<String, String> params,final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.GET_GOODS_PERIOD_LIST);
		StringRequest request=new StringRequest(Request.Method.GET,newUrl, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				Map<String, Object> map = new HashMap<String, Object>();
				try {
					JSONObject json = new JSONObject(result);
					if(!json.isNull("list")){
						JSONArray jArray = json.getJSONArray("list");
						ArrayList<GoodsPeriod> pList = new Gson().fromJson(jArray.toString(), new TypeToken<ArrayList<GoodsPeriod>>(){}.getType()); 
						// pList holds GoodsPeriod items here.
						map.put("pList", pList);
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
	 * 获取往期期数
	 */
	@Override
	public void getOldPeriodList(HashMap<String, String> params,final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.GET_OLD_PERIOD_LIST);
		StringRequest request=new StringRequest(Request.Method.GET,newUrl, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				Map<String, Object> map = new HashMap<String, Object>();
				try {
					JSONObject json = new JSONObject(result);
					if(!json.isNull("list")){
						JSONArray jArray = json.getJSONArray("list");
						ArrayList<HistoryPeriod> pList = new Gson().fromJson(jArray.toString(), new TypeToken<ArrayList<HistoryPeriod>>(){}.getType()); 
						// The same pList key holds HistoryPeriod items here, so a caller that
						// shares handling with getGoodsPeriodList must know which request it made.
						map.put("pList", pList);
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
}
