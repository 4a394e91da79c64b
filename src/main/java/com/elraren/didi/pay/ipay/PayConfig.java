/*
 * Holds the app id of the ipay payment channel as a constant.
 */
package com.elraren.didi.pay.ipay;

public class PayConfig {
    public final static String appid = "YOUR_IPAY_APP_ID";
}
