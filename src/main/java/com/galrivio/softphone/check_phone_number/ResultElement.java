/*
 * Extends Element with the number produced by a check, so one object carries both the country
 * fields and the resulting number.
 */
package com.galrivio.softphone.check_phone_number;

public class ResultElement extends Element {
	private String resultPhoneNUM = null;

	public ResultElement(String countryCode, String countryID,
			String nameEn, String nameCh, String resultPhoneNUM) {
		super(countryCode, countryID, nameEn, nameCh);
		this.resultPhoneNUM = resultPhoneNUM;
	}

	public String getResultPhoneNUM() {
		return this.resultPhoneNUM;
	}

	public void setResultPhoneNUM(String resultPhoneNUM) {
		this.resultPhoneNUM = resultPhoneNUM;
	}
}
