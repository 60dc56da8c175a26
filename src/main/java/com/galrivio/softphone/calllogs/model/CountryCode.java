package com.galrivio.softphone.calllogs.model;

/**
 * One row of dict_did_countrycode: a country code (with the area code for Canada), the
 * country's English and Chinese names and its ISO alpha-3 nation code.
 */
public class CountryCode {
	private int id;
	private String countryCode;
	private String countryNameEN;
	private String countryNameCH;
	private String nationCode;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryNameEN() {
		return countryNameEN;
	}

	public void setCountryNameEN(String countryNameEN) {
		this.countryNameEN = countryNameEN;
	}

	public String getCountryNameCH() {
		return countryNameCH;
	}

	public void setCountryNameCH(String countryNameCH) {
		this.countryNameCH = countryNameCH;
	}

	public String getNationCode() {
		return nationCode;
	}

	public void setNationCode(String nationCode) {
		this.nationCode = nationCode;
	}
}
