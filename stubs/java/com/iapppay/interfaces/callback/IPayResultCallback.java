/*
 * Stands in for IPayResultCallback of the iAppPay SDK (not served here): the answer of a payment.
 */
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {

	void onPayResult(int resultCode, String signvalue, String resultInfo);
}
