/*
 * Calls the coupon endpoints through Volley and reports parsed results to IHttpResult as a map, or
 * as a message string when the request fails. getUserCouponsList sends a GET with the params in
 * the URL and returns the "list" array as RedPacket objects. usercouponsExchange POSTs the params
 * as a form body, with the stored token, source tag and version name in the query, and reports
 * whether the server code was 0.
 */
package com.elraren.didi.app.api.impl;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.ICoupons;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.bean.RedPacket;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券实现类
 */
public class CouponsImpl implements ICoupons {

    @Override
    public void getUserCouponsList(final HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.GET_USERCOUPONS_LIST);

        StringRequest request = new StringRequest(Method.GET, newUrl, new Listener<String>() {
            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<String, Object>();
                // A missing "list" or a body that is not a JSON object still reports success true
                // with code 9 and simply leaves "pList" out of the map. getString returns the
                // array's JSON text, which Gson then reads.
                try {
                    JSONObject json = new JSONObject(result);
                    if (!json.isNull("list")) {
                        ArrayList<RedPacket> pList = new Gson().fromJson(json.getString("list"), new TypeToken<ArrayList<RedPacket>>() {
                        }.getType());
                        map.put("pList", pList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBack.result(true, 9, map);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                callBack.result(false, 9, "服务器繁忙，请重试！");
            }
        }) {
        };
        BaseApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void usercouponsExchange(final HashMap<String, String> params, final IHttpResult callBack) {
        // The token is URL-encoded as UTF-8 for the query, and on an encoding failure the raw
        // token is kept.
        String token = SystemPreferences.getString(HomeConfig.KEY_TOKEN);
        try {
            token = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String s = HomeConfig.USERCOUPONS_EXCHANGE + "?token=" + token + "&tokenSource="
                + "__android__";
        StringRequest request = new StringRequest(Method.POST, HomeConfig.USERCOUPONS_EXCHANGE + "?token=" + token + "&tokenSource="
                + "__android__" + "&version="
                + SystemPreferences.getString(HomeConfig.KEY_SET_VERSION_NAME), new Listener<String>() {
            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<String, Object>();
                // Success here means code 0, unlike the cart calls that test for 100, and a
                // missing code or unparsable body leaves isExchangeSuc false. Example:
                // {"code":0,"msg":"ok"} gives true with msg "ok", and {"code":3,"msg":"x"} gives
                // false with msg "x".
                boolean isExchangeSuc = false;
                try {
                    JSONObject json = new JSONObject(result);
                    if (!json.isNull("code")) {
                        int code = json.getInt("code");
                        if (code == 0) {
                            isExchangeSuc = true;
                        }
                    }
                    // msg is copied whenever present, independent of code, and is absent from the
                    // map otherwise.
                    if (!json.isNull("msg")) {
                        String msg = json.getString("msg");
                        map.put("msg", msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("isExchangeSuc", isExchangeSuc);
                callBack.result(true, 6, map);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                callBack.result(false, 6, "服务器繁忙，请重试！");
            }
        }) {
            // The params map is returned as the POST form body when Volley builds the request, so
            // changes to it before sending show in the body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        BaseApplication.getInstance().addToRequestQueue(request);
    }

}
