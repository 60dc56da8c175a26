/*
 * Parses a signed hour offset string and works out the current wall-clock time in that zone. It
 * also builds a label text from the country name. setCountryName must be called before
 * setTimeZone, because the label is built from it at that moment. The static helpers give a
 * UTC-shifted "now" value and format millisecond values as date strings.
 */
package com.galrivio.softphone.entity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeZone {

	private int hour = 0;
	private int min = 0;
	private String Operators;
	private long offsetMillisecond;
	private long timeZoneMillisecond;
	private String countryName;
	private String phoneNumPrefix;
	/**
	 * Starts as "" so the getter returns an empty string, not null, before setTimeZone runs.
	 */
	String calledLocationText = "";

	/** 该时区的当前日期时间 **/
	private TimeZoneEntiy myDate = new TimeZoneEntiy();
	
	public String getOperators() {
		return Operators;
	}

	public void setOperators(String operators) {
		Operators = operators;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getPhoneNumPrefix() {
		return phoneNumPrefix;
	}

	public void setPhoneNumPrefix(String phoneNumPrefix) {
		this.phoneNumPrefix = phoneNumPrefix;
	}

	public TimeZoneEntiy getMyDate() {
		return myDate;
	}

	public void setMyDate(TimeZoneEntiy myDate) {
		this.myDate = myDate;
	}

	public String getCalledLocationText() {

		return calledLocationText;
	}

	public void setCalledLocationText(String calledLocationText) {
		this.calledLocationText = calledLocationText;
	}

	public void setTimeZone(String zone) {
		// Reset on every call, so minutes from a previous half-hour zone do not carry into a
		// whole-hour one.
		min = 0;
		if (zone.startsWith("-")) {
			Operators = "-";
			if (zone.contains(".")) {
				zone = zone.replace(".", ",");
				// A "." is turned into "," so split can break the string there. The fraction digit
				// gets a zero appended, so "-5.3" gives min 30.
				min = Integer.parseInt(zone.split(",")[1]+"0");// 分钟
				hour = Integer
						.parseInt(new StringBuilder(zone.split(",")[0]).deleteCharAt(0).toString());// 小时
			} else {
				hour = Integer
						.parseInt(new StringBuilder(zone).deleteCharAt(0).toString());// 小时
			}

		} else {
			Operators = "+";
			if (zone.contains(".")) {
				zone = zone.replace(".", ",");
				min = Integer.parseInt(zone.split(",")[1]+"0");// 分钟
				// "+8.3" parses as hour 8 and min 30, because Integer.parseInt accepts a leading
				// "+".
				hour = Integer.parseInt(zone.split(",")[0]);// 小时
			} else {
				hour = Integer.parseInt(zone);// 小时
			}
		}

		// Example: hour 5 and min 30 give (18000 + 1800) * 1000 = 19,800,000 ms.
		offsetMillisecond = (hour * 60 * 60 + min * 60) * 1000;

		if (Operators.equals("+")) {
			timeZoneMillisecond = getCurrentUTCTime_Milliseconds() + offsetMillisecond;
		} else {
			timeZoneMillisecond = getCurrentUTCTime_Milliseconds() - offsetMillisecond;
		}
		// The base value is shifted so that Date's local getters show UTC wall time, and adding or
		// subtracting the offset makes them show the target zone's clock.
		Date dd = new Date(timeZoneMillisecond);
		myDate.setDay(String.valueOf(dd.getDate()));
		myDate.setHour(String.valueOf(dd.getHours()));
		myDate.setMin(String.valueOf(dd.getMinutes()));
		// Date months count from 0, so 1 is added; getDay gives 0 for Sunday.
		myDate.setMonth(String.valueOf(dd.getMonth()+1));
		myDate.setWeek(String.valueOf(dd.getDay()));
		
		//UTC/GMT +1.30
		if(hour==0 && min==0){
			calledLocationText = getCountryName()+" (UTC/GMT)";
		}else{
			if(min==0){
				calledLocationText = getCountryName()+" (UTC/GMT "+getOperators()+String.valueOf(getHour())+")";
			}else{
				calledLocationText = getCountryName()+" (UTC/GMT "+getOperators()+String.valueOf(getHour())+"."+String.valueOf(getMin())+")";
			}
		}
	}

	/**
	 * 获取当前UTC时间毫秒（由当前默认时区的时间换算）
	 * 
	 * @return
	 */

	public static long getCurrentUTCTime_Milliseconds() {
		Calendar cal = Calendar.getInstance();
		// 2、取得时间偏移量：
		int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
		// 3、取得夏令时差：
		int dstOffset = cal.get(Calendar.DST_OFFSET);
		// 4、从本地时间里扣除这些差量，即可以取得UTC时间：
		cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
		// Not true epoch time: in a UTC+8 zone with no DST this is 8 hours less than the current
		// epoch millis.
		return cal.getTimeInMillis();
	}

	/**
	 * 格式化时间
	 * 
	 * @param timeInterval
	 *            时间毫秒
	 * @return 格式化的Date时间 yyyy-MM-dd HH:mm:ss
	 */

	public static String getDateFormat_Time(long timeInterval) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
		// output uses the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date d = new Date(timeInterval);
		String dateText = sdf.format(d);
		return dateText;
	}

	/**
	 * 格式化时间
	 * 
	 * @param timeInterval
	 *            时间毫秒
	 * @return 格式化的Date时间 yyyy-MM-dd HH:mm
	 */

	public static String getDateFormat_Time_hm(long timeInterval) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.getDefault());
		Date d = new Date(timeInterval);
		String dateText = sdf.format(d);
		return dateText;
	}

	/**
	 * 格式化日期
	 * 
	 * @param timeInterval
	 *            时间毫秒
	 * @return 格式化的Date时间 yyyy-MM-dd
	 */

	public static String getDateFormat_Date(long timeInterval) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		Date d = new Date(timeInterval);
		String dateText = sdf.format(d);
		return dateText;
	}

	/**
	 * 格式化日期
	 * 
	 * @param timeInterval
	 *            时间毫秒
	 * @return 格式化的Date时间 MM/dd/yyyy
	 */

	public static String getDateFormat_Date_M_D_Y(long timeInterval) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy",
				Locale.getDefault());
		Date d = new Date(timeInterval);
		String dateText = sdf.format(d);
		return dateText;
	}
}
