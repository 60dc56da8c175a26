package com.galrivio.softphone.util;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.DBBeanSMSInfo;
import com.galrivio.softphone.ui.HelpDocActivity;

import java.util.List;

/**
 * Shows one conversation as received and sent bubbles. The view type is each message's input type,
 * which must be 0 or 1, because any other value gets no holder.
 */
public class MessageDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final int TYPE_RECEIVER_TXT = 0;
	private final int TYPE_SEND_TXT = 1;
	private Context mContext = null;
	private List<DBBeanSMSInfo> SMSInfons = null;
	private static final String DETAIL_TIME = "1";

	private ItemReSendClick itemReSendClick = null;
	private ItemLongClickListener itemLongClickListener = null;

	private BubbleNumInterface bubbleNumInterface = null;
	/**
	 * One minute: 60,000 ms.
	 */
	private final static long TIME_INTERVAL = 1 * 60 * 1000;

	public MessageDetailsAdapter(Context mContext, List<DBBeanSMSInfo> SMSInfons,
			BubbleNumInterface bubbleNumInterface) {
		super();

		this.mContext = mContext;
		this.SMSInfons = SMSInfons;
		this.bubbleNumInterface = bubbleNumInterface;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		if (viewType == TYPE_RECEIVER_TXT) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_received, viewGroup, false);
			ReceivedViewHolder received = new ReceivedViewHolder(view, itemReSendClick, itemLongClickListener);
			return received;
		} else if (viewType == TYPE_SEND_TXT) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_send, viewGroup, false);
			SendViewHolder receive = new SendViewHolder(view, itemReSendClick, itemLongClickListener);
			return receive;
		}
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		// bubbleNumInterface must be non-null, since it is called on every bind.
		DBBeanSMSInfo SMS = SMSInfons.get(position);
		bubbleNumInterface.handlerBubbleNum(position);
		// The holder casts below rely on getItemViewType returning this same input type.
		if (SMS.getInputType() == TYPE_RECEIVER_TXT) {
			if (shouldShowTime(position)) {
				((ReceivedViewHolder) viewHolder).tv_time.setVisibility(View.VISIBLE);
				((ReceivedViewHolder) viewHolder).tv_time.setText(ShowTime(SMS.getTime()));
			} else {
				((ReceivedViewHolder) viewHolder).tv_time.setVisibility(View.GONE);
			}

			ClickableSpan clickSpan = new ClickableSpan() {
				public void onClick(View widget) {
					// Only a help message from the service center opens the help page; other taps
					// do nothing.
					if (MessageHandler.isMessageServiceCenter(SMS)) {
						if (SMS.getContent().equals("help")) {
							Intent intent2 = new Intent(mContext, HelpDocActivity.class);
							mContext.startActivity(intent2);
						}
					}
				}

				public void updateDrawState(TextPaint ds) {
					ds.setColor(mContext.getResources().getColor(R.color.blue));
					ds.setUnderlineText(true); // 设置是否显示下划线
				}
				// 设置文本链接字体颜色、下划线等，可根据自己的喜好设置
			};
			((ReceivedViewHolder) viewHolder).tv_message.setText(Util.getSpannableString(mContext,clickSpan,SMS));

			((ReceivedViewHolder) viewHolder).tv_message.setMovementMethod(LinkMovementMethod.getInstance());
			((ReceivedViewHolder) viewHolder).itemView.setTag(SMS);

		} else if (SMS.getInputType() == TYPE_SEND_TXT) {
			((SendViewHolder) viewHolder).tv_message.setText(SMS.getContent());
			((SendViewHolder) viewHolder).tv_send_status.setText(SMS.getStatus());

			boolean b = shouldShowTime(position);
			if (b) {
				((SendViewHolder) viewHolder).tv_time.setVisibility(View.VISIBLE);
				((SendViewHolder) viewHolder).tv_time.setText(ShowTime(SMS.getTime()));
			} else {
				((SendViewHolder) viewHolder).tv_time.setVisibility(View.GONE);
			}

			// The status is compared as text with the enum constant's name, so the stored status
			// must hold exactly that string.
			if (SMS.getStatus().equals(DBAdapter.smsStuts.发送失败.toString())) {
				// 发送失败时显示重发图标
				((SendViewHolder) viewHolder).iv_fail_resend.setVisibility(View.VISIBLE);
			} else {
				((SendViewHolder) viewHolder).iv_fail_resend.setVisibility(View.GONE);
			}
			((SendViewHolder) viewHolder).tv_send_status.setVisibility(View.GONE);
			((SendViewHolder) viewHolder).itemView.setTag(SMS);
		}

	}

	@Override
	public int getItemCount() {
		return SMSInfons.size();
	}

	public int getItemViewType(int position) {
		return SMSInfons.get(position).getInputType();
	}

	/**
	 * Listeners are copied into holders when the holders are created, so set them before the list
	 * first binds; holders that already exist keep the old value.
	 */
	public void setOnItemReSendClick(ItemReSendClick itemReSendClick) {
		this.itemReSendClick = itemReSendClick;
	}

	public void setOnItemLongClickListener(ItemLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}

	public static class ReceivedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
			View.OnLongClickListener {
		public TextView tv_time = null;
		public TextView tv_message = null;

		private ItemLongClickListener itemLongClickListener = null;
		private ItemReSendClick itemReSendClick = null;

		public ReceivedViewHolder(View view, ItemReSendClick itemReSendClick,
				ItemLongClickListener itemLongClickListener) {
			super(view);

			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_message = (TextView) view.findViewById(R.id.tv_message);

			this.itemLongClickListener = itemLongClickListener;
			this.itemReSendClick = itemReSendClick;
			tv_message.setOnLongClickListener(this);
			view.setOnClickListener(this);
		}

		/**
		 * Returns true even without a listener, so the long press is always consumed.
		 */
		@Override
		public boolean onLongClick(View v) {
			if (itemLongClickListener != null) {
				itemLongClickListener.onItemLongClick(v, getPosition());
			}

			return true;
		}

		@Override
		public void onClick(View v) {
			// Taps on a received item do nothing.
			if (itemReSendClick != null) {
			}
		}

	}

	public static class SendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
			View.OnLongClickListener {
		public TextView tv_time = null;
		public TextView tv_message = null;
		public ImageView iv_fail_resend = null;
		public TextView tv_send_status = null;

		private ItemReSendClick itemReSendClick = null;
		private ItemLongClickListener itemLongClickListener = null;

		public SendViewHolder(View view, ItemReSendClick itemReSendClick, ItemLongClickListener itemLongClickListener) {
			super(view);

			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_message = (TextView) view.findViewById(R.id.tv_message);

			iv_fail_resend = (ImageView) view.findViewById(R.id.iv_fail_resend);
			iv_fail_resend.setImageResource(R.drawable.chat_fail_resend_press);

			tv_send_status = (TextView) view.findViewById(R.id.tv_send_status);

			this.itemLongClickListener = itemLongClickListener;

			this.itemReSendClick = itemReSendClick;

			iv_fail_resend.setOnClickListener(this);
			tv_message.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (itemReSendClick != null) {
				itemReSendClick.onItemClick(v, getPosition());
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (itemLongClickListener != null) {
				itemLongClickListener.onItemLongClick(v, getPosition());
			}
			return true;
		}

	}

	/**
	 * Times are numeric strings in the same unit as TIME_INTERVAL. The first message always shows
	 * its time; later ones only when more than a minute after the previous one. For example,
	 * 1,000,000 then 1,060,000 is exactly 60,000 and stays hidden, while 1,060,001 shows. An
	 * out-of-order pair gives a negative gap and hides the time, and a non-numeric time throws
	 * NumberFormatException.
	 */
	private boolean shouldShowTime(int position) {
		if (position == 0) {
			return true;
		}

		long _time = Long.parseLong(SMSInfons.get(position).getTime().trim());
		long _lastTime = Long.parseLong(SMSInfons.get(position - 1).getTime().trim());
		Long spaceTime = _time - _lastTime;
		if (spaceTime > TIME_INTERVAL) {
			return true;
		}

		return false;

	}

	private String ShowTime(String time) {
		return Util.parseCurrentTime(mContext, time, DETAIL_TIME);
	}

}
