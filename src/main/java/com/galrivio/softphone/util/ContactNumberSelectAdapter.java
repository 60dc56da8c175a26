/*
 * List adapter that shows one row per Sipinfo, with its phone number and its status text as the
 * label. Each row is inflated once and then reused through a ViewHolder stored in the view's tag.
 * On every bind the free marker is made visible and the call icon is set to the same drawable, so
 * all rows show them regardless of the entry.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.Sipinfo;

import java.util.ArrayList;

public class ContactNumberSelectAdapter extends BaseAdapter {

    Context mContext;

    /**
     * Held by reference; getCount reads its size on each call, so the list must not shrink while
     * the view is showing it.
     */
    ArrayList<Sipinfo> lists;

    public ContactNumberSelectAdapter(Context mContext,
                                      ArrayList<Sipinfo> lists) {
        super();
        this.mContext = mContext;
        this.lists = lists;

    }

    @Override
    public int getCount() {
        return lists.size();
    }

    /**
     * Returns null for every position, so code needing an entry reads it from lists by index.
     */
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
        ViewHolder holder;
        // The four views are inflated and looked up only for a new row; recycled rows reuse the
        // holder kept in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext,
                    R.layout.contact_user_number_list, null);
            holder.contact_number_label = (TextView) convertView
                    .findViewById(R.id.contact_number_label);

            holder.contact_number = (TextView) convertView
                    .findViewById(R.id.contact_number);
            holder.free = (ImageView) convertView
                    .findViewById(R.id.contactusernumber_free);

            holder.call = (ImageView) convertView
                    .findViewById(R.id.contactusernumber_freecall);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The free marker and call icon are set on every bind, identically for all entries, so a
        // recycled row keeps no icon state from a previous entry.
        holder.free.setVisibility(View.VISIBLE);
        holder.call.setBackgroundDrawable(mContext.getResources()
                .getDrawable(R.drawable.icon_freecall_yellow));
        // The number comes from getPhonenum() and the label text from getStatus() of the same
        // entry at this position.
        holder.contact_number.setText(lists.get(position).getPhonenum());
        holder.contact_number_label.setText(lists.get(position).getStatus());
        return convertView;
    }

    class ViewHolder {
        TextView contact_number;
        TextView contact_number_label;
        ImageView free;
        ImageView call;
    }

}
