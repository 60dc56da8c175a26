/*
 * Holds a country code and country ID together with two name strings, NAME_EN and NAME_CH.
 * ResultElement extends it to also carry a processed number.
 */
package com.galrivio.softphone.check_phone_number;

public class Element {

	private String countryCode;
	private String countryID;
	private String NAME_EN;
	private String NAME_CH;

	/**
	 * Leaves all four fields null until the setters fill them.
	 */
	public Element() {
	}

	public Element(String countryCode, String countryID,
			String nameEn, String nameCh) {
		this.countryCode = countryCode;
		this.countryID = countryID;
		this.NAME_EN = nameEn;
		this.NAME_CH = nameCh;
	}

	public String getCountryCode() {
		return this.countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryID() {
		return this.countryID;
	}

	public void setCountryID(String countryID) {
		this.countryID = countryID;
	}

	public String getNAME_EN() {
		return this.NAME_EN;
	}

	public void setNAME_EN(String nameEn) {
		this.NAME_EN = nameEn;
	}

	public String getNAME_CH() {
		return this.NAME_CH;
	}

	public void setNAME_CH(String nameCh) {
		this.NAME_CH = nameCh;
	}
}
