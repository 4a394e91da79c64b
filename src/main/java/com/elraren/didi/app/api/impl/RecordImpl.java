/*
 * Fetches purchase records, orders, shared posts, points history and card codes, and submits
 * addresses, goods and confirmations, each through one HTTP GET sent with Volley. Every method
 * follows the same path. The param map and an endpoint constant from HomeConfig go to
 * StringUtil.appendGetUrl, and a StringRequest is built with a success listener and an error
 * listener. The request is then handed to the application-wide queue from BaseApplication. The
 * success listener parses the body with org.json, converts nested lists or objects with Gson, and
 * reports a Map through IHttpResult.result(true, tag, map); the error listener reports
 * result(false, tag, message). The class holds no fields, so calls are independent and need no
 * order.
 */
package com.elraren.didi.app.api.impl;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IRecord;
import com.elraren.didi.app.bean.BuyCodes;
import com.elraren.didi.app.bean.ExchangeRecordBean;
import com.elraren.didi.app.bean.GetGoods;
import com.elraren.didi.app.bean.IntegralDetailsBean;
import com.elraren.didi.app.bean.KaMiBean;
import com.elraren.didi.app.bean.MyBuyRecord;
import com.elraren.didi.app.bean.PeriodInfo;
import com.elraren.didi.app.bean.ShaiDan;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.utils.Logger;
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
 * 获取记录实现类
 *
 */

public class RecordImpl implements IRecord{

    /**
     * Reports the "list" array of the purchase-record response as "recordList", a list of
     * MyBuyRecord, under tag 1. If "list" is absent or JSON null, the map is empty but the
     * callback still receives true, so callers must check for the key rather than rely on the
     * flag.
     */
    @Override
    public void getMyBuyRecord(HashMap<String,String> param, final IHttpResult callBack) {
        // The param map reaches the server only through the URL built here, because the request is
        // a GET and its anonymous subclass overrides nothing, so no body is sent.
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.GET_MY_BUY_RECORD);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                // The map is created before parsing so the callback always gets a non-null map,
                // even when the body is not JSON and the JSONObject constructor throws.
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // either case skips the list.
                    if (!json.isNull("list")) {
                        JSONArray jArray = json.getJSONArray("list");
                        Gson gson = new Gson();
                        // The array is turned back into text and handed to Gson, since org.json
                        // cannot bind to bean classes; the TypeToken keeps the element type that
                        // generic erasure would otherwise lose.
                        ArrayList<MyBuyRecord> recordList = gson.fromJson(jArray.toString(), new TypeToken<ArrayList<MyBuyRecord>>() {}.getType());
                        map.put("recordList", recordList);
                    }

                } catch (JSONException e) {
                    // A parse failure is only printed; the call below still reports true with
                    // whatever keys were stored before the exception.
                    e.printStackTrace();
                }


                // true here means the HTTP call returned a response, not that the body was valid.
                // Tag 1 is also used by getMyBuyRecordDetail, getIntegralList, actOrderList,
                // limitJump and getExchangeData.
                callBack.result(true, 1, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On the error path the third argument is a fixed String message, not a Map, so a
                // callback handling both paths must check the flag before casting.
                callBack.result(false, 1, "服务器繁忙，请重试！");
            }
        }) {

        };
        // Nothing is sent until the request joins the shared queue; the listeners above run later,
        // when Volley delivers the response or the error.
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Reads a page of orders: "list" becomes "gList" of GetGoods and "totalCount" is stored as an
     * Integer, under tag 5. Each key is optional and filled independently of the other.
     */
    @Override
    public void getOrderList(HashMap<String,String> param, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.GET_ORDER_LIST);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    if (!json.isNull("list")) {
                        JSONArray jArray = json.getJSONArray("list");
                        Gson gson = new Gson();
                        ArrayList<GetGoods> gList = gson.fromJson(jArray.toString(), new TypeToken<ArrayList<GetGoods>>() {}.getType());
                        map.put("gList", gList);
                    }
                    if (!json.isNull("totalCount")) {
                        // getInt also accepts a numeric string, so "totalCount":"12" stores 12. A
                        // non-numeric value throws and leaves totalCount out, while gList, already
                        // stored, stays in the map.
                        map.put("totalCount", json.getInt("totalCount"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                callBack.result(true, 5, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 5, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Reports the shared-post list as "sList" of ShaiDan under tag 4, the same tag
     * getCardOperators uses.
     */
    @Override
    public void getTopicList(HashMap<String,String> param, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.GET_TOPIC_LIST);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                // The raw body is logged before parsing, so it appears in the log even when
                // parsing fails.
                Logger.i("获取我的晒单", result);

                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    if (!json.isNull("list")) {
                        JSONArray jArray = json.getJSONArray("list");
                        Gson gson = new Gson();
                        ArrayList<ShaiDan> sList = gson.fromJson(jArray.toString(), new TypeToken<ArrayList<ShaiDan>>() {}.getType());
                        map.put("sList", sList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                callBack.result(true, 4, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 4, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Reports one purchase: the "buyDetail" array as "codesList" of BuyCodes and the "periodInfo"
     * object as a PeriodInfo. buyDetail is parsed first, so if it is present but not an array,
     * getJSONArray throws and periodInfo is never read.
     */
    @Override
    public void getMyBuyRecordDetail(HashMap<String, String> param, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.GET_MY_BUY_RECORD_DETAIL);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    if (!json.isNull("buyDetail")) {
                        JSONArray jArray = json.getJSONArray("buyDetail");
                        Gson gson = new Gson();
                        ArrayList<BuyCodes> codesList = gson.fromJson(jArray.toString(), new TypeToken<ArrayList<BuyCodes>>() {}.getType());
                        map.put("codesList", codesList);
                    }
                    if (!json.isNull("periodInfo")) {
                        // getJSONObject throws when periodInfo is present but not an object, for
                        // example a string. In that case codesList, if already stored, stays in
                        // the map.
                        JSONObject periodJson = json.getJSONObject("periodInfo");
                        Gson gson = new Gson();
                        PeriodInfo periodInfo = gson.fromJson(periodJson.toString(), PeriodInfo.class);
                        map.put("periodInfo",periodInfo);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                callBack.result(true, 1, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 1, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Stores whether the server code equaled 100 as "isSubmitSuc", plus the server's "msg" when
     * present, under tag 7. Of the submit methods, only this one also writes the flag in the
     * catch, so its callback always finds the key.
     */
    @Override
    public void submitAddress(HashMap<String, String> param, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.SUBMIT_ADDRESS);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean isSubmitSuc = false;
                    // Success means exactly code 100, and a missing or null code counts as
                    // failure. A code that is not numeric makes getInt throw before the flag is
                    // stored, so "isSubmitSuc" is then stored as false in the catch.
                    if (!json.isNull("code") && json.getInt("code") == 100) {
                        isSubmitSuc = true;
                    }
                    // The flag is stored before msg is read, so a later failure cannot remove it
                    // from the map.
                    map.put("isSubmitSuc", isSubmitSuc);
                    if (!json.isNull("msg")) {
                        String msg = json.getString("msg");
                        map.put("msg", msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This also covers a body that is not JSON at all, such as an HTML error page,
                    // which makes the JSONObject constructor throw before anything is stored.
                    map.put("isSubmitSuc", false);
                }

                callBack.result(true, 7, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 7, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Parses the same way as submitAddress, under tag 10, but its catch adds nothing. A body that
     * is not JSON therefore reaches the callback as an empty map with no isSubmitSuc key.
     */
    @Override
    public void submitGoods(HashMap<String, String> param, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.SUBMIT_GOODS);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean isSubmitSuc = false;
                    // Only exactly 100 counts. With "code":200 the flag is false, and msg, if any,
                    // is still stored.
                    if (!json.isNull("code") && json.getInt("code") == 100) {
                        isSubmitSuc = true;
                    }
                    map.put("isSubmitSuc", isSubmitSuc);
                    if (!json.isNull("msg")) {
                        String msg = json.getString("msg");
                        map.put("msg", msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callBack.result(true, 10, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 10, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Sends the request to VIRTUAL_PRODUCT_SUBMIT and reports isSubmitSuc and msg under tag 2, the
     * only method here that uses that tag. The raw body is logged first.
     */
    @Override
    public void virtualProductSubmit(HashMap<String, String> param, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.VIRTUAL_PRODUCT_SUBMIT);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Logger.i("确认虚拟收货", result);
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean isSubmitSuc = false;
                    if (!json.isNull("code") && json.getInt("code") == 100) {
                        isSubmitSuc = true;
                    }
                    map.put("isSubmitSuc", isSubmitSuc);
                    if (!json.isNull("msg")) {
                        String msg = json.getString("msg");
                        map.put("msg", msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callBack.result(true, 2, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 2, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Reports the points history: "list" becomes "accountList" of IntegralDetailsBean.ListBean,
     * and "totalPoints" becomes an Integer, under tag 1.
     */
    @Override
    public void getIntegralList(HashMap<String, String> param, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.GET_INTEGRAL_LIST);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    if (!json.isNull("list")) {
                        JSONArray jArray = json.getJSONArray("list");
                        Gson gson = new Gson();
                        ArrayList<IntegralDetailsBean.ListBean> accountList = gson.fromJson(jArray.toString(), new TypeToken<ArrayList<IntegralDetailsBean.ListBean>>() {}.getType());
                        map.put("accountList", accountList);
                    }
                    if (!json.isNull("totalPoints")) {
                        // For example, "totalPoints":350 stores the Integer 350. If "list" is
                        // present but not an array, the exception happens first and totalPoints is
                        // skipped too.
                        map.put("totalPoints", json.getInt("totalPoints"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                callBack.result(true, 1, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 1, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }



    /**
     * Reports the check as "isCheck" plus the server's "msg" under tag 4, shared with
     * getTopicList.
     */
    @Override
    public void getCardOperators(HashMap<String, String> param, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.GET_CARD_OPERATORS);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                // The raw body goes to standard output here, not through Logger as in the other
                // logging methods.
                System.out.println(result);

                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean isCheck = false;
                    if (!json.isNull("code") && json.getInt("code") == 100) {
                        isCheck = true;
                    }
                    map.put("isCheck", isCheck);
                    if (!json.isNull("msg")) {
                        String msg = json.getString("msg");
                        map.put("msg", msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callBack.result(true, 4, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 4, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * "list" is read only when code is 100, so with any other code "kaMi" is absent even if the
     * server sends a list, while "type" is read on every code. Reported under tag 5, which
     * getOrderList and getJdCardList also use.
     */
    @Override
    public void getCardPwdCaMi(HashMap<String, String> param, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.GET_CARD_PWD_CAMI);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean isCheck = false;
                    if (!json.isNull("code") && json.getInt("code") == 100) {
                        isCheck = true;
                        // For example, {"code":100,"list":[...],"type":"x"} gives isCheck true,
                        // kaMi and type, while {"code":101,"type":"x"} gives isCheck false and
                        // type only.
                        if (!json.isNull("list")) {
                            JSONArray jArray = json.getJSONArray("list");
                            Gson gson = new Gson();
                            ArrayList<KaMiBean> KaMi = gson.fromJson(jArray.toString(), new TypeToken<ArrayList<KaMiBean>>() {}.getType());
                            // The map key is the lower-case "kaMi", not the variable's spelling.
                            map.put("kaMi", KaMi);
                        }
                    }
                    // isCheck is written after the list, so if the list fails to parse as an
                    // array, the flag is missing from the map rather than false.
                    map.put("isCheck", isCheck);
                    if (!json.isNull("type")) {
                        String type = json.getString("type");
                        map.put("type", type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callBack.result(true, 5, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 5, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Only the isCheck flag is reported, under tag 9, the same tag submitData uses; any msg from
     * the server is not passed on.
     */
    @Override
    public void getJDCard(HashMap<String, String> param, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.GET_JD_CARD);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean isCheck = false;
                    if (!json.isNull("code") && json.getInt("code") == 100) {
                        isCheck = true;
                    }
                    map.put("isCheck", isCheck);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callBack.result(true, 9, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 9, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * 查看充值卡密
     */
    @Override
    public void showCardPwdCaMi(HashMap<String, String> param, final IHttpResult callBack) {
        // On code 100 the server's "result" value is passed on under "result", under tag 6; on any
        // other code only isCheck false is sent. showJDCardPwd parses identically and differs only
        // in endpoint.
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.SHOW_CARD_PWD_CAMI);
        StringRequest strRequest = new StringRequest(Request.Method.GET, newUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean isCheck = false;
                    if (!json.isNull("code") && json.getInt("code") == 100) {
                        isCheck = true;
                        if (!json.isNull("result")) {
                            // getString converts a non-string value to text, so a number 123
                            // becomes "123" and the map value is always a String.
                            String resultText = json.getString("result");
                            map.put("result", resultText);
                        }
                    }
                    map.put("isCheck", isCheck);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callBack.result(true, 6, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 6, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * 获取京东E卡卡密
     */
    @Override
    public void showJDCardPwd(HashMap<String, String> param, final IHttpResult callBack) {
        // Same map shape and the same tag 6 as showCardPwdCaMi, so a callback shared by both
        // cannot tell the two replies apart by tag or keys.
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.GET_JD_CARD_PWD);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean isCheck = false;
                    if (!json.isNull("code") && json.getInt("code") == 100) {
                        isCheck = true;
                        if (!json.isNull("result")) {
                            String resultText = json.getString("result");
                            map.put("result", resultText);
                        }
                    }
                    map.put("isCheck", isCheck);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callBack.result(true, 6, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 6, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Unlike getCardPwdCaMi, "list" here is parsed as a single KaMiBean object and stored under
     * "bean", and only when code is 100; "type" is read on every code.
     */
    @Override
    public void getJdCardList(HashMap<String, String> param, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.GET_JD_CARD_LIST);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean isCheck = false;
                    if (!json.isNull("code") && json.getInt("code") == 100) {
                        isCheck = true;
                        if (!json.isNull("list")) {
                            Gson gson = new Gson();
                            // getString yields the JSON text of the value whatever its type, so
                            // org.json does no type check here; whether the value fits KaMiBean is
                            // left to Gson alone.
                            KaMiBean bean = gson.fromJson(json.getString("list"), KaMiBean.class);
                            map.put("bean", bean);
                        }
                    }
                    map.put("isCheck", isCheck);
                    if (!json.isNull("type")) {
                        String type = json.getString("type");
                        map.put("type", type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callBack.result(true, 5, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 5, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }



    /**
     * Uses the same keys, gList and totalCount, as getOrderList, but a different endpoint and tag
     * 1 instead of 5.
     */
    @Override
    public void actOrderList(HashMap<String, String> param, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.ACT_ORDER_LIST);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    if (!json.isNull("list")) {
                        Gson gson = new Gson();
                        // Reading "list" with getString instead of getJSONArray means a non-array
                        // value raises no JSONException here; the shape check is left to Gson.
                        ArrayList<GetGoods> gList = gson.fromJson(json.getString("list"), new TypeToken<ArrayList<GetGoods>>() {}.getType());
                        map.put("gList", gList);
                    }
                    if (!json.isNull("totalCount")) {
                        map.put("totalCount", json.getInt("totalCount"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                callBack.result(true, 1, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 1, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Parses like submitAddress under the same tag 7, but the catch stores nothing, so a body that
     * is not JSON leaves isSubmitSuc absent.
     */
    @Override
    public void actSubmitAddress(HashMap<String, String> param, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.ACT_SUBMIT_ADDRESS);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean isSubmitSuc = false;
                    if (!json.isNull("code") && json.getInt("code") == 100) {
                        isSubmitSuc = true;
                    }
                    map.put("isSubmitSuc", isSubmitSuc);
                    if (!json.isNull("msg")) {
                        String msg = json.getString("msg");
                        map.put("msg", msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callBack.result(true, 7, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 7, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Mirrors submitGoods under the same tag 10 against the ACT_SUBMIT_GOODS endpoint; a body that
     * is not JSON yields an empty map.
     */
    @Override
    public void actSubmitGoods(HashMap<String, String> param, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.ACT_SUBMIT_GOODS);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean isSubmitSuc = false;
                    if (!json.isNull("code") && json.getInt("code") == 100) {
                        isSubmitSuc = true;
                    }
                    map.put("isSubmitSuc", isSubmitSuc);
                    if (!json.isNull("msg")) {
                        String msg = json.getString("msg");
                        map.put("msg", msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callBack.result(true, 10, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 10, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }


    /**
     * Reports only "isSuc", true when code is exactly 100, under tag 1. A body that is not JSON
     * gives an empty map.
     */
    @Override
    public void limitJump(HashMap<String, String> param, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.LIMIT_JUMP);
        StringRequest strRequest = new StringRequest(Request.Method.GET, newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean isSuc = false;
                    if (!json.isNull("code") && json.getInt("code") == 100) {
                        isSuc = true;
                    }
                    map.put("isSuc", isSuc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callBack.result(true, 1, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 1, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Sends data to VIRTUAL_CARD_DATA and reports, under tag 9, isSuc and msg, plus url, script
     * and resultUrl only when code is 100.
     */
    @Override
    public void submitData(HashMap<String, String> param, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.VIRTUAL_CARD_DATA);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean isSuc = false;
                    if (!json.isNull("code") && json.getInt("code") == 100) {
                        isSuc = true;
                    }
                    // msg is kept whatever the code, so a failed submission can still carry the
                    // server's text.
                    if (!json.isNull("msg")) {
                        String msg = json.getString("msg");
                        map.put("msg", msg);
                    }
                    // For example, {"code":100,"url":"u","resultUrl":"r"} stores url and resultUrl
                    // but no script, while {"code":500,"url":"u"} stores no url at all.
                    if (isSuc) {
                        if (!json.isNull("url")) {
                            String url = json.getString("url");
                            map.put("url", url);
                        }
                        if (!json.isNull("script")) {
                            String script = json.getString("script");
                            map.put("script", script);
                        }
                        if (!json.isNull("resultUrl")) {
                            String resultUrl = json.getString("resultUrl");
                            map.put("resultUrl", resultUrl);
                        }

                    }
                    // isSuc is written last, after the optional fields. If reading code throws,
                    // "msg" is not stored and "isSuc" is stored as false in the catch.
                    map.put("isSuc", isSuc);
                } catch (JSONException e) {
                    e.printStackTrace();
                    map.put("isSuc", false);
                }

                callBack.result(true, 9, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 9, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Reports exchange records as "gList" of ExchangeRecordBean plus totalCount under tag 1.
     * getOrderList and actOrderList use the same key but hold GetGoods, so the element type of
     * gList depends on which method answered.
     */
    @Override
    public void getExchangeData(HashMap<String, String> param, final IHttpResult callBack) {
        String newUrl = StringUtil.appendGetUrl(param, HomeConfig.GET_EXCHANGE_RECORD);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                newUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(result);
                    if (!json.isNull("list")) {
                        Gson gson = new Gson();
                        // As in actOrderList, the list is passed to Gson as text, so org.json does
                        // not check that it is an array.
                        ArrayList<ExchangeRecordBean> gList = gson.fromJson(json.getString("list"), new TypeToken<ArrayList<ExchangeRecordBean>>() {}.getType());
                        map.put("gList", gList);
                    }
                    if (!json.isNull("totalCount")) {
                        map.put("totalCount", json.getInt("totalCount"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                callBack.result(true, 1, map);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.result(false, 1, "服务器繁忙，请重试！");
            }
        }) {

        };
        BaseApplication.getInstance().addToRequestQueue(strRequest);
    }

}
