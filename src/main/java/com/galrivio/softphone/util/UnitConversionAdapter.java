/*
 * Binds a list of UnitBean entries to RecyclerView rows, each showing an icon, a from-unit value
 * and name on the left and a to-unit value and name on the right. onCreateViewHolder inflates a
 * row and ViewHolder caches its five views. onBindViewHolder fills them and forwards clicks, with
 * the row's position, to the listener given through setOnItemClickListener.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.UnitBean;

import java.util.List;

public class UnitConversionAdapter extends RecyclerView.Adapter<UnitConversionAdapter.ViewHolder>{
    private Context mContext = null;
    /**
     * The adapter keeps the caller's list, so later changes to it show only after a notify call;
     * it must not be null, since getItemCount reads its size.
     */
    private List<UnitBean> Infons = null;
    /**
     * Must be set before any row is clicked, because onClick calls it without a null check.
     */
    private OnItemClickListener OnItemClickListener = null;


    public UnitConversionAdapter(Context context,List<UnitBean> infons) {
        this.mContext = context;
        this.Infons = infons;
    }

    /**
     * ViewHolder：是内部类
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon_unit = null;
        public TextView unit_context_left = null;
        public TextView unit_name_left = null;
        public TextView unit_context_right = null;
        public TextView unit_name_right = null;

        public ViewHolder(View view) {
            super(view);
            this.icon_unit = (ImageView)view.findViewById(R.id.icon_unit);
            this.unit_context_left = (TextView)view.findViewById(R.id.unit_context_left);
            this.unit_name_left = (TextView)view.findViewById(R.id.unit_name_left);
            this.unit_context_right = (TextView)view.findViewById(R.id.unit_context_right);
            this.unit_name_right = (TextView)view.findViewById(R.id.unit_name_right);
        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        UnitBean unitBean = Infons.get(i);
        viewHolder.icon_unit.setImageResource(unitBean.getUnitImage());
        viewHolder.unit_context_left.setText(unitBean.getFromUnit());
        viewHolder.unit_name_left.setText(unitBean.getFromUnitName());
        viewHolder.unit_context_right.setText(unitBean.getToUnit());
        viewHolder.unit_name_right.setText(unitBean.getToUnitName());
        // A new click listener replaces the previous one on each bind. The position is read when
        // the click happens, so it reflects where the row is then, not the i captured at bind
        // time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnItemClickListener.onItemClickListener(viewHolder.itemView, viewHolder.getPosition());
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed with attachToRoot false so the row gets the parent's layout params,
        // while the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.unit_conversion_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return Infons.size();
    }

    public static interface OnItemClickListener {
        public void onItemClickListener(View view, int position);
    }

    public void setOnItemClickListener(
            OnItemClickListener OnItemClickListener) {
        this.OnItemClickListener = OnItemClickListener;
    }
}
