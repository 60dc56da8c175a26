/*
 * Drives a dialer screen: a keypad types digits into a read-only field, a list below shows the
 * stored call log when the field is empty or T9 contact matches when it is not, and tapping a row
 * places a call through CallOperation_v2. Startup runs in order: onCreate binds views, storage
 * permissions are checked, and only then doNext wires listeners, builds helpers and popups, and
 * loads the call log on a background thread that hands off to the handler field. The static
 * display flag tracks whether the keypad is showing and is shared by every touch and click
 * handler, which also swap the call button icon by the saved call mode. A broadcast reloads the
 * log whenever it changes, and long-pressing a log row deletes it from memory, the database, the
 * system call log and a text log file.
 */
package com.galrivio.softphone.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.db.VoiceMailDao;
import com.galrivio.softphone.entity.CallLogBean;
import com.galrivio.softphone.entity.PhoneNumber;
import com.galrivio.softphone.entity.Sipinfo;
import com.galrivio.softphone.service.ListenerCallsService;
import com.galrivio.softphone.t9.control.PhoneContactAdapter;
import com.galrivio.softphone.t9.control.T9Search;
import com.galrivio.softphone.t9.model.PhoneContact;
import com.galrivio.softphone.util.CallLogAdapter;
import com.galrivio.softphone.util.CallOperation_v2;
import com.galrivio.softphone.util.DBUtil;
import com.galrivio.softphone.util.Flurry;
import com.galrivio.softphone.util.PrefsFast;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.Compatibility;
import com.galrivio.softphone.utils.ContactOption;
import com.galrivio.softphone.utils.CustomDistribution;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.utils.PreferencesProviderWrapper;
import com.galrivio.softphone.utils.PreferencesWrapper;
import com.galrivio.softphone.view.BBDialog;
import com.galrivio.softphone.view.PhoneNumberAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/*
 *（数字按键作为主页功能 ）
 */
@Deprecated
@SuppressLint("NewApi")
public class KeyboardActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Static, so other code can reach the call button; its background reflects both the keypad
	 * state and the saved "call" mode.
	 */
	public static ImageButton callBtn;
	private ImageButton aBtn, bBtn, cBtn, dBtn, eBtn, fBtn, gBtn, hBtn,
			iBtn, jBtn, delBtn, zBtn;
	public static ImageView contactView;
	public static ImageView settingView;
public static ImageView vmView;
	private TextView mail_num;

	/**
	 * The dialed-number field, static and also handed to MyApplication; every change passes
	 * through the TextWatcher registered in viewOpt.
	 */
	public static EditText numEt;
	private ListView lv;
	public LinearLayout keypadLayout = null;
	public  LinearLayout numberLayout=null;
	public LinearLayout vmLayout=null;
	public  LinearLayout callNumLayout=null;
	public static RelativeLayout title_mail;
	public VoiceMailDao voiceMailDao = null;
	private ImageView title_tv;
	protected static final int CALL_HAS_CHANGED = 0;
	public String mPhoneNumber = null;
	public PopupWindow popupWindow = null;
	public PopupWindow popu_copy=null;

	public RelativeLayout dialerLayout=null;
	/** 联系人搜索提示 */
	private LinearLayout lay_no1,lay_no2;
	/**
	 * True while the list shows call-log rows (field empty) and false while it shows T9 results;
	 * item clicks and long clicks use it to pick which list a position indexes.
	 */
	private boolean isCallLog = true;
	/**
	 * Set false around programmatic text clears so the TextWatcher skips its search and list
	 * rebuild.
	 */
	private boolean isRefresh = true;

	public static String[] numberLabels;
	public static final String CONTACT_CHANGED = "com.galrivio.softphone.CONTACT_CHANGE";
	private BroadcastReceiver receiver = null;
	/**
	 * Static keypad state shared by all handlers: VISIBLE means numberLayout shows and the call
	 * button dials, GONE means the button only brings the keypad back.
	 */
	public static WindowStatus display;

	public CallLogAdapter cad = null;
	private DBAdapter database = null;
	/**
	 * Call-log rows shown in log mode; reassigned both from the loader thread in showView and from
	 * the broadcast receiver.
	 */
	private ArrayList<CallLogBean> mList = null;
	
	/**
	 * T9 results. After searchByT9 runs, phoneContactList holds the contact matches and
	 * phoneCallLogList the matches whose contact type is "2".
	 */
	private List<PhoneContact> phoneContactList = null;
	private List<PhoneContact> phoneCallLogList = null;
	private PhoneContactAdapter phoneAdapter = null;
	private ContactOption opt = null;
	
	/**
	 * Static handler so other code can post a message; any message refreshes the voicemail badge.
	 */
	public static Handler voicemail_handler;
	private CallOperation_v2 callOperation = null;
	
	private PreferencesWrapper prefsWrapper = null;
	private PreferencesProviderWrapper prefProviderWrapper = null;
	
	private ClipboardManager  mClipboard =null;
	/**
	 * Last text seen by the TextWatcher; sent as the "text" value of the T9 Flurry event.
	 */
	private String textMessage = null;
	/**
	 * The two keypad states stored in display.
	 */
	public enum WindowStatus {
		VISIBLE, GONE;
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before the permission check, because doNext and its helpers use the
		// views it finds.
		super.onCreate(savedInstanceState);
		initView();
		requestPromision();
	}
	
	@TargetApi(Build.VERSION_CODES.M)
    private void requestPromision() {
	 	// Below API 23 permissions are granted at install, so setup continues at once.
	 	if (Build.VERSION.SDK_INT < 23) {
            doNext();
        } else {
            int checkSelfPermission1 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int checkSelfPermission2 = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (checkSelfPermission1 == PackageManager.PERMISSION_GRANTED && checkSelfPermission2 == PackageManager.PERMISSION_GRANTED) {
                doNext();
            } else {
                // Request code 10004 is the one onRequestPermissionsResult checks; setup resumes
                // there.
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 10004);
            }
        }
    }

    /**
     * Order matters: listeners need the views, initData builds the preference wrappers that
     * postStartSipService and showView use, and the paste popup must exist before the field's long
     * click can show it.
     */
    private void doNext() {
		setOnClickListener();
		initData();
		initPopwindow();
		initPopwindowCopy();
		postStartSipService();
		showView();
		viewOpt();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10004) {
            // grantResults follows the order of the request, so index 0 is write and index 1 is
            // read storage; both must be granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                doNext();
            } else {
                // When the system would still show a rationale the screen simply closes; otherwise
                // a dialog is shown whose cancel button also closes it.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) || shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    finish();
                } else {
                    new AlertDialog.Builder(this)
                            .setMessage("使用本产品需要访问通讯录")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();

                }
            }
        }
    }


	/**
	 *  初始化界面元素
	 *  */
	private void initView() {
		// Looks up every view used later; no listener is attached here.
		setContentView(R.layout.activity_dialer);
		keypadLayout=(LinearLayout) findViewById(R.id.call_keypad);
		numberLayout=(LinearLayout) findViewById(R.id.call_button);
		vmLayout=(LinearLayout) findViewById(R.id.vm_linear);
		callNumLayout=(LinearLayout) findViewById(R.id.call_number);
		lay_no1 = (LinearLayout) findViewById(R.id.emptydateshow_log);
		lay_no2 = (LinearLayout) findViewById(R.id.emptydateshow_search);
		title_mail=(RelativeLayout) findViewById(R.id.title_mail);
		 dialerLayout=(RelativeLayout) findViewById(R.id.dialer_layout);
		mail_num = (TextView) findViewById(R.id.mail_number);
		numEt = (EditText) findViewById(R.id.call_textView);
		lv = (ListView) findViewById(R.id.call_listView);
		contactView = (ImageView) findViewById(R.id.contact_imageView);
		vmView = (ImageView) findViewById(R.id.imageView2);
		settingView = (ImageView) findViewById(R.id.setting_imageView);
		title_tv = (ImageView) findViewById(R.id.keyboard_title);
		callBtn = (ImageButton) findViewById(R.id.call_imageButton);
		aBtn = (ImageButton) findViewById(R.id.imageButton1);
		bBtn = (ImageButton) findViewById(R.id.imageButton2);
		cBtn = (ImageButton) findViewById(R.id.imageButton3);
		dBtn = (ImageButton) findViewById(R.id.imageButton4);
		eBtn = (ImageButton) findViewById(R.id.imageButton5);
		fBtn = (ImageButton) findViewById(R.id.imageButton6);
		gBtn = (ImageButton) findViewById(R.id.imageButton7);
		hBtn = (ImageButton) findViewById(R.id.imageButton8);
		iBtn = (ImageButton) findViewById(R.id.imageButton9);
		jBtn = (ImageButton) findViewById(R.id.imageButton10);
		zBtn = (ImageButton) findViewById(R.id.imageButton11);
		delBtn = (ImageButton) findViewById(R.id.imageButton12);
	}

	private void setOnClickListener() {

		// TYPE_NULL stops the soft keyboard from opening, so digits arrive only through the
		// on-screen keypad.
		numEt.setInputType(InputType.TYPE_NULL);
		numEt.setCursorVisible(false);
		numEt.setOnClickListener(this);
		
		((MyApplication)getApplication()).setNumEt(numEt);

		callBtn.setOnClickListener(this);
		aBtn.setOnClickListener(this);
		bBtn.setOnClickListener(this);
		cBtn.setOnClickListener(this);
		dBtn.setOnClickListener(this);
		eBtn.setOnClickListener(this);
		fBtn.setOnClickListener(this);
		gBtn.setOnClickListener(this);
		hBtn.setOnClickListener(this);
		iBtn.setOnClickListener(this);
		jBtn.setOnClickListener(this);
		zBtn.setOnClickListener(this);
		delBtn.setOnClickListener(this);
		callNumLayout.setOnClickListener(this);
		// lay_no1 is the empty-call-log hint; tapping it toggles the keypad in onClick.
		lay_no1.setOnClickListener(this);

	}

	/**
	 *  数据初始化
	 *  */
	private void initData() {
		// Helpers for voicemail count, contact actions and call placing, each bound to this
		// activity.
		voiceMailDao = new VoiceMailDao(this);
		opt = new ContactOption(this);
		callOperation = new CallOperation_v2(this);

		// Phone type labels indexed by a number's type value; passed to getCallLogs and used for
		// the number chooser.
		numberLabels = getResources().getStringArray(R.array.number_type);
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		prefsWrapper = new PreferencesWrapper(this);

		
		// DBAdapter.getInstance supplies the shared database handle; it is fetched only if not
		// already set.
		if(database == null){
			database = DBAdapter.getInstance(this);
		}
		phoneContactList = new ArrayList<PhoneContact>();		
		phoneCallLogList = new ArrayList<PhoneContact>();	
		phoneAdapter = new PhoneContactAdapter(this);

		mList = new ArrayList<CallLogBean>();
		// The keypad starts visible.
		KeyboardActivity.display = WindowStatus.VISIBLE;

		// Handles the call-log change broadcast by clearing the field, returning to log mode and
		// reloading the log on the main thread.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent data) {
				// isRefresh is false only while the text is cleared, so the TextWatcher does not
				// start a search for the empty text.
				isRefresh = false;
				numEt.setText("");
				isCallLog = true;
				isRefresh = true;
				if(database == null){
					database = DBAdapter.getInstance(getApplicationContext());
				}
				if (cad != null) {
					cad = null;
				}
				DialerLog.d("-----KeyboardActivity-----","收到广播开始刷新通话记录");
				// Reads the log synchronously here, unlike showView which loads it on a worker
				// thread.
				mList = db2List();
				if(mList != null && mList.size() > 0)
				{
					DialerLog.d("-----KeyboardActivity-----","收到广播后的通话记录刷新成功");
				}
				cad = new CallLogAdapter(KeyboardActivity.this, mList);
				lv.setAdapter(cad);
				cad.notifyDataSetChanged();
				// An empty log hides the list and shows the empty-log hint; otherwise the list is
				// shown.
				if (mList.size() == 0) {
					showBoard(true, true);
				} else {
					showBoard(false, true);
				}
			}

		};
		// Registered here and unregistered in onDestroy through Util.unregisterReceiver.
		IntentFilter filter = new IntentFilter("com.galrivio.softphone.CALL_LOG_CHANGE");
		registerReceiver(receiver, filter);
		voicemail_handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// A count of 0 hides the badge; any other count is shown as text.
				if (voiceMailDao.getVoiceMail_num() == 0) {
					mail_num.setVisibility(View.GONE);
	        } else {
	          	mail_num.setVisibility(View.VISIBLE);
	        	    mail_num.setText(String.valueOf(voiceMailDao.getVoiceMail_num()));
	        }
				return false;
			}
		});
	
	}

	private void showView(){
		// Without the voicemail feature the voicemail icon and badge are hidden and the title
		// image takes their place.
		if (!Util.isFunctionUseable("voicemail")) {

			vmView.setVisibility(View.GONE);
			mail_num.setVisibility(View.GONE);
			title_tv.setVisibility(View.VISIBLE);
		} else {
			title_tv.setVisibility(View.GONE);
		}
		// Clears the quit flag and the field before the log is loaded.
		prefsWrapper.setQuit(false);
		numEt.setText("");
		if(database == null){
			database = DBAdapter.getInstance(this);
		}
		// Loads the log off the main thread; the handler field then builds the adapter on the main
		// thread, since views may only be touched there.
		new Thread(){
			public void run() {
				mList = db2List();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	/** * 按钮触摸事件 * */
	private void viewOpt() {
		// On finger lift while the keypad is hidden, shows it again; returning false lets the
		// click listener run too.
		callNumLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (display == WindowStatus.GONE) {
						display = WindowStatus.VISIBLE;
						// Only two icons are chosen here: VoIP for "Voip", speed dial for any
						// other mode.
						if (Util.getSharedPreferences_sim().getString("call", "").equals("Voip")) {
							callBtn.setBackgroundResource(R.drawable.callbyvoip);
						} else {
							callBtn.setBackgroundResource(R.drawable.callbyspeeddial);
						}
						Util.callBtn_Block(true);
						numberLayout.setVisibility(View.VISIBLE);
					}
					break;
				}
				return false;
			}
		});

		
		// The call-mode chooser on long press is wired only when the account function preference
		// is "voip".
		if (Util.getSharedPreferences().getString("account_function", "").equals("voip")) {
		callBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (display == WindowStatus.VISIBLE) {
					// isBlock defaults to 1; while it is 1 the long press does nothing and returns
					// false.
					if (Util.getSharedPreferences().getInt("isBlock", 1) == 1) {
						return false;
					}
					final Dialog dialog = new Dialog(KeyboardActivity.this, R.style.dialog);
					LayoutInflater mLayoutInflater = LayoutInflater.from(KeyboardActivity.this);
					View view = mLayoutInflater.inflate(R.layout.select_call_mode, null);
					RelativeLayout access_call = (RelativeLayout) view.findViewById(R.id.mode_access_call);
					RelativeLayout wifi_call = (RelativeLayout) view.findViewById(R.id.mode_wifi_call);
					RelativeLayout mixed_call = (RelativeLayout) view.findViewById(R.id.mode_mixed_call);
					RelativeLayout call_back = (RelativeLayout) view.findViewById(R.id.mode_call_back);
					ImageView access_call_flag = (ImageView) view.findViewById(R.id.mode_access_call_flag);
					ImageView call_back_flag = (ImageView) view.findViewById(R.id.mode_call_back_flag);
					ImageView wifi_call_flag = (ImageView) view.findViewById(R.id.mode_wifi_call_flag);
					ImageView mixed_call_flag = (ImageView) view.findViewById(R.id.mode_mixed_call_flag);
					TextView wifi_call_name = (TextView) view.findViewById(R.id.mode_wifi_call_name);
					View mixed_line=(View)view.findViewById(R.id.mode_mixed_call_line);
					View wifi_line=(View)view.findViewById(R.id.mode_wifi_call_line);
					View callback_line=(View)view.findViewById(R.id.mode_call_back_line);
					// The VoIP row is labelled as a Wi-Fi call or a data call depending on
					// Util.checkWifiOr3G.
					if (Util.checkWifiOr3G(KeyboardActivity.this)){
						wifi_call_name.setText(R.string.wifi_call);
					}else {
						wifi_call_name.setText(R.string.data_call);
					}
					// Rows whose feature Util.isFunctionUseable rejects are hidden together with
					// their divider lines.
					if (!Util.isFunctionUseable("mixedcall")) {
						mixed_call.setVisibility(View.GONE);
						mixed_line.setVisibility(View.GONE);
					}
					if (!Util.isFunctionUseable("callback")) {
						call_back.setVisibility(View.GONE);
						callback_line.setVisibility(View.INVISIBLE);
					}
					if (!Util.isFunctionUseable("voip")) {
						wifi_call.setVisibility(View.GONE);
						wifi_line.setVisibility(View.GONE);
					}
					// Marks the current mode: "SpeedDial" with callmodle "1" highlights callback,
					// "SpeedDial" otherwise highlights access, "Voip" highlights the VoIP row, and
					// any other value, such as "VoipAndSpeedDial", highlights the access and mixed
					// rows.
					if (Util.getSharedPreferences_sim().getString("call", "").equals("SpeedDial")) {
						if (Util.getSharedPreferences().getString("callmodle", "").equals("1")) {
							access_call_flag.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseout_1);
							call_back_flag.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseover_1);
							wifi_call_flag.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseout_2);
							mixed_call_flag.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseout_3);
						} else {
							access_call_flag.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseover_1);
							call_back_flag.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseout_1);
							wifi_call_flag.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseout_2);
							mixed_call_flag.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseout_3);
						}

					} else if (Util.getSharedPreferences_sim().getString("call", "").equals("Voip")) {
						access_call_flag.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseout_1);
						call_back_flag.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseout_1);
						wifi_call_flag.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseover_2);
						mixed_call_flag.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseout_3);

					} else {
						access_call_flag.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseover_1);
						call_back_flag.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseout_1);
						wifi_call_flag.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseout_2);
						mixed_call_flag.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseover_3);
					}
					dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					
					dialog.show();
					// Each row closes the dialog, saves the "call" mode and matching callmodle,
					// and swaps the call button icon.
					access_call.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// callmodle is reset to "0" only when the callback feature is
							// available; otherwise it keeps its value.
							Util.getSharedPreferences_sim().edit().putString("call", "SpeedDial").commit();
							if (Util.isFunctionUseable("callback")) {
								Util.getSharedPreferences().edit().putString("callmodle", "0").commit();
							}
							callBtn.setBackgroundResource(R.drawable.callbyspeeddial);
						}
					});
					wifi_call.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (Util.isFunctionUseable("callback")) {
								Util.getSharedPreferences().edit().putString("callmodle", "0").commit();
							}
							Util.getSharedPreferences_sim().edit().putString("call", "Voip").commit();
							callBtn.setBackgroundResource(R.drawable.callbyvoip);
						}
					});
					mixed_call.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (Util.isFunctionUseable("callback")) {
								Util.getSharedPreferences().edit().putString("callmodle", "0").commit();
							}
							// Mixed mode is saved as "VoipAndSpeedDial" and gets its own icon.
							Util.getSharedPreferences_sim().edit().putString("call", "VoipAndSpeedDial")
									.commit();
							callBtn.setBackgroundResource(R.drawable.callbymixed);
						}
					});
					call_back.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Callback shares the "SpeedDial" call mode and is told apart only by
							// callmodle "1".
							Util.getSharedPreferences_sim().edit().putString("call", "SpeedDial").commit();
							Util.getSharedPreferences().edit().putString("callmodle", "1").commit();

							callBtn.setBackgroundResource(R.drawable.callbyspeeddial);
						}
					});
				}
				return false;
			}
		});
		}

		// Same as the layout touch handler, but also picks the mixed icon for "VoipAndSpeedDial".
		numEt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (display == WindowStatus.GONE) {
						display = WindowStatus.VISIBLE;
						if (Util.getSharedPreferences_sim().getString("call", "").equals("Voip")) {
							callBtn.setBackgroundResource(R.drawable.callbyvoip);
						} else if (Util.getSharedPreferences_sim().getString("call", "")
								.equals("VoipAndSpeedDial")) {
							callBtn.setBackgroundResource(R.drawable.callbymixed);
						} else {
							callBtn.setBackgroundResource(R.drawable.callbyspeeddial);
						}
						Util.callBtn_Block(true);
						numberLayout.setVisibility(View.VISIBLE);
					}
					break;
				}

				return false;

				// interception up event,if return true.
			}
		});
		
		
		
		// The paste popup relies on ClipData, available from Honeycomb, so the long click is only
		// wired there.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			numEt.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					popu_copy.showAtLocation(dialerLayout, Gravity.BOTTOM, 0, 0);
					return false;
				}
			});
	    	}

		
		
		// The "+" key types "*" on long press; returning true stops the click that would also
		// append "+".
		jBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				show("*");
				return true;
			}

		});

		// The "0" key types "#" on long press, consuming the event for the same reason.
		zBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				show("#");
				return true;
			}

		});

		// Long press on delete clears the whole field when it holds non-blank text.
		delBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (numEt.getText().toString().trim() == null
						|| "".equals(numEt.getText().toString().trim())) {
					DialerLog.d("KeyboardActivity", "the word is null");
				} else {
					numEt.setText("");
				}
				return false;
			}
		});
		
		
		// Lifting a finger on the list hides the keypad and turns the call button into a
		// show-keypad button; false lets item clicks still fire.
		lv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					callBtn.setBackgroundResource(R.drawable.keypad_show);
					numberLayout.setVisibility(View.GONE);
					display = WindowStatus.GONE;
				}
				return false;
			}
		});
		// The fields below are shared between the click and the nested number-chooser listener,
		// which sets pos.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private String num = null;
			private String spell = null;
			private PhoneContact contact = null;
			private int pos;
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(getApplicationContext(), NumberConfirmActivity1.class);
				// In log mode the position indexes mList directly; a blank number places no call.
				if (isCallLog) {
					num = mList.get(arg2).getCallLogCallsNumber();
					if (Util.callClick() && num != null && !num.trim().equals("")) {
						MyApplication.CallPage = "CallPage_CallLog";
						callOperation.makeCall(num, null);
					}
				
				} else {
						
					// In search mode the list mixes rows: with no call-log matches, position 0 is
					// skipped and position p maps to phoneContactList[p-1]; with k = 1 to 3
					// call-log matches, positions 1..k map to phoneCallLogList[p-1], positions 0
					// to k+1 that are not call-log rows return, and later positions map to
					// phoneContactList[p-(k+2)]. Example: k = 2 and position 5 picks
					// phoneContactList[1].
					if (phoneCallLogList.size() == 0) {
						if (arg2 <= 0) {
							return;
						} else {
							contact = phoneContactList.get(arg2-1);
						}
					} else if(phoneCallLogList.size() == 1){
						if (arg2 == 1) {
							contact = phoneCallLogList.get(arg2 - 1);
						} else if(arg2 == 0||arg2==1||arg2==2){
							return;
						}
						else{
							contact = phoneContactList.get(arg2- 3);
						}
					}else if(phoneCallLogList.size() == 2){
						if (arg2 == 1||arg2==2) {
							contact = phoneCallLogList.get(arg2-1);
						} else if(arg2 == 0||arg2==1||arg2==2||arg2==3){
							return;
						}
						else{
							contact = phoneContactList.get(arg2- 4);
						}
					}else if(phoneCallLogList.size() == 3){
						if (arg2 == 1||arg2==2||arg2==3) {
							contact = phoneCallLogList.get(arg2-1);
						} else if(arg2 == 0||arg2==1||arg2==2||arg2==3||arg2==4){
							return;
						}
						else{
							contact = phoneContactList.get(arg2- 5);
						}
					}
					// The pinyin spelling is kept for the highlight and the Flurry event.
					spell = contact.getFullSpell();
					final List<String> originalNumber = contact.getOriginalNumber();
					final String nameString = contact.getName();
					final int size = originalNumber.size();
					// With several numbers a chooser dialog is shown and the call is placed from
					// its click; with one number the call is placed at once.
					if (size > 1) {
						// The Flurry event below is logged before a number is chosen: it names the
						// first number, on which the match positions were counted.
						pos = 0;
						num = originalNumber.get(pos);
						final Dialog dialog = new Dialog(KeyboardActivity.this, R.style.dialog);
						LayoutInflater mLayoutInflater = LayoutInflater.from(KeyboardActivity.this);
						View view = mLayoutInflater.inflate(com.galrivio.softphone.R.layout.dialog_select_number,
								null);
						ListView lv_numbers = (ListView) view.findViewById(com.galrivio.softphone.R.id.lv_numbers);
						List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();
						List<String> originalNumberList = contact.getOriginalNumber();
						List<String> phoneType = contact.getPhoneType();
						List<String> numberLabel = contact.getNumberLabel();
						String myNumLabels[] = getResources().getStringArray(R.array.number_type);

						
						// Builds one row per number: a type of 0 with a custom label uses that
						// label, and any other type uses number_type[type], e.g. type "2" shows
						// number_type[2].
						for (int j = 0; j < originalNumberList.size(); j++) {
							if(Integer.parseInt(phoneType.get(j)) ==0 && numberLabel.get(j)!=null&& !numberLabel.get(j).equals("")){
								
								// A "free" label is looked up as a SIP entry; if found it is shown
								// as "+countrycode phonenum", or phonenum alone when the country
								// code is empty, otherwise the original number is shown.
								if(numberLabel.get(j).equals("free")){
									Sipinfo sipinfo = DBUtil.querySingle_v2(KeyboardActivity.this, originalNumberList.get(j));
									if(sipinfo != null){
										if(!sipinfo.getCountrycode().equals("")){
											phoneNumbers.add(new PhoneNumber(numberLabel.get(j), "+"+sipinfo.getCountrycode()+" "+sipinfo.getPhonenum()));
										}else{
											phoneNumbers.add(new PhoneNumber(numberLabel.get(j), sipinfo.getPhonenum()));
										}
									}else{
										phoneNumbers.add(new PhoneNumber(numberLabel.get(j), originalNumberList.get(j)));
									}
								}else{
									phoneNumbers.add(new PhoneNumber(numberLabel.get(j), originalNumberList.get(j)));
								}
							}else{
								phoneNumbers.add(new PhoneNumber(myNumLabels[Integer.parseInt(phoneType.get(j))], originalNumberList.get(j)));
							}
						}
						
						lv_numbers.setAdapter(new PhoneNumberAdapter(KeyboardActivity.this, phoneNumbers));
						dialog.setContentView(view);
						final List<String> finalOriginalNumber = originalNumber;
						// The call always goes to the original number at the chosen row, even when
						// the row displayed a SIP number.
						lv_numbers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								dialog.dismiss();
								pos = position;
								Intent intent = new Intent(KeyboardActivity.this, NumberConfirmActivity1.class);
								intent.putExtra("phoneNumber", finalOriginalNumber.get(position));
								intent.putExtra("phoneName", nameString);
								intent.putExtra("toConfirmType", "t9Search");
								if (Util.callClick()) {
									callOperation.makeCall(finalOriginalNumber.get(position), null);
								}
							}
						});
						dialog.show();
					} else {
						// Single-number contacts use index 0; the intent extras are set but only
						// makeCall is acted on.
						num = contact.getOriginalNumber().get(0);
						intent.putExtra("phoneNumber", num);
						intent.putExtra("phoneName", contact.getName());
						intent.putExtra("toConfirmType", "t9Search");
						if(Util.callClick()){
							callOperation.makeCall(num, null);
						}
					}
					if ((textMessage != null || !textMessage.equals("") || textMessage != "" || !textMessage.equals(null))) {
						// Builds the T9 Flurry event: typed text, spelling, dialed number, match
						// type and the highlighted substring.
						HashMap<String ,String> phone=new HashMap<String, String>();
						phone.put("text", textMessage);
						phone.put("spell", spell);
						
						if(originalNumber.size()>1){
							 phone.put("number",originalNumber.get(pos));
						}else{
							phone.put("number", num);
						}

						if(contact.getMatchType()!=0){
							phone.put("matchtype", ""+contact.getMatchType());
						}
						// A non-zero getMatchTypes overwrites the matchtype set from getMatchType.
						if(contact.getMatchTypes()!=0){
							phone.put("matchtype", ""+contact.getMatchTypes());
						}
						// The match type picks the call-page tag and which string is cut: 1 cuts
						// the number, 2 and 3 cut the spelling. Example: type 1 with number
						// "5551234", start 0 and end 3 gives highlight "555".
						switch (contact.getMatchType()) {
						case 1:
							MyApplication.CallPage = "CallPage_DialPad_T9_Number";
							phone.put("highlight",num.substring(contact.getMatchStart(), contact.getMatchEnd()));
							break;
						case 2:
							MyApplication.CallPage = "CallPage_DialPad_T9_FullLetter";
							phone.put("highlight",spell.substring(contact.getMatchStart(), contact.getMatchEnd()));
							break;
						case 3:
							MyApplication.CallPage = "CallPage_DialPad_T9_FirstLetter";
							phone.put("highlight",spell.substring(contact.getMatchStart(), contact.getMatchEnd()));
							break;
						default:
							break;
						}
						// For match types 5 both puts use the same key, so the spelling substring
						// is the one kept.
						if(contact.getMatchTypes()==5){
							phone.put("highlight",num.substring(contact.getMatchStarts(), contact.getMatchEnds()));
							phone.put("highlight",spell.substring(contact.getMatchStarts(), contact.getMatchEnds()));
						}
						
						Flurry.logEvent("T9", phone);
						
					}
				}
				DialerLog.d("KeyboardActivity", "Item is clicked");
			}
		});
		lv.setOnItemLongClickListener(this);

		// Drives the list from the field: each change moves the cursor to the end and either
		// restores the call log or runs a T9 search.
		numEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isRefresh) {
					CharSequence text = numEt.getText();
					textMessage = numEt.getText().toString();
					// Keeping the selection at the end lets the delete key always remove the last
					// character.
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
					// Empty text returns to log mode with the shared call-log adapter.
					if (TextUtils.isEmpty(s)) {
						isCallLog = true;
						lv.setAdapter(cad);
						if (mList.size() == 0) {
							showBoard(true, true);
						} else {
							showBoard(false, true);
						}
					} else {
						// searchByT9 may leave phoneContactList empty, which hides the list and
						// both hints through showBoard(true, false).
						searchByT9(s.toString());
						if (phoneContactList.size() == 0) {
							showBoard(true, false);
						} else {
							showBoard(false, false);
						}
						isCallLog = false;
					}
					phoneAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dialer, menu);

		return true;
	}
	 /**
	  * Receives the worker thread's signal from showView and attaches a new call-log adapter on
	  * the main thread.
	  */
	 private Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			cad = new CallLogAdapter(KeyboardActivity.this, mList);
			lv.setAdapter(cad);
			// An empty log shows the empty-log hint; otherwise the list is shown.
			if (mList.size() == 0) {
				showBoard(true, true);
			} else {
				showBoard(false, false);
			}
			return false;
		}
	 });
	 
	 
	/**
	 * Routes every click: keypad digits, delete, call, contact popup options and taps that reveal
	 * the keypad. Cases ending in break fall through to the final block that reveals the keypad;
	 * cases ending in return skip it.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles the keypad from the empty-log hint, choosing the call button icon by the saved
		// call mode when showing it.
		case R.id.emptydateshow_log: {
			if (display == WindowStatus.VISIBLE) {
				display = WindowStatus.GONE;
				callBtn.setBackgroundResource(R.drawable.keypad_show);
				numberLayout.setVisibility(View.GONE);
				display = WindowStatus.GONE;
			} else {
				display = WindowStatus.VISIBLE;
				numberLayout.setVisibility(View.VISIBLE);
				if (Util.getSharedPreferences_sim().getString("call", "").equals("Voip")) {
					callBtn.setBackgroundResource(R.drawable.callbyvoip);
				} else if (Util.getSharedPreferences_sim().getString("call", "").equals("VoipAndSpeedDial")) {
					callBtn.setBackgroundResource(R.drawable.callbymixed);
				} else {
					callBtn.setBackgroundResource(R.drawable.callbyspeeddial);
				}
				Util.callBtn_Block(true);
			}
		}
			return;
		// The contact popup options act on mPhoneNumber and then close the popup.
		case R.id.contact_option2:
			opt.addToExistContact(mPhoneNumber);
			popupWindow.dismiss();
			return;
		case R.id.contact_option1:
			opt.addContent(mPhoneNumber);
			popupWindow.dismiss();
			return;
		case R.id.contact_cancel:
			popupWindow.dismiss();
			return;
		case R.id.imageButton1:
			show("1");
			return;
		case R.id.imageButton2:
			show("2");
			return;
		case R.id.imageButton3:
			show("3");
			return;
		case R.id.imageButton4:
			show("4");
			return;
		case R.id.imageButton5:
			show("5");
			return;
		case R.id.imageButton6:
			show("6");
			return;
		case R.id.imageButton7:
			show("7");
			return;
		case R.id.imageButton8:
			show("8");
			return;
		case R.id.imageButton9:
			show("9");
			return;
		// This key types "+" on a tap and "*" on long press.
		case R.id.imageButton10:
			show("+");
			return;
		// This key types "0" on a tap and "#" on long press.
		case R.id.imageButton11:
			show("0");
			return;
		case R.id.imageButton12:
			if (numEt.getText().toString().trim() == null
					|| "".equals(numEt.getText().toString().trim())) {
				DialerLog.d("KeyboardActivity", "the word is null");
			} else {
				// Removes the character before the cursor; the TextWatcher keeps the cursor at the
				// end, so this is the last character.
				int index = numEt.getSelectionStart();
				Editable editable = numEt.getText();
				editable.delete(index - 1, index);
			}
			return;
		// With the keypad showing this dials the trimmed text; with it hidden the press only
		// reveals the keypad.
		case R.id.call_imageButton:
			if (display == WindowStatus.VISIBLE) {
				if (numEt.getText().toString().trim() == null
						|| "".equals(numEt.getText().toString().trim())) {
					DialerLog.d("KeyboardActivity", "the word is null");
				} else {
					if (Util.callClick()) {
						MyApplication.CallPage = "CallPage_DialPad";
						callOperation.makeCall(numEt.getText().toString().trim(), null);
					}
				}
			} else {
				display = WindowStatus.VISIBLE;
				if (Util.getSharedPreferences_sim().getString("call", "").equals("Voip")) {
					callBtn.setBackgroundResource(R.drawable.callbyvoip);
				} else if (Util.getSharedPreferences_sim().getString("call", "").equals("VoipAndSpeedDial")) {
					callBtn.setBackgroundResource(R.drawable.callbymixed);
				} else {
					callBtn.setBackgroundResource(R.drawable.callbyspeeddial);
				}
				Util.callBtn_Block(true);
				numberLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.call_number:
			if (display == WindowStatus.GONE) {
				if (Util.getSharedPreferences_sim().getString("call", "").equals("Voip")) {
					callBtn.setBackgroundResource(R.drawable.callbyvoip);
				} else if (Util.getSharedPreferences_sim().getString("call", "").equals("VoipAndSpeedDial")) {
					callBtn.setBackgroundResource(R.drawable.callbymixed);
				} else {
					callBtn.setBackgroundResource(R.drawable.callbyspeeddial);
				}
				Util.callBtn_Block(true);
				numberLayout.setVisibility(View.VISIBLE);
				display = WindowStatus.VISIBLE;
			}
			break;
		case R.id.call_textView:
			if (display == WindowStatus.GONE) {
				if (Util.getSharedPreferences_sim().getString("call", "").equals("Voip")) {
					callBtn.setBackgroundResource(R.drawable.callbyvoip);
				} else if (Util.getSharedPreferences_sim().getString("call", "").equals("VoipAndSpeedDial")) {
					callBtn.setBackgroundResource(R.drawable.callbymixed);
				} else {
					callBtn.setBackgroundResource(R.drawable.callbyspeeddial);
				}
				Util.callBtn_Block(true);
				numberLayout.setVisibility(View.VISIBLE);
				display = WindowStatus.VISIBLE;
			}
			return;
		default:
			return;
		}
		// Reached only by the call button and the number layout cases; reveals the keypad if it is
		// still hidden.
		if (display == WindowStatus.GONE) {

			if (Util.getSharedPreferences_sim().getString("call", "").equals("Voip")) {
				callBtn.setBackgroundResource(R.drawable.callbyvoip);
			} else if (Util.getSharedPreferences_sim().getString("call", "").equals("VoipAndSpeedDial")) {
				callBtn.setBackgroundResource(R.drawable.callbymixed);
			} else {
				callBtn.setBackgroundResource(R.drawable.callbyspeeddial);
			}
			Util.callBtn_Block(true);
			numberLayout.setVisibility(View.VISIBLE);
			display = WindowStatus.VISIBLE;
		}
	}

	/**
	 * When Compatibility.isCompatible(5) is false, a first back press calls onBackPressed
	 * directly; the event still goes on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& !Compatibility.isCompatible(5)) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Appends the key's text; setText triggers the TextWatcher, so each key press reruns the
	 * search.
	 */
	private void show(String num) {

		if (!numEt.getText().toString().equals(null)
				&& numEt.getText().toString() != null) {
			numEt.setText(numEt.getText() + num);
		} else {
			numEt.setText(num);
		}
	}
	
	/**
	 * Decides first-run setup. When the first-setting screen is off, the first run applies default
	 * parameters and marks setup done; when it is on and setup is not done, it either opens the
	 * PrefsFast screen or turns on the network flags directly.
	 */
	private void postStartSipService() {
		if ((!CustomDistribution.showFirstSettingScreen())) {
			// Read before the flag is written, so this is true only on the first run.
			boolean has_reseted_privs = !prefProviderWrapper.getPreferenceBooleanValue(
					"has_already_setup", false);
			prefsWrapper.setPreferenceBooleanValue("has_already_setup",
					true);
			if (has_reseted_privs) {
				Compatibility.setFirstRunParameters(prefsWrapper);
				// 设置默认参数
			}
		} else {// 默认显示3G,WIFI， 默认弹出显示3G网络、WIFI开关配置界面
			if ((!prefProviderWrapper.getPreferenceBooleanValue("has_already_setup",false))) {
				// Without the "3g" feature the settings screen opens in a new task; otherwise 3G,
				// free call and Wi-Fi/3G switches are set to true.
				if (!Util.isFunctionUseable("3g")) {
					Intent intent = new Intent(this, PrefsFast.class);
					intent.putExtra("3G", "WIFI");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.startActivity(intent);
				} else {
					Util.getSharedPreferences_sim().edit().putBoolean("network_3g_enable", true).commit();
					prefProviderWrapper.setPreferenceBooleanValue("network_3g_enable", true);
					Util.getSharedPreferences().edit().putBoolean("switch_free_call", true).commit();
					Util.getSharedPreferences_sim().edit().putBoolean("wifi_3g_enable", true).commit();
				}

			}

		}
	}	

	/**
	 * Only call-log rows can be deleted; returning true consumes the long press so the item click
	 * does not also dial.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (isCallLog) {
			showDeleteDialog(mList.get(position).getCallLogCallsID(), position);
		}
		return true;
	}
	
	
	
	/**
	 * Confirms and deletes one call-log row. The positive button is labelled cancel and the
	 * negative one delete.
	 */
	private void showDeleteDialog(final long id, final int position) {
		BBDialog.Builder builder = new BBDialog.Builder(this);
		builder.setMessage(R.string.delete_calllog_content);
		builder.setPositiveButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.del,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row leaves the in-memory list and the screen first, before any
						// storage work.
						mList.remove(position);
						cad.notifyDataSetChanged();
						if (mList.size() == 0) {
							showBoard(true, true);
						}
						if (database == null) {
							database = DBAdapter.getInstance(getApplicationContext());
						}
						// Reads the stored row by id: column 9 equal to 3 marks an entry mirrored
						// in the system call log, whose id is in column 10, and column 15 names
						// the text log file.
						Cursor cursor = database.getCallLog((int) id);
						try {
							if (cursor != null) {
								if (cursor.moveToFirst()) {
									// ListenerCallsService.isChangeCallLog is cleared before
									// deleting the system entry.
									if (cursor.getInt(9) == 3) {
										Long cidl = cursor.getLong(10);
										ListenerCallsService.isChangeCallLog = false;
										getContentResolver().delete(
												android.provider.CallLog.Calls.CONTENT_URI,
												"_id=" + cidl, null);
									}
									// The log file and the database row are deleted only while
									// external storage is mounted.
									if (Environment.getExternalStorageState().equals(
											android.os.Environment.MEDIA_MOUNTED)) {
										File file = new File(Environment.getExternalStorageDirectory()
												.getAbsolutePath()
												+ File.separator
												+ "SoftPhone"
												+ File.separator
												+ "logs/" + cursor.getString(15) + ".txt");
										if (file.exists()) {
											file.delete();
										}
										database.deleteOneCallLog((int) id);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}

						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Builds the add-contact popup; its option and cancel clicks go to onClick, which acts on
	 * mPhoneNumber.
	 */
	private void initPopwindow() {
		
		View contentView = getLayoutInflater().inflate(R.layout.contact_popwindow, null);
		contentView.setFocusableInTouchMode(true);

		RelativeLayout option2 = (RelativeLayout) contentView.findViewById(R.id.contact_option2);
		option2.setOnClickListener(this);
		ImageView option2Image = (ImageView) contentView.findViewById(R.id.contact_option2_image);
		option2Image.setImageResource(R.drawable.buttonicon_addto_existing_contact);
		TextView option2Text = (TextView) contentView.findViewById(R.id.contact_option2_text);
		option2Text.setText(R.string.add_to_exist);
		// -1 is 0xFFFFFFFF, opaque white.
		option2Text.setTextColor(-1);
		
		RelativeLayout option1 = (RelativeLayout) contentView.findViewById(R.id.contact_option1);
		option1.setOnClickListener(this);
		ImageView option1Image = (ImageView) contentView.findViewById(R.id.contact_option1_image);
		option1Image.setImageResource(R.drawable.buttonicon_create_newcontact);
		TextView option1Text = (TextView) contentView.findViewById(R.id.contact_option1_text);
		option1Text.setText(R.string.add_new_contact);
		
		Button button = (Button) contentView.findViewById(R.id.contact_cancel);
		button.setOnClickListener(this);	
		
		// Width and height of -1 are MATCH_PARENT, so the popup covers the screen.
		popupWindow = new PopupWindow(contentView, -1, -1, false);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}
	
	
	/**
	 * Loads call-log rows labelled with numberLabels and also stores them in mList.
	 */
	private ArrayList<CallLogBean> db2List(){
		
		mList = database.getCallLogs(numberLabels);

		return mList;
	}
	
	
	
	/**
	 * Sets list and hint visibility: isshowLog true hides the list and shows the empty-log hint
	 * only when isshow is true, otherwise hides both hints; isshowLog false shows the list and
	 * hides both hints.
	 */
	private void showBoard(boolean isshowLog,boolean isshow){
		
		if(isshowLog){ //主页通话记录无记录时的提示
			lv.setVisibility(View.GONE);
			if(isshow){//无数据提示信息
				lay_no1.setVisibility(View.VISIBLE);
				lay_no2.setVisibility(View.GONE);
			}else{//搜索无数据提示信息
				lay_no2.setVisibility(View.GONE);
				lay_no1.setVisibility(View.GONE);
			}
			
		}else{
			
			lay_no1.setVisibility(View.GONE);
			lay_no2.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Reuses the contact popup layout as a paste popup: one option relabelled "paste", the other
	 * option hidden, and the cancel button closing it.
	 */
	private void initPopwindowCopy() {
			View contentView = getLayoutInflater().inflate(R.layout.contact_popwindow, null);
			contentView.setFocusableInTouchMode(true);
			
			
			popu_copy = new PopupWindow(contentView, -1, -1, false);
			popu_copy.setFocusable(true);
			popu_copy.setOutsideTouchable(true);

			// Margins are raw pixel values, not scaled for density.
			LinearLayout.LayoutParams existParams = new LinearLayout.LayoutParams(-1, -1);
			existParams.setMargins(60, 100, 60, 0);
			RelativeLayout option2 = (RelativeLayout) contentView.findViewById(R.id.contact_option1);
			option2.setLayoutParams(existParams);
			ImageView option2Image = (ImageView) contentView.findViewById(R.id.contact_option1_image);
			option2Image.setVisibility(View.GONE);
			TextView option2Text = (TextView) contentView.findViewById(R.id.contact_option1_text);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			option2Text.setLayoutParams(params);
			option2Text.setText(R.string.keypad_paste);

			
			RelativeLayout option1 = (RelativeLayout) contentView.findViewById(R.id.contact_option2);
			option1.setVisibility(View.GONE);
			ImageView option1Image = (ImageView) contentView.findViewById(R.id.contact_option2_image);
			option1Image.setVisibility(View.GONE);
			TextView option1Text = (TextView) contentView.findViewById(R.id.contact_option2_text);
			option1Text.setVisibility(View.GONE);
			
			Button button = (Button) contentView.findViewById(R.id.contact_cancel);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT );
			lp.setMargins(60, 30, 60, 100);
			button.setLayoutParams(lp);
			
			// Pasting replaces the whole field with the clipboard text after Util.deletePastechar.
			option2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					numEt.setText(Util.deletePastechar(paste()));
				
					popu_copy.dismiss();
				}
			});
			
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popu_copy.dismiss();
				}
			});	
			
		}
	
	/**
	 * Joins the text of every clip item, e.g. items "12" and "34" give "1234"; an empty clipboard
	 * shows a toast and returns "".
	 */
	private String paste(){
		if (mClipboard == null) {
			mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		}
		String pasteData = "";
		if (!(mClipboard.hasPrimaryClip())) {

			Toast.makeText(this, "Clipboard is empty", Toast.LENGTH_SHORT).show();

		} else {
			ClipData clip = mClipboard.getPrimaryClip();
			int count = clip.getItemCount();
			for (int i = 0; i < count; i++) {

				CharSequence str = clip.getItemAt(i).coerceToText(this);
				pasteData = pasteData + str;
			}
		}
		return pasteData;
		
	}
	

	/**
	 * Drops the search lists, swaps in an empty layout and unregisters the call-log receiver
	 * before the superclass runs.
	 */
	@Override
	protected void onDestroy() {
		
		phoneContactList = null;
		phoneCallLogList = null;
		setContentView(R.layout.viewnull);
		Util.unregisterReceiver(this, receiver);
		super.onDestroy();
	
	}
	
	
	/**
	 * Fills the T9 lists for key and attaches the search adapter to the list.
	 */
	private void searchByT9(String key){

		// The search is skipped when Util.getTotalMemory(), parsed as an int, is below 536870912
		// (512*1024*1024); the lists then keep their previous content.
		if(Integer.parseInt(Util.getTotalMemory()) < 512*1024*1024){
			return;
		}
		// Only keys of two or more characters are searched; a single character empties both lists.
		if(key.length() >1){
			phoneContactList = T9Search.getContactDetailsByT9(this, key);

			// Collects the matches whose contact type is "2" into the call-log list.
			phoneCallLogList.clear();
			for (int i = 0; i < phoneContactList.size(); i++) {
				if(phoneContactList.get(i).getContactType().equals("2")){
					phoneCallLogList.add(phoneContactList.get(i));
				}
			}
			// With k call-log matches for k = 1 to 3, the first k entries of phoneContactList are
			// removed, one per match.
			if(phoneCallLogList.size() == 1){
				phoneContactList.remove(0);
			}else if(phoneCallLogList.size() == 2){
				phoneContactList.remove(0);
				phoneContactList.remove(0);
			}else if(phoneCallLogList.size() == 3){
				phoneContactList.remove(0);
				phoneContactList.remove(0);
				phoneContactList.remove(0);	
			}
			
			// The call-log matches are sorted and passed through Util.distincts before the adapter
			// gets them.
			Collections.sort(phoneCallLogList);
			phoneAdapter.refresh(phoneContactList,Util.distincts(phoneCallLogList),key);
			
			lv.setAdapter(phoneAdapter);

		}else{
			phoneCallLogList.clear();
			phoneContactList.clear();
			
			phoneAdapter.refresh(phoneContactList,phoneCallLogList,key);
			lv.setAdapter(phoneAdapter);
		}
		

	}
}
