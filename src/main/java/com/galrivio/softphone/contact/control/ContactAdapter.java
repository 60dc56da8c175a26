/*
 * Binds a list of contacts to Android list rows and lets each row either open the contact's detail
 * screen or toggle the contact as a favorite. getView inflates and skins a row once and caches its
 * child views in a ViewHolder tag. On every bind it resets the photo, name, favorite icon and
 * alphabet header from the item at that position. A row's favorite state comes from scanning
 * recieverList, which the click handler edits in place alongside DBAdapter, so later binds match
 * the database without a reload. Items in mlists must be PhoneContactReceiver instances, since
 * getView casts them.
 */
package com.galrivio.softphone.contact.control;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.contact.model.PhoneContactReceiver;
import com.galrivio.softphone.contact.view.FragmentContacts;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.RecieverContact;
import com.galrivio.softphone.entity.listViewItemsHoler;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.ui.ContactUserInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter {
    /**
     * Held by reference from the constructor, so getCount and getItem always see the caller's
     * current list.
     */
    private List<listViewItemsHoler> mlists;
    private FragmentContacts mContext;
    private LayoutInflater inflater;
    private DBAdapter db = null;
    /**
     * Current favorites, also held by reference; the favorite click handler adds and removes
     * entries so the caller's list stays in step.
     */
    private ArrayList<RecieverContact> recieverList = null;

    public ContactAdapter(List<listViewItemsHoler> mlists,
                          FragmentContacts mContext, ArrayList<RecieverContact> arrayList) {
        super();
        this.mlists = mlists;
        this.mContext = mContext;
        // The fragment must be attached when the adapter is built, since both the database handle
        // and the inflater come from its getActivity().
        db = DBAdapter.getInstance(mContext.getActivity());
        inflater = LayoutInflater.from(mContext.getActivity());
        recieverList = arrayList;
    }

    @Override
    public int getCount() {
        return mlists.size();
    }

    @Override
    public listViewItemsHoler getItem(int position) {
        listViewItemsHoler getI = (listViewItemsHoler) mlists.get(position);
        return getI;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the item's hashCode, so they are only as unique and stable as that
        // hashCode.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and skinned once here, while recycled rows reuse the ViewHolder
        // kept in their tag, so all per-item state below must be reset on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_contacts, parent, false);
            UIControl.setViewBackGroundRes(convertView, "listview_click.xml", "bg_row_public_white.webp", "bg_row_public_mouseover.webp");
            holder.nameLayout = (RelativeLayout) convertView.findViewById(R.id.name_layout);
            UIControl.setViewBackGroundRes(holder.nameLayout, "listview_click.xml", "bg_row_public_white.webp", "bg_row_public_mouseover.webp");
            holder.photo = (ImageView) convertView.findViewById(R.id.tv_imageview);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.name.setTextColor(UIControl.createColorSelector(mContext.getActivity(), "common_twocolor", ""));
            holder.edit = (ImageView) convertView.findViewById(R.id.edit_view);
            UIControl.setViewBackGroundRes(holder.edit, "icon_info.webp", null, null);
            holder.reciever = (ImageView) convertView.findViewById(R.id.fevorite);
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.alpha.setTextColor(UIControl.createColorSelector(mContext.getActivity(), "common_twocolor", null));
            holder.lay = (LinearLayout) convertView.findViewById(R.id.alpha_lay);
            UIControl.setViewBackGroundRes(holder.lay, "bg_contacttitle.webp", null, null);
            holder.star = (ImageView) convertView.findViewById(R.id.country_star);
            UIControl.setViewBackGroundRes(holder.star, "icon_common.webp", null, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PhoneContactReceiver contact = (PhoneContactReceiver) getItem(position);
        // Reset what a recycled row may still show from another contact: the default photo, and
        // favorite off with tag "0" until the scan says otherwise.
        holder.photo.setImageResource(R.drawable.icon_user);
        holder.reciever.setTag("0");
        UIControl.setViewBackGroundRes(holder.reciever, "icon_favorite_off.webp", null, null);
        // Linear scan by contact id; the first match turns the star on, and tag "1" is what the
        // click handler later reads to decide which way to toggle.
        for (int i = 0; i < recieverList.size(); i++) {
            if (contact.getContactId().equals(recieverList.get(i).getContactId())) {
                UIControl.setViewBackGroundRes(holder.reciever, "icon_favorite_on.webp", null, null);
                holder.reciever.setTag("1");
                break;
            }
        }
        holder.name.setText(contact.getName());

        String letter = contact.getFirstLetter();

        // A blank start means position 0 always differs from its previous letter and shows a
        // header when it has a letter; letters A, A, B give headers at positions 0 and 2 only.
        String previousLetter = " ";
        if (position - 1 >= 0) {
            final PhoneContactReceiver previous = (PhoneContactReceiver) getItem(position - 1);
            previousLetter = previous.getFirstLetter();
        }

        if (letter != null) {

            if (!letter.equals(previousLetter)) {
                holder.lay.setVisibility(View.VISIBLE);
                if (letter.equals("#")) {
                    holder.alpha.setText("#");
                } else {
                    holder.alpha.setText(letter);
                }
            } else {
                holder.lay.setVisibility(View.GONE);
            }
        }

        // Listeners are reattached on every bind so they close over this position's contact, not
        // the one a recycled row showed earlier.
        final ViewHolder finalHolder = holder;
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the fragment's hideKeyborad, then opens the detail activity with only the
                // contact id under the "contact" extra.
                mContext.hideKeyborad();
                Intent intent = new Intent(mContext.getActivity(),
                        ContactUserInfoActivity.class);
                intent.putExtra("contact", contact.getContactId());
                mContext.startActivity(intent);
            }
        });

        holder.reciever.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finalHolder.reciever.startAnimation(mContext.initAnimation());
                // The row's tag is the record of its current state; the animation plays in both
                // directions.
                if (((String) finalHolder.reciever.getTag()).equals("1")) {
                    UIControl.setViewBackGroundRes(finalHolder.reciever, "icon_favorite_off.webp", null, null);
                    // Removing: delete from the database, then drop the first list entry with this
                    // id so a rebind shows the star off.
                    db.deleteReciever(contact.getContactId());
                    finalHolder.reciever.setTag("0");
                    for (int i = 0; i < recieverList.size(); i++) {
                        if (recieverList.get(i).getContactId().equals(contact.getContactId())) {
                            recieverList.remove(i);
                            break;
                        }
                    }
                } else {
                    // Adding: store in the database, then append a RecieverContact so a rebind
                    // finds it in recieverList; the number types, labels and original numbers are
                    // copied index by index from the contact's lists into arrays.
                    UIControl.setViewBackGroundRes(finalHolder.reciever, "icon_favorite_on.webp", null, null);
                    db.insertRecieverContact(contact);
                    finalHolder.reciever.setTag("1");

                    RecieverContact con = new RecieverContact();
                    con.setContactId(contact.getContactId());
                    con.setName(contact.getName());
                    String[] type = new String[contact.getPhoneType().size()];
                    for (int j = 0; j < contact.getPhoneType().size(); j++) {
                        type[j] = contact.getPhoneType().get(j);
                    }

                    con.setNumberTypes(type);

                    String[] labels = new String[contact.getPhoneLabel().size()];
                    for (int j = 0; j < contact.getPhoneLabel().size(); j++) {
                        labels[j] = contact.getPhoneLabel().get(j);
                    }
                    con.setNumberLabels(labels);

                    String[] number = new String[contact.getOriginalNumber().size()];
                    for (int j = 0; j < contact.getOriginalNumber().size(); j++) {
                        number[j] = contact.getOriginalNumber().get(j);
                    }
                    con.setTelnum(number);

                    recieverList.add(con);
                }
            }
        });
        return convertView;
    }

    /**
     * Child views of one row, kept as the row's tag so findViewById runs only when the row is
     * first inflated.
     */
    static class ViewHolder {
        ImageView photo;
        TextView name;
        ImageView edit;
        ImageView reciever;
        RelativeLayout nameLayout;
        TextView alpha;
        LinearLayout lay;
        ImageView star;
    }
}
