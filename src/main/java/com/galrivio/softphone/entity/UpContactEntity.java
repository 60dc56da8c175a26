/*
 * Holds one contact's name, phone number, country code and memo. Each field is set and read
 * through a matching setter and getter, with no checks or conversion, and stays null until set.
 */
package com.galrivio.softphone.entity;

/**
 * 上传本地通讯录联系人自己封装的实体类 ---
 * */
public class UpContactEntity {
	private String Memo;
	private String CountryCode;
	private String PhoneNumber;
	private String Name;

	public String getMemo() {
		return Memo;
	}

	public void setMemo(String memo) {
		this.Memo = memo;
	}

	public String getCountryCode() {
		return CountryCode;
	}

	public void setCountryCode(String countryCode) {
		this.CountryCode = countryCode;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.PhoneNumber = phoneNumber;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

}
