/*
 * Fetches the leaderboard data with one HTTP GET and unpacks the response into a Map for
 * IHttpResult. The map can hold a list of LocalTyrant entries, an array of description strings, an
 * image field and a single extra LocalTyrant entry. A Volley error instead reports false with a
 * message string.
 */
package com.elraren.didi.app.api.impl;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IRich;
import com.elraren.didi.app.bean.LocalTyrant;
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
 * 大人
 *
 */
public class RichImpl implements IRich{

	/**
	 * 大人榜列表
	 */
	@Override
	public void richDetail(HashMap<String, String> params,final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.RICH_DETAIL);
		StringRequest request=new StringRequest(Request.Method.GET,newUrl, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				Map<String, Object> map = new HashMap<String, Object>();
				try {
					JSONObject json = new JSONObject(result);
					if(!json.isNull("list")){
						// The list is taken as its JSON text via getString and handed to Gson,
						// which builds the typed ArrayList.
						ArrayList<LocalTyrant> lList = new Gson().fromJson(json.getString("list"), new TypeToken<ArrayList<LocalTyrant>>(){}.getType());
						map.put("lList", lList);
					}
					if(!json.isNull("desc")){
						JSONArray jArray = json.getJSONArray("desc");
						// desc is copied into a String[] of the same length, so an empty array
						// yields a zero-length array rather than a missing key.
						String[] desc = new String[jArray.length()];
						for(int i=0;i<jArray.length();i++){
							desc[i] = jArray.getString(i);
						}
						map.put("desc", desc);
					}
					if(!json.isNull("img")){
						String img = json.getString("img");//广告图
						map.put("img", img);
					}
					if(!json.isNull("append")){
						// append is read as text; an empty string is skipped and adds no entry,
						// and any other text is parsed as one LocalTyrant object.
						String s = json.getString("append");//本期大人
						if(!TextUtils.isEmpty(s)){
							LocalTyrant append = new Gson().fromJson(s, LocalTyrant.class);
							map.put("append", append);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				// Code 1 is reported for both outcomes.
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
