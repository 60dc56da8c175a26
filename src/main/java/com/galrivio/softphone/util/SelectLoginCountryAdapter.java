/*
 * Turns a list of Countryinfo entries into list rows that show a flag and the country name, and
 * marks the row whose country code equals the code given to the constructor. Each row is inflated
 * once, and its child views are cached in a Holder stored as the view's tag, so recycled rows skip
 * the lookups. The row background is chosen by position, so a lone row, the first row, middle rows
 * and the last row each get their own image.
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
import com.galrivio.softphone.entity.Countryinfo;
import com.galrivio.softphone.skin.UIControl;

import java.util.ArrayList;
import java.util.List;

public class SelectLoginCountryAdapter extends BaseAdapter{
	Context mContext;
	/**
	 * The empty list set here is replaced by the constructor's argument. The adapter keeps that
	 * same list, so later changes to it show after notifyDataSetChanged.
	 */
	List<Countryinfo> lists = new ArrayList<Countryinfo>();
	LayoutInflater inflater;
	/**
	 * Code of the chosen country, compared with equals against each entry's code in getView.
	 */
	String country_code;
	public SelectLoginCountryAdapter(Context mContext, List<Countryinfo> list,
			 String country_code) {
		this.mContext = mContext;
		this.lists = list;
		this.country_code = country_code;
		inflater = LayoutInflater.from(mContext);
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
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.logincountry_list_item, null);
			holder  = new Holder();
			holder.layout_number_list = (RelativeLayout) convertView.findViewById(R.id.layout_number_list);
			holder.flag = (ImageView) convertView.findViewById(R.id.flag);
			holder.country = (ImageView) convertView.findViewById(R.id.country);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.number_arrow=(ImageView) convertView.findViewById(R.id.number_arrow);
			// The check icon's image is set only when the row is created; later binds only toggle
			// its visibility.
			UIControl.setViewBackGroundRes(holder.number_arrow, "icon_choosed_blue.webp", null, null);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// Row background depends on the position within the list
		if(lists.size()!=0){
			// For example, with three entries position 0 gets image _2, position 1 gets _3 and
			// position 2 gets _4, while a list of one entry gets _1.
			if(lists.size()==1){
				UIControl.setViewBackGroundRes(holder.layout_number_list, "bg_row_info_mouseout_1.webp", null, null);
			}else if(position==0){
				UIControl.setViewBackGroundRes(holder.layout_number_list, "bg_row_info_mouseout_2.webp", null, null);
			}else if(position==lists.size()-1){
				UIControl.setViewBackGroundRes(holder.layout_number_list, "bg_row_info_mouseout_4.webp", null, null);
			}else{
				UIControl.setViewBackGroundRes(holder.layout_number_list, "bg_row_info_mouseout_3.webp", null, null);
			}
			
			}
	
		
		holder.flag.setBackgroundResource(lists.get(position).getCountryflag());
		
		
	      // Visibility 0 is View.VISIBLE and 8 is View.GONE. Both branches set the icon and the
	      // text color, so a recycled row never keeps the chosen look of the row it showed before.
	      if(lists.get(position).getCountrycode().equals(country_code)){
	    	   holder.number_arrow.setVisibility(0);
	    	   holder.number.setTextColor(UIControl.createColorSelector(mContext, "common_threecolor", ""));
	       }else{
	    	   holder.number_arrow.setVisibility(8);
	    	   holder.number.setTextColor(UIControl.createColorSelector(mContext, "common_twocolor", ""));
	       };
	      
			// The second image view is hidden on every row.
			holder.country.setVisibility(View.GONE);
		holder.number.setText(lists.get(position).getCountryname());
		
   
		return convertView;
	}
	
	
	/**
	 * Caches a row's child views so getView finds them without findViewById on reuse.
	 */
	class Holder{
		RelativeLayout layout_number_list;
		ImageView flag;
		ImageView country;
		TextView number;
		ImageView number_arrow;
	}
	
	
}
