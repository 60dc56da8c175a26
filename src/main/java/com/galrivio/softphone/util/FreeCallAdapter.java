/*
 * Feeds a list of Sipinfo entries to a list view, one row per entry, showing the name and the
 * phone number, with "+" and the country code in front when one is set. Rows reuse inflated views
 * through a Holder kept in each view's tag.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.Sipinfo;

import java.util.ArrayList;

public class FreeCallAdapter extends BaseAdapter {

	/**
	 * Held by reference, so later changes to this list show after notifyDataSetChanged.
	 */
	private ArrayList<Sipinfo> mList;
	private LayoutInflater inflater;
	private Context mContext;

	public FreeCallAdapter(Context mContext, ArrayList<Sipinfo> mList) {
		this.mList = mList;
		this.mContext = mContext;
		inflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.freecall_activity, null);
			Holder holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.freecall_name);
			holder.number = (TextView) convertView.findViewById(R.id.freecall_num);
			convertView.setTag(holder);
		}
		String countrycode = mList.get(position).getCountrycode();
		Holder holder = (Holder) convertView.getTag();
		holder.name.setText(mList.get(position).getName());
		// Example: country code "44" with number "2071234567" shows "+44 2071234567", and an empty
		// code shows the number alone.
		if (countrycode.equals("")) {
			holder.number.setText(mList.get(position).getPhonenum());
		} else {
			holder.number.setText("+" + countrycode + " " + mList.get(position).getPhonenum());
		}
		return convertView;
	}

	class Holder {
		TextView name;
		TextView number;
	}

}
