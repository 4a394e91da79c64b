/*
 * Fetches share lists, share details and comment lists, and sends comment, like, edit and add
 * requests and a share-URL lookup. Each Volley method appends the caller's params to a fixed
 * HomeConfig URL, queues a GET StringRequest on BaseApplication's queue, and turns the JSON body
 * into a HashMap passed to IHttpResult.result with a flag and a per-method integer. A Volley error
 * reports false with the fixed message string instead of a map. Parse exceptions are only printed,
 * so a malformed body still reports true with a partly filled map. The image upload alone is a
 * POST through HttpUtils_2.
 */
package com.elraren.didi.app.api.impl;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IShare;
import com.elraren.didi.app.bean.Comment;
import com.elraren.didi.app.bean.GetShareUrl;
import com.elraren.didi.app.bean.PeriodInfo;
import com.elraren.didi.app.bean.ShaiDan;
import com.elraren.didi.app.bean.ShaiDanForGoods;
import com.elraren.didi.app.bean.ShaiDanInfo;
import com.elraren.didi.app.bean.ShaiDanInfo_Pictures;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.StringUtil;
import com.elraren.didi.xutils.HttpUtils_2;
import com.elraren.didi.xutils.exception.HttpException;
import com.elraren.didi.xutils.http.RequestParams;
import com.elraren.didi.xutils.http.ResponseInfo;
import com.elraren.didi.xutils.http.callback.RequestCallBack;
import com.elraren.didi.xutils.http.client.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareImpl implements IShare {
	/**
	 * 获取晒单分享列表
	 * */
	@Override
	public void getShareList(HashMap<String, String> params,
			final IHttpResult callBack) {
		// All request arguments travel in this query string, since the anonymous StringRequest
		// subclass below overrides nothing and so sends no body or extra headers.
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.GET_SHARE_LIST);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// A fresh map is built for each response; if "list" is null or absent it
						// stays empty and the caller still receives true.
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("list")) {
								JSONArray jArray = json.getJSONArray("list");
								// The array is turned back into text so Gson can deserialize it as
								// a typed list, the TypeToken keeping the element type
								// ShaiDanForGoods at runtime despite erasure.
								ArrayList<ShaiDanForGoods> sList = new Gson()
										.fromJson(
												jArray.toString(),
												new TypeToken<ArrayList<ShaiDanForGoods>>() {
												}.getType());
								map.put("sList", sList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after both a good parse and a caught JSONException, so the
						// caller has to test for a missing "sList" key rather than rely on the
						// flag.
						callBack.result(true, 1, map);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// On this path the third argument is the fixed message string rather than
						// a map, so its type depends on the boolean.
						callBack.result(false, 1,
								"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
					}
				}) {
		};
		// Nothing is sent until the request joins the application-wide Volley queue; the listeners
		// above run when it completes.
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 获取动态专题列表
	 * */
	@Override
	public void getShareTopicList(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.GET_SHARE_TOPIC_LIST);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("list")) {
								JSONArray jArray = json.getJSONArray("list");
								// Same flow as getShareList, but the elements are ShaiDan, stored
								// under the same "sList" key.
								ArrayList<ShaiDan> sList = new Gson()
										.fromJson(
												jArray.toString(),
												new TypeToken<ArrayList<ShaiDan>>() {
												}.getType());
								map.put("sList", sList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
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

	/**
	 * 获取晒单分享详情
	 * */
	@Override
	public void getShareDetail(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.GET_SHARE_DETAIL);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						// The three parts start null and each is filled independently, so a
						// missing part does not block the others.
						ShaiDanInfo info = null;
						ArrayList<ShaiDanInfo_Pictures> picList = null;
						PeriodInfo pInfo = null;
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("info")) {
								// getString on a nested object returns its JSON text, which Gson
								// then maps onto ShaiDanInfo; the isEmpty check skips an empty
								// string value.
								String strInfo = json.getString("info");
								if (!TextUtils.isEmpty(strInfo)) {
									info = new Gson().fromJson(strInfo,
											ShaiDanInfo.class);
								}
							}
							// "pictures" has to hold a JSON array for the list TypeToken to match.
							if (!json.isNull("pictures")) {
								String strPics = json.getString("pictures");
								if (!TextUtils.isEmpty(strPics)) {
									picList = new Gson()
											.fromJson(
													strPics,
													new TypeToken<ArrayList<ShaiDanInfo_Pictures>>() {
													}.getType());
								}
							}
							if (!json.isNull("periodInfo")) {
								String strpInfo = json.getString("periodInfo");
								if (!TextUtils.isEmpty(strpInfo)) {
									pInfo = new Gson().fromJson(strpInfo, PeriodInfo.class);
								}
							}
						} catch (JSONException e) {
							// A JSONException stops at the failing key: parts parsed before it
							// keep their values and later ones stay null.
							e.printStackTrace();
						}
						// All three keys are put even when null, so callers find them present with
						// null values, unlike "sList" in getShareList, which is left out.
						map.put("pInfo", pInfo);
						map.put("picList", picList);
						map.put("info", info);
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

	/**
	 * 获取评论列表
	 * */
	@Override
	public void getCommentList(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.GET_COMMENT_LIST);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						ArrayList<Comment> cList = null;
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("list")) {
								// The list is read as text with getString and parsed by Gson; for
								// a JSON array this gives the same result as going through
								// getJSONArray.
								String strData = json.getString("list");
								if(!TextUtils.isEmpty(strData)){
									cList = new Gson().fromJson(strData,
											new TypeToken<ArrayList<Comment>>() {
											}.getType());
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// "cList" is always put, possibly null, and this method passes 2 rather
						// than 1 on both paths.
						map.put("cList", cList);
						callBack.result(true, 2, map);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 2, "\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 评论
	 * */
	@Override
	public void Comment(HashMap<String, String> params, final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.COMMENT);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						boolean isCommentSuc = false;
						try {
							JSONObject json = new JSONObject(result);
							// Success needs a numeric "code" equal to 100. A missing code leaves
							// false, and a non-numeric one makes getInt throw, which is caught and
							// also leaves false. For example {"code":100} gives true and
							// {"code":101} gives false.
							if (!json.isNull("code")) {
								if (json.getInt("code")==100) {
									isCommentSuc = true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						map.put("isCommentSuc", isCommentSuc);
						// The transport worked, so the flag is true even when the server refused;
						// the outcome is in "isCommentSuc".
						callBack.result(true, 1, map);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 1, "\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 分享赞
	 * */
	@Override
	public void Hit(HashMap<String, String> params, final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.HIT);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						boolean isHitSuc = false;
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("code")) {
								// Same code-100 test as Comment, with the outcome under
								// "isHitSuc".
								if (json.getInt("code")==100) {
									isHitSuc = true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						map.put("isHitSuc", isHitSuc);
						// This method passes 7 on both the success and error paths.
						callBack.result(true, 7, map);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 7, "\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 评论赞
	 * */
	@Override
	public void commentHit(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.COMMENT_HIT);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						boolean isCommentHitSuc = false;
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("code")) {
								// Same code-100 test, with the outcome under "isCommentHitSuc".
								if (json.getInt("code")==100) {
									isCommentHitSuc = true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						map.put("isCommentHitSuc", isCommentHitSuc);
						// This method passes 4 on both paths.
						callBack.result(true, 4, map);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 4, "\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 分享的图片上传
	 * */
	@Override
	public void shareImgUpload(RequestParams params,final IHttpResult callBack) {
		// The upload carries the token stored in SystemPreferences, not anything taken from
		// params.
		String token = SystemPreferences.getString(HomeConfig.KEY_TOKEN);
		try {
			// URL-encoding keeps characters such as '+', '/' or '=' in the token from being read
			// as query syntax.
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils_2 http = new HttpUtils_2();
		// Unlike the other methods, this is a POST through HttpUtils_2 rather than the Volley
		// queue, with the fields in params and with the token, the fixed tokenSource and the
		// stored version name in the query string; the version name is appended without encoding.
		http.send(HttpRequest.HttpMethod.POST,
				HomeConfig.SHARE_IMG_UPLOAD + "?token=" + token + "&tokenSource=__android__" + 
				"&version="+SystemPreferences.getString(HomeConfig.KEY_SET_VERSION_NAME), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Map<String, Object> map = null;
						try {
							// The map exists before parsing starts, so the callback gets a
							// non-null map even when the body is not JSON.
							map = new HashMap<String, Object>();
							JSONObject json = new JSONObject(result);
							boolean isUploadSuc = false;
							if (!json.isNull("code")) {
								if (json.getInt("code") == 100) {
									isUploadSuc = true;
								}								
							}
							// "isUploadSuc" is absent if parsing failed before this point,
							// including when "code" is not numeric.
							map.put("isUploadSuc", isUploadSuc);
							// The server message is passed on when present, whether or not the
							// upload succeeded.
							if(!json.isNull("msg")){
								String msg = json.getString("msg");
								map.put("msg", msg);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// This method passes 1 on both paths.
						callBack.result(true, 1, map);
					}

					// The msg received here is not passed on; the caller gets the fixed message
					// string instead.
					public void onFailure(HttpException error, String msg) {
						callBack.result(false, 1,"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
					}
				});
	}
	
	/**
	 * 修改晒单分享
	 * */
	@Override
	public void shareEdit(HashMap<String, String> params, final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.SHARE_EDIT);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						boolean isEditSuc = false;
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("code")) {
								// Same code-100 rule; edit passes 2 on both paths and add passes
								// 3.
								if (json.getInt("code")==100) {
									isEditSuc = true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						map.put("isEditSuc", isEditSuc);
						callBack.result(true, 2, map);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 2, "\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 添加晒单分享
	 * */
	@Override
	public void shareAdd(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.SHARE_ADD);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						boolean isAddSuc = false;
						try {
							JSONObject json = new JSONObject(result);
							if (!json.isNull("code")) {
								if (json.getInt("code")==100) {
									isAddSuc = true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						map.put("isAddSuc", isAddSuc);
						callBack.result(true, 3, map);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 3, "\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 获取分享URL
	 * */
	@Override
	public void getShareUrl(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.GET_SHARE_URL);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						// An empty body skips parsing, leaving the map without "shareUrl".
						if(!TextUtils.isEmpty(result)){
							try {
								// The whole body, not a nested key, is mapped onto GetShareUrl.
								GetShareUrl shareUrl = new Gson().fromJson(result, GetShareUrl.class);
								map.put("shareUrl", shareUrl);
							} catch (JsonSyntaxException e) {
								// Gson signals malformed text with JsonSyntaxException rather than
								// JSONException, so that is the type caught here.
								e.printStackTrace();
							}
						}
						// This method passes 12 on both paths; a missing share URL shows only as
						// the absent "shareUrl" key.
						callBack.result(true, 12, map);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						callBack.result(false, 12, "\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5\uff01");
					}
				}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

}
