/*
 * Stand-in for the ShareSDK interface cn.sharesdk.framework.PlatformActionListener, through which a
 * platform reports the outcome of an action (here: a share) on a worker thread. It exists because
 * ShareSDK is not served by any repository reachable here.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
