package com.galrivio.softphone.entity;

/**
 * 类型所属：italkbbsoftphone的左拨表实体类。 相关说明：
 */
public class PhoneNumPrefix {
	/**
	 * This field has the same name as the class. Both values are strings stored without checks.
	 */
	private String PhoneNumPrefix;
	private String CountryCode;
	/** _id of the dict_phone_num_prefix row; not sent by the server. */
	private int id;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return phoneNumPrefix
	 */
	public String getPhoneNumPrefix() {
		return PhoneNumPrefix;
	}
	/**
	 * @param phoneNumPrefix 要设置的 phoneNumPrefix.
	 */
	public void setPhoneNumPrefix(String phoneNumPrefix) {
		PhoneNumPrefix = phoneNumPrefix;
	}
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

}
