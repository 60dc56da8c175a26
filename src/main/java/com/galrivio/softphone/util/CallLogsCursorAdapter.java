/*
 * Binds rows of a call-log cursor to recent-call list items shown by a KeyboardActivity. newView
 * inflates the row layout and caches its child views in a RecentCallsListItemViews tag. bindView
 * reads that tag and fills in the name, number label, date and call-type icon from fixed cursor
 * column indexes. When DBAdapter finds a contact, taps on the photo or edit icon open
 * ContactUserInfoActivity; otherwise they store the number on the activity and show its popup
 * window. The date text depends on the shared date field, which bindView sets before getDate reads
 * it.
 */
package com.galrivio.softphone.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.ui.ContactUserInfoActivity;
import com.galrivio.softphone.ui.KeyboardActivity;
import com.galrivio.softphone.utils.ContactOption;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CallLogsCursorAdapter extends ResourceCursorAdapter implements
		OnClickListener {
	private KeyboardActivity mContext;
	Cursor cursor;
	ContactOption opt;
	String formatType = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Timestamp of the row being bound. bindView writes it and getDate reads it, so getDate only
	 * reflects the row that bindView last set.
	 */
	long date;

	public CallLogsCursorAdapter(KeyboardActivity mContext, Cursor cursor) {
		super(mContext, R.layout.recent_calls_list_item, cursor);
		this.mContext = mContext;
		opt = new ContactOption(mContext);
		// numberLabels is static, so each new adapter replaces the label array shared by every
		// instance.
		numberLabels = mContext.getResources().getStringArray(R.array.number_type);
	}

	@SuppressLint("NewApi")
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The tag is attached in newView, so every row passed here must have been created by
		// newView.
		final RecentCallsListItemViews tag = (RecentCallsListItemViews) view
				.getTag();
		final String phoneNumber = cursor.getString(7);
		String countryCode = cursor.getString(13);
		String phone = cursor.getString(14);
		final Contact contact;
		final int callType = cursor.getInt(9);
		// A null result means no saved contact, which selects the raw-number branch below.
		contact = DBAdapter.checkContactsName(countryCode, phone);
		tag.nameView.getPaint().setFakeBoldText(true);
		if (contact != null) {
			tag.nameView.setText(contact.getName());
			String[] pums = contact.getTelnum();
			// Defaults to the first number, so when nothing matches, the label of the contact's
			// first number is shown.
			int index = 0;
			for (int i = 0; i < pums.length; i++) {
				String s = pums[i].replace(" ", "").replace("-", "")
						.replace("(", "").replace(")", "");//去除括号、横线和空格
				phone = phone.replace(" ", "");
				// An exact match ends the search. The prefix checks below record a match but keep
				// looping, so a later partial match can replace an earlier one: s "+861234" and
				// phone "1234" match because phone contains "1234".
				if (s.equals(phone) ||pums[i].equals(phone)) {
					index = i;
					break;
				}
				if (s.startsWith("+")) {
					if (phone.contains(s.substring(3))) {
						index = i;
					}
				} else if(phone.startsWith("+")){
					if (s.contains(phone.substring(3))) {
						index = i;
					}
				}
			}
			// 用于查看标记的类型（如：移动，固定，工作，家）
			if (contact.getNumberTypes()[index] == 0) {
				// Type 0 shows the contact's own label and falls back to the first number_type
				// entry. Other types index straight into number_type.
				if (contact.getNumberLabels()[index] != null) {
					tag.numberView
							.setText(contact.getNumberLabels()[index]);
				} else {
					tag.numberView.setText(numberLabels[0]);
				}
			} else {
				tag.numberView
						.setText(numberLabels[contact.getNumberTypes()[index]]);
			}
			tag.photoView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, ContactUserInfoActivity.class);
					i.putExtra("contact", contact.getContactId());
					mContext.startActivity(i);
				}
			});
			tag.edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext,ContactUserInfoActivity.class);
					i.putExtra("contact", contact.getContactId());
					mContext.startActivity(i);
				}
			});
		} else {
			tag.nameView.setText(phoneNumber);
			// Rebuilt from the split columns, e.g. country code "44" and phone "2071" give "+44
			// 2071".
			tag.numberView.setText("+"+countryCode+" "+phone);
			tag.photoView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The number is stored on the activity before the popup opens, so the popup's
					// actions use this row's number.
					mContext.mPhoneNumber = phoneNumber;
					mContext.popupWindow.showAtLocation(mContext.dialerLayout,
							Gravity.BOTTOM, 0, 0);
				}
			});
			tag.edit.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mContext.mPhoneNumber = phoneNumber;
					mContext.popupWindow.showAtLocation(mContext.dialerLayout,
							Gravity.BOTTOM, 0, 0);
				}
			});
		}

		boolean newMissedCall = cursor.getInt(8) == 1;
		date = cursor.getLong(5);

		// Calls from today show only the time, in 24-hour format.
		if (android.text.format.DateUtils.isToday(date)) {
			String string = DateUtils.formatDateTime(mContext, date,
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);
			tag.dateView.setText(string);
		} else {
			// Counts calendar days, so 0 (e.g. when parsing fails) also shows
			// "yesterday".
			if (getDate() <= 1) {
				tag.dateView.setText(R.string.yesterday);
			}  else if (getDate() > 1 && getDate() < 7) {
				// Days 2 to 6 show a weekday name. If the parse fails, the calendar keeps the
				// current time, so today's weekday is shown.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
				Calendar calendar = Calendar.getInstance();
				try {
					calendar.setTime(sdf.parse(Util.longToString(date,
							"yyyy-MM-dd")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
					tag.dateView.setText(R.string.sunday);
				}
				if (calendar.get(Calendar.DAY_OF_WEEK) == 2) {
					tag.dateView.setText(R.string.monday);
				}
				if (calendar.get(Calendar.DAY_OF_WEEK) == 3) {
					tag.dateView.setText(R.string.tuesday);
				}
				if (calendar.get(Calendar.DAY_OF_WEEK) == 4) {
					tag.dateView.setText(R.string.wednesday);
				}
				if (calendar.get(Calendar.DAY_OF_WEEK) == 5) {
					tag.dateView.setText(R.string.thursday);
				}
				if (calendar.get(Calendar.DAY_OF_WEEK) == 6) {
					tag.dateView.setText(R.string.friday);
				}
				if (calendar.get(Calendar.DAY_OF_WEEK) == 7){
					tag.dateView.setText(R.string.saturday);
				}
			} else {
				// Seven or more days ago shows yyyy-MM-dd. If formatting throws, the view is given
				// null text.
				String string = null;
				try {
					string = Util.longToString(date, "yyyy-MM-dd");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				tag.dateView.setText(string);
			}
		}

		// Rows are recycled, so the photo is reset on every bind.
		tag.photoView.setImageResource(R.drawable.icon_user);
		// Only types 1, 2 and 4 set an icon. Other values clear typeView.
		switch (callType) {
		case 1:
			tag.typeView.setImageResource(R.drawable.icon_calltype_2);
			break;
		case 2:
			tag.typeView.setImageResource(R.drawable.icon_calltype_1);
			break;
		case 4:	
			tag.typeView.setImageResource(R.drawable.icon_calltype_3);
			break;
		default:
			tag.typeView.setImageDrawable(null);
			break;
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup root) {
		View view = super.newView(context, cursor, root);
		// The child views are looked up once per inflated row and then reused from the tag on
		// later binds.
		final RecentCallsListItemViews tag = new RecentCallsListItemViews();
		tag.nameView = (TextView) view.findViewById(R.id.name_textview);
		tag.numberView = (TextView) view.findViewById(R.id.number_textView);
		tag.dateView = (TextView) view.findViewById(R.id.time_textview);
		tag.typeView = (ImageView) view.findViewById(R.id.type_imageView);
		tag.photoView = (ImageView) view.findViewById(R.id.call_type);
		tag.edit = (ImageView) view.findViewById(R.id.edit_view);
		view.setTag(tag);
		return view;
	}

	public static final class RecentCallsListItemViews {
		TextView nameView;
		TextView numberView;
		TextView dateView;
		ImageView typeView;
		ImageView photoView;
		ImageView edit;
	}

	public static String[] numberLabels;

	@Override
	public void onClick(View v) {
	}

	public final static int wifi = 1;
	public final static int dialer = 2;
	public final static int local = 3;
	public final static int data = 4;
	
	/**
	 * Calendar days between today and the day of the last bound call. Returns 0 if
	 * either parse fails.
	 */
	public long getDate() {
		long day = 0;
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dateNow = dFormat.parse(Util.longToString(System.currentTimeMillis(), "yyyy-MM-dd"));
			Date dateOld = dFormat.parse(Util.longToString(date, "yyyy-MM-dd"));
			// Both dates are midnight in the default time zone, and rounding absorbs
			// daylight-saving shifts. For example, 23 hours / 24 = 0.958 rounds to 1.
			day = Math.round((dateNow.getTime() - dateOld.getTime()) / (24d * 60 * 60 * 1000));
		} catch (Exception e) {}
		return day;
	}

}
