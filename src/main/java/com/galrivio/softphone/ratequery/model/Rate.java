package com.galrivio.softphone.ratequery.model;

/**
 * The call rate found for a number: the per-minute rate, the billing area code it matched and
 * that area's name.
 */
public class Rate {
	private String rate;
	private String areaCode;
	private String countryNameEN;

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getCountryNameEN() {
		return countryNameEN;
	}

	public void setCountryNameEN(String countryNameEN) {
		this.countryNameEN = countryNameEN;
	}
}
