/*
 * Wraps a single WeatherEntry in the field Data, which is null until set.
 */
package com.galrivio.softphone.entity;

public class Weather {

	private WeatherEntry Data;

	public WeatherEntry getData() {
		return Data;
	}

	public void setData(WeatherEntry data) {
		this.Data = data;
	}

}
