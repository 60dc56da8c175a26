/*
 * List adapter that shows countries, one row each with name and dialing code, plus an alphabetical
 * section header on every row whose first letter differs from the row before it. Rows are recycled
 * through a ViewHolder kept in the view's tag, and each newly inflated row is skinned through
 * UIControl with named backgrounds and colour selectors. Entries whose first letter is # are shown
 * under a common-countries header with a star, and the first character of their names is dropped.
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
import com.galrivio.softphone.entity.Country;
import com.galrivio.softphone.entity.listViewItemsHoler;
import com.galrivio.softphone.skin.UIControl;

import java.util.List;

public class ConfirmCountryAdapter extends BaseAdapter {

    Context mContext;

    /**
     * Held by reference, not copied. Rows are drawn in list order and each header depends on the
     * previous entry, so the list must be grouped by first letter for each letter to get a single
     * header.
     */
    List<listViewItemsHoler> mlists;

    public ConfirmCountryAdapter(Context mContext,
                                 List<listViewItemsHoler> mlists) {
        super();
        this.mContext = mContext;
        this.mlists = mlists;
    }

    @Override
    public int getCount() {
        return mlists.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mlists.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holer = null;
        // A new row is inflated and skinned only when no recycled view is passed in; the holder is
        // stored in the tag so later binds skip findViewById and the skinning calls.
        if (convertView == null) {
            holer = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.country_item, null);
            // 国家项parent
            // 选择效果
            UIControl.setViewBackGroundRes(convertView, "listview_click.xml",
                    "bg_row_public_white.webp", "bg_row_public_mouseover.webp");

            // 国家码
            holer.confirmcountry_code = (TextView) convertView
                    .findViewById(R.id.confirmcountry_code);
            holer.confirmcountry_code.setTextColor(UIControl.createColorSelector(mContext,
                    "common_onecolor", null));
            // 国家名
            holer.confirmcountry_name = (TextView) convertView
                    .findViewById(R.id.confirmcountry_name);
            // 国家名颜色
            holer.confirmcountry_name.setTextColor(UIControl.createColorSelector(mContext,
                    "common_twocolor", null));
            // 按字母分段条目字母
            holer.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holer.alpha.setTextColor(UIControl.createColorSelector(mContext,
                    "common_twocolor", null));
            // 按字母分段条目lay
            holer.lay = (LinearLayout) convertView.findViewById(R.id.alpha_lay);
            // 按字母分段条目背景
            UIControl.setViewBackGroundRes(holer.lay, "bg_contacttitle.webp",
                    null, null);

            holer.star = (ImageView) convertView.findViewById(R.id.country_star);
            UIControl.setViewBackGroundRes(holer.star, "icon_common.webp",
                    null, null);
            convertView.setTag(holer);
        } else {
            holer = (ViewHolder) convertView.getTag();
        }

        Country country = (Country) getItem(position);
        String name="";
        // 去掉#
        if (country.getFirstLetter().equals("#")) {
            // Entries under # have their name's first character dropped, e.g. a stored name "#Abc"
            // shows as "Abc". Such names need at least one character, or substring(1) throws.
            name = country.getCountryName().substring(1);
        } else {
            name = country.getCountryName();

        }

        holer.confirmcountry_name.setText(name);
        holer.confirmcountry_code.setText("+ " + country.getCountryCode());
        // 首字母与上一项不同时显示分段标题
        String currentStr = country.getFirstLetter();
        // Position 0 compares against a single space, so the first row shows a header unless its
        // own first letter is a space. For letters A, A, B, headers appear at positions 0 and 2.
        String previewStr = (position - 1) >= 0 ? ((Country) getItem(position - 1))
                .getFirstLetter() : " ";
        // Both branches set the header's visibility on every bind, because a recycled row may
        // still carry the state from the entry it showed before.
        if (!previewStr.equals(currentStr)) {
            holer.lay.setVisibility(View.VISIBLE);
            // The # group is labelled with the common string resource and a star instead of the
            // raw #.
            if (currentStr.equals("#")) {
                holer.star.setVisibility(View.VISIBLE);
                holer.alpha.setText(mContext.getResources().getString(
                        R.string.common));// 常用
            } else {
                holer.star.setVisibility(View.GONE);
                holer.alpha.setText(currentStr);
            }
        } else {
            holer.lay.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {

        TextView confirmcountry_code;// 国家号码
        TextView confirmcountry_name;// 国家名
        TextView alpha;// 字母分类项
        LinearLayout lay;// 字母分类项
        ImageView star;
    }

}
