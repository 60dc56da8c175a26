/*
 * Stand-in for the Getui push SDK interface
 * com.igexin.core.framework.task.net.connection.callback.TaskCallback, through which a connection
 * task reports responses, success and failure (implemented by the app tree's
 * com.igexin.push.connection.listener.InterruptListener). It exists because the Getui SDK is not
 * served by any repository reachable here.
 */
package com.igexin.core.framework.task.net.connection.callback;

import com.igexin.core.framework.task.TaskEvent;
import com.igexin.push.connection.listener.PushResponse;

public interface TaskCallback {

	void onResponse(PushResponse response);

	void onSuccess(TaskEvent event);

	void onFailure(Exception e);
}
