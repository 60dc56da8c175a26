/*
 * Feeds a list view with two sections: matched call-log entries under a recent-dial header, then
 * matched contacts under a contacts header. refresh copies in both lists and the typed query, then
 * asks the view to redraw. getCount and getItem map a flat position onto a header, a call or a
 * contact. getView chooses a header or an entry row from that position, and bindView fills a
 * reused row, coloring the matched part of the number or pinyin in green according to the
 * contact's match type. Tapping a row's photo or edit icon opens ContactUserInfoActivity for that
 * contact.
 */
package com.galrivio.softphone.t9.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.t9.model.MatchType;
import com.galrivio.softphone.t9.model.PhoneContact;
import com.galrivio.softphone.ui.ContactUserInfoActivity;
import com.galrivio.softphone.util.ToPinYin;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录模糊匹配联系人列表显示适配器
 *
 */
@SuppressLint("InflateParams")
public class PhoneContactAdapter extends BaseAdapter {
	/**
	 * Used to load strings and colors and to start the detail activity.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Header titles keyed 0 for recent dial and 1 for contacts; getView refills it on every call.
	 */
	private SparseArray<String> indexArray = new SparseArray<String>();
	/**
	 * Call-log matches, shown before the contacts.
	 */
	private List<PhoneContact> callList = new ArrayList<PhoneContact>();
	private List<PhoneContact> contactList = new ArrayList<PhoneContact>();
	/**
	 * The typed query; in pinyinSimple highlighting its length sets how many letters get colored.
	 */
	private String message;

	public PhoneContactAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Copies the entries into the adapter's own lists, so later changes to the caller's lists
	 * don't reach the rows until the next refresh.
	 */
	public void refresh(List<PhoneContact> list, List<PhoneContact> callLog, String message) {
		contactList.clear();
		contactList.addAll(list);
		callList.clear();
		callList.addAll(callLog);
		this.message = message;
		notifyDataSetChanged();
	}

	/**
	 * With no calls there is only the contacts header, so 10 contacts give 11 rows.
	 */
	@Override
	public int getCount() {
		if (callList.size() == 0) {
			return contactList.size() + 1;
		} else {
			// The two header rows are counted as 2. For
			// example, 2 calls and 10 contacts give 10 + 2 + 2 = 14 rows.
			return contactList.size() + 2 + callList.size();
		}
	}

	/**
	 * Headers return -1. When calls exist the contacts header sits at calls + 1: with 2 calls, 0
	 * is the header, 1 and 2 are calls, 3 is the second header, and 4 maps to contactList.get(0).
	 * With no calls, position 1 maps to contactList.get(0).
	 */
	@Override
	public Object getItem(int position) {
		int calls = callList.size();
		int contactsHeader = calls == 0 ? 0 : calls + 1;
		if (position == 0 || position == contactsHeader) {
			return -1;
		} else if (position <= calls) {
			return callList.get(position - 1);
		} else {
			return contactList.get(position - contactsHeader - 1);
		}

	}

	/**
	 * The id is just the position, so ids shift whenever refresh changes the lists.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both titles are put back on each call, so deleting key 0 below lasts only until the next
		// row is drawn.
		indexArray.put(0, context.getResources().getString(R.string.recent_dial));
		indexArray.put(1, context.getResources().getString(R.string.t9_contacts));
		if (callList.size() == 0) {
			indexArray.delete(0);
			if (position == 0) {
				String index = indexArray.get(1);
				// Header rows are inflated fresh and get no ViewHolder tag here, so when one is
				// recycled into an entry position, bindView inflates a new row instead.
				convertView = inflater.inflate(R.layout.phone_contact_item, null);
				TextView tv = (TextView) convertView.findViewById(R.id.alpha);
				tv.setText(index);
			} else {
				// An offset of 1 skips the single header, so position 1 becomes contactList index
				// 0.
				convertView = bindView(position, convertView, parent, 1, contactList);
			}
		} else {
			// In each of the branches below, the contacts header sits at calls + 1 and contacts
			// start at offset calls + 2: with 3 calls, the header is at 4 and position 5 is
			// contactList index 0.
			if (callList.size() == 3) {
				if (position == 0) {
					String index = indexArray.get(0);
					convertView = inflater.inflate(R.layout.phone_contact_item, null);
					TextView tv = (TextView) convertView.findViewById(R.id.alpha);
					tv.setText(index);
				} else if (position == 1) {
					convertView = bindView(position, convertView, parent, 1, callList);
				} else if (position == 2) {
					convertView = bindView(position, convertView, parent, 1, callList);
				} else if (position == 3) {
					convertView = bindView(position, convertView, parent, 1, callList);
				} else if (position == 4) {
					String index = indexArray.get(1);
					convertView = inflater.inflate(R.layout.phone_contact_item, null);
					TextView tv = (TextView) convertView.findViewById(R.id.alpha);
					tv.setText(index);
				} else {
					convertView = bindView(position, convertView, parent, 5, contactList);
				}
			} else if (callList.size() == 2) {
				if (position == 0) {
					String index = indexArray.get(0);
					convertView = inflater.inflate(R.layout.phone_contact_item, null);
					TextView tv = (TextView) convertView.findViewById(R.id.alpha);
					tv.setText(index);
				} else if (position == 1) {
					convertView = bindView(position, convertView, parent, 1, callList);
				} else if (position == 2) {
					convertView = bindView(position, convertView, parent, 1, callList);
				} else if (position == 3) {
					String index = indexArray.get(1);
					convertView = inflater.inflate(R.layout.phone_contact_item, null);
					TextView tv = (TextView) convertView.findViewById(R.id.alpha);
					tv.setText(index);
				} else {
					convertView = bindView(position, convertView, parent, 4, contactList);
				}
			} else if (callList.size() == 1) {
				if (position == 0) {
					String index = indexArray.get(0);
					convertView = inflater.inflate(R.layout.phone_contact_item, null);
					TextView tv = (TextView) convertView.findViewById(R.id.alpha);
					tv.setText(index);
				} else if (position == 1) {
					convertView = bindView(position, convertView, parent, 1, callList);
				} else if (position == 2) {
					String index = indexArray.get(1);
					convertView = inflater.inflate(R.layout.phone_contact_item, null);
					TextView tv = (TextView) convertView.findViewById(R.id.alpha);
					tv.setText(index);
				} else {
					convertView = bindView(position, convertView, parent, 3, contactList);
				}
			}
		}
		return convertView;
	}

	/**
	 * Fills one lv_item row for list.get(position - entityId), reusing convertView only when it
	 * carries a ViewHolder tag.
	 */
	private View bindView(int position, View convertView, ViewGroup parent, int entityId, List<PhoneContact> list) {
		ViewHolder viewHolder = null;
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lv_item, null);
			viewHolder.photoImg = (ImageView) convertView.findViewById(R.id.contact_imageView);
			viewHolder.tvname = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvtel = (TextView) convertView.findViewById(R.id.tv_telnum);
			viewHolder.tvNamePinYin = (TextView) convertView.findViewById(R.id.tv_name_pinyin);
			viewHolder.edit = (ImageView) convertView.findViewById(R.id.edit_view);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		// With 3 calls, position 6 minus offset 5 gives contactList index 1.
		final PhoneContact contact = list.get(position - entityId);
		viewHolder.tvname.setText(contact.getName());

		// The highlighting cases below build their text from this same string, so the pinyin match
		// offsets must refer to it.
		viewHolder.tvNamePinYin.setText(ToPinYin.handleSpecialSymbol(contact.getFullSpell()));

		String label = "";

		// The contact needs at least one original number; get(0) on an empty list throws.
		List<String> original = contact.getOriginalNumber();
		int num = original.size();

		label = original.get(0);
		// Two or more numbers show only the first plus ",...", e.g. "12345,...".
		if (num > 1)
			label += ",...";

		viewHolder.tvtel.setText(label);

		// number colors the number label; pinyinAll and pinyinSimple color the pinyin line, and
		// also the number when matchTypes is pinyinAllAndNumber. Any other value leaves the plain
		// text set above.
		switch (contact.getMatchType()) {
		case MatchType.number:
			SpannableStringBuilder numberbuilder = new SpannableStringBuilder(label); // MatchType.number

			// matchStart and matchEnd must lie within the label, including its ",..." suffix, or
			// setSpan throws IndexOutOfBoundsException.
			numberbuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.green)),
					contact.getMatchStart(), contact.getMatchEnd(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);// 设置颜色
			viewHolder.tvtel.setText(numberbuilder);
			break;
		case MatchType.pinyinAll:
			SpannableStringBuilder pinyinAllbuilder = new SpannableStringBuilder(
					ToPinYin.handleSpecialSymbol(contact.getFullSpell()));

			pinyinAllbuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.green)),
					contact.getMatchStart(), contact.getMatchEnd(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);// 设置颜色
			viewHolder.tvNamePinYin.setText(pinyinAllbuilder);
			// The second match slot, matchStarts and matchEnds, colors the number label as well.
			if (contact.getMatchTypes() == MatchType.pinyinAllAndNumber) {
				SpannableStringBuilder pinyinAllNumberbuilder = new SpannableStringBuilder(label);// MatchType.pinyinAllAndNumber

				pinyinAllNumberbuilder.setSpan(
						new ForegroundColorSpan(context.getResources().getColor(R.color.green)),
						contact.getMatchStarts(), contact.getMatchEnds(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);// 设置颜色
				viewHolder.tvtel.setText(pinyinAllNumberbuilder);
			}

			break;
		case MatchType.pinyinSimple:

			SpannableStringBuilder pinyinSimplebuilder = new SpannableStringBuilder(
					ToPinYin.handleSpecialSymbol(contact.getFullSpell())); // MatchType.pinyinSimple
			// Colors one character for each typed character: for the query "zs", the letters at
			// indexPosition[0] and indexPosition[1] turn green. indexPosition needs at least
			// message.length() entries.
			for (int len = 0; len < message.length(); len++) {
				pinyinSimplebuilder.setSpan(
						new ForegroundColorSpan(context.getResources().getColor(R.color.green)),
						contact.getIndexPosition()[len], contact.getIndexPosition()[len] + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
			}
			viewHolder.tvNamePinYin.setText(pinyinSimplebuilder);
			if (contact.getMatchTypes() == MatchType.pinyinAllAndNumber) {

				SpannableStringBuilder pinyinAllNumberbuilder = new SpannableStringBuilder(label); // MatchType.pinyinAllAndNumber
				pinyinAllNumberbuilder.setSpan(
						new ForegroundColorSpan(context.getResources().getColor(R.color.green)),
						contact.getMatchStarts(), contact.getMatchEnds(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);// 设置颜色
				viewHolder.tvtel.setText(pinyinAllNumberbuilder);

			}
			break;
		}
		// Both listeners are set again on each bind, so a recycled row opens the contact it now
		// shows, passing its id as the "contact" extra.
		viewHolder.photoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ContactUserInfoActivity.class);
				intent.putExtra("contact", contact.getContactId());
				context.startActivity(intent);
			}
		});
		viewHolder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ContactUserInfoActivity.class);
				intent.putExtra("contact", contact.getContactId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the child views of lv_item and is stored as the row's tag, so reuse skips the
	 * findViewById calls.
	 */
	public final class ViewHolder {
		TextView tvname;
		TextView tvNamePinYin;
		TextView tvtel;
		ImageView photoImg;
		ImageView edit;
	}

}
