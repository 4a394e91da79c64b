/*
 * Sends account-related HTTP requests to the endpoints named in HomeConfig and turns each JSON
 * reply into a result for an IHttpResult callback. In almost every method, parameters become a URL
 * or a form body, the request goes onto the shared Volley queue held by BaseApplication, and a
 * listener parses the reply into a map with fixed keys such as isSuc or msg. That map, or a parsed
 * bean, is then passed to callBack.result(ok, tag, payload). Avatar upload goes through
 * HttpUtils_2 instead, and reads the token and version from SystemPreferences. The user profile
 * call updates the application's cached user and its saved copy, and the all-address call fills
 * the AddressData singleton.
 */
package com.elraren.didi.app.api.impl;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.bean.Address;
import com.elraren.didi.app.bean.AllAddress;
import com.elraren.didi.app.bean.SecutitySettingMsgBean;
import com.elraren.didi.app.bean.User;
import com.elraren.didi.app.bean.VirtualAddress;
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
import com.google.gson.JsonParseException;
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
 * Has no fields, so its methods share no state through the instance. Each method returns as soon
 * as its request is queued and reports later through the callback it was given. Every failure path
 * passes the same fixed server-busy message as its payload. Each method passes one integer tag on
 * both its success and failure paths, so a caller can tell the replies apart.
 */
public class InfoImpl implements IInfo {
	@Override
	public void getAddressList(HashMap<String, String> params,
	        final IHttpResult callBack) {
		// All parameters go into the query string of a GET, except in the calls that carry a new
		// password, which post them.
		String newUrl = StringUtil.appendGetUrl(params,
		        HomeConfig.GET_ADDRESS_LIST);
		StringRequest request = new StringRequest(Method.GET, newUrl,
		        new Listener<String>() {
			        @Override
			        public void onResponse(String result) {
				        // A reply with no list leaves this map empty, and that still counts as
				        // success below.
				        Map<String, Object> map = new HashMap<String, Object>();
				        try {
					        JSONObject json = new JSONObject(result);
					        if (json.isNull("list")) {
					        } else {
						        // getJSONArray throws JSONException when list holds something
						        // other than an array; the catch turns that into a failure.
						        JSONArray jArray = json.getJSONArray("list");
						        // The array is written back to text and handed to Gson with a
						        // TypeToken. A raw ArrayList.class would lose the element type,
						        // and Gson would then produce maps instead of Address objects.
						        ArrayList<Address> addsList = new Gson()
						                .fromJson(jArray.toString(),
						                        new TypeToken<ArrayList<Address>>() {
						                        }.getType());
						        map.put("addsList", addsList);
					        }
				        } catch (JSONException e) {
					        e.printStackTrace();
					        // Here a malformed body is reported as a failure with the same message
					        // the network error path uses. The return stops the success call below
					        // from also firing.
					        callBack.result(false, 1, "服务器繁忙，请重试！");
					        return;
				        }
				        callBack.result(true, 1, map);
			        }
		        }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError arg0) {
				        // Any Volley error ends here, including a timeout, no connection or a
				        // status outside 2xx, and it carries tag 1 just as the success path does.
				        callBack.result(false, 1, "服务器繁忙，请重试！");
			        }
		        }) {

		};
		// Queuing is the last step. No callback can run until the shared queue dispatches this
		// request.
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void addAddress(HashMap<String, String> params,
	        final IHttpResult callBack) {
		// Parameters, including the fields of the new address, are appended to the GET URL by
		// appendGetUrl.
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.ADD_ADDRESS);
		StringRequest request = new StringRequest(Method.GET, newUrl,
		        new Listener<String>() {
			        @Override
			        public void onResponse(String result) {
				        Map<String, Object> map = new HashMap<String, Object>();
				        try {
					        JSONObject json = new JSONObject(result);
					        if (json.isNull("code")) {
					        } else {
						        // Success depends only on code being exactly 100, and any other
						        // number gives false. A missing or null code leaves isSuc out of
						        // the map, so an absent key means the outcome is unknown. A code
						        // that cannot be read as an int throws and goes to the catch.
						        boolean isSuc = json.getInt("code") == 100 ? true
						                : false;
						        map.put("isSuc", isSuc);
					        }
					        if (json.isNull("msg")) {
					        } else {
						        String msg = json.getString("msg");
						        map.put("msg", msg);
					        }
					        // The new record's id is copied whenever it is present, whatever the
					        // code. getString returns it as text even if the server sends a
					        // number.
					        if (!json.isNull("id")) {
					        	String id = json.getString("id");
						        map.put("id", id);
					        }
				        } catch (JSONException e) {
					        e.printStackTrace();
					        // Same as the list call: a body that is not valid JSON becomes a
					        // failure with tag 1, and the return skips the success call.
					        callBack.result(false, 1, "服务器繁忙，请重试！");
					        return;
				        }
				        // Tag 1 on success, matching the error listener below.
				        callBack.result(true, 1, map);
			        }
		        }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError arg0) {
				        callBack.result(false, 1, "服务器繁忙，请重试！");
			        }
		        }) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void delAddress(HashMap<String, String> params,
	        final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.DEL_ADDRESS);
		StringRequest request = new StringRequest(Method.GET, newUrl,
		        new Listener<String>() {
			        @Override
			        public void onResponse(String result) {
				        Map<String, Object> map = new HashMap<String, Object>();
				        try {
					        JSONObject json = new JSONObject(result);
					        if (json.isNull("code")) {
					        } else {
						        boolean isSuc = json.getInt("code") == 100 ? true
						                : false;
						        map.put("isSuc", isSuc);
					        }
					        if (json.isNull("msg")) {
					        } else {
						        String msg = json.getString("msg");
						        map.put("msg", msg);
					        }
				        } catch (JSONException e) {
					        // A malformed body only prints the stack trace here. The callback
					        // below still reports true, with whatever keys were filled before the
					        // exception, possibly none. Most of the methods that follow handle
					        // parse errors the same way.
					        e.printStackTrace();
				        }
				        // Uses tag 2 on both paths, while the address list and add calls use 1.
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
	public void editProfile(HashMap<String, String> params,
	        final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
		        HomeConfig.EDIT_PROFILE);
		StringRequest request = new StringRequest(Method.GET, newUrl,
		        new Listener<String>() {
			        @Override
			        public void onResponse(String result) {
				        Map<String, Object> map = new HashMap<String, Object>();
				        // Writes the whole raw response body to the debug log under the tag cyd.
				        Log.d("cyd", result);
				        try {
					        JSONObject json = new JSONObject(result);
					        if (json.isNull("code")) {
					        } else {
						        // The same code-equals-100 rule sets isSuc; msg is copied when
						        // present.
						        boolean isSuc = json.getInt("code") == 100 ? true
						                : false;
						        map.put("isSuc", isSuc);
					        }
					        if (json.isNull("msg")) {
					        } else {
						        String msg = json.getString("msg");
						        map.put("msg", msg);
					        }
				        } catch (JSONException e) {
					        e.printStackTrace();
				        }
				        callBack.result(true, 1, map);
			        }
		        }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError arg0) {
				        callBack.result(false, 1, "服务器繁忙，请重试！");
			        }
		        }) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void userProfile(HashMap<String, String> params,
	        final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
		        HomeConfig.USER_PROFILE);
		StringRequest request = new StringRequest(Method.GET, newUrl,
		        new Listener<String>() {
			        @Override
			        public void onResponse(String result) {
				        Log.d("cyd", result);
				        Map<String, Object> map = new HashMap<String, Object>();
				        // An empty body skips both parsing and the cache update, and is reported
				        // as success with an empty map.
				        if (!TextUtils.isEmpty(result)) {
					        User user;
					        try {
						        // Gson maps the whole body onto User. A JsonParseException is the
						        // only case in this listener that reports a failure.
						        user = new Gson().fromJson(result, User.class);
					        } catch (JsonParseException e) {
						        e.printStackTrace();
						        callBack.result(false, 5, "服务器繁忙，请重试！");
						        return;
					        }
					        map.put("user", user);
					        // Only avatar and nickname are merged into the user the application
					        // already holds, so the other fields of that object keep their values.
					        // This requires the application user to be non-null when the reply
					        // arrives.
					        User oldUser = BaseApplication
					                .getInstance().user;
					        oldUser.setAvatar(user.getAvatar());
					        oldUser.setNickname(user.getNickname());
					        BaseApplication.getInstance().user = oldUser;
					        // The merged user is stored in memory first, then serialized and saved
					        // under KEY_USER so preferences hold the same object.
					        String strUser = new Gson().toJson(oldUser);
					        SystemPreferences.save(HomeConfig.KEY_USER, strUser);
				        }
				        // The payload holds the freshly parsed user under the key user, not the
				        // merged cached one.
				        callBack.result(true, 5, map);
			        }
		        }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError arg0) {
				        callBack.result(false, 5, "服务器繁忙，请重试！");
			        }
		        }) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void editLoginPwd(final HashMap<String, String> params,
	        final IHttpResult callBack) {
		// Built with null parameters, so appendGetUrl adds none of the password fields to the URL;
		// they travel only in the POST body that getParams supplies.
		String newUrl = StringUtil.appendGetUrl(null,
		        HomeConfig.EDIT_LOGIN_PWD);
		StringRequest request = new StringRequest(Method.POST, newUrl,
		        new Listener<String>() {
			        @Override
			        public void onResponse(String result) {
				        Map<String, Object> map = new HashMap<String, Object>();
				        try {
					        JSONObject json = new JSONObject(result);
					        if (json.isNull("code")) {
					        } else {
						        // The result key here is isEditSuc rather than isSuc; it is true
						        // only for code 100.
						        boolean isEditSuc = json.getInt("code") == 100 ? true
						                : false;
						        map.put("isEditSuc", isEditSuc);
					        }
					        if (json.isNull("msg")) {
					        } else {
						        String msg = json.getString("msg");
						        map.put("msg", msg);
					        }
				        } catch (JSONException e) {
					        e.printStackTrace();
				        }
				        // Tag 1 on success, and also after a parse error, since the catch does not
				        // return.
				        callBack.result(true, 1, map);
			        }
		        }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError arg0) {
				        callBack.result(false, 1, "服务器繁忙，请重试！");
			        }
		        }) {
			// Volley calls getParams when it builds the POST body and form-encodes the returned
			// map. params is declared final so this anonymous subclass can capture it.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return StringUtil.postParams(params);
			}
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void bindSendMsg(HashMap<String, String> params,
	        final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
		        HomeConfig.BIND_SEND_MSG);
		StringRequest request = new StringRequest(Method.GET, newUrl,
		        new Listener<String>() {
			        @Override
			        public void onResponse(String result) {
				        Map<String, Object> map = new HashMap<String, Object>();
				        try {
					        JSONObject json = new JSONObject(result);
					        if (json.isNull("code")) {
					        } else {
						        // The outcome of this call is stored under isSendSuc.
						        boolean isSendSuc = json.getInt("code") == 100 ? true
						                : false;
						        map.put("isSendSuc", isSendSuc);
					        }
					        if (json.isNull("msg")) {
					        } else {
						        String msg = json.getString("msg");
						        map.put("msg", msg);
					        }
				        } catch (JSONException e) {
					        e.printStackTrace();
				        }
				        callBack.result(true, 1, map);
			        }
		        }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError arg0) {
				        callBack.result(false, 1, "服务器繁忙，请重试！");
			        }
		        }) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void bindValidMsg(HashMap<String, String> params,
	        final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
		        HomeConfig.BIND_VALID_MSG);
		StringRequest request = new StringRequest(Method.GET, newUrl,
		        new Listener<String>() {
			        @Override
			        public void onResponse(String result) {
				        Map<String, Object> map = new HashMap<String, Object>();
				        try {
					        JSONObject json = new JSONObject(result);
					        if (json.isNull("code")) {
					        } else {
						        // The outcome of this call is stored under isVerifySuc, again true
						        // only for code 100.
						        boolean isVerifySuc = json.getInt("code") == 100 ? true
						                : false;
						        map.put("isVerifySuc", isVerifySuc);
					        }
					        if (json.isNull("msg")) {
					        } else {
						        String msg = json.getString("msg");
						        map.put("msg", msg);
					        }
				        } catch (JSONException e) {
					        e.printStackTrace();
				        }
				        // Tag 2 on both paths.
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
	public void uploadAvatar(RequestParams params,
	        final IHttpResult callBack) {
		// This call builds its own query string instead of using appendGetUrl. The stored token is
		// percent-encoded first so characters such as + or & cannot break the URL.
		String token = SystemPreferences.getString(HomeConfig.KEY_TOKEN);
		try {
			// The platform always supports UTF-8, so the catch is not reached in practice; if it
			// were, the raw token would be sent.
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A new HttpUtils_2 is created for each upload, and the caller's RequestParams are passed
		// to send as the request body.
		HttpUtils_2 http = new HttpUtils_2();
		// The query string carries the encoded token, a fixed tokenSource value and the app
		// version read from preferences. The version is appended without encoding.
		http.send(
		        HttpRequest.HttpMethod.POST,
		        HomeConfig.UPLOAD_AVATAR + "?token=" + token
		                + "&tokenSource=__android__&version="
		                + SystemPreferences.getString(HomeConfig.KEY_SET_VERSION_NAME), params,
		        new RequestCallBack<String>() {
			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo) {
				        String result = responseInfo.result;
				        Map<String, Object> map = null;
				        try {
					        map = new HashMap<String, Object>();
					        JSONObject json = new JSONObject(result);
					        // Starts false, so a reply with no error field still reports a failed
					        // upload. Only error equal to 0 means success:
					        // {"error":0,"basename":"a.jpg"} gives isUploadSuc true and basename
					        // a.jpg, while {"error":3} gives isUploadSuc false and no basename.
					        boolean isUploadSuc = false;
					        if (json.isNull("error")) {
					        } else {
						        int error = json.getInt("error");
						        isUploadSuc = (error == 0) ? true : false;
					        }
					        map.put("isUploadSuc", isUploadSuc);
					        if (json.isNull("basename")) {
					        } else {
						        String basename = json.getString("basename");
						        map.put("basename", basename);
					        }
				        } catch (JSONException e) {
					        e.printStackTrace();
				        }
				        // Tag 7 on success. A JSONException still leads here, with an empty or
				        // partly filled map.
				        callBack.result(true, 7, map);
			        }

			        @Override
			        public void onFailure(HttpException error, String msg) {
				        // The failure path uses the same tag 7; the library's exception and
				        // message are not passed on.
				        callBack.result(false, 7, "服务器繁忙，请重试！");
			        }
		        });
	}

	@Override
	public void SecuritySettingUserMsg(
	        HashMap<String, String> params, final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
		        HomeConfig.SECURITY_SETTING_MSG);
		StringRequest request = new StringRequest(Method.GET, newUrl,
		        new Listener<String>() {
			        @Override
			        public void onResponse(String result) {
				        Gson gson = new Gson();
				        SecutitySettingMsgBean secutityBean;
				        try {
					        // The whole body maps onto SecutitySettingMsgBean. On success that
					        // bean itself is the payload, not a map.
					        secutityBean = gson.fromJson(
					                result, SecutitySettingMsgBean.class);
				        } catch (JsonParseException e) {
					        e.printStackTrace();
					        // Only malformed JSON reaches this; it is reported as a failure with
					        // tag 2 and the return skips the success call.
					        callBack.result(false, 2, "服务器繁忙，请重试！");
					        return;
				        }
				        callBack.result(true, 2, secutityBean);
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
	public void openPayPw(final HashMap<String, String> params,
	        final IHttpResult callBack) {
		// As in editLoginPwd, the fields are kept out of the URL and posted through getParams.
		String newUrl = StringUtil.appendGetUrl(null,
		        HomeConfig.OPEN_PAY_PW);
		StringRequest request = new StringRequest(Method.POST, newUrl,
		        new Listener<String>() {
			        @Override
			        public void onResponse(String result) {
				        Map<String, Object> map = new HashMap<String, Object>();
				        try {
					        JSONObject json = new JSONObject(result);
					        if (json.isNull("code")) {
					        } else {
						        boolean isEditSuc = json.getInt("code") == 100 ? true
						                : false;
						        map.put("isEditSuc", isEditSuc);
					        }
					        if (json.isNull("msg")) {
					        } else {
						        String msg = json.getString("msg");
						        map.put("msg", msg);
					        }
				        } catch (JSONException e) {
					        e.printStackTrace();
				        }
				        // Tag 3 on both paths, with the outcome under isEditSuc.
				        callBack.result(true, 3, map);
			        }
		        }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError arg0) {
				        callBack.result(false, 3, "服务器繁忙，请重试！");
			        }
		        }) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return StringUtil.postParams(params);
			}
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void revisePayPw(final HashMap<String, String> params,
	        final IHttpResult callBack) {

		// The URL is built without parameters; getParams below posts them.
		String newUrl = StringUtil.appendGetUrl(null,
		        HomeConfig.REVISE_PAY_PW);
		StringRequest request = new StringRequest(Method.POST, newUrl,
		        new Listener<String>() {
			        @Override
			        public void onResponse(String result) {

				        Map<String, Object> map = new HashMap<String, Object>();
				        try {
					        JSONObject json = new JSONObject(result);
					        if (json.isNull("code")) {
					        } else {
						        boolean isEditSuc = json.getInt("code") == 100 ? true
						                : false;
						        map.put("isEditSuc", isEditSuc);
					        }
					        if (json.isNull("msg")) {
					        } else {
						        String msg = json.getString("msg");
						        map.put("msg", msg);
					        }
				        } catch (JSONException e) {
					        e.printStackTrace();
				        }
				        // Tag 1 on both paths, with the outcome under isEditSuc.
				        callBack.result(true, 1, map);

			        }
		        }, new Response.ErrorListener() {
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

	@Override
	public void openSmallPayPw(HashMap<String, String> params,
	        final IHttpResult callBack) {
		// Parameters for this call go into the URL of a GET, not into a POST body.
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.OPEN_SMALL_PW);
		StringRequest request = new StringRequest(Method.GET, newUrl,
		        new Listener<String>() {
			        @Override
			        public void onResponse(String result) {

				        Map<String, Object> map = new HashMap<String, Object>();
				        try {
					        JSONObject json = new JSONObject(result);
					        if (json.isNull("code")) {
					        } else {
						        boolean isEditSuc = json.getInt("code") == 100 ? true
						                : false;
						        map.put("isEditSuc", isEditSuc);
					        }
					        if (json.isNull("msg")) {
					        } else {
						        String msg = json.getString("msg");
						        map.put("msg", msg);
					        }
				        } catch (JSONException e) {
					        e.printStackTrace();
				        }
				        // Tag 1 on both paths; the outcome is under isEditSuc and msg is copied
				        // when present.
				        callBack.result(true, 1, map);

			        }
		        }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError arg0) {
				        callBack.result(false, 1, "服务器繁忙，请重试！");
			        }
		        }) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}
	@Override
    public void closePayPw(HashMap<String, String> params,
                           final IHttpResult callBack) {
		// Also a GET with the parameters in the URL.
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.CLOSE_PAY_PW);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {
			@Override
			public void onResponse(String result) {

				Map<String, Object> map = new HashMap<String, Object>();
				try {
					JSONObject json = new JSONObject(result);
					if (json.isNull("code")) {
					} else {
						boolean isEditSuc = json.getInt("code") == 100 ? true
								: false;
								map.put("isEditSuc", isEditSuc);
					}
					if (json.isNull("msg")) {
					} else {
						String msg = json.getString("msg");
						map.put("msg", msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Tag 3 on both paths, with the outcome under isEditSuc.
				callBack.result(true, 3, map);

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				callBack.result(false, 3, "服务器繁忙，请重试！");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void closeSmallPayPw(HashMap<String, String> params,
			final IHttpResult callBack) {
		// A GET like its open counterpart, with the parameters in the URL.
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.CLOSE_SMALL_PW);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {
			@Override
			public void onResponse(String result) {

				Map<String, Object> map = new HashMap<String, Object>();
				try {
					JSONObject json = new JSONObject(result);
					if (json.isNull("code")) {
					} else {
						boolean isEditSuc = json.getInt("code") == 100 ? true
								: false;
								map.put("isEditSuc", isEditSuc);
					}
					if (json.isNull("msg")) {
					} else {
						String msg = json.getString("msg");
						map.put("msg", msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Tag 3 on both paths, the same tag closePayPw uses.
				callBack.result(true, 3, map);

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				callBack.result(false, 3, "服务器繁忙，请重试！");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void updataSmallPayPw(HashMap<String, String> params,
			final IHttpResult callBack) {
		// A GET with the parameters in the URL.
		String newUrl = StringUtil.appendGetUrl(params, HomeConfig.UPDATA_SMALL_PW);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {
			@Override
			public void onResponse(String result) {

				Map<String, Object> map = new HashMap<String, Object>();
				try {
					JSONObject json = new JSONObject(result);
					if (json.isNull("code")) {
					} else {
						boolean isEditSuc = json.getInt("code") == 100 ? true
								: false;
								map.put("isEditSuc", isEditSuc);
					}
					if (json.isNull("msg")) {
					} else {
						String msg = json.getString("msg");
						map.put("msg", msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Tag 2 on both paths, with the outcome under isEditSuc.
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
    public void openProtection(HashMap<String, String> params,
                           final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.open_entry_protection);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {
			@Override
			public void onResponse(String result) {
				Map<String, Object> map = new HashMap<String, Object>();
				try {
					JSONObject json = new JSONObject(result);
					if (json.isNull("code")) {
					} else {
						boolean isEditSuc = json.getInt("code") == 100 ? true
								: false;
								// Although the local variable is isEditSuc, the outcome is stored
								// under isSendSuc, the same key bindSendMsg uses.
								map.put("isSendSuc", isEditSuc);
					}
					if (json.isNull("msg")) {
					} else {
						String msg = json.getString("msg");
						map.put("msg", msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Tag 1 on both paths.
				callBack.result(true, 1, map);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				callBack.result(false, 1, "服务器繁忙，请重试！");
			}
		}) {
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void closeProtection(HashMap<String, String> params,
			final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.colse_entry_protection);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {
			@Override
			public void onResponse(String result) {
				Map<String, Object> map = new HashMap<String, Object>();
				try {
					JSONObject json = new JSONObject(result);
					if (json.isNull("code")) {
					} else {
						boolean isEditSuc = json.getInt("code") == 100 ? true
								: false;
								// Stored under isSendSuc, like openProtection, with the same
								// code-equals-100 rule.
								map.put("isSendSuc", isEditSuc);
					}
					if (json.isNull("msg")) {
					} else {
						String msg = json.getString("msg");
						map.put("msg", msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Tag 2 on both paths.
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

	/********* 虚拟地址 *********/

	@Override
    public void getVirtualAdrs(HashMap<String, String> params,
                           final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.GET_VIRTUAL_ADRS);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							// A reply with no list yields an empty map, which is still reported as
							// success.
							if (json.isNull("list")) {

							} else {
								// getString returns the array as JSON text, and Gson turns it into
								// VirtualAddress objects through the TypeToken. A JSONException
								// here is only printed, and success is still reported.
								ArrayList<VirtualAddress> vList = new Gson()
										.fromJson(json.getString("list"),
												new TypeToken<ArrayList<VirtualAddress>>() {
												}.getType());
								map.put("vList", vList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Tag 1 on both paths; the list is under vList when present.
						callBack.result(true, 1, map);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						callBack.result(false, 1, "服务器繁忙，请重试！");
					}
				}) {

		};
		BaseApplication.getInstance().addToRequestQueue(request);

	}

	@Override
    public void addVirtualAddress(HashMap<String, String> params,
                              final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.ADD_VIRTUAL_ADDRESS);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							// Defaults to false, so a reply without code counts as a failed add.
							boolean isAddSuc = false;
							if (!json.isNull("code")) {
								int code = json.getInt("code");
								if (code == 100) {
									isAddSuc = true;
								}
							}

							// The id is taken only on success. {"code":100,"id":"9"} gives id 9
							// and isAddSuc true, while {"code":101,"id":"9","msg":"m"} gives only
							// msg m and isAddSuc false.
							if (isAddSuc) {
								if (!json.isNull("id")) {
									map.put("id", json.getString("id"));
								}
							}
							if (!json.isNull("msg")) {
								map.put("msg", json.getString("msg"));
							}
							// Put last, so it is missing only when a JSONException stopped parsing
							// earlier; otherwise it is always in the map.
							map.put("isAddSuc", isAddSuc);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Tag 4 on both paths.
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

	@Override
    public void deleteVirtualAddress(HashMap<String, String> params,
                                 final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.DELETE_VIRTUAL_ADDRESS);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							JSONObject json = new JSONObject(result);
							if (json.isNull("code")) {
							} else {
								// The same code-equals-100 rule sets isSuc; a missing code leaves
								// the key out.
								boolean isSuc = json.getInt("code") == 100 ? true
										: false;
										map.put("isSuc", isSuc);
							}
							if (json.isNull("msg")) {
							} else {
								String msg = json.getString("msg");
								map.put("msg", msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Tag 2 on both paths, the same tag delAddress uses.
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
    public void getAllAddresslist(HashMap<String, String> params,
                              final IHttpResult callBack) {
		String newUrl = StringUtil.appendGetUrl(params,
				HomeConfig.GET_ALL_ADDRESS_LIST);
		StringRequest request = new StringRequest(Method.GET, newUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						Map<String, Object> map = new HashMap<String, Object>();
						// An empty body is reported as success with an empty map and does not
						// touch AddressData.
						if (!TextUtils.isEmpty(result)) {
							AllAddress allAdrs;
							try {
								// The whole body maps onto AllAddress. Malformed JSON is reported
								// as a failure with tag 1, and the return skips everything below.
								allAdrs = new Gson().fromJson(result,
										AllAddress.class);
							} catch (JsonParseException e) {
								e.printStackTrace();
								callBack.result(false, 1, "服务器繁忙，请重试！");
								return;
							}
							// Goods addresses come first, then virtual ones. Each section is
							// skipped when it or its list is null, so 2 goods and 1 virtual
							// address give a 3-element list with the virtual one last.
							ArrayList<Address> addresses = new ArrayList<Address>();
							if (allAdrs.getGoods() != null && allAdrs.getGoods().getList() != null) {
								addresses.addAll(allAdrs.getGoods().getList());
							}
							if (allAdrs.getVirtual() != null && allAdrs.getVirtual().getList() != null) {
								addresses.addAll(allAdrs.getVirtual().getList());
							}
							// The merged list is handed to the AddressData singleton. The payload
							// is then read back through getAddresses rather than taken from the
							// local list, so it is whatever the singleton returns.
							AddressData.getInstance().setAddresses(addresses);
							map.put("allAdrs", AddressData.getInstance()
									.getAddresses());
						}
						// Tag 1 on success, matching the failure paths.
						callBack.result(true, 1, map);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						callBack.result(false, 1, "服务器繁忙，请重试！");
					}
				}) {

		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}
}
