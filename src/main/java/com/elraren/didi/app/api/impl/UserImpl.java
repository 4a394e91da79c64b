/*
 * Implements the user-account network calls. Each method builds a Volley StringRequest and hands
 * it to the application's request queue. GET calls fold params into the URL, and POST calls return
 * the params from getParams. On a response, the listener parses the body, usually with org.json
 * and sometimes with Gson, into a map of flags and values. It passes that map to the IHttpResult
 * callback with true and a fixed per-method number. On a Volley error it passes false, the same
 * number and a fixed message string. Login, register and the third-party bind check also store the
 * token and the serialized User in SystemPreferences and set the user on the BaseApplication
 * instance, so other screens can read that shared state.
 */
package com.elraren.didi.app.api.impl;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.bean.User;
import com.elraren.didi.app.bean.WinningBean;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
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

/**
 * Holds no fields, so one instance can serve every call; all lasting effects go through
 * SystemPreferences and BaseApplication.
 */
public class UserImpl implements IUser {

    /**
     * Posts the credentials in params to the login endpoint. On code 100 the map gets flag=true,
     * and the token and user are stored. Any other code gives flag=false and, when the server
     * sends one, an errorMsg. If code is missing or the body is not JSON, the callback receives an
     * empty map with no flag, so callers must not assume flag exists.
     */
    @Override
    public void userLogin(final HashMap<String, String> params, final IHttpResult callBack) {
        // The version name is read from preferences once, when the request object is built, and
        // appended as a query value; the credentials themselves travel in the POST body.
        StringRequest request = new StringRequest(Request.Method.POST,
                HomeConfig.USER_LOGIN + "?version=" + SystemPreferences.getString(HomeConfig.KEY_SET_VERSION_NAME),//添加版本号
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // Starts empty and is handed to the callback whatever happens below, so
                        // its contents depend on how far parsing got.
                        Map<String, Object> map = new HashMap<>();
                        try {
                            // A JSONException from here on, including a body that is not a JSON
                            // object, skips the remaining steps, but the callback at the end still
                            // runs with the partial map.
                            JSONObject json = new JSONObject(result);
                            if (!json.isNull("code")) {
                                // 100 is the only success value here; any other number, for
                                // example 101, takes the failure branch.
                                if (json.getInt("code") == 100) {
                                    map.put("flag", true);
                                    if (!json.isNull("token")) {
                                        String token = json.getString("token");
                                        // Saved before userinfo is read, so if userinfo is present
                                        // but not an object and getJSONObject throws, the token is
                                        // already stored and flag=true is already in the map.
                                        SystemPreferences.save(HomeConfig.KEY_TOKEN, token);
                                    }

                                    if (!json.isNull("userinfo")) {
                                        JSONObject ject = json.getJSONObject("userinfo");
                                        // The userinfo object is turned back into text and mapped
                                        // onto User by Gson; fields missing from the JSON keep
                                        // User's defaults, and JSON keys User lacks are dropped.
                                        User user = new Gson().fromJson(ject.toString(), User.class);
                                        // The same User is kept in memory on the application and,
                                        // through the next two lines, saved as JSON. The saved
                                        // text is Gson's output for User, not the server's raw
                                        // userinfo.
                                        BaseApplication.getInstance().user = user;
                                        String strUser = new Gson().toJson(user);
                                        SystemPreferences.save(HomeConfig.KEY_USER, strUser);

                                        //绑定邮箱
                                        if (!TextUtils.isEmpty(user.getEmail())) {
                                            SystemPreferences.save(HomeConfig.KEY_BIND_EMAIL, user.getEmail());
                                        } else {
                                            // Removing the key when this user has no email stops
                                            // an email saved by an earlier login from surviving
                                            // into this session.
                                            SystemPreferences.remove(HomeConfig.KEY_BIND_EMAIL);
                                        }
                                    }
                                } else {
                                    // flag=false is put before errorMsg is read, so the caller
                                    // still sees the failure when errorMsg is missing or
                                    // malformed.
                                    map.put("flag", false);
                                    if (!json.isNull("errorMsg")) {
                                        JSONObject j = json.getJSONObject("errorMsg");
                                        String errorMsg = "";
                                        // If both a password and a username message are present,
                                        // the username one is read second and overwrites it. With
                                        // neither present, errorMsg stays the empty string.
                                        if (!j.isNull("password")) {
                                            errorMsg = j.getString("password");
                                        }

                                        if (!j.isNull("username")) {
                                            errorMsg = j.getString("username");
                                        }

                                        map.put("errorMsg", errorMsg);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reports true even for a rejected login. Here true only means the server
                        // answered, and the outcome is carried by flag.
                        callBack.result(true, 1, map);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // On a network or HTTP error the third argument is a String, not a map, so
                        // callers must check the first argument before casting.
                        callBack.result(false, 1, "服务器繁忙，请重试！");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The caller's map is sent as form fields when Volley builds the body, so it
                // should stay unchanged until the request runs.
                return params;
            }
        };

        // Enqueueing is asynchronous; this method returns before either listener fires.
        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches balance data by GET with params in the URL. isOpenPwd and free are put after the try
     * block, so both are always present. money and point default to 0 as a Long, but only once
     * parsing has reached them. coupon appears only when the server sends it.
     */
    @Override
    public void getMoney(HashMap<String, String> params, final IHttpResult callBack) {
        // params become part of the GET URL through StringUtil.appendGetUrl.
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.GET_MONEY);
        StringRequest request = new StringRequest(Request.Method.GET,
                newUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Map<String, Object> map = new HashMap<>();

                        int free = 0;
                        // Starts false so a missing or non-1 ppwd still yields a definite value.
                        boolean isOpenPwd = false;   //标记是否开启支付密码

                        try {
                            JSONObject json = new JSONObject(result);
                            if (!json.isNull("commission")) {
                                // commission is kept only on the application object and is never
                                // put in the result map.
                                BaseApplication.getInstance().commission = json.getString("commission");
                            }

                            if (!json.isNull("money")) {
                                map.put("money", json.getLong("money"));
                            } else {
                                // new Long(0) keeps money a Long in both branches, so callers can
                                // cast it the same way.
                                map.put("money", new Long(0));
                            }

                            if (!json.isNull("point")) {
                                map.put("point", json.getLong("point"));
                            } else {
                                map.put("point", new Long(0));
                            }

                            if (!json.isNull("ppwd")) {
                                // Only 1 turns the payment password flag on; 0 or any other number
                                // leaves it false.
                                if (json.getInt("ppwd") == 1)
                                    isOpenPwd = true;
                            }

                            if (!json.isNull("free")) {
                                free = json.getInt("free");
                            }

                            if (!json.isNull("coupon")) {
                                String coupon = json.getString("coupon");
                                map.put("coupon", coupon);
                                // coupon goes both into the map and onto the application object,
                                // so a later screen can read it without this callback.
                                BaseApplication.getInstance().coupon = coupon;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        map.put("isOpenPwd", isOpenPwd);
                        map.put("free", free);
                        // With a null callBack the call still updates commission and coupon on the
                        // application object.
                        if (null != callBack)
                            callBack.result(true, 1, map);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        if (null != callBack)
                            callBack.result(false, 1, "服务器繁忙，请重试！");
                    }
                }) {

        };

        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * GETs the account check endpoint and returns the raw integer under state, with no
     * interpretation here. The map is empty if state is missing or the body does not parse. The
     * number passed to the callback is 1.
     */
    @Override
    public void checkAccount(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.CHECK_ACCOUNT);
        StringRequest request = new StringRequest(Request.Method.GET,
                newUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Map<String, Object> map = new HashMap<>();

                        try {
                            JSONObject json = new JSONObject(result);
                            if (!json.isNull("state")) {
                                map.put("state", json.getInt("state"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        callBack.result(true, 1, map);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        callBack.result(false, 1, "服务器繁忙，请重试！");
                    }
                }) {

        };

        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Requests a code to be sent. isSend is true only when errcode equals 100. It is put after the
     * try block, so the key is present even when the body cannot be parsed. The number passed is
     * 2.
     */
    @Override
    public void appSendCode(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.APP_SEND_CODE);
        StringRequest request = new StringRequest(Request.Method.GET,
                newUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Map<String, Object> map = new HashMap<>();
                        // Defaults to false, so a missing errcode or any value other than 100
                        // reports not sent.
                        boolean isSend = false;

                        try {
                            JSONObject json = new JSONObject(result);
                            if (!json.isNull("errcode")) {
                                if (json.getInt("errcode") == 100) {
                                    isSend = true;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        map.put("isSend", isSend);

                        // sendCode calls the same endpoint but tags its result 1 and uses
                        // different keys.
                        callBack.result(true, 2, map);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        callBack.result(false, 2, "服务器繁忙，请重试！");
                    }
                }) {

        };

        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * isPass is true only when state is 1, for example state 0 gives false. Unlike appSendCode,
     * the key is absent when state is missing. The number passed is 3.
     */
    @Override
    public void checkCode(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.CHECK_CODE);
        StringRequest request = new StringRequest(Request.Method.GET,
                newUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Map<String, Object> map = new HashMap<>();

                        try {
                            JSONObject json = new JSONObject(result);
                            if (!json.isNull("state")) {
                                int state = json.getInt("state");
                                boolean isPass = false;
                                if (state == 1)
                                    isPass = true;

                                map.put("isPass", isPass);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // On a parse failure this still reports true with an empty map, so callers
                        // must check for isPass before reading it.
                        callBack.result(true, 3, map);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        callBack.result(false, 3, "服务器繁忙，请重试！");
                    }
                }) {

        };

        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Follows the same flow as userLogin, but the bound-email key is not touched and only the
     * username error message is read. The number passed is 5.
     */
    @Override
    public void userRegister(final HashMap<String, String> params, final IHttpResult callBack) {
        StringRequest request = new StringRequest(Request.Method.POST,
                HomeConfig.USER_REGISTER + "?version=" + SystemPreferences.getString(HomeConfig.KEY_SET_VERSION_NAME), //添加版本号
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Map<String, Object> map = new HashMap<>();

                        try {
                            JSONObject json = new JSONObject(result);
                            if (!json.isNull("code")) {
                                if (json.getInt("code") == 100) {
                                    map.put("flag", true);
                                    // As in login, the token is saved before userinfo is read, so
                                    // it is stored even if userinfo later fails to parse.
                                    if (!json.isNull("token")) {
                                        String token = json.getString("token");
                                        SystemPreferences.save(HomeConfig.KEY_TOKEN, token);
                                    }

                                    if (!json.isNull("userinfo")) {
                                        JSONObject ject = json.getJSONObject("userinfo");
                                        // The same Gson round trip as login, so the user saved
                                        // here has the same shape as one saved by userLogin.
                                        User user = new Gson().fromJson(ject.toString(), User.class);
                                        BaseApplication.getInstance().user = user;
                                        String strUser = new Gson().toJson(user);
                                        SystemPreferences.save(HomeConfig.KEY_USER, strUser);
                                    }
                                } else {
                                    map.put("flag", false);
                                    if (!json.isNull("errorMsg")) {
                                        JSONObject j = json.getJSONObject("errorMsg");
                                        // Stays empty when errorMsg has no username entry, for
                                        // example when the server reports only a password problem.
                                        String errorMsg = "";
                                        if (!j.isNull("username")) {
                                            errorMsg = j.getString("username");
                                        }
                                        map.put("errorMsg", errorMsg);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        callBack.result(true, 5, map);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        callBack.result(false, 5, "服务器繁忙，请重试！");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * POSTs to the password recovery endpoint. Success is signalled by error equal to 0, unlike
     * the code==100 checks elsewhere in this class. isSend is put only when the error key exists.
     * The number passed is 1.
     */
    @Override
    public void userFindPassword(final HashMap<String, String> params, final IHttpResult callBack) {
        // null params keep the URL to the bare endpoint, because the fields travel in the POST
        // body instead.
        String newUrl = StringUtil.appendGetUrl(null, HomeConfig.USER_FIND_PASSWORD);
        StringRequest request = new StringRequest(Request.Method.POST,
                newUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Map<String, Object> map = new HashMap<>();
                        boolean isSend = false;

                        try {
                            JSONObject json = new JSONObject(result);
                            // Logs the whole parsed response at debug level.
                            Log.d("UserImpl", json.toString());
                            if (!json.isNull("error")) {
                                int state = json.getInt("error");

                                // Only 0 counts as sent. Any other value copies msg when present:
                                // error 1 with a msg gives isSend=false plus msg.
                                if (state == 0) {
                                    isSend = true;
                                } else if (!json.isNull("msg")) {
                                    String msg = json.getString("msg");
                                    map.put("msg", msg);
                                }

                                map.put("isSend", isSend);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        callBack.result(true, 1, map);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        callBack.result(false, 1, "服务器繁忙，请重试！");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The form fields are produced through StringUtil.postParams at send time rather
                // than passed through unchanged as in userLogin.
                return StringUtil.postParams(params);
            }
        };

        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Maps the whole response body directly onto User with Gson instead of reading fields through
     * org.json. It only returns the User: nothing is saved to preferences or set on the
     * application. The number passed is 2.
     */
    @Override
    public void userInfo(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.USER_INFO);
        StringRequest request = new StringRequest(Request.Method.GET,
                newUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Map<String, Object> map = new HashMap<>();
                        // An empty body skips parsing and yields an empty map, so callers must
                        // check for the user key.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                User user = new Gson().fromJson(result, User.class);
                                map.put("user", user);
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }

                        callBack.result(true, 2, map);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        callBack.result(false, 2, "服务器繁忙，请重试！");
                    }
                }) {

        };

        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Uses the same endpoint as appSendCode but reports isSendSuc and a fixed status message. The
     * number passed is 1.
     */
    @Override
    public void sendCode(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.APP_SEND_CODE);
        StringRequest request = new StringRequest(Request.Method.GET,
                newUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Map<String, Object> map = new HashMap<>();
                        boolean isSendSuc = false;

                        try {
                            JSONObject json = new JSONObject(result);

                            if (!json.isNull("errcode")) {
                                if (json.getInt("errcode") == 100) {
                                    isSendSuc = true;
                                } else {
                                    isSendSuc = false;
                                }

                                // isSendSuc is put only when errcode exists.
                                map.put("isSendSuc", isSendSuc);
                            }
                            // Runs even when errcode is missing. In that case msg holds the
                            // failure text while isSendSuc is absent.
                            if (isSendSuc) {
                                map.put("msg", "发送成功");
                            } else {
                                map.put("msg", "发送失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        callBack.result(true, 1, map);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        callBack.result(false, 1, "服务器繁忙，请重试！");
                    }
                }) {

        };

        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Verifies a code against the payment password message endpoint; state 1 means verified. As in
     * sendCode, msg is set from isVerifySuc whether or not state was present. The number passed is
     * 2.
     */
    @Override
    public void checkSendCode(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.CHECK_PAYMENT_PW_MSG);
        StringRequest request = new StringRequest(Request.Method.GET,
                newUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Map<String, Object> map = new HashMap<>();
                        boolean isVerifySuc = false;

                        try {
                            JSONObject json = new JSONObject(result);
                            if (!json.isNull("state")) {
                                int code = json.getInt("state");
                                if (code == 1) {
                                    isVerifySuc = true;
                                } else {
                                    isVerifySuc = false;
                                }

                                map.put("isVerifySuc", isVerifySuc);
                            }
                            // When the body parses but has no state, isVerifySuc stays false, so
                            // msg reports failure and the isVerifySuc key is absent.
                            if (isVerifySuc) {
                                map.put("msg", "验证成功");
                            } else {
                                map.put("msg", "验证失败");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        callBack.result(true, 2, map);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        callBack.result(false, 2, "服务器繁忙，请重试！");
                    }
                }) {

        };

        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Asks whether a third-party account is bound. State 1 means bound, and then the token, the
     * User and the bound-email key are stored just as in userLogin. Any other state gives
     * isBind=false and leaves stored data untouched. The number passed is 5.
     */
    @Override
    public void isBindThird(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.IS_BIND_THIRD);
        StringRequest request = new StringRequest(Request.Method.GET,
                newUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            JSONObject json = new JSONObject(result);
                            if (!json.isNull("state")) {
                                int code = json.getInt("state");
                                boolean isBind;
                                if(code == 1){
                                    isBind = true;
                                    if (!json.isNull("token")) {
                                        String token = json.getString("token");
                                        SystemPreferences.save(HomeConfig.KEY_TOKEN, token);
                                    }

                                    if (!json.isNull("userinfo")) {
                                        // userinfo is read with getString, which on Android
                                        // returns the nested object's JSON text, so Gson parses
                                        // the same content as login's getJSONObject path.
                                        User user = new Gson().fromJson(json.getString("userinfo"), User.class);
                                        BaseApplication.getInstance().user = user;
                                        String strUser = new Gson().toJson(user);
                                        SystemPreferences.save(HomeConfig.KEY_USER, strUser);

                                        if (!TextUtils.isEmpty(user.getEmail())) {
                                            SystemPreferences.save(HomeConfig.KEY_BIND_EMAIL, user.getEmail());
                                        } else {
                                            // Clears any email left by a previous account when the
                                            // bound user has none.
                                            SystemPreferences.remove(HomeConfig.KEY_BIND_EMAIL);
                                        }
                                    }
                                }else{
                                    isBind = false;
                                }

                                // Put only when state exists, so a body without state reaches the
                                // callback as an empty map.
                                map.put("isBind", isBind);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        callBack.result(true, 5, map);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        callBack.result(false, 5, "服务器繁忙，请重试！");
                    }
                }) {

        };

        BaseApplication.getInstance().addToRequestQueue(request);

    }

    /**
     * Sends the third-party login by GET and logs both the URL and the response body. The body is
     * not parsed, and the callback is invoked with no arguments.
     */
    @Override
    public void thirdLogin(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.THIRD_LOGIN);
        Log.d("UserImpl", newUrl);
        StringRequest request = new StringRequest(Request.Method.GET,
                newUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("UserImpl", s);
                        callBack.result();
                    }
                },
                null);

        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Checks whether a phone number is registered. isRegister is true only for state 1, and the
     * key is absent when state is missing. The number passed is 1.
     */
    @Override
    public void checkPhone(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.CHECK_PHONE);
        StringRequest request = new StringRequest(Request.Method.GET,
                newUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Map<String, Object> map = new HashMap<>();

                        try {
                            JSONObject json = new JSONObject(result);
                            if (!json.isNull("state")) {
                                int code = json.getInt("state");
                                boolean isRegister;
                                if(code == 1){
                                    isRegister = true;
                                }else{
                                    isRegister = false;
                                }

                                map.put("isRegister", isRegister);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        callBack.result(true, 1, map);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        callBack.result(false, 1, "服务器繁忙，请重试！");
                    }
                }) {

        };

        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * POSTs binding data as form fields built by StringUtil.postParams. The number passed is 1.
     */
    @Override
    public void bindThird(final HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(null, HomeConfig.BIND_THIRD);
        StringRequest request = new StringRequest(Request.Method.POST,
                newUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Map<String, Object> map = new HashMap<>();

                        try {
                            JSONObject json = new JSONObject(result);
                            // Defaults to false, so a parsed body without code still yields
                            // isBindSuc=false.
                            boolean isBindSuc = false;
                            if (!json.isNull("code")) {
                                if (json.getInt("code") == 100) {
                                    isBindSuc = true;
                                } else {
                                    isBindSuc = false;
                                    // msg is copied only on a non-100 code, for example code 101
                                    // with a msg gives isBindSuc=false plus msg.
                                    if (!json.isNull("msg")) {
                                        map.put("msg", json.getString("msg"));
                                    }
                                }
                            }
                            // Put whenever the body parses, so only an unparsable body leaves the
                            // map without isBindSuc.
                            map.put("isBindSuc", isBindSuc);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        callBack.result(true, 1, map);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        callBack.result(false, 1, "服务器繁忙，请重试！");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return StringUtil.postParams(params);
            }
        };

        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Validates the stored session. isLogin is true only for code 100, and a missing code leaves
     * it false. Because the key is put inside the try block, a body that is not JSON gives an
     * empty map instead. The number passed is 1.
     */
    @Override
    public void checkToken(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.CHECK_TOKEN);
        StringRequest request = new StringRequest(Request.Method.GET,
                newUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Map<String, Object> map = new HashMap<>();
                        boolean isLogin = false;

                        try {
                            JSONObject json = new JSONObject(result);
                            if (!json.isNull("code")) {
                                if (json.getInt("code") == 100) {
                                    isLogin = true;
                                } else {
                                    isLogin = false;
                                }
                            }
                            map.put("isLogin", isLogin);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        callBack.result(true, 1, map);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        callBack.result(false, 1, "服务器繁忙，请重试！");
                    }
                }) {

        };

        BaseApplication.getInstance().addToRequestQueue(request);
    }
    
    /**
     * Here success is code 200, not 100. On 200 the info array becomes a list of WinningBean.
     * Otherwise msg is copied when present. The number passed is 2.
     */
    @Override
    public void checkWinning(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.CHECK_WINNING);
        StringRequest request = new StringRequest(Request.Method.GET,
                newUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Map<String, Object> map = new HashMap<>();

                        try {
                            JSONObject json = new JSONObject(result);
                            if (!json.isNull("code")) {
                                if (json.getInt("code") == 200) {
                                    if (!json.isNull("info")) {
                                        JSONArray jArray = json.getJSONArray("info");
                                        // The TypeToken subclass carries the full
                                        // ArrayList<WinningBean> type to Gson, so each element
                                        // becomes a WinningBean rather than a generic map.
                                        ArrayList<WinningBean> winningBean = new Gson().fromJson(jArray.toString(), new TypeToken<ArrayList<WinningBean>>(){}.getType());
                                        map.put("winningBean", winningBean);
                                    }
                                } else {
                                    if (!json.isNull("msg")) {
                                        String msg = json.getString("msg");
                                        map.put("msg", msg);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        callBack.result(true, 2, map);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        callBack.result(false, 2, "服务器繁忙，请重试！");
                    }
                }) {

        };

        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Reports the server's raw code under code. This method does not clear the token or user from
     * preferences or the application. callBack may be null. The number passed is 6.
     */
    @Override
    public void userLogout(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.USER_LOGOUT);
        StringRequest request = new StringRequest(Request.Method.GET,
                newUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Map<String, Object> map = new HashMap<>();

                        try {
                            JSONObject json = new JSONObject(result);
                            if (!json.isNull("code")) {
                                map.put("code", json.getInt("code"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(null!=callBack)
                            callBack.result(true, 6, map);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        if(null!=callBack)
                            callBack.result(false, 6, "服务器繁忙，请重试！");
                    }
                }) {

        };

        BaseApplication.getInstance().addToRequestQueue(request);
    }
    
    /**
     * Returns the key string when the server sends one. callBack may be null. The number passed is
     * 7.
     */
    @Override
    public void getGroup(HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.GET_GROUP);
        StringRequest request = new StringRequest(Request.Method.GET,
                newUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Map<String, Object> map = new HashMap<>();

                        try {
                            JSONObject json = new JSONObject(result);
                            if (!json.isNull("key")) {
                                String key = json.getString("key");
                                map.put("key", key);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(null!=callBack)
                            callBack.result(true, 7, map);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        if(null!=callBack)
                            callBack.result(false, 7, "服务器繁忙，请重试！");
                    }
                }) {

        };

        BaseApplication.getInstance().addToRequestQueue(request);
    }

	/**
	 * Reads two counters: new_order_tip is returned as goodsWinning and new_act_order_tip as
	 * actWinning. Each key is present only if the server sent it. The number passed is 2.
	 */
	@Override
	public void isWinning(HashMap<String, String> params, final IHttpResult callBack) {
		 String newUrl = StringUtil.appendGetUrl(params, HomeConfig.IS_WINNING);
	        StringRequest request = new StringRequest(Request.Method.GET,
	                newUrl,
	                new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String result) {
	                        Map<String, Object> map = new HashMap<>();

	                        try {
	                            JSONObject json = new JSONObject(result);
	                            if (!json.isNull("new_order_tip")) {
	                                // getInt also accepts a numeric string, for example "3" gives
	                                // 3; a non-numeric value throws and skips the second counter.
	                                map.put("goodsWinning", json.getInt("new_order_tip"));
	                            }
	                            if (!json.isNull("new_act_order_tip")) {
	                                map.put("actWinning", json.getInt("new_act_order_tip"));
	                            }
	                        } catch (JSONException e) {
	                            e.printStackTrace();
	                        }

	                        callBack.result(true, 2, map);
	                    }
	                },
	                new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError arg0) {
	                        callBack.result(false, 2, "服务器繁忙，请重试！");
	                    }
	                }) {

	        };

	        BaseApplication.getInstance().addToRequestQueue(request);
		
	}
}
