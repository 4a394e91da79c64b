/*
 * Wraps the cart endpoints in Volley string requests and turns each JSON answer into a map handed
 * to IHttpResult. Most methods build a GET URL from the caller's params. cartSave instead POSTs
 * the params as a form body, with the stored token, a fixed source tag and the saved version name
 * in the query. Each method that takes a callback passes its own fixed integer on both the success
 * and the error path, with a map on success and a message string on failure. cartChangenum takes
 * no callback and only logs.
 */
package com.elraren.didi.app.api.impl;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.ICart;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.bean.Cart;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.Logger;
import com.elraren.didi.app.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车实现类
 */
public class CartImpl implements ICart {

    @Override
    public void getCartList(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.GET_CART_LIST);

        StringRequest request = new StringRequest(Method.GET, newUrl, new Listener<String>() {
            @Override
            public void onResponse(String result) {
                Logger.i("购物车列表", result);
                Map<String, Object> map = new HashMap<String, Object>();

                // A missing or null "list" leaves the map without a "cartList" key, and a body
                // that is not a JSON object is only logged. Either way success is still reported
                // as true with code 10, so callers see null for the list.
                try {
                    JSONObject json = new JSONObject(result);
                    if (!json.isNull("list")) {
                        JSONArray jArray = json.getJSONArray("list");
                        ArrayList<Cart> cartList = new Gson().fromJson(jArray.toString(), new TypeToken<ArrayList<Cart>>() {
                        }.getType());
                        map.put("cartList", cartList);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBack.result(true, 10, map);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                callBack.result(false, 10, "服务器繁忙，请重试！");
            }
        }) {
        };
        // Queueing is the last step. The listeners run later on Volley's delivery thread, which is
        // the main thread by default.
        BaseApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void cartAdd(HashMap<String, String> params, final IHttpResult callBack) {
        final String newUrl = StringUtil.appendGetUrl(params, HomeConfig.CART_ADD);
        StringRequest request = new StringRequest(Method.GET, newUrl, new Listener<String>() {
            @Override
            public void onResponse(String result) {
                Logger.i("添加单个购车", result);
                Map<String, Object> map = new HashMap<String, Object>();

                // code keeps -1 when the body does not parse or has no "code". Example:
                // {"code":100,"productId":"7"} gives code 100 and productId "7". {"code":100}
                // without productId throws in getString after code is already 100, so the map gets
                // code 100 but no "productId" key.
                int code = -1;
                try {
                    JSONObject json = new JSONObject(result);
                    if (!json.isNull("code")) {
                        code = json.getInt("code");
                        if (code == 100) {
                            String productId = json.getString("productId");
                            map.put("productId", productId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("code", code);
                callBack.result(true, 100, map);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                callBack.result(false, 100, "服务器繁忙，请重试！");
            }
        }) {
        };
        BaseApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void cartSave(final HashMap<String, String> params, final IHttpResult callBack) {
        // The token is read from preferences and URL-encoded as UTF-8 so characters such as '&' or
        // '+' do not break the query string. If encoding throws, the raw token is used.
        String token = SystemPreferences.getString(HomeConfig.KEY_TOKEN);
        try {
            token = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only the query carries the token, source tag and version, and the version name is
        // appended without encoding.
        StringRequest request = new StringRequest(Method.POST, HomeConfig.CART_SAVE + "?token=" + token + "&tokenSource="
                        + "__android__" + "&version="
                        + SystemPreferences.getString(HomeConfig.KEY_SET_VERSION_NAME),
                new Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        Logger.i("合并购物车", result);
                        // isCallBackSuc becomes true whenever the body parses as a JSON object,
                        // whatever fields it holds. A non-JSON body leaves it false but still
                        // reports success true with code 8.
                        boolean isCallBackSuc = false;

                        try {
                            JSONObject json = new JSONObject(result);
                            if (json != null) {
                                isCallBackSuc = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        map.put("isCallBackSuc", isCallBackSuc);
                        callBack.result(true, 8, map);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                callBack.result(false, 8, "服务器繁忙，请重试！");
            }
        }) {
            // Volley reads these params when it builds the POST body and form-encodes them. The
            // caller's map is captured by reference, so changes made to it before the request is
            // sent end up in the body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        BaseApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void cartDel(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.CART_DEL);
        StringRequest request = new StringRequest(Method.GET, newUrl, new Listener<String>() {
            @Override
            public void onResponse(String result) {
                // The response is only logged. The callback always gets an empty map with code 2,
                // so success here means only that the server answered.
                Logger.i("删除购车", result);
                Map<String, Object> map = new HashMap<String, Object>();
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

    @Override
    public void cartChangenum(HashMap<String, String> params) {
        // Fire-and-forget: the result and any error are only logged, so the caller learns nothing
        // about whether the quantity changed.
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.CART_CHANGENUM);
        StringRequest request = new StringRequest(Method.GET, newUrl, new Listener<String>() {
            @Override
            public void onResponse(String result) {
                Logger.i("修改购物车数量", result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Logger.i("修改购物车数量", arg0);
            }
        }) {
        };
        BaseApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void cartCheck(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.CART_CHECK);

        StringRequest request = new StringRequest(Method.GET, newUrl, new Listener<String>() {
            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<String, Object>();
                // invalid -1 and num 0 survive unless code is 100 and those fields are present.
                // code stays 0 when the body has no "code" or does not parse. Example:
                // {"code":100,"num":3} gives invalid -1, num 3, code 100, while {"code":5,"num":3}
                // gives invalid -1, num 0, code 5.
                int invalid = -1;
                int num = 0;
                int code = 0;
                try {
                    JSONObject json = new JSONObject(result);
                    if (!json.isNull("code")) {
                        code = json.getInt("code");
                        if (code == 100) {
                            if (!json.isNull("invalid")) {
                                invalid = json.getInt("invalid");
                            }
                            if (!json.isNull("num")) {
                                num = json.getInt("num");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("invalid", invalid);
                map.put("num", num);
                map.put("code", code);
                callBack.result(true, 3, map);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                callBack.result(false, 3, "服务器繁忙，请重试！!!!");
            }
        }) {
        };
        BaseApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void cartInvalid(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.CART_INVALID);
        StringRequest request = new StringRequest(Method.GET, newUrl, new Listener<String>() {
            @Override
            public void onResponse(String result) {
                // Like cartDel, the body is ignored entirely and an empty map is sent with code 4.
                Map<String, Object> map = new HashMap<String, Object>();
                callBack.result(true, 4, map);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                callBack.result(false, 4, "服务器繁忙，请重试！");
            }
        }) {
        };
        BaseApplication.getInstance().addToRequestQueue(request);
    }

}
