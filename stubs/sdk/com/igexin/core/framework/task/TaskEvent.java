/*
 * Stand-in for the Getui push SDK class com.igexin.core.framework.task.TaskEvent, the event a
 * finished SDK task reports through TaskCallback.onSuccess. Nothing in the stand-in finishes such a
 * task, so it carries no data. It exists because the Getui SDK is not served by any repository
 * reachable here.
 */
package com.igexin.core.framework.task;

public class TaskEvent {
}
