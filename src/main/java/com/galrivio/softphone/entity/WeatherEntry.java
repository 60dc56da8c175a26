/*
 * Holds one weather report with all readings kept as strings: date, day, city, high, low, current
 * temperature, text and code. It also holds a Pm2_5 object. Nothing is parsed or checked; each
 * getter returns what its setter stored.
 */
package com.galrivio.softphone.entity;

public class WeatherEntry {

	private String Date;
	private String High;
	private String Low;
	private String City;
	private String Day;
	private String Text;
	private String Temp;
	private String Code;
	/**
	 * The field has the same name as its type; getPm2_5 returns the stored object itself.
	 */
	private Pm2_5 Pm2_5;

	public Pm2_5 getPm2_5() {
		return Pm2_5;
	}

	public void setPm2_5(Pm2_5 pm2_5) {
		this.Pm2_5 = pm2_5;
	}

	public String getTemp() {
		return Temp;
	}

	public void setTemp(String temp) {
		this.Temp = temp;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		this.Date = date;
	}

	public String getHigh() {
		return High;
	}

	public void setHigh(String high) {
		this.High = high;
	}

	public String getLow() {
		return Low;
	}

	public void setLow(String low) {
		this.Low = low;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		this.City = city;
	}

	public String getDay() {
		return Day;
	}

	public void setDay(String day) {
		this.Day = day;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		this.Text = text;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		this.Code = code;
	}

}
