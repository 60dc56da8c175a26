package com.galrivio.softphone.entity;

/**
 * A phone number split into country code, national number and nation code. Gson sends it to
 * the server as {"CountryCode","PhoneNumber","NationCode"}; the other fields are transient, so
 * they stay out of that JSON.
 */
public class Phone {
	private String CountryCode;
	private String PhoneNumber;
	private String NationCode;

	/** Whether the number was split (or completed) with confidence. */
	public transient boolean isSuccess;
	/** Place shown for the number (city, "mobile", special number), or "". */
	public transient String areaName;
	/** True when the number's country differs from the user's own. */
	private transient boolean isChangeSureButton;

	public Phone() {
	}

	public Phone(String countryCode, String phoneNumber, String nationCode) {
		this.CountryCode = countryCode;
		this.PhoneNumber = phoneNumber;
		this.NationCode = nationCode;
	}

	public Phone(String countryCode, String phoneNumber, String nationCode,
			boolean isChangeSureButton) {
		this(countryCode, phoneNumber, nationCode);
		this.isChangeSureButton = isChangeSureButton;
	}

	public String getCountryCode() {
		return CountryCode;
	}

	public void setCountryCode(String countryCode) {
		CountryCode = countryCode;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}

	public String getNationCode() {
		return NationCode;
	}

	public void setNationCode(String nationCode) {
		NationCode = nationCode;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
}
