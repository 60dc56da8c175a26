/*
 * Shows a searchable contact list in which the pinyin letters that matched a search are coloured
 * green. assignment keeps the full list and shows a copy of it; refresh replaces the rows on
 * screen and redraws the list. getView sets the name and pinyin highlight and shows the first
 * number, adding ",..." when the contact has more than one. Tapping the photo or the edit icon
 * opens ContactUserInfoActivity with the contact id.
 */
package com.galrivio.softphone.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.ui.ContactUserInfoActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"DefaultLocale", "NewApi"})
public class ContactsAdapter extends BaseAdapter {
	// The index is a keypad digit: 0 and 1 map to empty strings, and 2 to 9 map to
	// regular-expression character classes of their letters.
	public static String[] STRS = { "", "", "[abc]", "[def]", "[ghi]",
		"[jkl]", "[mno]", "[pqrs]", "[tuv]", "[wxyz]" };
	// When this is true, getView clears each bound contact's group, which changes the shared
	// Contact object itself.
	private boolean isShowAll;

	private Context context;
	private List<Contact> contactList;

	private List<Contact> allContactList;


	public ContactsAdapter(Context context) {
		contactList=new ArrayList<Contact>();
		this.context = context;
	}
	// The adapter shows its own copy, so refresh leaves the caller's list as it is.
	public void assignment(List<Contact> contactList){
		allContactList = contactList;
		this.contactList = new ArrayList<Contact>(allContactList);
	}
	// The argument must be a different list from the one on screen, because that list is cleared
	// before the argument's elements are added.
	public void refresh(List<Contact> contactList,boolean isShowAll){
		this.isShowAll=isShowAll;
		this.contactList.clear();
		this.contactList.addAll(contactList);
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return contactList.size();
	}

	@Override
	public Object getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view;
		
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.lv_item, null);
			holder.photoImg = (ImageView) view.findViewById(R.id.contact_imageView);
			holder.tvname = (TextView) view.findViewById(R.id.tv_name);
			holder.tvtel = (TextView) view.findViewById(R.id.tv_telnum);
			holder.tvNamePinYin = (TextView) view.findViewById(R.id.tv_name_pinyin);
			holder.edit=(ImageView)view.findViewById(R.id.edit_view);
			view.setTag(holder);
		} else {
			// 从view 中取出holder
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}

		final Contact model = contactList.get(position);


		holder.tvname.setText(model.getName());
		//高亮匹配的字符
		SpannableStringBuilder builder = new SpannableStringBuilder(
				model.getPyname());

		ForegroundColorSpan redSpan = null;
		// Type 2 colours one run of text starting at the first stored position and as long as the
		// group; for example, position 3 with group "zh" colours characters 3 to 4.
		if (model.getSelectType() == 2) {
			redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.green));
			builder.setSpan(redSpan, model.getSelectFirstPos()[0],model.getSelectFirstPos()[0]+model.getGroup().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvNamePinYin.setText(builder);
		} else if (model.getSelectType() == 1) {
			// Type 1 colours one character at each stored position; for example, positions [0, 4]
			// colour the first and fifth characters. Any other type leaves the pinyin line blank.
			int []allPos=model.getSelectFirstPos();
			for(int i=0;i<allPos.length;i++){
				redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.green));
				builder.setSpan(redSpan, allPos[i], allPos[i] + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.tvNamePinYin.setText(builder);
		} else
			holder.tvNamePinYin.setText("");

		// getTelnum must hold at least one number; for example, ["123", "456"] displays as
		// "123,...".
		String []mTel=model.getTelnum();
		String telNumText=mTel[0];
		if(mTel.length>1){
			telNumText=mTel[0]+",...";
		}
		holder.tvtel.setText(telNumText);
		// With isShowAll set, the group is cleared only after this row's highlight has been built
		// from it.
		if(isShowAll)
		model.setGroup("");
		// The photo and the edit icon run the same handler, and both open the detail screen with
		// the contact id.
		holder.photoImg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,ContactUserInfoActivity.class);
				intent.putExtra("contact", model.getContactId());
				context.startActivity(intent);
			}
			
		});
		holder.edit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,ContactUserInfoActivity.class);
				intent.putExtra("contact", model.getContactId());
				context.startActivity(intent);
			}
			
		});

		return view;
	}

	// 视图持有者，缓存列表项中的控件
	public final class ViewHolder {
		ImageView photoImg;
		TextView tvname;
		TextView tvNamePinYin;
		TextView tvtel;
		ImageView edit;
	}
}
