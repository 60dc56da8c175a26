package com.galrivio.softphone.entity;

/**
 * A phone number and the SIP number it reaches for free (a row of the sipnum provider), with
 * the matching contact's name.
 */
public class Sipinfo {
	private String phonenum;
	private String sipnumber;
	private String status;
	private String countrycode;
	private String memo;
	private String name;

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getSipnumber() {
		return sipnumber;
	}

	public void setSipnumber(String sipnumber) {
		this.sipnumber = sipnumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCountrycode() {
		return countrycode;
	}

	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
