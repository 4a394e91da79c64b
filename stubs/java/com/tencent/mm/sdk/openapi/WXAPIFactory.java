/*
 * Stands in for WXAPIFactory of the WeChat SDK (not served here). The API it makes keeps the app id;
 * sendReq answers false (there is no WeChat app here to take the request), so nothing gets paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			private String registeredId = appId;

			@Override
			public boolean registerApp(String appId) {
				registeredId = appId;
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
