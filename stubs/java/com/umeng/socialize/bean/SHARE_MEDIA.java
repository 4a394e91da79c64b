/*
 * Stands in for SHARE_MEDIA of the Umeng share SDK (not served here): the platforms the app uses.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QZONE, QQ
}
