/*
 * Fetches the operator list with a GET built from the caller's params and hands it to IHttpResult
 * as a map holding OperatorsBean objects under "operatorsList". A network failure sends false and
 * a message string instead, with the same code 2.
 */
package com.elraren.didi.app.api.impl;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IData;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.bean.OperatorsBean;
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
 * 数据实现类
 */
public class DataOperatorImpl implements IData {

    @Override
    public void getOperatorList(final HashMap<String, String> params, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.DATA_OPERATOR);

        StringRequest request = new StringRequest(Method.GET, newUrl, new Listener<String>() {
            @Override
            public void onResponse(String result) {

                Map<String, Object> map = new HashMap<String, Object>();

                // The list is pulled out as a JSONArray and turned back into text with toString so
                // Gson can map it to ArrayList<OperatorsBean>. A missing or null "list", or a body
                // that is not a JSON object, leaves the key out but still reports success true.
                try {
                    JSONObject json = new JSONObject(result);
                    if (!json.isNull("list")) {
                        JSONArray jArray = json.getJSONArray("list");
                        ArrayList<OperatorsBean> operatorsList = new Gson().fromJson(jArray.toString(), new TypeToken<ArrayList<OperatorsBean>>() {
                        }.getType());
                        map.put("operatorsList", operatorsList);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBack.result(true, 2, map);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                callBack.result(false, 2, "服务器繁忙，请重试！");
            }
        }) {

        };
        // Queueing returns at once, and the response arrives later through the listeners above.
        BaseApplication.getInstance().addToRequestQueue(request);

    }
}
