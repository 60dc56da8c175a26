/*
 * Holds an integer code and a message string as a Serializable result; they stay 0 and null until
 * set.
 */
package com.galrivio.softphone.entity;

import java.io.Serializable;

public class BaseResult implements Serializable {
	private int Code;
	private String Message;

	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		Code = code;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

}
