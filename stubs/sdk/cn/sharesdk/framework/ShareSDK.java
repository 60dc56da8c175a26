/*
 * Stand-in for the ShareSDK class cn.sharesdk.framework.ShareSDK. Gives the platforms the app
 * names, each sharing through its client app on the device (both WeChat platforms through the
 * WeChat app, package com.tencent.mm); other names give null as in ShareSDK. It exists because
 * ShareSDK is not served by any repository reachable here.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	private static Context context;

	public static void initSDK(Context context) {
		ShareSDK.context = context.getApplicationContext();
	}

	/**
	 * The stand-in holds nothing that needs releasing.
	 */
	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return getPlatform(context, name);
	}

	public static Platform getPlatform(Context context, String name) {
		if (name.equals("Wechat") || name.equals("WechatMoments")) {
			return new Platform(context.getApplicationContext(), name, WECHAT_PACKAGE);
		}
		return null;
	}
}
