package com.galrivio.softphone.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.mvp.model.VoiceMailInfo;
import com.galrivio.softphone.mvp.model.VoiceMailModel;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.DateUtil;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.voicemailplayer.VoiceMailPlayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the voicemail list. A tap in normal mode opens one row: it expands the player part
 * (play/stop, speaker, seek bar) and plays the voicemail through a VoiceMailPlayer, which reports
 * back through the UpdateUI methods. A long press, while no row is open, switches to selection
 * mode (show_type 1) with the pressed row selected; deleteVoiceMail removes the selected ones on
 * the server and then locally.
 */
public class VoiceMailAdapter extends RecyclerView.Adapter<VoiceMailAdapter.ViewHold>
		implements VoiceMailPlayer.UpdateUI, IMyHttp {

	/**
	 * 0 is the normal mode, any other value the selection mode.
	 */
	public static int show_type = 0;

	/** Message sent to the screen's handler when deleting failed. */
	private static final int DELETE_FAILED = 292;
	private static final int DELETE_TAG = 1;

	private Context mContext;
	private ArrayList<VoiceMailModel> voiceMailModels;
	private Handler mHandler;
	private RecyclerView mRecyclerView;
	/** Selected rows, by identity. */
	private ArrayList<VoiceMailModel> selected = new ArrayList<VoiceMailModel>();
	/** Rows sent to the server for deletion, removed locally once it confirms. */
	private ArrayList<VoiceMailModel> deleting = new ArrayList<VoiceMailModel>();
	/** Position of the open (playing) row, -1 when none. */
	private int openPosition = -1;
	private VoiceMailPlayer player;
	private VoiceMailPresenter presenter = new VoiceMailPresenter();

	private OnItemClickListener mOnItemClickListener;
	private onItemLongClickListener mOnItemLongClickListener;
	private OnDeleteListener mOnDeleteListener;
	private OnCompleteListener mOnCompleteListener;

	public VoiceMailAdapter(Context context, ArrayList<VoiceMailModel> voiceMailModels,
			Handler handler) {
		mContext = context;
		this.voiceMailModels = voiceMailModels;
		mHandler = handler;
	}

	public void setVoiceMailInfos(ArrayList<VoiceMailModel> voiceMailModels) {
		this.voiceMailModels = voiceMailModels;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongClickListener(onItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	public void setOnDeleteListener(OnDeleteListener listener) {
		mOnDeleteListener = listener;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mOnCompleteListener = listener;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		mRecyclerView = recyclerView;
	}

	@Override
	public ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.ui_voicemail_item, parent, false);
		return new ViewHold(view);
	}

	@Override
	public void onBindViewHolder(final ViewHold holder, int position) {
		VoiceMailModel model = voiceMailModels.get(position);
		VoiceMailInfo info = model.getInfo();

		if (model.getName() != null) {
			holder.name.setText(model.getName());
		} else if (TextUtils.isEmpty(info.getCountryCode())) {
			holder.name.setText(info.getPhoneNumber());
		} else {
			holder.name.setText("+" + info.getCountryCode() + " "
					+ info.getPhoneNumber());
		}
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
			holder.select.setImageResource(selected.contains(model)
					? R.drawable.icon_checkbox_on : R.drawable.icon_checkbox_off);
		}

		holder.playerLayout.setVisibility(position == openPosition ? View.VISIBLE
				: View.GONE);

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
				if (show_type == 0 && !isOpenVoiceMail()) {
					show_type = 1;
					selected.clear();
					selected.add(voiceMailModels.get(pos));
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
		return voiceMailModels.size();
	}

	public boolean isOpenVoiceMail() {
		return openPosition != -1;
	}

	/**
	 * Expands the row at position and starts playing it: the player marks it read, downloads the
	 * audio and plays it once both are done. A row without an audio URL is only marked read.
	 */
	public void openVoiceMail(int position) {
		openPosition = position;
		ViewHold holder = (ViewHold) mRecyclerView
				.findViewHolderForAdapterPosition(position);
		VoiceMailInfo info = voiceMailModels.get(position).getInfo();
		boolean isOutDated = TextUtils.isEmpty(info.getContent());

		if (player == null) {
			player = new VoiceMailPlayer(this, mContext, new VoiceMailPresenter());
		}
		player.initPlayer();
		player.setViewHolder(holder);
		holder.playerLayout.setVisibility(View.VISIBLE);
		holder.seekBar.setProgress(0);
		holder.duration.setText("");
		holder.playerStatus.setOnClickListener(player);
		holder.speakerMode.setOnClickListener(player);
		holder.seekBar.setOnSeekBarChangeListener(player);
		updateSpeakUI(holder, false);
		if (isOutDated) {
			updatePlayerStatus(holder, R.drawable.icon_voicemail_play, 0);
		} else {
			updatePlayerStatus(holder, R.drawable.voice_mail_loading, 1);
		}
		player.setVoiceMailUrlAndPlay(info.getContent(), info, isOutDated);
	}

	/**
	 * Stops the player and collapses the open row.
	 */
	public void resetVoiceMail() {
		if (player != null) {
			player.relase();
		}
		int position = openPosition;
		openPosition = -1;
		if (position != -1) {
			notifyItemChanged(position);
		}
	}

	/**
	 * Selects the row if it was not selected, otherwise clears it.
	 */
	public void selectMessageHandler(int position) {
		VoiceMailModel model = voiceMailModels.get(position);
		if (selected.contains(model)) {
			selected.remove(model);
		} else {
			selected.add(model);
		}
		notifyItemChanged(position);
	}

	/**
	 * Asks the server to delete the selected voicemails (their SmsIds, comma separated). On
	 * success they are deleted locally with their audio files and the delete and complete
	 * listeners run; on failure the screen's handler gets 292.
	 */
	public void deleteVoiceMail() {
		if (selected.isEmpty()) {
			return;
		}
		deleting = new ArrayList<VoiceMailModel>(selected);
		StringBuilder ids = new StringBuilder();
		for (VoiceMailModel model : deleting) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(model.getInfo().getSmsId());
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("phone", Util.getSharedPreferences().getString("Local_PhoneNumber", ""));
		map.put("countrycode", Util.getSharedPreferences().getString(
				"Local_Phone_CountryCode", ""));
		map.put("messageId", ids.toString());
		MyHttp myHttp = new MyHttp(mContext, this, mHandler);
		myHttp.startRequest(new MyHttpRequestParams(Config.VoiceMailDelete, "POST",
				map, null, DELETE_TAG, true, false, false));
	}

	@Override
	public void requestSuccess(RequestResult result) {
		for (VoiceMailModel model : deleting) {
			presenter.deleteSingleSMSID(model.getInfo().getSmsId());
			Util.deleteFile(model.getInfo().getSmsId(), false);
		}
		voiceMailModels.removeAll(deleting);
		selected.removeAll(deleting);
		deleting.clear();
		notifyDataSetChanged();
		mContext.sendBroadcast(new Intent("com.galrivio.softphone.refreshtab"));
		if (mOnDeleteListener != null) {
			mOnDeleteListener.onItemDeleteListener();
		}
		if (mOnCompleteListener != null) {
			mOnCompleteListener.onCompleteListener();
		}
	}

	@Override
	public void requestFailed(RequestResult result) {
		deleting.clear();
		mHandler.sendEmptyMessage(DELETE_FAILED);
	}

	@Override
	public void requestException(Exception e) {
		deleting.clear();
		mHandler.sendEmptyMessage(DELETE_FAILED);
	}

	/**
	 * Clears the selection; the caller resets show_type.
	 */
	public void cancel() {
		selected.clear();
		notifyDataSetChanged();
	}

	@Override
	public void updateSpeakUI(ViewHold viewHolder, boolean isSpeakMode) {
		viewHolder.speakerMode.setSelected(isSpeakMode);
		viewHolder.speakerMode.setAlpha(isSpeakMode ? 1f : 0.5f);
	}

	/**
	 * status 1 is loading: the icon turns until the next status.
	 */
	@Override
	public void updatePlayerStatus(ViewHold viewHolder, int resourceId, int status) {
		viewHolder.playerStatus.setImageResource(resourceId);
		if (status == 1) {
			RotateAnimation rotate = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(1000);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new LinearInterpolator());
			viewHolder.playerStatus.startAnimation(rotate);
		} else {
			viewHolder.playerStatus.clearAnimation();
		}
	}

	/**
	 * The voicemail was marked read: its row loses the unread mark.
	 */
	@Override
	public void updateVoiceMailStatus(ViewHold viewHolder, VoiceMailInfo voiceMailInfo) {
		for (int i = 0; i < voiceMailModels.size(); i++) {
			VoiceMailInfo info = voiceMailModels.get(i).getInfo();
			if (info.getSmsId().equals(voiceMailInfo.getSmsId())) {
				info.setStatus(voiceMailInfo.getStatus());
				if (i == viewHolder.getAdapterPosition()) {
					viewHolder.unread.setVisibility(View.INVISIBLE);
				} else {
					notifyItemChanged(i);
				}
			}
		}
	}

	/**
	 * Called from the player's timer thread; SeekBar posts the change to its own thread.
	 */
	@Override
	public void updateSeekBarUI(ViewHold viewHolder, int currentPosition) {
		viewHolder.seekBar.setProgress(currentPosition);
	}

	@Override
	public void updateMaxSeekBar(ViewHold viewHolder, int duration) {
		viewHolder.seekBar.setMax(duration);
		int second = duration / 1000;
		viewHolder.duration.setText(String.format("%d:%02d", second / 60, second % 60));
	}

	public static class ViewHold extends RecyclerView.ViewHolder {
		public ImageView select;
		public ImageView unread;
		public TextView name;
		public TextView time;
		public LinearLayout playerLayout;
		public ImageView playerStatus;
		public TextView speakerMode;
		public SeekBar seekBar;
		public TextView duration;

		public ViewHold(View itemView) {
			super(itemView);
			select = (ImageView) itemView.findViewById(R.id.ui_voicemail_select);
			unread = (ImageView) itemView.findViewById(R.id.ui_voicemail_unread);
			name = (TextView) itemView.findViewById(R.id.ui_voicemail_name);
			time = (TextView) itemView.findViewById(R.id.ui_voicemail_time);
			playerLayout = (LinearLayout) itemView.findViewById(R.id.ui_voicemail_player);
			playerStatus = (ImageView) itemView.findViewById(R.id.player_status);
			speakerMode = (TextView) itemView.findViewById(R.id.speaker_mode);
			seekBar = (SeekBar) itemView.findViewById(R.id.ui_voicemail_seekbar);
			duration = (TextView) itemView.findViewById(R.id.ui_voicemail_duration);
		}
	}

	public interface OnItemClickListener {
		void onItemClickListener(View view, int position);
	}

	public interface onItemLongClickListener {
		void onItemLongClickListener(View view, int position);
	}

	public interface OnDeleteListener {
		void onItemDeleteListener();
	}

	public interface OnCompleteListener {
		void onCompleteListener();
	}
}
