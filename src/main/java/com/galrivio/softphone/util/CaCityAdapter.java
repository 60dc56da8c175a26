/*
 * Feeds a list view of plain strings and marks the one equal to the "cacity" shared preference
 * with a check icon and a different text colour. Rows are inflated once and reused through a
 * Holder kept in the view tag. Parts that depend on position or selection are set again on every
 * bind, because a recycled row still carries the previous row's state. The row background is
 * chosen from the list size and position, so first, middle, last and single rows each get their
 * own image.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.skin.UIControl;

import java.util.ArrayList;
import java.util.List;

public class CaCityAdapter extends BaseAdapter {
	private final long TIME_INTERVAL = 60000;
	private Context mContext;
	private List<String> calists = new ArrayList<String>();
	private LayoutInflater inflater;

	public CaCityAdapter(Context mContext, List<String> calists) {
		this.mContext = mContext;
		this.calists = calists;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return calists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.logincountry_list_item,
					null);
			// The click background is set only when the row is inflated, and recycled rows keep
			// it.
			UIControl.setViewBackGroundRes(convertView, "listview_click.xml",
					"bg_row_public_white.webp",
					"bg_row_public_mouseover.webp");
			holder = new Holder();
			holder.layout_number_list = (RelativeLayout) convertView
					.findViewById(R.id.layout_number_list);
			holder.flag = (ImageView) convertView.findViewById(R.id.flag);
			holder.flag.setVisibility(View.GONE);
			holder.country = (ImageView) convertView.findViewById(R.id.country);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.number_arrow = (ImageView) convertView.findViewById(R.id.number_arrow);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// With one item, image 1 is used. With several, position 0 uses image 2, the last row uses
		// 4, and the rest use 3; a list of four gets 2, 3, 3, 4.
		if (calists.size() != 0) {
			if (calists.size() == 1) {
				UIControl.setViewBackGroundRes(holder.layout_number_list,
						"bg_row_info_mouseout_1.webp", null, null);
			} else {
				if (position == 0) {
					UIControl.setViewBackGroundRes(
							holder.layout_number_list,
							"bg_row_info_mouseout_2.webp", null, null);
				} else if (position == calists.size() - 1) {
					UIControl.setViewBackGroundRes(
							holder.layout_number_list,
							"bg_row_info_mouseout_4.webp", null, null);
				} else {
					UIControl.setViewBackGroundRes(
							holder.layout_number_list,
							"bg_row_info_mouseout_3.webp", null, null);
				}
			}
		}
		holder.number_arrow.setBackgroundResource(R.drawable.icon_choosed_blue);
		// Each row compares its string with the stored value when bound. Both branches set the
		// icon visibility and the text colour, so a reused row never keeps the previous row's
		// marking.
		if (calists.get(position).equals(Util.getSharedPreferences().getString("cacity", ""))) {
			holder.number_arrow.setVisibility(View.VISIBLE);
			holder.number.setTextColor(UIControl.createColorSelector(mContext,
					"common_threecolor", null));
		} else {
			holder.number_arrow.setVisibility(View.GONE);
			holder.number.setTextColor(UIControl.createColorSelector(mContext,
					"common_twocolor", null));
		}
		holder.country.setVisibility(View.GONE);
		holder.number.setText(calists.get(position));
		return convertView;
	}

	class Holder {
		RelativeLayout layout_number_list;
		ImageView flag, country,number_arrow;
		TextView number;

	}
}
