package com.galrivio.softphone.entity;

/**
 * 类型所属：italkbbsoftphone的国家特殊号码实体类。 相关说明：
 */
public class NationSpecialPhone {
	/**
	 * Values are stored and returned as given. Flay is held as an unchecked string.
	 */
	private String NationCode;
	private String SpecialPhoneNumber;
	private String Flay;
	
	/**
	 * 功能描述:获取国家码
	 * 
	 * @return 国家码
	 */
	public String getNationCode() {
		return NationCode;
	}
	/**
	 * 功能描述:设置国家码
	 * 
	 * @param nationCode 国家码
	 */
	public void setNationCode(String nationCode) {
		NationCode = nationCode;
	}
	
	/**
	 * 功能描述:获取特殊号码
	 * 
	 * @return 返回特殊号码
	 */
	public String getSpecialPhoneNumber() {
		return SpecialPhoneNumber;
	}
	
	/**
	 * 功能描述:设置特殊号码
	 * 
	 * @param specialPhoneNumber 特殊号码
	 */
	public void setSpecialPhoneNumber(String specialPhoneNumber) {
		SpecialPhoneNumber = specialPhoneNumber;
	}
	
	/**
	 * @return Flay
	 */
	public String getFlay() {
		return Flay;
	}
	
	/**
	 * @param flay 要设置的 flay.
	 */
	public void setFlay(String flay) {
		Flay = flay;
	}
	
	
}
