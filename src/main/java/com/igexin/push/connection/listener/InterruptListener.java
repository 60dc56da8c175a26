/*
 * Bridges network task callbacks to the owning NetworkTask. A response is forwarded only while
 * push is not suspended. Success posts the INTERRUPT_SUCCESS ordinal to the task's handler, and
 * failure logs the exception and resets the task.
 */
package com.igexin.push.connection.listener;

import com.igexin.core.framework.log.SdkLogger;
import com.igexin.core.framework.task.TaskEvent;
import com.igexin.core.framework.task.net.connection.callback.TaskCallback;
import com.igexin.push.util.PushUtils;

class InterruptListener implements TaskCallback {
    final NetworkTask task;

    InterruptListener(NetworkTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(PushResponse response) {
        if(!PushUtils.isSuspended()) {
            this.task.handleResponse(response);
        }

    }

    @Override
    public void onSuccess(TaskEvent event) {
        // The message code is the enum ordinal, so reordering PushState changes the value the
        // handler receives.
        this.task.handler.sendEmptyMessage(PushState.INTERRUPT_SUCCESS.ordinal());
    }

    @Override
    public void onFailure(Exception e) {
        SdkLogger.log("GS-M|" + "w" + " ex = " + e.toString());
        this.task.reset();
    }
}
