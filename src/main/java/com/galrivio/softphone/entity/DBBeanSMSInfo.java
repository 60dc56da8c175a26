package com.galrivio.softphone.entity;

import java.io.Serializable;

/**
 * One message of sms_info_table. It travels in Bundles ("messageInfo"), so it is Serializable.
 */
public class DBBeanSMSInfo implements Serializable {

	/**
	 * -1 means no database row id is known; DBAdapter.updateSmsInfo leaves _id alone then.
	 */
	private int id = -1;

	/**
	 * Not columns: they mark whether the bubbles above and below this one were already seen.
	 */
	private boolean isTopRead = true;
	private boolean isBottomRead = true;

	/**
	 * Text fields default to empty strings, so batchInsertSMSInfo binds non-null values for
	 * fields that were never set.
	 */
	private String smsId = "";
	private String countryCode = "";
	private String phoneNumber = "";
	private int inputType = 0;
	private String time = "";
	private String content = "";
	private String status = "";
	private String messageType = "";
	private String path = "";
	private String memo = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isTopRead() {
		return isTopRead;
	}

	public void setTopRead(boolean topRead) {
		isTopRead = topRead;
	}

	public boolean isBottomRead() {
		return isBottomRead;
	}

	public void setBottomRead(boolean bottomRead) {
		isBottomRead = bottomRead;
	}

	public String getSmsId() {
		return smsId;
	}

	public void setSmsId(String smsId) {
		this.smsId = smsId;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getInputType() {
		return inputType;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
