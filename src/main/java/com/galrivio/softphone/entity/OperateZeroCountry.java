package com.galrivio.softphone.entity;

/**
 * 类型所属：italkbbsoftphone的操作要删除0的国家的实体类。 相关说明：
 */
public class OperateZeroCountry {
	/**
	 * @return CountryCode
	 */
	public int getCountryCode() {
		return CountryCode;
	}
	/**
	 * @param countryCode 要设置的 countryCode.
	 */
	public void setCountryCode(int countryCode) {
		CountryCode = countryCode;
	}
	/**
	 * @return Operation
	 */
	public String getOperation() {
		return Operation;
	}
	/**
	 * @param operation 要设置的 operation.
	 */
	public void setOperation(String operation) {
		Operation = operation;
	}
	/**
	 * CountryCode is an int here, unlike the String codes elsewhere, so leading zeros are not
	 * kept.
	 */
	private int CountryCode;
	private String Operation;
	
}
