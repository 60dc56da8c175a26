/*
 * Carries the result of a phone-data check: an update flag plus four lists of number data, each
 * paired with its own version string. Special numbers, verification rules, zero-option countries
 * and number prefixes each get a version field and an ArrayList field, and every list getter
 * returns the stored list itself rather than a copy. Nothing in this class checks that a version
 * and its list belong together; each is set on its own.
 */
package com.galrivio.softphone.entity;

import java.util.ArrayList;

public class CheckPhoneDataDetail {
	/**
	 * A primitive boolean, so it reads false until setIsNeedUpdate runs; its getter uses the get
	 * prefix rather than is.
	 */
	private boolean IsNeedUpdate;
	private ArrayList<NationSpecialPhone> SpecialPhoneList;//特殊号码列表
	private String SpecialPhoneVersion;//特殊号码列表版本
	private String PhoneVerificationVersion;//号码校验规则列表版本
	private ArrayList<PhoneVerification> PhoneVerificationRuleList;//号码校验规则列表
	private String OperateZeroCountryVersion;//国家的0号选项列表版本
	private ArrayList<OperateZeroCountry> OperateZeroCountryList;//国家0号选项列表
	/**
	 * The prefix version and prefix list form the fourth version-plus-list pair, holding
	 * PhoneNumPrefix entries.
	 */
	private String PhonePrefixVersion;
	private ArrayList<PhoneNumPrefix> PhonePrefixList;
	public boolean getIsNeedUpdate() {
		return IsNeedUpdate;
	}
	public void setIsNeedUpdate(boolean isNeedUpdate) {
		IsNeedUpdate = isNeedUpdate;
	}
	public String getSpecialPhoneVersion() {
		return SpecialPhoneVersion;
	}
	public void setSpecialPhoneVersion(String specialPhoneVersion) {
		SpecialPhoneVersion = specialPhoneVersion;
	}
	public ArrayList<NationSpecialPhone> getSpecialPhoneList() {
		return SpecialPhoneList;
	}
	public void setSpecialPhoneList(ArrayList<NationSpecialPhone> specialPhoneList) {
		SpecialPhoneList = specialPhoneList;
	}
	public String getPhoneVerificationVersion() {
		return PhoneVerificationVersion;
	}
	public void setPhoneVerificationVersion(String phoneVerificationVersion) {
		PhoneVerificationVersion = phoneVerificationVersion;
	}
	public ArrayList<PhoneVerification> getPhoneVerificationRuleList() {
		return PhoneVerificationRuleList;
	}
	public void setPhoneVerificationRuleList(
			ArrayList<PhoneVerification> phoneVerificationRuleList) {
		PhoneVerificationRuleList = phoneVerificationRuleList;
	}
	public String getOperateZeroCountryVersion() {
		return OperateZeroCountryVersion;
	}
	public void setOperateZeroCountryVersion(String operateZeroCountryVersion) {
		OperateZeroCountryVersion = operateZeroCountryVersion;
	}
	public ArrayList<OperateZeroCountry> getOperateZeroCountryList() {
		return OperateZeroCountryList;
	}
	public void setOperateZeroCountryList(
			ArrayList<OperateZeroCountry> operateZeroCountryList) {
		OperateZeroCountryList = operateZeroCountryList;
	}
	public String getPhonePrefixVersion() {
		return PhonePrefixVersion;
	}
	public void setPhonePrefixVersion(String phonePrefixVersion) {
		PhonePrefixVersion = phonePrefixVersion;
	}
	public ArrayList<PhoneNumPrefix> getPhonePrefixList() {
		return PhonePrefixList;
	}
	public void setPhonePrefixList(ArrayList<PhoneNumPrefix> phonePrefixList) {
		PhonePrefixList = phonePrefixList;
	}	
	

}
