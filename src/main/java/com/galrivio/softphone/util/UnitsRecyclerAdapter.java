/*
 * Binds a list of UnitList entries to checkbox rows in a RecyclerView and keeps the selection in
 * two places at once: the checklists list of selected positions and each entry's status field. The
 * constructor seeds checklists from entries whose status is above zero. The checkbox listener and
 * selectedClick then add or remove positions while setting status to 1, 2 or 0. Each checkbox
 * change writes the whole unitLists as Gson JSON into shared preferences under "UnitList". Row
 * taps are forwarded to the listener given to setOnItemClickListener, which has to be set before
 * any row is tapped.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.UnitList;
import com.galrivio.softphone.skin.UIControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UnitsRecyclerAdapter extends RecyclerView.Adapter<UnitsRecyclerAdapter.ViewHolder> {
    /**
     * Static so that the static ViewHolder constructor can read it. It is assigned only in the
     * adapter constructor, so no ViewHolder may be created before an adapter exists, and the
     * newest adapter's application context replaces any earlier one.
     */
    public static Context mContext;
    public List<UnitList> unitLists;
    /**
     * Holds indices into unitLists, stored as Integer objects so contains and remove work by
     * value. An index is present exactly while its entry's status is above zero.
     */
    public ArrayList<Integer> checklists = new ArrayList<>();
    public Gson gson = new Gson();
    private UnitsRecyclerAdapter.OnItemClickListener OnItemClickListener;
    private UnitsRecyclerAdapter.onItemLongClickListener onItemLongClickListener;


    public UnitsRecyclerAdapter(Context context, List<UnitList> unitLists) {
        mContext = context.getApplicationContext();
        this.unitLists = unitLists;
        // Example: statuses [0, 2, 1] give checklists [1, 2].
        for (int i = 0; i < unitLists.size(); i++) {
            if (unitLists.get(i).getStatus() > 0) {
                checklists.add(new Integer(i));
            }
        }
    }

    public void setOnItemClickListener(UnitsRecyclerAdapter.OnItemClickListener listener) {
        OnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(UnitsRecyclerAdapter.onItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout_ attributes from units_item are not
        // applied against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.units_item, null, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // The tag records the position this holder was bound to. The listener checks this tag
        // against checklists to tell whether the change is new.
        viewHolder.unit_selected.setTag(new Integer(position));

        if (checklists != null) {
            // setChecked runs while the listener from the holder's previous binding is still
            // attached, so that listener fires. Because the tag already holds the new position,
            // its contains checks turn the add and remove into no-ops, but it still rewrites the
            // preferences.
            viewHolder.unit_selected.setChecked(
                    checklists.contains(new Integer(position)));
            if (checklists.contains(new Integer(position))) {
                viewHolder.unit_name.setTextColor(UIControl.createColorSelector(mContext, "common_twocolor", ""));
            } else {
                viewHolder.unit_name.setTextColor(UIControl.createColorSelector(mContext, "common_onecolor", ""));
            }
        } else {
            viewHolder.unit_name.setTextColor(UIControl.createColorSelector(mContext, "common_onecolor", ""));
            viewHolder.unit_selected.setChecked(false);
        }
        viewHolder.unit_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Adding happens only if the position is not already selected, which keeps the
                    // list free of duplicates.
                    if (!checklists.contains(viewHolder.unit_selected.getTag())) {
                        checklists.add(new Integer(viewHolder.getPosition()));
                        // A unit name containing an underscore, such as "a_b", gets status 2, and
                        // "ab" gets status 1. Both count as selected because the constructor
                        // treats any status above zero as checked.
                        if (unitLists.get(viewHolder.getPosition()).getUnitName().contains("_")) {
                            unitLists.get(viewHolder.getPosition()).setStatus(2);
                        } else {
                            unitLists.get(viewHolder.getPosition()).setStatus(1);
                        }
                        // Logs a Units_Selected event through Flurry.logEvent, with the unit name
                        // under the key "Type".
                        HashMap<String, String> unitsPram = new HashMap<>();
                        unitsPram.put("Type", unitLists.get(viewHolder.getPosition()).getUnitName());
                        Flurry.logEvent("Units_Selected", unitsPram);
                    }
                    viewHolder.unit_name.setTextColor(UIControl.createColorSelector(mContext, "common_twocolor", ""));
                } else {
                    viewHolder.unit_name.setTextColor(UIControl.createColorSelector(mContext, "common_onecolor", ""));
                    if (checklists.contains(viewHolder.unit_selected.getTag())) {
                        checklists.remove(new Integer(viewHolder.getPosition()));
                        unitLists.get(viewHolder.getPosition()).setStatus(0);
                    }
                }
                // Runs on every callback, including the no-op ones, and uses commit, so the full
                // JSON list is written synchronously on the UI thread.
                Util.getSharedPreferences().edit().putString("UnitList", gson.toJson(unitLists)).commit();
            }
        });
        viewHolder.unit_name.setText(Util.getUnitName(mContext, unitLists.get(position).getUnitName()));
        viewHolder.img_unit.setImageResource(unitLists.get(position).getIcon());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes getPosition at click time rather than the bound position, so the listener
                // receives the holder's current position.
                OnItemClickListener.onItemClickListener(viewHolder.itemView, viewHolder.getPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return unitLists.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CheckBox unit_selected;
        public ImageView img_unit;
        public TextView unit_name;


        public ViewHolder(View itemView) {
            super(itemView);
            unit_selected = (CheckBox) itemView.findViewById(R.id.unit_selected);
            img_unit = (ImageView) itemView.findViewById(R.id.img_unit);
            unit_name = (TextView) itemView.findViewById(R.id.unit_name);
            // This is only the initial color. onBindViewHolder sets the final color for each row
            // from checklists.
            unit_name.setTextColor(UIControl.createColorSelector(mContext, "common_onecolor", ""));
        }
    }


    /**
     * Toggles the selection of a position from code, using the same status rules as the checkbox
     * listener. It does not write to shared preferences. notifyItemChanged makes the row rebind,
     * and the rebind sets the checkbox and the text color.
     */
    public void selectedClick(int position) {
        if (!checklists.contains(new Integer(position))) {
            if (unitLists.get(position).getUnitName().contains("_")) {
                unitLists.get(position).setStatus(2);
            } else {
                unitLists.get(position).setStatus(1);
            }
            checklists.add(new Integer(position));
            HashMap<String, String> unitsPram = new HashMap<>();
            unitsPram.put("Type", unitLists.get(position).getUnitName());
            Flurry.logEvent("Units_Selected", unitsPram);
        } else {
            unitLists.get(position).setStatus(0);
            // Passing an Integer calls remove(Object), which drops the value. remove(int) with
            // position 3 would instead drop whatever sits at index 3 of checklists.
            checklists.remove(new Integer(position));
        }
        notifyItemChanged(position);
    }


    /**
     * Receives the tapped row's view and its current adapter position.
     */
    public interface OnItemClickListener {
        public void onItemClickListener(View view, int postion);

    }

    public interface onItemLongClickListener {
        public void onItemLongClickListener(View view, int postion);

    }
}
