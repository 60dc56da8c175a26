package com.galrivio.softphone.util;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.DBBeanConversation;
import com.galrivio.softphone.entity.DBBeanSMSInfo;

import java.util.ArrayList;

/**
 * Rows of the SMS conversation list: contact name (or number), last message, its time and an
 * unread mark. A long press switches every list into selection mode (show_type 1) with the
 * pressed row selected; taps then toggle rows through selectMessageHandler.
 */
public class MessageRecyclerAdapter extends RecyclerView.Adapter<MessageRecyclerAdapter.ViewHolder> {

	/**
	 * 0 is the normal mode, any other value the selection mode. Static, so the screen can read
	 * it without the adapter.
	 */
	public static int show_type = 0;

	private Context mContext;
	private ArrayList<DBBeanConversation> SMSInfos;
	/** Selected conversations, by identity, so they survive row moves. */
	private ArrayList<DBBeanConversation> selected = new ArrayList<DBBeanConversation>();
	private OnItemClickListener mOnItemClickListener;
	private onItemLongClickListener mOnItemLongClickListener;

	public MessageRecyclerAdapter(Context context, ArrayList<DBBeanConversation> SMSInfos) {
		mContext = context;
		this.SMSInfos = SMSInfos;
	}

	public void setSMSInfos(ArrayList<DBBeanConversation> SMSInfos) {
		this.SMSInfos = SMSInfos;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongClickListener(onItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.ui_message_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		DBBeanConversation conversation = SMSInfos.get(position);
		DBBeanSMSInfo info = conversation.getInfo();

		// The service centre shows its name; a conversation without a matching contact shows its
		// number, with "+code" when known.
		if (MessageHandler.isMessageServiceCenter(info)) {
			holder.name.setText(MessageHandler.messageServiceCenter(mContext, conversation));
		} else if (conversation.getName() != null) {
			holder.name.setText(conversation.getName());
		} else if (TextUtils.isEmpty(info.getCountryCode())) {
			holder.name.setText(info.getPhoneNumber());
		} else {
			holder.name.setText("+" + info.getCountryCode() + " "
					+ info.getPhoneNumber());
		}
		holder.content.setText(info.getContent());
		holder.time.setText(DateUtil.parseTime(mContext, info.getTime(), "0")
				+ " " + DateUtil.parseTime(mContext, info.getTime(), "1"));

		if (String.valueOf(DBAdapter.smsStuts.未读).equalsIgnoreCase(info.getStatus())) {
			holder.unread.setVisibility(View.VISIBLE);
		} else {
			holder.unread.setVisibility(View.INVISIBLE);
		}

		if (show_type == 0) {
			holder.select.setVisibility(View.GONE);
		} else {
			holder.select.setVisibility(View.VISIBLE);
			holder.select.setImageResource(selected.contains(conversation)
					? R.drawable.icon_checkbox_on : R.drawable.icon_checkbox_off);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClickListener(v,
							holder.getAdapterPosition());
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int pos = holder.getAdapterPosition();
				if (show_type == 0) {
					show_type = 1;
					selected.clear();
					selected.add(SMSInfos.get(pos));
				}
				if (mOnItemLongClickListener != null) {
					mOnItemLongClickListener.onItemLongClickListener(v, pos);
				}
				return true;
			}
		});
	}

	@Override
	public int getItemCount() {
		return SMSInfos.size();
	}

	/**
	 * Selects the row if it was not selected, otherwise clears it.
	 */
	public void selectMessageHandler(int position) {
		DBBeanConversation conversation = SMSInfos.get(position);
		if (selected.contains(conversation)) {
			selected.remove(conversation);
		} else {
			selected.add(conversation);
		}
		notifyItemChanged(position);
	}

	/**
	 * Deletes the selected conversations (all their messages, voicemail excluded) and drops them
	 * from the list. The list stays in selection mode until cancel. The tab badge is refreshed,
	 * since unread messages may have gone.
	 */
	public void delete(DBAdapter dbAdapter) {
		ArrayList<DBBeanSMSInfo> infos = new ArrayList<DBBeanSMSInfo>();
		for (DBBeanConversation conversation : selected) {
			infos.add(conversation.getInfo());
		}
		dbAdapter.batchDeleteConversation(infos);
		SMSInfos.removeAll(selected);
		selected.clear();
		notifyDataSetChanged();
		mContext.sendBroadcast(new Intent("com.galrivio.softphone.refreshtab"));
	}

	/**
	 * Clears the selection; the caller resets show_type.
	 */
	public void cancel() {
		selected.clear();
		notifyDataSetChanged();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView select;
		public TextView name;
		public TextView time;
		public TextView content;
		public ImageView unread;

		public ViewHolder(View itemView) {
			super(itemView);
			select = (ImageView) itemView.findViewById(R.id.ui_message_select);
			name = (TextView) itemView.findViewById(R.id.ui_message_name);
			time = (TextView) itemView.findViewById(R.id.ui_message_time);
			content = (TextView) itemView.findViewById(R.id.ui_message_content);
			unread = (ImageView) itemView.findViewById(R.id.ui_message_unread);
		}
	}

	public interface OnItemClickListener {
		void onItemClickListener(View view, int position);
	}

	public interface onItemLongClickListener {
		void onItemLongClickListener(View view, int position);
	}
}
