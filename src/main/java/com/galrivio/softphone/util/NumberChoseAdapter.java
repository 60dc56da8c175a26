/*
 * Lists DID entries for choosing one, showing an image only on the row whose number matches the
 * code given to setCode. Each row shows the country name followed by a string resource, and the
 * number as "+", the country code, a space, then the DID.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.DID;

import java.util.List;

public class NumberChoseAdapter extends BaseAdapter {
	private List<DID> list;
	private Context context;
	/**
	 * Empty until setCode is called; setCode does not notify the list, so visible rows change only
	 * when they are bound again.
	 */
	private String code = "";

	public NumberChoseAdapter(Context context, List<DID> list) {
		this.list = list;
		this.context = context;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.number_layout_item, null);
			holder.img = (ImageView) view.findViewById(R.id.num_item_flag);
			holder.tvContry = (TextView) view.findViewById(R.id.num_item_name);
			holder.num = (TextView) view.findViewById(R.id.num_item_num);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		DID did = new DID();
		did = list.get(position);
		// The match ignores case; INVISIBLE keeps the image's space so the text of unmarked rows
		// stays aligned. With code "5551234", only rows whose DID is "5551234" show the image.
		if (did.getDID().equalsIgnoreCase(code)) {
			holder.img.setVisibility(View.VISIBLE);
		} else {
			holder.img.setVisibility(View.INVISIBLE);
		}
		holder.tvContry.setText(Util.getCountryName(context,
				did.getCountrycode(), did.getNationcode())
				+ context.getResources().getString(R.string.callmethord_cn));
		// Country code "1" and DID "5551234" display as "+1 5551234".
		holder.num.setText("+" + did.getCountrycode() + " " + did.getDID());
		return view;
	}

	class ViewHolder {
		ImageView img;
		TextView tvContry, num;
	}

}
