package com.galrivio.softphone.entity;

import java.util.ArrayList;

/**
 * 类型所属：italkbbsoftphone的phonecallLog表实体类的列表封装类。 相关说明：
 */
public class PhoneCallLogArray {
	/**
	 * Data is null until setData is called, and getData returns the same list, not a copy.
	 */
	private ArrayList<PhoneCallLog> Data;

	/**
	 * @return data
	 */
	public ArrayList<PhoneCallLog> getData() {
		return Data;
	}

	/**
	 * @param data 要设置的 data.
	 */
	public void setData(ArrayList<PhoneCallLog> data) {
		Data = data;
	}
}
