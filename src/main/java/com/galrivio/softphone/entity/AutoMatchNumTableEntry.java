package com.galrivio.softphone.entity;

/**
 * One row of the automatchphonenum table: a number the user typed (original_number) and the
 * country it was last completed to. callCount counts the calls made through that completion.
 */
public class AutoMatchNumTableEntry {
	private int callCount;
	private String countryCode;
	private String nationCode;
	private String phoneNumber;
	private String originalNum;
	private String insertTime;

	public int getCallCount() {
		return callCount;
	}

	public void setCallCount(int callCount) {
		this.callCount = callCount;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getNationCode() {
		return nationCode;
	}

	public void setNationCode(String nationCode) {
		this.nationCode = nationCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setOriginalNum(String originalNum) {
		this.originalNum = originalNum;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}
}
