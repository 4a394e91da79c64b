/*
 * Holds the WeChat app id that AppRegister registers with the WeChat SDK.
 */
package com.elraren.didi.pay.wxpay;

public class Constants {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

}
