package com.galrivio.softphone.entity;

/**
 * Outcome of a call attempt, handed between CallOperation_v2 and the confirm screen. errorCode
 * says what happens next; message is a string resource id to show, or 0 for none.
 */
public class CallMessage {
	public int errorCode;
	public int message;
	/** "Voip" for a data call; any other value is a call through an access number. */
	public String callType;
	public boolean isFromConfirm;
	public String areaName;
	public String originalNumber;
	public String speedNumber;
	public Phone phone;
	public String contactName;

	public CallMessage() {
	}

	public CallMessage(int errorCode, int message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public CallMessage(int errorCode, int message, String originalNumber) {
		this(errorCode, message);
		this.originalNumber = originalNumber;
	}

	public CallMessage(int errorCode, int message, String originalNumber, Phone phone) {
		this(errorCode, message, originalNumber);
		this.phone = phone;
	}
}
