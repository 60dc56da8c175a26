/*
 * Turns a millisecond timestamp string into a label for lists. parseTime chooses "today",
 * "yesterday", a weekday name or a yyyy/MM/dd date according to how far the time is from now,
 * which getDate measures in fractional days. When datakey is "1", every branch returns the 24-hour
 * time string instead. Any failure returns "".
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.galrivio.softphone.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

	/**
	 * 时间格式转换
	 * @param context
	 * @param time
	 * @param datakey
	 * @return
	 */
	public static String parseTime(Context context, String time,String datakey) {
		// 目标时间
		String date = "";
		// 构建时间对象
		Date mDate = new Date();
		// 本地日期格式
		SimpleDateFormat sf = new SimpleDateFormat("MM/dd/yyyy");
		// 新格式
		SimpleDateFormat sf_new = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat sf_old = new SimpleDateFormat("MM/dd/yyyy HH:mm");

		// 设置时区
		sf.setTimeZone(TimeZone.getDefault());
		sf_new.setTimeZone(TimeZone.getDefault());
		sf_old.setTimeZone(TimeZone.getDefault());

		try {
			// 为"1"时显示具体时间，否则显示日期描述
			boolean flag=datakey.equals("1");
			// time must parse as a long; anything else falls into the catch below and returns "".
			mDate = new Date(Long.valueOf(time));
			String dateStr = DateUtils.formatDateTime(context,
					mDate.getTime(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_24HOUR);
			// 如果是当天的时间
			if (DateUtils.isToday(Long.valueOf(time))) {
				date = flag?dateStr:context.getString(R.string.today);
			} else if (getDate(Long.valueOf(time))<=1.0
					|| DateUtils.isToday(Long.valueOf(time) + DateUtils.DAY_IN_MILLIS)) {
				date = flag?dateStr:context.getString(R.string.yesterday);
			} else if (getDate(Long.valueOf(time))>1.0 &&getDate(Long.valueOf(time))<7.0) {

				// The weekday comes from formatting the time as MM/dd/yyyy and parsing it back,
				// which drops the time of day.
				Calendar cal = Calendar.getInstance();
				try {
					cal.setTime(sf.parse(Util.longToString(Long.valueOf(time), "MM/dd/yyyy")));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Calendar numbers the days 1 for Sunday through 7 for Saturday.
				if (cal.get(Calendar.DAY_OF_WEEK) == 1)
					date = flag?dateStr:context.getString(R.string.sunday);
				else if (cal.get(Calendar.DAY_OF_WEEK) == 2)
					date = flag?dateStr:context.getString(R.string.monday);
				else if (cal.get(Calendar.DAY_OF_WEEK) == 3)
					date = flag?dateStr:context.getString(R.string.tuesday);
				else if (cal.get(Calendar.DAY_OF_WEEK) == 4)
					date = flag?dateStr:context.getString(R.string.wednesday);
				else if (cal.get(Calendar.DAY_OF_WEEK) == 5)
					date = flag?dateStr:context.getString(R.string.thursday);
				else if (cal.get(Calendar.DAY_OF_WEEK) == 6)
					date = flag?dateStr:context.getString(R.string.friday);
				else if (cal.get(Calendar.DAY_OF_WEEK) == 7)
					date = flag?dateStr:context.getString(R.string.saturday);
			}else{
				// Distances of 7 days or more show the full date; getDate takes the absolute
				// difference, so future times are treated the same way.
				date = flag?dateStr:sf_new.format(mDate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static double getDate(long time)
	{
		// Both times go through this format, which drops the milliseconds before they are
		// subtracted.
		DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		Date date;
		double dateDouble = 0.0;
		try {
			date = format.parse(Util.longToString(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss"));
			Date bTime = format.parse(Util.longToString(time, "yyyy/MM/dd HH:mm:ss"));
			long start = date.getTime();
			long end = bTime.getTime(); 
			long dateLong = Math.abs(start-end);
			// Converts milliseconds to days; for example, 36 hours gives 129600000 / 86400000 =
			// 1.5.
			dateDouble =  dateLong/(24.0*60.0*60.0*1000.0);
			// 不足一天但不是同一天，按一天计算
			if(dateDouble < 1.0 ){
				// getDay returns the day of the week, so 23:00 yesterday against 01:00 now (about
				// 0.083 days) becomes 1.0.
				if(date.getDay() != bTime.getDay()){
					dateDouble = 1.0;
				}
			}
		} catch (Exception e) {

		}
		// A parse failure returns 0.0, which parseTime treats as the yesterday case.
		return dateDouble;

	}
}
