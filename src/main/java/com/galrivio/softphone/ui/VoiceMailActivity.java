/*
 * Lists the stored voicemails, plays one at a time from the app's files directory, and supports
 * pull-to-refresh and long-press deletion. The list comes from voiceMails, which is loaded from
 * VoiceMailDao. Tapping a row or deleting mail sends the CONTACT_CHANGE broadcast, and this
 * screen's own receiver answers it by collapsing the pull header and reloading the list. Playback
 * state is shared through player, playId and anim. playId holds the _id of the playing mail or -1,
 * and getView reads it to mark the playing row. If the header is at least 80 px tall when the
 * finger lifts, DownloadVoiceService is started unless it is already running.
 */
package com.galrivio.softphone.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.db.VoiceMailDao;
import com.galrivio.softphone.entity.VoiceMail;
import com.galrivio.softphone.service.DownloadVoiceService;
import com.galrivio.softphone.util.CallOperation_v2;
import com.galrivio.softphone.util.Flurry;
import com.galrivio.softphone.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class VoiceMailActivity extends BaseActivity implements
		OnItemLongClickListener, OnTouchListener {

	/**
	 * Pull-to-refresh header. onTouch sets its height during a drag, and the broadcast receiver
	 * sets it back to 0.
	 */
	private LinearLayout voicemail_refresh;
	private ImageView refresh_arrow;
	private TextView refresh_title, refresh_time;
	private ProgressBar refresh_progress;
	private SimpleDateFormat formatter;

	Handler handler = new Handler();

	/**
	 * Raw screen Y of the last press (y1) and of the current move (y2). Each row's touch listener
	 * also sets y1, so a drag that starts on a row is still measured from the press.
	 */
	private float y1, y2;
	private ListView lv_voiceMail;
	private Button btn_back;

	private CallOperation_v2 callOperation;

	private VoiceMailDao voiceMailDao;
	private ArrayList<VoiceMail> voiceMails;
	private MyAdapter adapter;
	private MediaPlayer player;
	/**
	 * _id of the voicemail now playing, or -1 when none. getView compares it with each row, and
	 * onResume and both delete actions reset it.
	 */
	private int playId = -1;
	private BroadcastReceiver receiver;
	/**
	 * Frame animation on the playing row's indicator. It is one field shared by all rows, so the
	 * completion callbacks act only while it is non-null.
	 */
	AnimationDrawable anim;

	/**
	 * Header labels, loaded once in init. onTouch compares the title against them to see whether
	 * the header has just crossed between the pull and release states.
	 */
	String voicemail_pull;
	String voicemail_release;
	String voicemail_loading;
	String voicemail_existloading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_voice_mail);

		callOperation = new CallOperation_v2(this);
		init();

		// Undoes the loading state that onTouch set on release: the header height goes to 0 and
		// the arrow replaces the spinner. Then the list is reloaded, so new or deleted mail shows
		// up.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LayoutParams lParams = (LayoutParams) voicemail_refresh.getLayoutParams();
				lParams.height = 0;
				voicemail_refresh.setLayoutParams(lParams);
				refresh_arrow.setVisibility(View.VISIBLE);
				refresh_progress.setVisibility(View.GONE);
				
				refreshList();
			}
		};
		IntentFilter filter = new IntentFilter("com.galrivio.softphone.CONTACT_CHANGE");
		// Registered here and unregistered in onDestroy, so it lives as long as the activity.
		registerReceiver(receiver, filter);

		// All pull-to-refresh handling runs in onTouch below.
		lv_voiceMail.setOnTouchListener(this);

		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		voicemail_refresh = (LinearLayout) findViewById(R.id.index_layout_hide);
		refresh_arrow = (ImageView) findViewById(R.id.index_hide_jiantou);
		refresh_title = (TextView) findViewById(R.id.index_hide_title);
		refresh_time = (TextView) findViewById(R.id.index_hide_updatetime);
		// getView reuses this formatter for each row's time, so its pattern also sets how row
		// times look.
		formatter = new SimpleDateFormat("MM-dd  HH:mm", Locale.getDefault());
		Date date = new Date(System.currentTimeMillis());
		refresh_time.setText("Last Updated: " + formatter.format(date));
		refresh_progress = (ProgressBar) findViewById(R.id.index_progress2);

		voicemail_pull = getResources().getString(R.string.voicemail_pull);
		voicemail_release = getResources().getString(R.string.voicemail_release);
		voicemail_loading = getResources().getString(R.string.voicemail_loading);
		voicemail_existloading = getResources().getString(R.string.voicemail_existloading);

		btn_back = (Button) findViewById(R.id.btn_back);
		lv_voiceMail = (ListView) findViewById(R.id.lv_voiceMail);

		voiceMailDao = new VoiceMailDao(this);
		voiceMails = voiceMailDao.getAllVoiceMail();
		// An empty list gets the transparent background and a non-empty one the background colour.
		// getCount repeats this check on every adapter pass, so it stays correct after
		// refreshList.
		if (voiceMails.size() == 0) {
			lv_voiceMail.setBackgroundResource(R.color.transparent);
		} else {
			lv_voiceMail.setBackgroundResource(R.color.background);
		}
		adapter = new MyAdapter(this);
		lv_voiceMail.setAdapter(adapter);
		lv_voiceMail.setOnItemLongClickListener(this);
	}

	/**
	 * Replaces the list reference instead of changing it. The adapter reads the outer voiceMails
	 * field, so notifyDataSetChanged makes it pick up the new rows.
	 */
	private void refreshList() {
		voiceMails = voiceMailDao.getAllVoiceMail();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adapter that reads the activity's voiceMails field directly and uses the position as the
	 * item id.
	 */
	class MyAdapter extends BaseAdapter {

		/**
		 * Cached child views of one row, stored as the row's tag so a recycled row skips
		 * findViewById.
		 */
		class ViewHolder {
			ImageView imgbtn_play;
			TextView tv_from;
			TextView tv_time;
			TextView tv_length;
			ImageView img_unread;
			ImageView img_person;

			RelativeLayout voicemail_play;
			ImageView img_play;
		}

		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			Time time = new Time();
			time.setToNow();
			time.hour = 0;
			time.minute = 0;
			time.second = 0;
		}

		@Override
		public int getCount() {

			if (voiceMails.size() == 0) {
				lv_voiceMail.setBackgroundResource(R.color.transparent);
			} else {
				lv_voiceMail.setBackgroundResource(R.color.background);
			}
			return voiceMails.size();

		}

		@Override
		public Object getItem(int position) {
			return voiceMails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.voice_mail_item, null);
				ViewHolder holder = new ViewHolder();

				holder.imgbtn_play = (ImageView) convertView.findViewById(R.id.imgbtn_play);
				holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
				holder.tv_length = (TextView) convertView.findViewById(R.id.tv_length);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.img_unread = (ImageView) convertView.findViewById(R.id.img_unread);
				holder.img_person = (ImageView) convertView.findViewById(R.id.img_person);
				holder.voicemail_play = (RelativeLayout) convertView.findViewById(R.id.voicemail_play);
				holder.img_play = (ImageView) convertView.findViewById(R.id.img_play);

				convertView.setTag(holder);
			}

			final ViewHolder holder = (ViewHolder) convertView.getTag();
			final VoiceMail voiceMail = voiceMails.get(position);

			// Picks the caller label. A matching contact's name comes first. Next, the bare number
			// is shown for a 10-digit number starting 899, an 11-digit one starting 698, or when
			// countryCode is empty. Otherwise the label is "+code number", e.g. code 44 and
			// 2071234567 give "+44 2071234567".
			Contact contact = DBAdapter.checkContactsName(voiceMail.countryCode, voiceMail.phoneNumber);
			if (contact != null) {
				holder.tv_from.setText(contact.getName());
			} else if (voiceMail.phoneNumber.length() == 10 && voiceMail.phoneNumber.startsWith("899")) {
				holder.tv_from.setText(voiceMail.phoneNumber);
			} else if (voiceMail.phoneNumber.startsWith("698") && voiceMail.phoneNumber.length() == 11) {
				holder.tv_from.setText(voiceMail.phoneNumber);
			} else if (voiceMail.countryCode.equals("")) {
				holder.tv_from.setText(voiceMail.phoneNumber);
			} else {
				holder.tv_from.setText("+" + voiceMail.countryCode + " " + voiceMail.phoneNumber);
			}

			// length is in milliseconds. Under a minute only seconds are shown, e.g. 45000 gives
			// 45''. 125000 gives 125 s, shown as 2'5'', and seconds are not zero-padded.
			int second = voiceMail.length / 1000;

			if (second / 60 == 0) {
				holder.tv_length.setText(second + "''");
			} else
				holder.tv_length.setText(second / 60 + "'" + second % 60 + "''");

			if (voiceMail.read) {
				holder.img_unread.setVisibility(View.INVISIBLE);
			} else {
				holder.img_unread.setVisibility(View.VISIBLE);
			}
			// Rows are recycled, so both branches set visibility. The playing row restarts its
			// animation and becomes the shared anim.
			if (playId == voiceMail._id) {
				holder.imgbtn_play.setVisibility(View.GONE);
				holder.img_play.setVisibility(View.VISIBLE);
				holder.img_play.setImageResource(R.drawable.play_voice);
				anim = (AnimationDrawable) holder.img_play.getDrawable();
				anim.start();
			}else{
				holder.imgbtn_play.setVisibility(View.VISIBLE);
				holder.img_play.setVisibility(View.GONE);
			}
			
			// A long press on the play area opens the delete dialog for this row's mail.
			holder.voicemail_play.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showDeleteDialog(voiceMail);
					return true;
				}
			});
			
			// Records the press position so a pull that starts on a row has a baseline. Returning
			// false lets the click and long-click listeners still run.
			holder.voicemail_play.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						y1 = event.getRawY();
						return false;
					}
					return false;
				}
			});
			
			holder.voicemail_play.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The broadcast makes the receiver collapse the header and reload voiceMails
					// before the redraw at the end of this handler.
					Intent intent = new Intent("com.galrivio.softphone.CONTACT_CHANGE");
					sendBroadcast(intent);
					
					// Three cases. Tapping the playing row stops it. With nothing playing, this
					// mail starts. With another mail playing, that one is stopped and this one
					// started.
					if (playId == voiceMail._id) {
						stop();
						holder.img_play.setVisibility(View.INVISIBLE);
						anim = (AnimationDrawable) holder.img_play.getDrawable();
						if (anim != null) {
							anim.stop();
						}
						anim = null;
						playId = -1;
					} else if(playId == -1){
						holder.img_play.setVisibility(View.VISIBLE);
						holder.img_play.setImageResource(R.drawable.play_voice);
						anim = (AnimationDrawable) holder.img_play.getDrawable();
						anim.start();
						
						// If the file is missing, play leaves player null, so the completion
						// listener is attached only when a player exists.
						play(voiceMail);
						if (player != null) {
							player.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// Completion resets playId, releases the player and redraws,
									// so the row shows its play button again. The anim check skips
									// this once anim has been cleared.
									if (anim != null) {
										anim.stop();
										anim = null;
										playId = -1;
										
										stop();
										holder.img_play.setVisibility(View.INVISIBLE);
										adapter.notifyDataSetChanged();
									}
								}
							});
						}
					}else{
						// Another row is playing. stop releases its player before play builds a
						// new one for this mail.
						stop();
						holder.img_play.setVisibility(View.INVISIBLE);
						anim = (AnimationDrawable) holder.img_play.getDrawable();
						if (anim != null) {
							anim.stop();
						}
						anim = null;
						
						holder.img_play.setVisibility(View.VISIBLE);
						holder.img_play.setImageResource(R.drawable.play_voice);
						anim = (AnimationDrawable) holder.img_play.getDrawable();
						anim.start();
						play(voiceMail);
						
						if (player != null) {
							player.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									if (anim != null) {
										anim.stop();
										anim = null;
										playId = -1;
										
										stop();
										holder.img_play.setVisibility(View.INVISIBLE);
										adapter.notifyDataSetChanged();
									}
								}
							});
						}
					}
					// Redraws every row so only the row whose _id equals playId shows the animated
					// indicator.
					adapter.notifyDataSetChanged();
				}
			});

			holder.img_person.setBackgroundResource(R.drawable.icon_user);
			holder.img_person.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Numbers with either prefix are dialled as stored. Others get "+" and the
					// country code with no space, e.g. +442071234567.
					if (voiceMail.phoneNumber.startsWith("899") || voiceMail.phoneNumber.startsWith("698")) {
						callOperation.makeCall(voiceMail.phoneNumber, null);
					} else {
						callOperation.makeCall("+" + voiceMail.countryCode + voiceMail.phoneNumber, null);
					}
				}
			});

			formatter.setTimeZone(TimeZone.getDefault());
			// 显示时间加上固定的7小时偏移
			String str1 = formatter.format(voiceMail.time + 25200000L);
			holder.tv_time.setText(str1);

			return convertView;
		}
	}

	/**
	 * Logs a play event with the user number, then plays the file named in the mail from
	 * getFilesDir(). If the file is absent, nothing happens. The player is created only when none
	 * exists. The descriptor is passed to setDataSource and the stream closed right after. prepare
	 * runs synchronously on the calling thread. Only after start returns are playId set and the
	 * mail marked read, both in memory and through the DAO. Any exception is printed and leaves
	 * playId unchanged.
	 */
	private void play(VoiceMail voiceMail) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("userNum", MyApplication.userNum);
		Flurry.logEvent("play_voiceMail", params);

		try {

			File file = new File(getFilesDir() + "/" + voiceMail.file_name);
			if (file.exists()) {
				// 判断语音文件是否存在，如果存在，则初始化MediaPlayer
				if (player == null) {
					player = new MediaPlayer();
				}

				FileInputStream inputStream = new FileInputStream(file);
				try {
					player.setDataSource(inputStream.getFD());
				} finally {
					inputStream.close();
				}
				// 准备播放
				player.prepare();
				// 播放
				player.start();

				playId = voiceMail._id;

				voiceMail.read = true;
				voiceMailDao.updateReadVoiceMailById(voiceMail._id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops and releases the player, then drops the reference so the next play creates a new one.
	 * Does nothing when idle. Callers reset playId themselves.
	 */
	private void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause releases the player, so no row should show as playing when the screen comes
		// back.
		playId = -1;
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			player = null;
		}
		// Undoes the registerReceiver call in onCreate.
		Util.unregisterReceiver(this, receiver);
	}

	/**
	 * Scans at most 30 running services for DownloadVoiceService by class name. onTouch uses it to
	 * show the already-loading text instead of starting the service a second time.
	 */
	public boolean IsStartService() {
		boolean isStart = false;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> info = am.getRunningServices(30);
		for (int i = 0; i < info.size(); i++) {
			if ("com.galrivio.softphone.service.DownloadVoiceService"
					.equals(info.get(i).service.getClassName())) {
				isStart = true;
				break;
			}
		}
		return isStart;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int postion, long id) {

		// Returns false so the long click is not consumed. Deletion is handled by each row's own
		// long-click listener.
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// One press of the menu key opens settings and closes this screen. The event is still
		// passed to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
			startActivity(new Intent(VoiceMailActivity.this,SettingActivity.class));
			finish();
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Finds the first contact phone row whose number exactly equals phoneNum and decodes that
	 * contact's photo. Returns null when no row matches or the photo id is not positive. The
	 * cursor is closed on both paths.
	 */
	public Bitmap getContactsImage(String phoneNum){
		ContentResolver resolver = getContentResolver();
		String[] phoneProjection = new String[] { 
				Phone.DISPLAY_NAME, 
				Phone.NUMBER,
				Phone.PHOTO_ID, 
				Phone.CONTACT_ID };
		Cursor phoneCursor = 
				resolver.query(Phone.CONTENT_URI, phoneProjection, 
						Phone.NUMBER+"=?", new String[]{phoneNum}, null);
		if (phoneCursor.getCount() != 0 && phoneCursor.moveToFirst()) {
			// 得到手机号码对应的联系人ID
			long photoId = phoneCursor.getLong(phoneCursor
					.getColumnIndex(Phone.PHOTO_ID));
			long contactid = phoneCursor.getLong(phoneCursor
					.getColumnIndex(Phone.CONTACT_ID));
			Bitmap photo = null;
			if (photoId > 0) {
				// The photo stream is opened from the contact URI built with CONTACT_ID, not from
				// the photo id.
				Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactid);
				InputStream input = Contacts.openContactPhotoInputStream(resolver, uri);
				photo = BitmapFactory.decodeStream(input);
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			phoneCursor.close();
			return photo;
		}
		phoneCursor.close();
		return null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			y1 = event.getRawY();

			break;
		case MotionEvent.ACTION_MOVE:
			y2 = event.getRawY();

			if (lv_voiceMail.getFirstVisiblePosition() == 0) {

				if (y2 - y1 > 0) {
					if ((y2 - y1) / 4 >= 80) {
						if (refresh_title.getText() == voicemail_pull) {
							float pivotXValue = ((float) refresh_arrow.getWidth()) / 2.0f;
							float pivotYValue = ((float) refresh_arrow.getHeight()) / 2.0f;
							RotateAnimation anim = new RotateAnimation(-180f,
									0f, pivotXValue, pivotYValue);
							anim.setDuration(500);
							refresh_arrow.clearAnimation();
							refresh_arrow.startAnimation(anim);
						}
						refresh_title.setText(voicemail_release);
						LayoutParams lParams = (LayoutParams) voicemail_refresh.getLayoutParams();
						lParams.height = (int) (y2 - y1) / 4;
						voicemail_refresh.setLayoutParams(lParams);
					} else {
						if (refresh_title.getText() == voicemail_release) {
							float pivotXValue = ((float) refresh_arrow.getWidth()) / 2.0f;
							float pivotYValue = ((float) refresh_arrow.getHeight()) / 2.0f;
							RotateAnimation anim = new RotateAnimation(-180f,
									0f, pivotXValue, pivotYValue);
							anim.setDuration(500);
							refresh_arrow.clearAnimation();
							refresh_arrow.startAnimation(anim);
						}
						refresh_title.setText(voicemail_pull);
						LayoutParams lParams = (LayoutParams) voicemail_refresh.getLayoutParams();
						lParams.height = (int) (y2 - y1) / 4;
						voicemail_refresh.setLayoutParams(lParams);
					}
				} else {
					// An upward or zero drag keeps the header collapsed.
					LayoutParams lParams = (LayoutParams) voicemail_refresh.getLayoutParams();
					lParams.height = 0;
					voicemail_refresh.setLayoutParams(lParams);
					break;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			// On release, a header at least 80 px tall is pinned at 80 px and shows the spinner,
			// and the download service starts unless it is already running. Returning true means
			// the ListView does not get this up event.
			if (voicemail_refresh.getHeight() >= 80) {
				
				refresh_title.setText(voicemail_loading);
				LayoutParams lParams = (LayoutParams) voicemail_refresh.getLayoutParams();
				lParams.height = 80;
				voicemail_refresh.setLayoutParams(lParams);
				
				refresh_arrow.setVisibility(View.GONE);
				refresh_progress.setVisibility(View.VISIBLE);

				if(IsStartService()){
					refresh_title.setText(voicemail_existloading);
				}else{
					Intent intent = new Intent(this, DownloadVoiceService.class);
					startService(intent);
				}
				
			} else {
				LayoutParams lParams = (LayoutParams) voicemail_refresh.getLayoutParams();
				lParams.height = 0;
				voicemail_refresh.setLayoutParams(lParams);
			}
			return true;
		default:
			break;
		}
		// Down and move events return false, so the ListView still scrolls as usual.
		return false;
	}
	
	/**
	 * Deletes each entry directly inside getFilesDir(), the directory play reads voicemail files
	 * from. It does not descend into subdirectories.
	 */
	private void deleteEntVoicemailFile() {
		File file = new File(""+ getFilesDir());
		if (file.exists()) {
			if (file.isFile()) {
				file.deleteOnExit();
			}else if (file.isDirectory()) {
				 File[] files = file.listFiles();
				   for (int i = 0; i < files.length; i++) {
				    files[i].delete();    
				   }
			}
		}
	}

	/**
	 * Both buttons stop playback and clear playId before deleting, so a playing file is released
	 * first. Both then broadcast CONTACT_CHANGE and reload the list.
	 */
	public void showDeleteDialog(final VoiceMail voiceMail){
		final Dialog dialog = new Dialog(VoiceMailActivity.this ,R.style.dialog);
		dialog.setContentView(R.layout.voicemail_dialog_delete);
		Button delete_one = (Button) dialog.findViewById(R.id.delete_one);
		Button delete_all = (Button) dialog.findViewById(R.id.delete_all);
		delete_one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
				playId = -1;
				dialog.dismiss();
				// Removes this mail's file if it exists, then deletes its DAO row by _id.
				File file = new File(getFilesDir() + "/" + voiceMail.file_name);
				if (file.exists()) {
					file.delete();
				}
				voiceMailDao.delVoiceMailById(voiceMail._id);
				Intent intent = new Intent("com.galrivio.softphone.CONTACT_CHANGE");
				sendBroadcast(intent);
				refreshList();
			}
		});
		
		delete_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
				playId = -1;
				dialog.dismiss();
				deleteEntVoicemailFile();
				voiceMailDao.delVoiceMail();
				Intent intent = new Intent("com.galrivio.softphone.CONTACT_CHANGE");
				sendBroadcast(intent);
				refreshList();
			}
		});
		dialog.show();
	}

}
