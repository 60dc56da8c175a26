/*
 * Subclasses the Getui PushService with nothing added, so the SDK service runs as this app's
 * class.
 */
package com.getui.push;

import com.igexin.sdk.PushService;

public class DemoPushService extends PushService {

}
