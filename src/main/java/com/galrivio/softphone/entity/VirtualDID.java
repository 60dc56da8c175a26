/*
 * Holds a DID string with its country code, nation code and modification date. The setters and
 * getters copy nothing, so the Date returned by getModDate is the stored object itself.
 */
package com.galrivio.softphone.entity;

import java.util.Date;

/**
 * 虚拟号码 ---
 * */
public class VirtualDID {
	private String countryCode;
	private String DID;
	private String NationCode;
	private Date modDate;

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getDID() {
		return DID;
	}

	public void setDID(String dID) {
		this.DID = dID;
	}

	public String getNationCode() {
		return NationCode;
	}

	public void setNationCode(String nationCode) {
		this.NationCode = nationCode;
	}

	public Date getModDate() {
		return modDate;
	}

	public void setModDate(Date modDate) {
		this.modDate = modDate;
	}

}
