package com.galrivio.softphone.entity;

/**
 * 类型所属：italkbbsoftphone的号码校验规则实体类。 相关说明：
 */
public class PhoneVerification {
	/**
	 * @return CountryCode
	 */
	public String getCountryCode() {
		return CountryCode;
	}
	/**
	 * @param countryCode 要设置的 countryCode.
	 */
	public void setCountryCode(String countryCode) {
		CountryCode = countryCode;
	}
	/**
	 * @return RegularExpress
	 */
	public String getRegularExpress() {
		return RegularExpress;
	}
	/**
	 * @param regularExpress 要设置的 regularExpress.
	 */
	public void setRegularExpress(String regularExpress) {
		RegularExpress = regularExpress;
	}
	private String CountryCode;
	/**
	 * The pattern is kept as a plain string and is not compiled here, so a malformed expression
	 * only fails where it is used.
	 */
	private String RegularExpress;
}
