/*
 * Binds a list of RecieverContact rows into the contact_item layout, each row showing a name, a
 * free-call marker and a favorite icon. The photo and favorite taps are handed off as messages to
 * the supplied Handler (what 1 and 3, with the contact as obj). The info icon starts
 * ContactUserInfoActivity directly. The adapter reads the list it was given and never changes it.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.RecieverContact;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.ui.ContactUserInfoActivity;

import java.util.ArrayList;

public class RecieverAdapter extends BaseAdapter {
	private ArrayList<RecieverContact> list;
	private Context mContext;
	private Handler mHandler;
	public RecieverAdapter(Context context,ArrayList<RecieverContact> list,Handler handler){
		mContext = context;
		this.list = list;
		mHandler = handler;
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
		// Ids are just positions, so an id names a row slot, not a contact.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final RecieverContact contact = list.get(position);
		// Only a freshly inflated row gets its skin backgrounds, text color and holder; a recycled
		// row reuses the holder stored in its tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
			UIControl.setViewBackGroundRes(convertView, "listview_click.xml", "bg_row_public_white.webp", "bg_row_public_mouseover.webp");
			holder.photo = (ImageView) convertView
					.findViewById(R.id.tv_imageView);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.name.setTextColor(UIControl.createColorSelector(mContext, "common_twocolor", null));
			holder.edit=(ImageView) convertView.findViewById(R.id.edit_view);
			UIControl.setViewBackGroundRes(holder.edit, "icon_info.webp", null, null);
			holder.reciever = (ImageView) convertView.findViewById(R.id.fevorite);
			holder.freecall=(ImageView) convertView.findViewById(R.id.tv_freecall);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Null and any value other than exactly "freecall" hide the marker; INVISIBLE rather than
		// GONE keeps its space in the layout.
		if(contact.getFree()!=null && contact.getFree().equals("freecall")){
			holder.freecall.setVisibility(View.VISIBLE);
		}else{
			holder.freecall.setVisibility(View.INVISIBLE);
		}
		UIControl.setViewBackGroundRes(holder.reciever, "icon_favorite_on.webp", null, null);
		// Listeners are set on every bind, not only at inflation, because a recycled row must
		// capture this position's contact rather than the one it showed before.
		holder.photo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what=1;
		  		msg.obj=contact;
		  		mHandler.sendMessage(msg);
			}
			
		});
		
		holder.edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ContactUserInfoActivity.class);
				intent.putExtra("contact", contact.getContactId());
				mContext.startActivity(intent);
			}
		});
		holder.name.setText(contact.getName());
		holder.reciever.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The database row is deleted first, while the adapter's own list is left as is;
				// the handler receiving what 3 gets the contact to act on.
				DBAdapter.getInstance(mContext).deleteReciever(contact.getContactId());
				Message msg = new Message();
				msg.what=3;
		  		msg.obj=contact;
		  		mHandler.sendMessage(msg);
			}
			
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView photo;
		TextView name;
		ImageView edit ;
		ImageView reciever;
		ImageView freecall;
	}
}
