/*
 * Lists PhoneNumber entries, one row each, showing the number, its label and, optionally, a
 * call-rate line. Rows are reused through a Holder kept in the view tag. Skin colors and
 * backgrounds come from UIControl and are applied only when a row is first inflated. On every
 * bind, the rate comes from RateQueryOperate.getRates for that number. It is shown only when the
 * "isShowRate" preference is on, using the currency symbol stored in shared preferences.
 */
package com.galrivio.softphone.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.PhoneNumber;
import com.galrivio.softphone.ratequery.control.RateQueryOperate;
import com.galrivio.softphone.ratequery.model.Rate;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAdapter extends BaseAdapter {
    private List<PhoneNumber> list=new ArrayList<PhoneNumber>();
    Context mContext;
    LayoutInflater inflater;


    public PhoneNumberAdapter(Context context, List<PhoneNumber> list) {
        super();
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        // The caller's list object is kept rather than copied, so later changes to it appear after
        // notifyDataSetChanged.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(int position, View convertView, final ViewGroup parent) {
        Holder holder;
        // Styling happens only on inflation. Recycled rows keep their skin and get only text and
        // visibility updated below.
        if(convertView==null){
            holder=new Holder();
            convertView = inflater.inflate(R.layout.contact_phoneselect, null);
            UIControl.setViewBackGroundRes(convertView, "listview_click.xml",
                    "bg_row_public_white.webp", "bg_row_public_mouseover.webp");


            holder.number = (TextView) convertView.findViewById(R.id.phoneselect_num);
            holder.number.setTextColor(
                    UIControl.createColorSelector(mContext, "common_twocolor", null));

            holder.call = (ImageView) convertView.findViewById(R.id.phoneselect_freecall);
            UIControl.setViewBackGroundRes(holder.call, "icon_dial_green.webp", null, null);


            holder.label = (TextView) convertView.findViewById(R.id.phoneselect_label);
            holder.label.setTextColor(
                    UIControl.createColorSelector(mContext, "common_onecolor", null));


            holder.rate = (TextView) convertView.findViewById(R.id.phoneselect_rate);
            holder.rate.setTextColor(
                    UIControl.createColorSelector(mContext, "common_threecolor", null));

            convertView.setTag(holder);
        }else{
            holder=(Holder) convertView.getTag();
        }
        holder.number.setText(list.get(position).number);
        holder.label.setText(list.get(position).label);
        String callrate = "";
        Rate rate = new Rate();
        // A rate lookup runs for every bind of a row, not once per number.
        rate= RateQueryOperate.getRates(mContext,list.get(position).number);

        // Defaults to false, so the rate line stays hidden unless the preference has been set.
        boolean isShowRate= Util.getSharedPreferences().getBoolean("isShowRate", false);
        if(rate!=null&&!rate.equals("")&&isShowRate){
            String country=rate.getCountryNameEN();
            // A 25-character English country name becomes its first 20 characters followed by
            // "...".
            if(country.length()>20){
                country=rate.getCountryNameEN().substring(0,20)+"...";
            }
            // For example, country "France", stored symbol "$" and rate "0.02" give "France
            // $0.02/" followed by the calllog_unit_min string.
            callrate = country+" "+Util.getSharedPreferences().getString("account_currencySymbol", "")+
                    rate.getRate()+"/"+mContext.getString(R.string.calllog_unit_min);

        }
        // Explicitly hiding the line covers recycled rows, which would otherwise keep a previous
        // row's rate text.
        if(callrate == null||callrate.equals("")||!isShowRate){
            holder.rate.setVisibility(View.GONE);
        }else{
            holder.rate.setVisibility(View.VISIBLE);
            holder.rate.setText(callrate);
        }


        return convertView;
    }
    class Holder{
        private TextView number;
        private ImageView call;
        private TextView label;
        private TextView rate;
    }

}
