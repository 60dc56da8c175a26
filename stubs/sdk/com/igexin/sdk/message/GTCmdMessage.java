/*
 * Stand-in for the Getui push SDK class com.igexin.sdk.message.GTCmdMessage: the result of a
 * command (tag, alias ...) sent to the SDK. The app sends no such commands, so the stand-in never
 * creates one; the class is here for the app's GTIntentService.onReceiveCommandResult override. It
 * exists because the Getui SDK is not served by any repository reachable here.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
