/*
 * Shows contact search results in the contact_item layout and lets each row toggle that contact's
 * favorite status. Favorite state is derived per row by matching contact ids against recieverList.
 * A toggle updates the database through the fragment's db, then recieverList, then the icon's tag
 * and image, and finally sends empty message 5 to the Handler. recieverList is held by reference,
 * so its changes are seen by any other holder of that list, and setRecieverList swaps which list
 * is consulted.
 */
package com.galrivio.softphone.util;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.contact.model.PhoneContactReceiver;
import com.galrivio.softphone.contact.view.FragmentContacts;
import com.galrivio.softphone.entity.RecieverContact;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.ui.ContactUserInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchContactAdapter extends BaseAdapter{

	private List<PhoneContactReceiver> searchList;
	private LayoutInflater inflater;
	private ArrayList<RecieverContact> recieverList;
	private Handler mHandler;
	private FragmentContacts context;
	public SearchContactAdapter(FragmentContacts context,List<PhoneContactReceiver> searchList,Handler handler,ArrayList<RecieverContact> recieverList){
		this.searchList = searchList;
		inflater = LayoutInflater.from(context.getActivity());
		mHandler=handler;
		this.recieverList=recieverList;
		this.context = context;
	}
	@Override
	public int getCount() {
		return searchList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return fixed placeholders; getView reads rows from searchList by
		// position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void setRecieverList(ArrayList<RecieverContact> recieverList){
		this.recieverList=recieverList;
	}
	
	private class ViewHolder {
		TextView name;
		ImageView editView;
		ImageView fevorite;
		ImageView freeCall;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView gets a new row from newView, which stores the ViewHolder read just
		// below as its tag.
		if (convertView == null) {
			convertView = newView(parent);
		}
		final PhoneContactReceiver contact = searchList.get(position);
		final ViewHolder holder = (ViewHolder) convertView.getTag();		
			holder.name.setText(contact.getName());
			// tag "1" marks a contact that is already a favorite
			holder.fevorite.setTag("0");
			UIControl.setViewBackGroundRes(holder.fevorite, "icon_favorite_off.webp", null, null);
			for(int i=0;i<recieverList.size();i++){
				if(contact.getContactId().equals(recieverList.get(i).getContactId())){
					UIControl.setViewBackGroundRes(holder.fevorite, "icon_favorite_on.webp", null, null);
					holder.fevorite.setTag("1");
					break;
				}
			}
			// Both a null free value and any value other than "freecall" hide the marker.
			if(contact.getFree()!=null){
				if(contact.getFree().equals("freecall")){
					holder.freeCall.setVisibility(View.VISIBLE);
				}else{
					holder.freeCall.setVisibility(View.INVISIBLE);
				}
			}else{
				holder.freeCall.setVisibility(View.INVISIBLE);
			}
			holder.editView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context.getActivity(),ContactUserInfoActivity.class);
					intent.putExtra("contact", contact.getContactId());
					context.getActivity().startActivity(intent);
				}
			});
			
			holder.fevorite.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					holder.fevorite.startAnimation(context.initAnimation());
					// The tag read at tap time, not the bind-time lookup, decides the action, so
					// repeated taps alternate between removing and adding without a rebind.
					if(((String)holder.fevorite.getTag()).equals("1")){
						UIControl.setViewBackGroundRes(holder.fevorite, "icon_favorite_off.webp", null, null);
						context.db.deleteReciever(contact.getContactId());
						holder.fevorite.setTag("0");
						// Only the first list entry with this id is removed.
						for(int i=0;i<recieverList.size();i++){
							if(recieverList.get(i).getContactId().equals(contact.getContactId())){
								recieverList.remove(i);
								break;
							}
						}
					}else{
						UIControl.setViewBackGroundRes(holder.fevorite, "icon_favorite_on.webp", null, null);
						context.db.insertRecieverContact(contact);
						holder.fevorite.setTag("1");
						// The new entry copies the contact's id and name, plus its phone type,
						// label and original-number lists into arrays of matching length; for
						// example, two phone types give a two-element number-type array.
						RecieverContact recieverContact = new RecieverContact();
						recieverContact.setContactId(contact.getContactId());
						recieverContact.setName(contact.getName());
						String[] numberType = new String[contact.getPhoneType().size()];
						for(int j=0;j<contact.getPhoneType().size();j++){
							numberType[j] = contact.getPhoneType().get(j);
						}
						recieverContact.setNumberTypes(numberType);
						String[] numberLabel = new String[contact.getPhoneLabel().size()];
						for(int j=0;j<contact.getPhoneLabel().size();j++){
							numberLabel[j] = contact.getPhoneLabel().get(j);
						}
						recieverContact.setNumberLabels(numberLabel);
						String[] numberOriginal = new String[contact.getOriginalNumber().size()];
						for(int j=0;j<contact.getOriginalNumber().size();j++){
							numberOriginal[j] = contact.getOriginalNumber().get(j);
						}
						recieverContact.setTelnum(numberOriginal);
						recieverList.add(recieverContact);
					}
					// Message 5 is sent after both the remove and the add branch, carrying no
					// contact.
					mHandler.sendEmptyMessage(5);
				}
				
			});
		return convertView;
	}
	
	private View newView(ViewGroup parent) {
		// Inflating with the parent and attachToRoot false applies the parent's layout params
		// without adding the view; the favorite icon starts in its off image.
		View view = inflater.inflate(R.layout.contact_item, parent, false);
		UIControl.setViewBackGroundRes(view, "listview_click.xml", "bg_row_public_white.webp", "bg_row_public_mouseover.webp");
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.tv_name);
		holder.name.setTextColor(UIControl.createColorSelector(context.getActivity(), "common_twocolor", null));
		holder.editView=(ImageView) view.findViewById(R.id.edit_view);
		holder.fevorite = (ImageView) view.findViewById(R.id.fevorite);
		holder.freeCall=(ImageView) view.findViewById(R.id.tv_freecall);
		UIControl.setViewBackGroundRes(holder.fevorite, "icon_favorite_off.webp", null, null);
		view.setTag(holder);
		return view;
	}

}
