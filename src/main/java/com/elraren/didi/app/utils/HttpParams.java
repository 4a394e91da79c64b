/*
 * Integer codes, kept as constants in one place so other code can refer to them by name. One group
 * numbers HTTP requests and results. The other group, with the *_FLAG names, numbers payment
 * channels from 0 to 4.
 */
package com.elraren.didi.app.utils;

public class HttpParams {
    public static final int HTTP_BASE = 100;
    public static final int HTTP_LOGON = 11;
    public static final int HTTP_FOUR = 4;
    public static final int HTTP_FIVE = 5;
    public static final int HTTP_SIX = 6;
    public static final int HTTP_SEVEN = 7;
    public static final int POST_ERROR = 404;
    
    public static final int HTTP_ONE = 1;
    public static final int HTTP_TWO = 2;    
    public static final int HTTP_THREE = 3;
    /**
     * These payment flags reuse the values 0 to 4, which also belong to HTTP_ONE to HTTP_FOUR.
     * Compare a code only against constants from its own group.
     */
    public static final int WXPAY_FLAG = 0;
    public static final int ALIPAY_FLAG = 1;
    public static final int UNIONPAY_FLAG = 2;
    public static final int AIPAY_FLAG=3;
    public static final int XQTPAY_FLAG=4;

    public static final int HTTP_EIGHT = 8;

    public static final int HTTP_NINE = 9;

    public static final int HTTP_TEN = 10;
    // 分享
    public static final int GET_SHARE_URL= 12;
    /**
     * With HTTP_LOGON at 11, the request codes run from 1 to 14 without gaps.
     */
    public static final int GET_SHARE_OPPORTUNITY = 13;
    // 完成任务
    public static final int COMPLETE_TASK = 14;
}
