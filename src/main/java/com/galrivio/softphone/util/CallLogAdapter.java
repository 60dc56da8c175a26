/*
 * Binds CallLogBean rows into the recent calls list. For each row, getView picks the name and
 * number text from the phone ID, the SIP check and the label. It then sets a date label from how
 * many days ago the call was, and chooses two icons from the bean's two type codes. The info icon
 * opens CallLogInfoActivity with a one-element list holding the row's bean, plus its phone ID and
 * cached name. The date field is shared state: getView stores the row's timestamp there before
 * calling getDate, which reads it, so getDate is only meaningful during a bind.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.CallLogBean;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.ui.CallLogInfoActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CallLogAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CallLogBean> mList;
	private String formatType = "yyyy-MM-dd";
	/**
	 * Holds the timestamp of the row currently being bound; getDate reads it instead of taking a
	 * parameter.
	 */
	long date;
	
	public CallLogAdapter(Context ctx, ArrayList<CallLogBean> list) {
		this.mContext = ctx;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view shows nothing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holder;
		if (convertView == null) {
			holder = new HoldView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.recent_calls_list_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.name_textview);
			holder.numberView = (TextView) convertView.findViewById(R.id.number_textView);
			holder.dateView = (TextView) convertView.findViewById(R.id.time_textview);
			holder.typeView = (ImageView) convertView.findViewById(R.id.type_imageView);
			holder.edit = (ImageView) convertView.findViewById(R.id.edit_view);
			holder.callType = (ImageView) convertView.findViewById(R.id.call_type);
			// Text colours and backgrounds are applied once when the row is inflated, since reused
			// rows keep them.
			holder.nameView.setTextColor(UIControl.createColorSelector(mContext, "common_twocolor", ""));
			holder.numberView.setTextColor(UIControl.createColorSelector(mContext, "common_onecolor", ""));
			holder.dateView.setTextColor(UIControl.createColorSelector(mContext, "common_onecolor", ""));
			UIControl.setViewBackGroundRes(convertView, "listview_click.xml", "bg_row_public_white.webp", "bg_row_public_mouseover.webp");
			UIControl.setViewBackGroundRes(holder.edit, "icon_info.webp", null, null);
			convertView.setTag(holder);
		} else {
			holder = (HoldView) convertView.getTag();
		}

		final CallLogBean callLog = mList.get(position);
		// A fresh list per bind is captured by the listeners below. Each tap clears it first, so
		// repeated taps still send exactly one bean.
		final ArrayList<CallLogBean> callLogList = new ArrayList<CallLogBean>(); // put 'calllog' in to list
		
		// Only phone ID "-1" takes this branch; any other ID shows the cached name together with
		// the cached label.
		if (callLog.getPhoneID().equals("-1")) {
			// SIP numbers show the cached name and label, other numbers show
			// the number itself
			if (Util.isSipNumber(callLog.getCallLogCallsNumber())) {
				holder.nameView.setText(callLog.getCallLogCallsCachedName());
				holder.numberView.setText(callLog.getCallLogCallsCachedNumberLabel());
				holder.edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callLogList.clear();
						callLogList.add(callLog);
						Intent info_intent = new Intent(mContext,CallLogInfoActivity.class);
						info_intent.putParcelableArrayListExtra("CallLogBean", callLogList);
						// A missing phone ID is sent as an empty string, so the ContactID extra is
						// always present.
						if (callLog.getPhoneID() == null) {
							info_intent.putExtra("ContactID", "");
						} else {
							info_intent.putExtra("ContactID", callLog.getPhoneID());
						}
						info_intent.putExtra("ContactName", callLog.getCallLogCallsCachedName());
						mContext.startActivity(info_intent);
					}
				});
			} else {
				holder.nameView.setText(callLog.getCallLogCallsNumber());
				holder.numberView.setText(callLog.getCallLogCallsNumber());
				holder.edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callLogList.clear();
						callLogList.add(callLog);
						Intent info_intent = new Intent(mContext,CallLogInfoActivity.class);
						info_intent.putParcelableArrayListExtra("CallLogBean", callLogList);
						if (callLog.getPhoneID() == null) {
							info_intent.putExtra("ContactID", "");
						} else {
							info_intent.putExtra("ContactID", callLog.getPhoneID());
						}
						info_intent.putExtra("ContactName", callLog.getCallLogCallsCachedName());
						mContext.startActivity(info_intent);
					}
				});
			}
		}else {
			
			// Rows with any ID other than "-1" always show the cached name; only the second line
			// and the click depend on the label.
			holder.nameView.setText(callLog.getCallLogCallsCachedName());
			// Rows labelled "free" show a string resource instead of the label, and no click
			// listener is left on the info icon in that case.
			if(callLog.getCallLogCallsCachedNumberLabel().equals("free")){
				holder.numberView.setText(R.string.keyborad_free_type);
				holder.edit.setOnClickListener(null);
			}else {
				holder.numberView.setText(callLog.getCallLogCallsCachedNumberLabel());			
				
				holder.edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callLogList.clear();
						callLogList.add(callLog);
						Intent info_intent = new Intent(mContext,CallLogInfoActivity.class);
						info_intent.putParcelableArrayListExtra("CallLogBean", callLogList);
						if (callLog.getPhoneID() == null) {
							info_intent.putExtra("ContactID", "");
						} else {
							info_intent.putExtra("ContactID", callLog.getPhoneID());
						}
						info_intent.putExtra("ContactName", callLog.getCallLogCallsCachedName());
						mContext.startActivity(info_intent);
					}
				});
			}		
		}
		
		//deal with date
		 date = callLog.getCallLogCallsDate();
		// A call today shows its clock time in 24-hour form, such as 14:05. One calendar day back
		// shows "yesterday", two to six days back show the weekday name, and older calls show
		// yyyy-MM-dd. A date after today gives a negative day count and so also shows "yesterday".
		if (DateUtils.isToday(date)) {
			String cacheDate = DateUtils.formatDateTime(mContext, date,DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_24HOUR);
			holder.dateView.setText(cacheDate);
		} else if (getDate() <= 1) {
			holder.dateView.setText(R.string.yesterday);
		} else if (getDate() > 1 && getDate() < 7) {
			// Parsing the day string back gives a Calendar set to the start of that day. If
			// parsing fails, the Calendar keeps the current time, so today's weekday is shown.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Calendar calendar = Calendar.getInstance();
			try {
				calendar.setTime(sdf.parse(Util.longToString(date,"yyyy-MM-dd")));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Exactly one of these seven checks matches, since DAY_OF_WEEK always holds one of the
			// seven day constants.
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				holder.dateView.setText(R.string.sunday);
			}
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
				holder.dateView.setText(R.string.monday);
			}
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
				holder.dateView.setText(R.string.tuesday);
			}
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
				holder.dateView.setText(R.string.wednesday);
			}
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
				holder.dateView.setText(R.string.thursday);
			}
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
				holder.dateView.setText(R.string.friday);
			}
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
				holder.dateView.setText(R.string.saturday);
			}
			
		} else {
			String recentcallsinfo;
			try {
				recentcallsinfo = Util.longToString(date, "yyyy-MM-dd");
			} catch (ParseException e) {
				e.printStackTrace();
				// A null text leaves the date view empty.
				recentcallsinfo = null;
			}	
			holder.dateView.setText(recentcallsinfo);
		}
		
		
		//deal with type	
		int tempIntCallType = callLog.getCallType();
		// Code 1 and any unlisted value share icon_calltype_2; code 2 uses icon_calltype_1 and
		// code 4 uses icon_calltype_3.
		switch (tempIntCallType) {
		case 1: {
			UIControl.setViewBackGroundRes(holder.typeView, "icon_calltype_2.webp", null, null);
			break;
		}
		case 2: {
			UIControl.setViewBackGroundRes(holder.typeView, "icon_calltype_1.webp", null, null);
			break;
		}

		case 4: {
			UIControl.setViewBackGroundRes(holder.typeView, "icon_calltype_3.webp", null, null);
			break;
		}
		default:
			UIControl.setViewBackGroundRes(holder.typeView, "icon_calltype_2.webp", null, null);
			break;
		}

		// Values 1 and 3 get the green and red incoming icons, while 2 and every other value get
		// the gray outgoing icon.
		switch (callLog.getCallLogCallsType()) {
		case 1:
			UIControl.setViewBackGroundRes(holder.callType, "icon_callin_green.webp", null, null);
			break;
		case 2:
			UIControl.setViewBackGroundRes(holder.callType, "icon_callout_gray.webp", null, null);
			break;
		case 3:
			UIControl.setViewBackGroundRes(holder.callType, "icon_callin_red.webp", null, null);
			break;
		default:
			UIControl.setViewBackGroundRes(holder.callType, "icon_callout_gray.webp", null, null);
			break;
		}

		return convertView; 
	}

	/**
	 * Calendar days between today and the bound row's day, so any time yesterday gives 1. Both
	 * times pass through a day-precision string. Returns 0 on any failure, which the caller shows
	 * as "yesterday".
	 */
	private double getDate() {
		DateFormat sdf = new SimpleDateFormat(formatType, Locale.getDefault());
		double date = 0;
		try {
			Date now = sdf.parse(Util.longToString(System.currentTimeMillis(), formatType));
			Date cacheTime = sdf.parse(Util.longToString(this.date, formatType));
			date = now.getTime() - cacheTime.getTime();
			// Rounding absorbs days of 23 or 25 hours around a clock change: 23 hours divides to
			// 0.958 and rounds to 1.
			date = Math.round(date / (1000.0 * 60 * 60 * 24));
			return date;

		} catch (Exception e) {
			return date;
		}
	}
	
	/**
	 * View references are cached in the row's tag so that getView skips findViewById on reused
	 * rows.
	 */
	class HoldView {
		TextView nameView;
		TextView numberView;
		TextView dateView;
		ImageView typeView;
		ImageView edit;
		ImageView callType;
	}
}
