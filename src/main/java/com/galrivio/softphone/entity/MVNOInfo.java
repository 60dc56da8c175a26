package com.galrivio.softphone.entity;

/**
 * The phone and password the server returns for a SIM (VerifyMVNONumber), used to log in
 * without typing them.
 */
public class MVNOInfo {
	private String passWord;
	private String countryCode;
	private String nationCode;
	private String phoneNumber;

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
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
}
