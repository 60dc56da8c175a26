package com.galrivio.softphone.entity;

/**
 * Every field is a String; month and week must be set before their getters run, or equals()
 * throws NullPointerException.
 */
public class TimeZoneEntiy {
	private String month;
	private String day;
	private String hour;
	private String min;
	private String week;
	private String Monday = "Mon";
	private String Tuesday = "Tues";
	private String Wednesday = "Wed";
	private String Thurday = "Thur";
	private String Friday = "Fri";
	private String Saturday = "Sat";
	private String Sunday = "Sun";
	private String January = "Jan";
	private String February = "Feb";
	private String March = "Mar";
	private String April = "Apr";
	private String May = "May";
	private String June = "Jun";
	private String July = "Jul";
	private String August = "Aug";
	private String September = "Sep";
	private String October = "Oct";
	private String November = "Nov";
	private String December = "Dec";

	public String getMonth() {
		if(month.equals("1")){
			return January;
		}else if(month.equals("2")){
			return February;
		}else if(month.equals("3")){
			return March;
		}else if(month.equals("4")){
			return April;
		}else if(month.equals("5")){
			return May;
		}else if(month.equals("6")){
			return June;
		}else if(month.equals("7")){
			return July;
		}else if(month.equals("8")){
			return August;
		}else if(month.equals("9")){
			return September;
		}else if(month.equals("10")){
			return October;
		}else if(month.equals("11")){
			return November;
		}else{
			return December;
		}
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		// Pads to two digits: "5" becomes "05", so labels read 9:05 rather than 9:5.
		if (min.length() == 1) {
			min = '0' + min;
		}
		this.min = min;
	}

	public String getWeek() {
		if(week.equals("1")){
			return Monday;
		}else if(week.equals("2")){
			return Tuesday;
		}else if(week.equals("3")){
			return Wednesday;
		}else if(week.equals("4")){
			return Thurday;
		}else if(week.equals("5")){
			return Friday;
		}else if(week.equals("6")){
			return Saturday;
		}else{
			return Sunday;
		}
	}

	public void setWeek(String week) {
		this.week = week;
	}
}
