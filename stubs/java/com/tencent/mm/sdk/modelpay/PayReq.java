/*
 * Stands in for PayReq of the WeChat SDK (not served here): the pay request handed to IWXAPI.sendReq.
 * The app builds none itself, so it has no members.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
}
