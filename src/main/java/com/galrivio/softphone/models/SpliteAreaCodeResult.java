package com.galrivio.softphone.models;

/**
 * Result of PhoneNumberCommon.getPhoneDetail: whether the number is complete, its area code and
 * city, and the number with its area code. areaName may instead hold a code: "0x00" mobile,
 * "0x01" no city found, "0x02" not a Chinese number, "0x03" landline with no known city.
 */
public class SpliteAreaCodeResult {
	private boolean succedd;
	private String areaName;
	private String areaCode;
	private String phoneNumber;

	public boolean isSuccedd() {
		return succedd;
	}

	public void setSuccedd(boolean succedd) {
		this.succedd = succedd;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
