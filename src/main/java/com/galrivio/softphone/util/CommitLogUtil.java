/*
 * A serializable container that holds a severity enum, app name, app and device version fields,
 * and two lists of LogInfo entries, one public and one private.
 */
package com.galrivio.softphone.util;

import com.galrivio.softphone.entity.LogInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class CommitLogUtil implements Serializable {

	public enum LogType {
		INFO, DEBUG, ERROR
	}

	private static final long serialVersionUID = -3686925132747591992L;
	int deviceVersion;
	String appVersion;
	String appName;
	public ArrayList<LogInfo> myLogs = new ArrayList<LogInfo>();
	private static boolean isCommint;
	private ArrayList<LogInfo> tempLogs = new ArrayList<LogInfo>();

}
