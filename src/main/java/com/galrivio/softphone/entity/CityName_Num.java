package com.galrivio.softphone.entity;

/**
 * One row of china_cityname_numcode: a Chinese city and its long-distance area code ("010").
 */
public class CityName_Num {
	private String cityname_ch;
	private String cityname_en;
	private String code;

	public String getCityname_ch() {
		return cityname_ch;
	}

	public void setCityname_ch(String cityname_ch) {
		this.cityname_ch = cityname_ch;
	}

	public void setCityname_en(String cityname_en) {
		this.cityname_en = cityname_en;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
