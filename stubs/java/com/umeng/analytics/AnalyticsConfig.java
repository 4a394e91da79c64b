/*
 * Stands in for AnalyticsConfig of the Umeng analytics SDK (not served here): keeps the channel.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

	private static String channel;

	public static void setChannel(String channel) {
		AnalyticsConfig.channel = channel;
	}
}
