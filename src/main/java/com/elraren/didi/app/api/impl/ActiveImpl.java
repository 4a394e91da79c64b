/*
 * Sends GET requests to several HomeConfig endpoints and turns each JSON reply into a Map handed
 * to an IHttpResult. Every method builds its URL with StringUtil.appendGetUrl from the caller's
 * params, wraps it in a Volley StringRequest and enqueues it through BaseApplication. On a reply,
 * the listener decodes the body into a fresh map and calls result(true, tag, map). On a Volley
 * error it calls result(false, tag, message string) instead. No state is kept between calls, so
 * the methods can be called in any order.
 */
package com.elraren.didi.app.api.impl;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IActive;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.bean.FindBean;
import com.elraren.didi.app.bean.GrowUpTaskBean;
import com.elraren.didi.app.bean.Honour;
import com.elraren.didi.app.bean.HonourRule;
import com.elraren.didi.app.bean.SignBoardBean;
import com.elraren.didi.app.bean.SignBoardSuccess;
import com.elraren.didi.app.bean.WinningRecordBean;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveImpl implements IActive {

	@Override
	public void getFindList(HashMap<String, String> params,final IHttpResult callBack) {
		// The params end up only in this URL; a GET StringRequest without a getParams override
		// sends no body, so everything the server needs must be in params.
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.FIND_LIST_DATA);
		StringRequest request = new StringRequest(Request.Method.GET, newUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				// A fresh map for each reply. Keys are added only for fields that are present and
				// non-null, so callers must treat a missing "findList" key as "no data".
				Map<String, Object> map = new HashMap<String, Object>();
				// If the body is not a JSON object, or findList is not an array, the JSONException
				// is printed. Success is still reported, with whatever was put so far: here, an
				// empty map.
				try {
					JSONObject json = new JSONObject(result);
					if (!json.isNull("findList")) {
						JSONArray jArray = json.getJSONArray("findList");
						Gson gson = new Gson();
						// Gson converts the array's JSON text into FindBean objects. The anonymous
						// TypeToken keeps the generic element type, which erasure would otherwise
						// lose.
						ArrayList<FindBean> findList = gson.fromJson(jArray.toString(),
								new TypeToken<ArrayList<FindBean>>(){}.getType());
						map.put("findList", findList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Success is reported with tag 1 whether or not parsing worked. The error listener
				// uses the same tag with a String instead of a Map, so the caller must check the
				// boolean before casting the third argument.
				callBack.result(true, 1,map);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false, 1, "服务器繁忙，请重试！");
			}
		}) {
		};
		// Only queues the request; the reply arrives later through the listeners, so nothing is
		// available when this method returns.
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void loadSignListData(HashMap<String, String> params, final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.LOAD_SIGN_LIST_DATA);
		StringRequest request = new StringRequest(Request.Method.GET, newUrl,
				new Response.Listener<String>() {
			
			@Override
			public void onResponse(String result) {
				// Example: {"continueDays":3,"isSign":1,"content":["a","b"],"list":[]} yields
				// continueDays=3, isSign=1, contents=[a, b] and an empty signBoardList.
				Map<String,Object> map = new HashMap<>();
				try {
					JSONObject json = new JSONObject(result);
					if(!json.isNull("continueDays"))
					{
						// getInt throws JSONException if the value is not numeric. That jumps to
						// the catch and leaves every later field out of the map.
						int continueDays = json.getInt("continueDays");
						map.put("continueDays",continueDays);
					}
					if(!json.isNull("isSign"))
					{
						int isSign = json.getInt("isSign");
						map.put("isSign",isSign);
					}
					if(!json.isNull("content"))
					{
						JSONArray c = json.getJSONArray("content");
						List<String> contents = new ArrayList<String>();
						for(int j=0;j<c.length();j++)
						{
							// Each element is stored as its string form, so numbers or nested
							// objects in content become text rather than failing. The map key is
							// "contents", not the JSON name "content".
							contents.add(c.get(j).toString());
						}
						map.put("contents",contents);
					}
					if (!json.isNull("list")) {
						JSONArray jArray = json.getJSONArray("list");
						Gson gson = new Gson();
						// The "list" array is exposed under the key "signBoardList".
						ArrayList<SignBoardBean.SignBoardListBean> signBoardList = gson.fromJson(jArray.toString(),
								new TypeToken<ArrayList<SignBoardBean.SignBoardListBean>>(){}.getType());
						map.put("signBoardList", signBoardList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Tag 7 is used for both the success and the error callback of this request.
				callBack.result(true, 7,map);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false, 7, "服务器繁忙，请重试！");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void getSignBoardData(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.GET_SIGN_BOARD_DATA);
		StringRequest request = new StringRequest(Request.Method.GET, newUrl,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Map<String, Object> map = new HashMap<String, Object>();
				try {
					JSONObject json = new JSONObject(result);
					// isCheck is always put in the map and is false unless code is exactly 100.
					// The code itself is stored only when present.
					boolean isCheck = false;
					if(!json.isNull("code"))
					{
						int code = json.getInt("code");
						if(code==100){
							isCheck = true;
						}
						map.put("code", code);
					}
					map.put("isCheck", isCheck);
					if (!json.isNull("msg")) {
						// The shape of msg depends on the code. With 100, its text is parsed by
						// Gson into SignBoardSuccess under "msgBean"; otherwise it stays a plain
						// String under "msg". A reply therefore fills at most one of these two
						// keys.
						if(isCheck){
							// getString on a nested object returns its JSON text, which is what
							// Gson parses here.
							String msg = json.getString("msg");
							Gson gson = new Gson();
							SignBoardSuccess msgBean = gson.fromJson(msg, SignBoardSuccess.class);
							map.put("msgBean", msgBean);
						}else{
							String msg = json.getString("msg");
							map.put("msg", msg);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callBack.result(true, 8,
						map);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false, 8, "服务器繁忙，请重试！");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void getWinningRecordData(HashMap<String, String> params,IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,HomeConfig.GET_WINNING_RECORD_DATA);
		StringRequest request = new StringRequest(Method.GET, newUrl, new Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Map<String,Object> map = new HashMap<>();
				try {
					JSONObject json = new JSONObject(response);
					if(!json.isNull("list")){
						Gson gson = new Gson();
						// getString on the array yields its JSON text for Gson. The result is
						// stored under the key "wList" rather than "list".
						String result = json.getString("list");
						ArrayList<WinningRecordBean> wList = gson.fromJson(result,
								new TypeToken<ArrayList<WinningRecordBean>>(){}.getType());
						map.put("wList", wList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Uses tag 1, as do getFindList, getGrowUpTaskList and getHonourDesc, so a shared
				// callback cannot tell these replies apart by the tag alone.
				callBack.result(true, 1,map);
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false, 1, "服务器繁忙，请重试！");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void getShareSuccess(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.GET_SHARE_SUCCESS);
		StringRequest request = new StringRequest(Request.Method.GET, newUrl,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Map<String, Object> map = new HashMap<String,Object>();
				try {
					JSONObject json = new JSONObject(result);
					boolean isCheck = false;
					if(!json.isNull("code"))
					{
						int code = json.getInt("code");
						// Here success is code 0, not 100 as elsewhere in this class. The code
						// value itself is not put in the map, only isCheck.
						if(code==0){
							isCheck = true;
						}
					}
					map.put("isCheck", isCheck);
					if(!json.isNull("msg")){
						String msg = json.getString("msg");
						map.put("msg", msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Tag 13 marks both outcomes of this request.
				callBack.result(true, 13, map);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false, 13,"服务器繁忙，请重试！");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void getGrowUpTaskList(HashMap<String, String> params, IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,HomeConfig.GET_GROW_UP_TASK_DATA);
		StringRequest request = new StringRequest(Method.GET, newUrl, new Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				// Four independent optional keys are filled: list (GrowUpTaskBean objects), desc
				// (strings), img and msg. A JSONException on one field leaves the later ones
				// unset.
				Map<String,Object> map = new HashMap<>();
				try {
					JSONObject json = new JSONObject(response);
					if(!json.isNull("list")){
						Gson gson = new Gson();
						String result = json.getString("list");
						ArrayList<GrowUpTaskBean> list = gson.fromJson(result, 
								new TypeToken<ArrayList<GrowUpTaskBean>>(){}.getType());
						map.put("list", list);
					}
					if(!json.isNull("desc")){
						JSONArray jArray = json.getJSONArray("desc");
						List<String> list = new ArrayList<String>();
						for(int i=0;i<jArray.length();i++){
							// Each desc entry is stored via toString, so non-string elements
							// become their text form.
							list.add(jArray.get(i).toString());
						}
						map.put("desc", list);
					}
					if(!json.isNull("img")){
						String string = json.getString("img");
						map.put("img", string);
					}
					if(!json.isNull("msg")){
						String string = json.getString("msg");
						map.put("msg", string);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callBack.result(true, 1, map);
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false, 1, "服务器繁忙，请重试！");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void receiveReward(HashMap<String, String> params,
			IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.RECEIVE_REWARD);
		StringRequest request = new StringRequest(Method.GET, newUrl, new Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Map<String,Object> map = new HashMap<>();
				try {
					JSONObject json = new JSONObject(response);
					boolean isCheck = false;
					// list is read only inside this block, so a reply without code never yields
					// the bean even if list is present.
					if(!json.isNull("code")){
						int code = json.getInt("code");
						// Only 100 counts as success; any other code leaves isCheck false, but
						// list is still parsed.
						if(code==100)
							isCheck = true;
						if(!json.isNull("list")){
							String string = json.getString("list");
							Gson gson = new Gson();
							// Here list is a single object parsed into one GrowUpTaskBean, not an
							// array as in getGrowUpTaskList.
							GrowUpTaskBean bean = gson.fromJson(string, GrowUpTaskBean.class);
							map.put("list", bean);
						}
					}
					map.put("isCheck", isCheck);
					if(!json.isNull("msg")){
						String string = json.getString("msg");
						map.put("msg", string);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Tag 3 marks both outcomes of this request.
				callBack.result(true, 3, map);
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false, 3, "服务器繁忙，请重试！");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void completeTask(HashMap<String, String> params,
			IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.COMPLETE_TASK);
		StringRequest request = new StringRequest(Method.GET, newUrl, new Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Map<String,Object> map = new HashMap<>();
				try {
					JSONObject json = new JSONObject(response);
					boolean isCheck = false;
					// Same check as receiveReward: code 100 sets isCheck; a missing or different
					// code leaves it false. The code is not copied into the map.
					if(!json.isNull("code")){
						int code = json.getInt("code");
						if(code==100)
							isCheck = true;
					}
					map.put("isCheck", isCheck);
					if(!json.isNull("msg")){
						String string = json.getString("msg");
						map.put("msg", string);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Tag 14 marks both outcomes of this request.
				callBack.result(true, 14, map);
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false, 14, "服务器繁忙，请重试！");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void getHonour(HashMap<String, String> params,
			IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.GET_HONOUR);
		StringRequest request = new StringRequest(Method.GET, newUrl, new Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Map<String,Object> map = new HashMap<>();
				// The whole body is parsed as one Honour object, with no JSONObject step. An empty
				// body, or a JsonParseException, leaves the map without "honour" while success is
				// still reported.
				if(!TextUtils.isEmpty(response)){
					try {
						Gson gson = new Gson();
						Honour honour = gson.fromJson(response, Honour.class);
						map.put("honour", honour);
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
				}
				callBack.result(true, 4, map);
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false, 4, "服务器繁忙，请重试！");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void getHonourDesc(HashMap<String, String> params,
			IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.GET_HONOUR_DESC);
		StringRequest request = new StringRequest(Method.GET, newUrl, new Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Map<String,Object> map = new HashMap<>();
				try {
					JSONObject json = new JSONObject(response);
					if(!json.isNull("list")){
						String string = json.getString("list");
						Gson gson = new Gson();
						ArrayList<HonourRule> list = gson.fromJson(string, 
								new TypeToken<ArrayList<HonourRule>>(){}.getType());
						map.put("list", list);
					}
					// desc is read here as a single String, unlike the string array under the same
					// name in getGrowUpTaskList.
					if(!json.isNull("desc")){
						String desc = json.getString("desc");
						map.put("desc", desc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callBack.result(true, 1, map);
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.result(false, 1, "服务器繁忙，请重试！");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}
	
}
