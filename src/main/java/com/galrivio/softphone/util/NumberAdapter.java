/*
 * Binds a list of DID entries to list rows, reusing each inflated row through a Holder kept as the
 * view tag. Each row shows a flag image chosen from the entry's country and nation codes, a
 * formatted number, and a label or icon chosen from the entry's jumpto value and stored
 * preferences. The boolean passed to the constructor hides the trailing arrow on rows, and skin
 * images and colours come from UIControl.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.DID;
import com.galrivio.softphone.skin.UIControl;

import java.util.ArrayList;
import java.util.List;

public class NumberAdapter extends BaseAdapter {
	private Context mContext;
	private List<DID> lists = new ArrayList<DID>();
	private LayoutInflater inflater;
	/**
	 * When true, every row this adapter inflates gets an invisible arrow.
	 */
	private boolean flag = false;

	public NumberAdapter(Context mContext, List<DID> lists, boolean flag) {
		this.mContext = mContext;
		this.lists = lists;
		this.flag = flag;
		inflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.number_list_item, null);
			holder = new Holder();
			holder.layout_number_list = (LinearLayout) convertView
					.findViewById(R.id.layout_number_list);
			holder.flag = (ImageView) convertView.findViewById(R.id.flag);
			holder.country = (TextView) convertView
					.findViewById(R.id.country);
			holder.number = (TextView) convertView
					.findViewById(R.id.number);
			holder.number_arrow = (ImageView) convertView
					.findViewById(R.id.number_arrow);
			holder.voicemailIcon = (ImageView)convertView.findViewById(R.id.voicemail);
			holder.plugSign=(TextView)convertView.findViewById(R.id.plus_sign);
			// sg is 1 only when the entry's country code equals "65", ignoring case; a null
			// country code would throw here.
			int sg = lists.get(position).getCountrycode()
					.equalsIgnoreCase("65") ? 1 : 0;
			// Singapore numbers of a Singapore market account get no arrow
			boolean isSG = sg == 1 && Util.getSharedPreferences().getString("account_marketName", "").startsWith("sg");
			// Arrow visibility and the number colour are set only here, when a row is first
			// inflated, not each time a recycled row is bound to another entry.
			if (flag || isSG) {
				holder.number_arrow.setVisibility(View.INVISIBLE);
				UIControl.setViewBackGroundRes(holder.number_arrow, "icon_arrow.webp", null, null);
			} else {
				holder.number_arrow.setVisibility(View.VISIBLE);
				UIControl.setViewBackGroundRes(holder.number_arrow, "icon_arrow.webp", null, null);
			}
			holder.number.setTextColor(UIControl.createColorSelector(mContext, "common_twocolor", ""));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// A single row or the first row gets bg_row_account_1, and every other row, including the
		// last, gets bg_row_account_2; with three entries, positions 0, 1 and 2 get 1, 2 and 2.
		if (lists.size() != 0) {
			if (lists.size() == 1) {
				UIControl.setViewBackGroundRes(holder.layout_number_list, "bg_row_account_1.webp", null, null);
			} else if (position == 0) {
				UIControl.setViewBackGroundRes(holder.layout_number_list, "bg_row_account_1.webp", null, null);
			} else if (position == lists.size() - 1) {
				UIControl.setViewBackGroundRes(holder.layout_number_list, "bg_row_account_2.webp", null, null);
			} else {
				UIControl.setViewBackGroundRes(holder.layout_number_list, "bg_row_account_2.webp", null, null);
			}
		}

		// Util.getflag yields an int drawable resource id for the country code, nation code and
		// the "small" size.
		holder.flag.setBackgroundResource(Util.getflag(lists.get(position)
				.getCountrycode(), lists.get(position).getNationcode(),
				"small"));		
		// "BB" clears the icon and plus sign, "SIP" depends on the isOpenVoicemail flag in the sim
		// preferences, and any other value shows the network name as the label; a null jumpto
		// throws on equals.
		String jumpto=lists.get(position).getJumpto();
		if(jumpto.equals("BB")){
			holder.voicemailIcon.setBackgroundDrawable(null) ;
			holder.plugSign.setVisibility(View.GONE) ;
		}
		else if(jumpto.equals("SIP")) {					
			// With voicemail open, icon_cell and the plus sign show only when the account_function
			// preference is non-empty; this path and the "BB" path leave the country text as the
			// row already had it.
			if(Util.getSharedPreferences_sim().getBoolean("isOpenVoicemail", false)){
				String freeNum=Util.getSharedPreferences().getString("account_function", "");
				if(freeNum.equals("")){
					holder.voicemailIcon.setBackgroundDrawable(null) ;
					holder.plugSign.setVisibility(View.GONE) ;
				}else{
					holder.voicemailIcon.setBackgroundResource(R.drawable.icon_cell) ;						
					holder.plugSign.setVisibility(View.VISIBLE) ;
				}
			}else{
				holder.country.setText("APP") ;
				holder.country.setTextColor(UIControl.createColorSelector(mContext, "common_threecolor", ""));
				holder.voicemailIcon.setBackgroundDrawable(null) ;
				holder.plugSign.setVisibility(View.GONE) ;
			}	
			
		}else{
			holder.country.setText(Util.getNetWorkName(mContext)) ; 
			holder.country.setTextColor(UIControl.createColorSelector(mContext, "common_threecolor", ""));
			holder.plugSign.setVisibility(View.GONE) ;
			holder.voicemailIcon.setBackgroundDrawable(null) ;
		}
		
		
		
		// Integer.parseInt throws NumberFormatException for a non-numeric country code; "65"
		// becomes 65 and is passed with the DID to didNumberFormatter.
		String number = PhoneNumberCommon.didNumberFormatter(
				Integer.parseInt(lists.get(position).getCountrycode()), lists
						.get(position).getDID());
		holder.number.setText(number);
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	class Holder {
		LinearLayout layout_number_list;
		ImageView flag;
		ImageView voicemailIcon;  
		TextView country;
		TextView number;
		ImageView number_arrow;
		TextView plugSign;
	}
}
