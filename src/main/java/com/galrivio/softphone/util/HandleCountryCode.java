/*
 * Converts between dialing codes and the keys stored in the database, where code "1" is split into
 * "1USA" and "1CAN" because both countries share it.
 */
package com.galrivio.softphone.util;

import com.galrivio.softphone.entity.OutPutCountry;

public class HandleCountryCode {
	/**
	 * 获得数据库中的国家码
	 * 
	 * @param countryCode
	 * @param nationCode
	 */
	public static String getDataBaseCountryCode(String countryCode,
			String nationCode) {
		// Example: ("1","CA") gives "1CAN", ("1","PR") gives "1USA", and ("44","GB") gives "44".
		if (countryCode.equals("1")) {
			if (nationCode.equals("CA")) {
				return "1CAN";
			} else {
				return "1USA";
			}
		} else {
			return countryCode;
		}
	}

	/**
	 * 得到输出国的实际信息
	 * 
	 * @param strCountry
	 *            1CAN等信息
	 */
	public static OutPutCountry getOutCountryInfo(String strCountry) {
		OutPutCountry outCountry = new OutPutCountry();
		if (strCountry.equals("1USA")) {
			outCountry.setCountryCode("1");
			outCountry.setNationCode("US");
		} else if (strCountry.equals("1CAN")) {
			outCountry.setNationCode("CA");
			outCountry.setCountryCode("1");
		} else {
			// Any other key becomes its own country code with an empty nation code.
			outCountry.setCountryCode(strCountry);
			outCountry.setNationCode("");
		}
		return outCountry;
	}
}
