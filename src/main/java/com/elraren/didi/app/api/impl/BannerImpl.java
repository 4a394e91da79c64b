/*
 * Fetches the banner list with a GET request and reports it through IHttpResult once Volley
 * delivers the answer, so getBannerList returns before any result arrives. The response body is
 * parsed directly as a JSON array of Banner and put in a map under "bannerList". A network error
 * sends false and a message string instead of a map, with the same value 2.
 */
package com.elraren.didi.app.api.impl;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IBanner;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.bean.Banner;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Banner实现类
 */
public class BannerImpl implements IBanner {

    @Override
    public void getBannerList(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.GET_BANNER_LIST);
        StringRequest request = new StringRequest(Method.GET, newUrl, new Listener<String>() {

            @Override
            public void onResponse(String result) {
                Map<String , Object> map = new HashMap<String,Object>();
                ArrayList<Banner> bannerList = null;

                // An empty body, or one Gson cannot parse, leaves bannerList null. The key is
                // still put and success is still reported as true, so callers must null-check the
                // list.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        bannerList = new Gson().fromJson(result,new TypeToken<ArrayList<Banner>>(){}.getType());
                    } catch (Exception e) {
                    }
                }
                map.put("bannerList", bannerList);
                callBack.result(true, 2, map);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                callBack.result(false, 2, "服务器繁忙，请重试！");
            }
        }) {


        };
        BaseApplication.getInstance().addToRequestQueue(request);
    }

}
