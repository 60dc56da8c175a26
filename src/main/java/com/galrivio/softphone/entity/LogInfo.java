package com.galrivio.softphone.entity;

import java.io.Serializable;

/**
 * Element of the log list kept by CommitLogUtil; no fields are read.
 */
public class LogInfo implements Serializable {
}
