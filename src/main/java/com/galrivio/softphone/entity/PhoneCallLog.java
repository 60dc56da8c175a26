package com.galrivio.softphone.entity;

/**
 * 类型所属：italkbbsoftphone的phonecallLog表实体类。 相关说明：
 */
public class PhoneCallLog {
	/**
	 * Setters store values without checks. AcountId keeps the spelling used by the getter and
	 * setter.
	 */
	private String AcountId;
	/**
	 * CallCount is 0 until set.
	 */
	private int CallCount;
	private String CountryCode;
	/**
	 * Id is 0 until set, so an unset Id cannot be told apart from a real 0.
	 */
	private int Id;
	private String PhoneNumber;
	/**
	 * The To fields are held separately from CountryCode and PhoneNumber. Nothing here checks them
	 * against each other.
	 */
	private String ToCountryCode;
	private String ToNationCode;
	private String ToPhoneNumber;
	/**
	 * @return AcountId
	 */
	public String getAcountId() {
		return AcountId;
	}
	/**
	 * @param acountId 要设置的 acountId.
	 */
	public void setAcountId(String acountId) {
		AcountId = acountId;
	}
	/**
	 * @return CallCount
	 */
	public int getCallCount() {
		return CallCount;
	}
	/**
	 * @param callCount 要设置的 callCount.
	 */
	public void setCallCount(int callCount) {
		CallCount = callCount;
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
	/**
	 * @return Id
	 */
	public int getId() {
		return Id;
	}
	/**
	 * @param id 要设置的 id.
	 */
	public void setId(int id) {
		Id = id;
	}
	/**
	 * @return PhoneNumber
	 */
	public String getPhoneNumber() {
		return PhoneNumber;
	}
	/**
	 * @param phoneNumber 要设置的 phoneNumber.
	 */
	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}
	/**
	 * @return ToCountryCode
	 */
	public String getToCountryCode() {
		return ToCountryCode;
	}
	/**
	 * @param toCountryCode 要设置的 toCountryCode.
	 */
	public void setToCountryCode(String toCountryCode) {
		ToCountryCode = toCountryCode;
	}
	/**
	 * @return ToNationCode
	 */
	public String getToNationCode() {
		return ToNationCode;
	}
	/**
	 * @param toNationCode 要设置的 toNationCode.
	 */
	public void setToNationCode(String toNationCode) {
		ToNationCode = toNationCode;
	}
	/**
	 * @return ToPhoneNumber
	 */
	public String getToPhoneNumber() {
		return ToPhoneNumber;
	}
	/**
	 * @param toPhoneNumber 要设置的 toPhoneNumber.
	 */
	public void setToPhoneNumber(String toPhoneNumber) {
		ToPhoneNumber = toPhoneNumber;
	}
	
}
