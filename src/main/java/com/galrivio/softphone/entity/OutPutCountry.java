/*
 * Holds a country code paired with a nation code, both kept as strings with no validation; each
 * setter simply replaces its field.
 */
package com.galrivio.softphone.entity;

/**
 * 类型所属：italkbbsoftphone的左拨表实体类。 相关说明：
 */
public class OutPutCountry {
	private String CountryCode;
	private String NationCode;
	
	public String getCountryCode() {
		return CountryCode;
	}
	
	public String getNationCode() {
		return NationCode;
	}
	
	public void setCountryCode(String countryCode) {
		CountryCode = countryCode;
	}
	
	public void setNationCode(String nationCode) {
		NationCode = nationCode;
	}
}
