/*
 * Fetches three lists, of GetGoods, ShaiDan and MyBuyRecord elements, each through a Volley GET
 * built from the caller's params and queued on BaseApplication's queue. The listener deserializes
 * "list" with Gson and copies the integer fields limitNum and limitType into a map for
 * IHttpResult. Any JSONException reports false with the fixed message string, as does a Volley
 * error. Each method passes its own integer on both paths: 5, 4 and 1.
 */
package com.elraren.didi.app.api.impl;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IUserPage;
import com.elraren.didi.app.bean.GetGoods;
import com.elraren.didi.app.bean.MyBuyRecord;
import com.elraren.didi.app.bean.ShaiDan;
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
 * 用户分享页
 * */
public class UserPageImpl implements IUserPage {

	/**
	 * 用户分享页： 获取商品列表
	 * */
	@Override
	public void userpageProductList(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.USERPAGE_PRODUCT_LIST);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							// Each field below is added only if it is non-null. A JSONException
							// partway through, such as a non-numeric "totalCount", stops parsing
							// and reports failure.
							if (!json.isNull("list")) {
								JSONArray jArray = json.getJSONArray("list");
								// Gson maps each array element onto GetGoods; the TypeToken keeps
								// the element type for the generic list.
								ArrayList<GetGoods> gList = new Gson()
										.fromJson(
												jArray.toString(),
												new TypeToken<ArrayList<GetGoods>>() {
												}.getType());
								map.put("gList", gList);
							}
							// Only this method reads "totalCount"; the other two return their list
							// with limitNum and limitType alone.
							if (!json.isNull("totalCount")) {
								map.put("totalCount", json.getInt("totalCount"));
							}
							if (!json.isNull("limitNum")) {
								map.put("limitNum", json.getInt("limitNum"));
							}
							if (!json.isNull("limitType")) {
								map.put("limitType", json.getInt("limitType"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// The partly filled map is not passed on, so fields already put are
							// dropped.
							callBack.result(false,5,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
							return;
						}
						// This method passes 5 on both paths.
						callBack.result(true, 5,map);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						callBack.result(false,5,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 用户分享页： 获取分享列表
	 * */
	@Override
	public void userpageShareList(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.USERPAGE_SHARE_LIST);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							// Same flow as userpageProductList, but the elements are ShaiDan under
							// "sList" and there is no "totalCount".
							if (!json.isNull("list")) {
								JSONArray jArray = json.getJSONArray("list");
								ArrayList<ShaiDan> sList = new Gson()
										.fromJson(
												jArray.toString(),
												new TypeToken<ArrayList<ShaiDan>>() {
												}.getType());
								map.put("sList", sList);
							}
							if (!json.isNull("limitNum")) {
								map.put("limitNum", json.getInt("limitNum"));
							}
							if (!json.isNull("limitType")) {
								map.put("limitType", json.getInt("limitType"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// This method passes 4, distinct from the 5 of userpageProductList, so
							// one callback handling both can tell the replies apart by it.
							callBack.result(false, 4,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
							return;
						}
						callBack.result(true, 4, map);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 4,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 用户分享页： 获取购买记录
	 * */
	@Override
	public void userpageGoodsBuyList(HashMap<String, String> params,
			final IHttpResult callBack) {
		String url = StringUtil.appendGetUrl(params,
				HomeConfig.USERPAGE_GOODS_BUY_LIST);
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							// The records are MyBuyRecord elements under "recordList"; the integer
							// fields match userpageShareList.
							if (!json.isNull("list")) {
								JSONArray jArray = json.getJSONArray("list");
								ArrayList<MyBuyRecord> recordList = new Gson()
										.fromJson(
												jArray.toString(),
												new TypeToken<ArrayList<MyBuyRecord>>() {
												}.getType());
								map.put("recordList", recordList);
							}
							if (!json.isNull("limitNum")) {
								map.put("limitNum", json.getInt("limitNum"));
							}
							if (!json.isNull("limitType")) {
								map.put("limitType", json.getInt("limitType"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							callBack.result(false,
									1,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
							return;
						}
						// This method uses 1 on both paths. It reports false if parsing
						// stopped early.
						callBack.result(true, 1,
								map);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						callBack.result(false,
								1,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

}
