/*
 * A ListView adapter that shows one row per CallLogBean, with the call time, a type icon, a status
 * text and the duration. Row views are built once and cached in a ViewHolder stored as the view's
 * tag, so recycled rows skip findViewById and the color setup. getItem and getItemId return fixed
 * null and 0 values, so callers have to read rows from the list passed in.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.CallLogBean;
import com.galrivio.softphone.skin.UIControl;

import java.util.ArrayList;
import java.util.List;

public class callloginfoAdapter extends BaseAdapter {

    private List<CallLogBean> calllogs = new ArrayList<>();
    private Context mContext;

    public callloginfoAdapter(Context mContext, List<CallLogBean> calllogs) {
        this.mContext = mContext;
        // Keeps the caller's list itself, so later changes to it show after notifyDataSetChanged.
        this.calllogs = calllogs;
    }

    @Override
    public int getCount() {
        return calllogs.size();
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

        View showview = convertView;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            showview = View.inflate(mContext, R.layout.calllogs_item, null);
            viewHolder.calllogs_timelength = (TextView) showview.findViewById(R.id.calllogs_timelength);
            viewHolder.calllogs_status = (TextView) showview.findViewById(R.id.calllogs_status);
            viewHolder.calllogs_showtime = (TextView) showview.findViewById(R.id.calllogs_showtime);
            viewHolder.calllogs_calltype = (ImageView) showview.findViewById(R.id.calllogs_calltype);
            // Colors are set only when the view is created, because recycled views keep them.
            viewHolder.calllogs_showtime.setTextColor(UIControl.createColorSelector(mContext, "common_onecolor", ""));
            viewHolder.calllogs_status.setTextColor(UIControl.createColorSelector(mContext, "common_onecolor", ""));
            viewHolder.calllogs_timelength.setTextColor(UIControl.createColorSelector(mContext, "common_onecolor", ""));
            showview.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) showview.getTag();
        }
        viewHolder.calllogs_showtime.setText(Util.dateMultiLanguage(Long.valueOf(calllogs.get(position).getCallLogCallsDate()), mContext.getString(R.string.calllog_time)));

        //根据不同状态设置不同的图片
        switch (calllogs.get(position).getCallType()) {
            case 1:
                UIControl.setViewBackGroundRes(viewHolder.calllogs_calltype, "icon_calltype_2.webp", null, null);
                break;
            case 2:
                UIControl.setViewBackGroundRes(viewHolder.calllogs_calltype, "icon_calltype_1.webp", null, null);
                break;
            case 3:
                UIControl.setViewBackGroundRes(viewHolder.calllogs_calltype, "icon_localcalling.webp", null, null);
                break;
            case 4:
                UIControl.setViewBackGroundRes(viewHolder.calllogs_calltype, "icon_calltype_3.webp", null, null);
                break;
            default:
                UIControl.setViewBackGroundRes(viewHolder.calllogs_calltype, "icon_localcalling.webp", null, null);
                break;
        }

        int timelength = calllogs.get(position).getCallLogCallsDuration();
        // Zero duration takes the unconnected branch: type 1 shows the cancel status and every
        // other type shows the dial status. The duration text is cleared because a recycled row
        // may still hold an older value.
        if (timelength == 0) {
            //表示未接通
            if (calllogs.get(position).getCallType() == 1) {
                viewHolder.calllogs_status.setText(mContext.getString(R.string.calllog_status_cancel));
                viewHolder.calllogs_timelength.setText("");
            } else {
                viewHolder.calllogs_status.setText(mContext.getString(R.string.calllog_status_dial));
                viewHolder.calllogs_timelength.setText("");
            }

        } else {
            viewHolder.calllogs_status.setText(mContext.getString(R.string.calllog_status_connect));
            // A nonzero duration is formatted by Util.calllogTimeHandler.
            viewHolder.calllogs_timelength.setText(Util.calllogTimeHandler(timelength, mContext));
        }
        return showview;
    }


    class ViewHolder {
        TextView calllogs_timelength;
        TextView calllogs_status;
        TextView calllogs_showtime;
        ImageView calllogs_calltype;
    }

}
