/*
 * Stand-in for the ShareSDK WeChat platform class cn.sharesdk.wechat.friends.Wechat; the app uses
 * only its ShareParams (the platform itself comes from ShareSDK.getPlatform). It exists because
 * ShareSDK is not served by any repository reachable here.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {

	public static class ShareParams extends Platform.ShareParams {
	}
}
