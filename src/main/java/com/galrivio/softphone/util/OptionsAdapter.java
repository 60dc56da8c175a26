/*
 * Shows a list of strings, one per row in option_item views, reusing rows through a static
 * ViewHolder kept as the view tag.
 */
package com.galrivio.softphone.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrivio.softphone.R;

import java.util.List;

public class OptionsAdapter extends BaseAdapter {

	private Activity activity = null;
	private List<String> dateList;

	public OptionsAdapter(Activity activity, List<String> dateList) {
		this.activity = activity;
		this.dateList = dateList;
	}

	@Override
	public int getCount() {
		return dateList.size();
	}

	@Override
	public Object getItem(int position) {
		return dateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not derived from the string.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		View v;
		if (view == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(activity).inflate(R.layout.option_item, null);
			holder.textView = (TextView) v.findViewById(R.id.item_text);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			v = view;
		}
		// The text is set on every bind, so a recycled row always shows the string at its current
		// position.
		holder.textView.setText(dateList.get(position));
		return v;
	}

	static class ViewHolder {
		TextView textView;
	}

}
