package com.galrivio.softphone.entity;

/**
 * A country offered on the login country picker. countrycode is the stored form ("1USA",
 * "1CAN", "86" ...), countryflag a drawable resource id.
 */
public class Countryinfo {
	private String countrycode;
	private String countryname;
	private int countryflag;

	public String getCountrycode() {
		return countrycode;
	}

	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}

	public String getCountryname() {
		return countryname;
	}

	public void setCountryname(String countryname) {
		this.countryname = countryname;
	}

	public int getCountryflag() {
		return countryflag;
	}

	public void setCountryflag(int countryflag) {
		this.countryflag = countryflag;
	}
}
