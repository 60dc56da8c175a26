/*
 * A dial-pad screen that builds a phone number from its own keypad buttons and passes the trimmed
 * number to CallOperation_v2 when the call button is tapped and the audio and SIP permissions are
 * granted. The call button's skin follows the "call" value in the SIM-scoped preferences ("Voip",
 * "VoipAndSpeedDial", or anything else for speed dial), and initData, onResume, doNext and onClick
 * reapply that rule. Long-pressing the call button can open a dialog that writes a new calling
 * mode back to those preferences. A paste popup, a voicemail shortcut and text-advert dialogs hang
 * off the same view. The advert dialogs come from a broadcast or from JSON stored in preferences
 * and are answered with a POST. numEt, callBtn, tool_entrance, voice_flag and display are static,
 * so static callers such as showVoiceMail see whichever instance ran initView last.
 */
package com.galrivio.softphone.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.TextAdvertInfo;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.ui.MaskingActivity;
import com.galrivio.softphone.ui.MyApplication;
import com.galrivio.softphone.util.CallOperation_v2;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.DrawerUtil;
import com.galrivio.softphone.util.Flurry;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.PrefsFast;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.Compatibility;
import com.galrivio.softphone.utils.CustomDistribution;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.utils.PreferencesProviderWrapper;
import com.galrivio.softphone.utils.PreferencesWrapper;
import com.galrivio.softphone.view.BBDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A Fragment holding one cached keypad view; it also receives MyHttp callbacks for the advert
 * status requests it sends.
 */
public class FragmentKeyboard extends Fragment implements OnClickListener,
		IMyHttp {
	
	/**
	 * The dial pad's state. When display is GONE, a call-button tap restores the pad and its skin
	 * instead of dialing.
	 */
	public enum WindowStatus {
		VISIBLE, GONE
	}

	/**
	 * Set to true only by the call button's long-press listener; doNext logs "direct" when it is
	 * true and "indirect" otherwise, and most other taps reset it to false.
	 */
	private boolean CLICK_CALL_METHOD = false;
	public LinearLayout keypadLayout = null;

	public LinearLayout numberLayout = null;

	private ImageButton aBtn = null;

	private ImageButton bBtn = null;

	private ImageButton cBtn = null;

	private ImageButton dBtn = null;

	private ImageButton eBtn = null;

	private ImageButton fBtn = null;

	private ImageButton gBtn = null;

	private ImageButton hBtn = null;

	private ImageButton iBtn = null;

	private ImageButton jBtn = null;

	private ImageButton delBtn = null;

	/**
	 * Static, so it points at the field of the latest inflated view; show, the delete handlers and
	 * the paste popup all edit it.
	 */
	public static EditText numEt;

	private CallOperation_v2 callOperation = null;

	private ImageButton zBtn = null;

	/**
	 * One builder is reused for every advert; mDialog is the last dialog it created, kept so a
	 * newer advert can dismiss it first.
	 */
	private BBDialog.Builder builder;
	private BBDialog mDialog;

	private RelativeLayout keypad_layout;
	public static final String CONTACT_CHANGED = "com.galrivio.softphone.CONTACT_CHANGE";

	protected static final int CALL_HAS_CHANGED = 0;

	private DBAdapter database = null;

	public static ImageButton callBtn;
	private PreferencesWrapper prefsWrapper = null;
	private PreferencesProviderWrapper prefProviderWrapper = null;

	public static final String VoiceMail_Change = "com.galrivio.softphone.voicemail_change";

	/**
	 * Shared by every instance; initData, onResume, doNext and the click handler set it back to
	 * VISIBLE.
	 */
	public static WindowStatus display;
	public PopupWindow popu_copy = null;

	private ClipboardManager mClipboard = null;

	private static ImageView tool_entrance;
	private static ImageView voice_flag;
	/**
	 * Mirrors the field text on each change; its length decides whether the tab's ad bar is shown.
	 */
	private String textMessage = null;
	private boolean isIntentTool = true;
	private Button btn_transparent = null;
	private RelativeLayout title;
	private ImageView back;
	private TextView name;
	/**
	 * The advert most recently passed to showAdsDialog; the dialog buttons read this field when
	 * clicked, so they always report on the latest advert.
	 */
	private TextAdvertInfo textAdvertInfo = new TextAdvertInfo();
	/**
	 * Root view kept across onCreateView calls, so inflation and every listener setup happen once
	 * per fragment instance.
	 */
	private View keybord;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: initTitle and initView fill the view fields that setOnClickListener
		// and viewOpt dereference. initData creates the preference wrappers that
		// postStartSipService and codecHandler use, and initPopwindowCopy builds popu_copy before
		// the field's long press can show it.
		if (keybord == null) {
			keybord = inflater.inflate(R.layout.fragment_keybord, container,
					false);
			initTitle();
			initView();
			setOnClickListener();
			initData();
			postStartSipService();
			codecHandler();
			initPopwindowCopy();
			viewOpt();
		}
		return keybord;
	}
	
	/**
	 * Looks up the twelve keypad buttons, the number field, the call button and the voicemail
	 * views in keybord, then skins each through UIControl with its normal and pressed images.
	 */
	private void initView() {
		numberLayout =  (LinearLayout) keybord.findViewById(R.id.call_button);
		numEt = (EditText) keybord.findViewById(R.id.call_textView);
		callBtn = (ImageButton) keybord.findViewById(R.id.call_imageButton);
		aBtn = (ImageButton) keybord.findViewById(R.id.imageButton1);
		bBtn = (ImageButton) keybord.findViewById(R.id.imageButton2);
		cBtn = (ImageButton) keybord.findViewById(R.id.imageButton3);
		dBtn = (ImageButton) keybord.findViewById(R.id.imageButton4);
		eBtn = (ImageButton) keybord.findViewById(R.id.imageButton5);
		fBtn = (ImageButton) keybord.findViewById(R.id.imageButton6);
		gBtn = (ImageButton) keybord.findViewById(R.id.imageButton7);
		hBtn = (ImageButton) keybord.findViewById(R.id.imageButton8);
		iBtn = (ImageButton) keybord.findViewById(R.id.imageButton9);
		jBtn = (ImageButton) keybord.findViewById(R.id.imageButton10);
		zBtn = (ImageButton) keybord.findViewById(R.id.imageButton11);
		delBtn = (ImageButton) keybord.findViewById(R.id.imageButton12);
		// tool_entrance and voice_flag are static, so showVoiceMail can only run after some
		// instance has reached this line.
		tool_entrance = (ImageView) keybord.findViewById(R.id.tool_entrance);

		voice_flag = (ImageView) keybord.findViewById(R.id.voice_flag);
		btn_transparent = (Button) keybord.findViewById(R.id.btn_transparent);
		tool_entrance.setBackgroundResource(R.drawable.btn_voicemail_change);
		numEt.setTextColor(UIControl.createColorSelector(getActivity(),"common_fourcolor",""));
		keybord.setBackgroundColor(getActivity().getResources().getColor(
				R.color.common_whitecolor));
		UIControl.setViewBackGroundRes(numEt, "bg_row_public_white.webp", null,
				null);
		UIControl.setViewBackGroundRes(callBtn, "callbyspeeddial.xml",
				"btn_dial_mouseout_1.webp", "btn_dial_mouseover_1.webp");
		UIControl.setViewBackGroundRes(aBtn, "num_1.xml",
				"keypad_mouseout_1.xml", "keypad_mouseover_1.xml");
		UIControl.setViewBackGroundRes(bBtn, "num_2.xml",
				"keypad_mouseout_2.xml", "keypad_mouseover_2.xml");
		UIControl.setViewBackGroundRes(cBtn, "num_3.xml",
				"keypad_mouseout_3.xml", "keypad_mouseover_3.xml");
		UIControl.setViewBackGroundRes(dBtn, "num_4.xml",
				"keypad_mouseout_4.xml", "keypad_mouseover_4.xml");
		UIControl.setViewBackGroundRes(eBtn, "num_5.xml",
				"keypad_mouseout_5.xml", "keypad_mouseover_5.xml");
		UIControl.setViewBackGroundRes(fBtn, "num_6.xml",
				"keypad_mouseout_6.xml", "keypad_mouseover_6.xml");
		UIControl.setViewBackGroundRes(gBtn, "num_7.xml",
				"keypad_mouseout_7.xml", "keypad_mouseover_7.xml");
		UIControl.setViewBackGroundRes(hBtn, "num_8.xml",
				"keypad_mouseout_8.xml", "keypad_mouseover_8.xml");
		UIControl.setViewBackGroundRes(iBtn, "num_9.xml",
				"keypad_mouseout_9.xml", "keypad_mouseover_9.xml");
		UIControl.setViewBackGroundRes(jBtn, "num_10.xml",
				"keypad_mouseout_10.xml", "keypad_mouseover_10.xml");
		UIControl.setViewBackGroundRes(zBtn, "num_11.xml",
				"keypad_mouseout_11.xml", "keypad_mouseover_11.xml");
		UIControl.setViewBackGroundRes(delBtn, "num_12.xml",
				"keypad_mouseout_12.xml", "keypad_mouseover_12.xml");

		// When Util.isMask reports true for page 0, MaskingActivity is started with mask_page 0,
		// once per inflation of the view.
		Intent intent = new Intent(getActivity(), MaskingActivity.class);
		if (Util.isMask(getActivity(), 0)) {
			intent.putExtra("mask_page", 0);
			startActivity(intent);
		}
	}

	private void setOnClickListener() {
		// TYPE_NULL keeps the soft keyboard from opening, so digits come only from the pad or from
		// paste; the field stays long-clickable for the paste popup.
		numEt.setInputType(InputType.TYPE_NULL);
		numEt.setCursorVisible(false);
		numEt.setOnClickListener(this);
		numEt.setLongClickable(true);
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
		tool_entrance.setOnClickListener(this);
		btn_transparent.setOnClickListener(this);
	}

	/**
	 * Creates the helpers and the call-button skin, then registers the advert receiver. onDestroy
	 * unregisters it, so the registration lasts for the fragment's life, not the view's.
	 */
	private void initData() {
		callOperation = new CallOperation_v2(getActivity());
		builder = new BBDialog.Builder(getActivity());
		prefProviderWrapper = new PreferencesProviderWrapper(getActivity());
		prefsWrapper = new PreferencesWrapper(getActivity());
		// The DBAdapter singleton is fetched only if this instance does not already hold it.
		if (database == null) {
			database = DBAdapter.getInstance(getActivity());
		}
		display = WindowStatus.VISIBLE;
		
		// While the SIMCHANGE flag is false, the skin follows the saved "call" mode. Once the flag
		// is true, the else branch overwrites the mode with "Voip" and commits it before skinning.
		if (!Util.getSharedPreferences_sim().getBoolean(Config.SIMCHANGE, false)) {
			if (Util.getSharedPreferences_sim().getString("call", "").equals(
					"Voip")) {
				UIControl.setViewBackGroundRes(callBtn, "callbyvoip.xml",
						"btn_dial_mouseout_2.webp",
						"btn_dial_mouseover_2.webp");
			} else if (Util.getSharedPreferences_sim().getString("call", "").equals(
					"VoipAndSpeedDial")) {
				UIControl.setViewBackGroundRes(callBtn, "callbymixed.xml",
						"keypad_btn_mouseout_5.webp", "keypad_btn_mouseover_5.webp");
			} else {
				UIControl.setViewBackGroundRes(callBtn, "callbyspeeddial.xml",
						"btn_dial_mouseout_1.webp", "btn_dial_mouseover_1.webp");
			}
		} else {
			Util.getSharedPreferences_sim().edit().putString("call", "Voip").commit();
			UIControl.setViewBackGroundRes(callBtn, "callbyvoip.xml",
					"btn_dial_mouseout_2.webp", "btn_dial_mouseout_2.webp");
		}
		Util.callBtn_Block(true);

		IntentFilter textAdsIntentFilter = new IntentFilter(
				"com.galrivio.softphone.TEXT_ADS");
		// Receives intents with the action com.galrivio.softphone.TEXT_ADS; see textAds for how
		// the extra is read.
		getActivity().registerReceiver(textAds, textAdsIntentFilter);
	}

	/**
	 * Reuses the contact_popwindow layout as a paste sheet. The first option is relabelled "paste"
	 * with its icon hidden, the second option is hidden entirely, and the cancel button only
	 * closes the popup.
	 */
	private void initPopwindowCopy() {
		View customView_copy = getActivity().getLayoutInflater().inflate(
				R.layout.contact_popwindow, null);
		customView_copy.setFocusableInTouchMode(true);
		popu_copy = new PopupWindow(customView_copy,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		//This should be done in order to enable a PopupWindow to collapse when touch the Back key
		//而且这个PopupWindow得是可以获得焦点的
		popu_copy.setFocusable(true);
		// With focus and outside touches enabled, the Back key and taps outside the sheet dismiss
		// it.
		popu_copy.setOutsideTouchable(true);

		LinearLayout.LayoutParams layout1Params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// setMargins takes raw pixels, so these offsets do not scale with screen density.
		layout1Params.setMargins(60, 100, 60, 0);

		LinearLayout bottomPopu = (LinearLayout) customView_copy
				.findViewById(R.id.bottom_popu);

		RelativeLayout view1 = (RelativeLayout) customView_copy
				.findViewById(R.id.contact_option1);
		view1.setLayoutParams(layout1Params);
		ImageView view_image1 = (ImageView) customView_copy
				.findViewById(R.id.contact_option1_image);
		view_image1.setVisibility(View.GONE);
		TextView view_text1 = (TextView) customView_copy
				.findViewById(R.id.contact_option1_text);
		RelativeLayout.LayoutParams layout1TextParams = new RelativeLayout.LayoutParams(
																		LayoutParams.WRAP_CONTENT,
																		LayoutParams.WRAP_CONTENT);
		layout1TextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view_text1.setLayoutParams(layout1TextParams);
		view_text1.setText(R.string.keypad_paste);

		RelativeLayout view2 = (RelativeLayout) customView_copy
				.findViewById(R.id.contact_option2);
		view2.setVisibility(View.GONE);
		ImageView view_image2 = (ImageView) customView_copy
				.findViewById(R.id.contact_option2_image);
		view_image2.setVisibility(View.GONE);
		TextView view_text2 = (TextView) customView_copy
				.findViewById(R.id.contact_option2_text);
		view_text2.setVisibility(View.GONE);

		Button btn_cancel = (Button) customView_copy
				.findViewById(R.id.contact_cancel);
		LinearLayout.LayoutParams btnCancelParams = new LinearLayout.LayoutParams(
																		LayoutParams.MATCH_PARENT,
																		LayoutParams.MATCH_PARENT);
		btnCancelParams.setMargins(60, 30, 60, 100);
		btn_cancel.setLayoutParams(btnCancelParams);
		UIControl.setViewBackGroundRes(bottomPopu, "bg_pop_gray.webp", null,
				null);
		view_text1.setTextColor(UIControl.createColorSelector(getActivity(),"common_btn_one_titlecolor",""));
		UIControl.setViewBackGroundRes(view1, "btn_all_green.xml",
				"btn_public_mouseout_1.webp", "btn_public_mouseover_1.webp");
		UIControl.setViewBackGroundRes(btn_cancel, "btn_all_gray.xml",
				"btn_public_mouseout_2.webp", "btn_public_mouseover_2.webp");
		btn_cancel.setTextColor(UIControl.createColorSelector(getActivity(),"common_btn_two_titlecolor",""));

		view1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clipboard text is filtered by Util.deletePastechar and replaces the field
				// only when something is left. An empty result leaves the number unchanged, and
				// the popup closes in both cases.
				if (!TextUtils.isEmpty(Util.deletePastechar(paste()))) {
					numEt.setText(Util.deletePastechar(paste()));
				}
				popu_copy.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popu_copy.dismiss();
			}
		});
	}

	/**
	 * Joins every clipboard item as text, in item order; for example, items "12" and "34" give
	 * "1234". With no primary clip it shows a toast and returns "".
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private String paste() {
		// The ClipboardManager is fetched lazily on the first paste and then reused.
		if (mClipboard == null) {
			mClipboard = (ClipboardManager) getActivity().getSystemService(
					Context.CLIPBOARD_SERVICE);
		}
		String pasteData = "";
		if (!mClipboard.hasPrimaryClip()) {
			Toast.makeText(getActivity(), "Clipboard is empty",
					Toast.LENGTH_SHORT).show();
		} else {
			ClipData abc = mClipboard.getPrimaryClip();
			int count = abc.getItemCount();
			for (int i = 0; i < count; i++) {
				pasteData += abc.getItemAt(i).coerceToText(getActivity());
			}
		}
		return pasteData;
	}

	/**
	 * Below API 23 permissions are granted at install, so the call goes straight to doNext. On
	 * newer versions it dials only when RECORD_AUDIO and USE_SIP are both already granted;
	 * otherwise it requests them with code 10001 and does not dial on this path.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestPromision(Activity activity) {
		if(Build.VERSION.SDK_INT < 23) {
			doNext();
		} else {
			final String [] permissions = {"android.permission.RECORD_AUDIO", "android.permission.USE_SIP"};
			if(activity.checkSelfPermission(permissions[0]) == 
					PackageManager.PERMISSION_GRANTED && activity.checkSelfPermission(permissions[1]) == 
					PackageManager.PERMISSION_GRANTED) {
				doNext();
			} else {
				activity.requestPermissions(permissions, 10001);
			}
		}
	}
	/**
	 * Dials or restores the pad, depending on display.
	 */
	public void doNext() {
		if (display == WindowStatus.VISIBLE) {

			// With an empty field, the first tap fills in the number saved under outPhoneNumber
			// and returns without dialing, so a second tap is needed to call it.
			if (numEt.getText().toString().trim() == null
					|| "".equals(numEt.getText().toString().trim())) {
				DialerLog.d("KeyboardActivity", "the word is null");
				String outPhoneNumber = Util.getSharedPreferences().getString(
						"outPhoneNumber", "");
				numEt.setText(outPhoneNumber);
				return;
			} else {
				// Util.callClick gates the dial. CallPage is set before makeCall so the call is
				// tagged as coming from the dial pad, and the Flurry event records the tap type.
				if (Util.callClick()) {
					MyApplication.CallPage = "CallPage_DialPad";
					callOperation.makeCall(numEt.getText().toString().trim(), null);

					Map<String, String> dialPad_Eventmap = new HashMap<String, String>();
					if (CLICK_CALL_METHOD) {
						dialPad_Eventmap.put("Type", "direct");
					} else {
						dialPad_Eventmap.put("Type", "indirect");
					}
					Flurry.logEvent("Keypad_CallMethod_Dial", dialPad_Eventmap);
				}
			}
		} else {
			display = WindowStatus.VISIBLE;
			if (Util.getSharedPreferences_sim().getString("call", "").equals("Voip")) {
				UIControl.setViewBackGroundRes(callBtn, "callbyvoip.xml",
						"btn_dial_mouseout_2.webp",
						"btn_dial_mouseover_2.webp");
			} else if (Util.getSharedPreferences_sim().getString("call", "")
					.equals("VoipAndSpeedDial")) {
				 UIControl.setViewBackGroundRes(callBtn, "callbymixed.xml",
				 "keypad_btn_mouseout_5.webp",
				 "keypad_btn_mouseover_5.webp");
			} else {
				UIControl.setViewBackGroundRes(callBtn, "callbyspeeddial.xml",
						"btn_dial_mouseout_1.webp",
						"btn_dial_mouseover_1.webp");
			}
			Util.callBtn_Block(true);
			numberLayout.setVisibility(View.VISIBLE);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// onLongClick returns false, so Android still delivers a click when a long press is
		// released. That click reaches doNext with CLICK_CALL_METHOD still true and logs "direct";
		// the shared case below then resets the flag.
		case R.id.call_imageButton:
			FragmentActivity activity = getActivity();
			if(activity != null) {
				requestPromision(activity);
			}
			// falls through: the number field shares the dial pad restore below
		case R.id.call_textView:
			CLICK_CALL_METHOD = false;
			// The same restore as doNext's else branch. After a call-button tap doNext has already
			// set VISIBLE, so this branch mostly serves taps on the number field.
			if (display == WindowStatus.GONE) {
				display = WindowStatus.VISIBLE;
				if (Util.getSharedPreferences_sim().getString("call", "").equals("Voip")) {
					UIControl.setViewBackGroundRes(callBtn, "callbyvoip.xml",
							"btn_dial_mouseout_2.webp",
							"btn_dial_mouseover_2.webp");
				} else if (Util.getSharedPreferences_sim().getString("call", "")
						.equals("VoipAndSpeedDial")) {
					 UIControl.setViewBackGroundRes(callBtn, "callbymixed.xml",
							 "keypad_btn_mouseout_5.webp",
							 "keypad_btn_mouseover_5.webp");
				} else {
					UIControl.setViewBackGroundRes(callBtn, "callbyspeeddial.xml",
							"btn_dial_mouseout_1.webp",
							"btn_dial_mouseover_1.webp");
				}
				Util.callBtn_Block(true);
				numberLayout.setVisibility(View.VISIBLE);
			}
			break;
		// The voicemail shortcut clears the new-message count and badge, then dials the number
		// stored under voiceMailNumber, falling back to the built-in default if none is stored.
		case R.id.tool_entrance:
			CLICK_CALL_METHOD = false;
			if (Util.callClick()) {
				Util.getSharedPreferences().edit().putInt("newVoiceMailCount", 0)
						.commit();
				voice_flag.setVisibility(View.GONE);
				callOperation.makeCall(Util.getSharedPreferences().getString(
						"voiceMailNumber", "+12025550123"), null);
			}
			break;
		// The buttons map as follows: imageButton1 to imageButton9 give "1" to "9", imageButton11
		// gives "0" and imageButton10 gives "+". Their long presses in viewOpt add "#" and "*".
		case R.id.imageButton1:
			show("1");
			break;
		case R.id.imageButton2:
			show("2");
			break;
		case R.id.imageButton3:
			show("3");
			break;
		case R.id.imageButton4:
			show("4");
			break;
		case R.id.imageButton5:
			show("5");
			break;
		case R.id.imageButton6:
			show("6");
			break;
		case R.id.imageButton7:
			show("7");
			break;
		case R.id.imageButton8:
			show("8");
			break;
		case R.id.imageButton9:
			show("9");
			break;
		case R.id.imageButton11:
			show("0");
			break;
		case R.id.imageButton12:
			CLICK_CALL_METHOD = false;
			// 删除按钮
			if (numEt.getText().toString().trim() == null
					|| numEt.getText().toString().trim().length() == 0) {
				DialerLog.d("KeyboardActivity", "the word is null");
				return;
			} else {
				// The text watcher keeps the selection at the end, so this normally removes the
				// last character. For example, with "123" the cursor is 3 and delete(2, 3) leaves
				// "12".
				int cursor = numEt.getSelectionStart();// 取得光标所在的位置
				Editable text = numEt.getText();
				text.delete(cursor - 1, cursor);
			}
			break;
		case R.id.imageButton10:
			show("+");
			break;
		// The title bar's left icon, wired in initTitle, opens the navigation drawer.
		case R.id.imageButton2131230775:
			DrawerUtil.openDrawer();
			break;
		case R.id.btn_transparent:
			CLICK_CALL_METHOD = false;
			break;
		default:
			break;
		}
	}

	/**
	 * In a first-setting build, until has_already_setup is true, both branches write the result of
	 * Util.isFunctionUseable("3g") to network_3g_enable, switch_free_call and wifi_3g_enable. They
	 * then open PrefsFast with 3G=ALWAYS in a new task.
	 */
	private void postStartSipService() {
		if(CustomDistribution.showFirstSettingScreen()) {
			if (!prefProviderWrapper.getPreferenceBooleanValue("has_already_setup",
					false)) {
				if (!Util.isFunctionUseable("3g")) {
					Util.getSharedPreferences_sim().edit()
							.putBoolean("network_3g_enable", false).commit();
					prefProviderWrapper.setPreferenceBooleanValue(
							"network_3g_enable", false);
					Util.getSharedPreferences().edit()
							.putBoolean("switch_free_call", false).commit();
					Util.getSharedPreferences_sim().edit()
							.putBoolean("wifi_3g_enable", false).commit();
	
					Intent i = new Intent(getActivity(), PrefsFast.class);
					i.putExtra("3G", "ALWAYS");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else {
					Util.getSharedPreferences_sim().edit()
							.putBoolean("network_3g_enable", true).commit();
					prefProviderWrapper.setPreferenceBooleanValue(
							"network_3g_enable", true);
					Util.getSharedPreferences().edit()
							.putBoolean("switch_free_call", true).commit();
					Util.getSharedPreferences_sim().edit()
							.putBoolean("wifi_3g_enable", true).commit();
	
					Intent i = new Intent(getActivity(), PrefsFast.class);
					i.putExtra("3G", "ALWAYS");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}
		} else {
			// Otherwise the setup flag is read through the provider wrapper and written through
			// prefsWrapper. First-run parameters are applied only when the flag was false before
			// this write.
			boolean first = !prefProviderWrapper.getPreferenceBooleanValue("has_already_setup", false);
			prefsWrapper.setPreferenceBooleanValue("has_already_setup", true);
			if(first) {
				Compatibility.setFirstRunParameters(prefsWrapper);
			}
		}
	}
	
	/**
	 * Puts a fixed key and value into outState before the superclass saves, so the bundle always
	 * holds at least this one entry.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		final String workaround_for_bug_19917_key = "WORKAROUND_FOR_BUG_19917_KEY";
		final String workaround_for_bug_19917_value = "WORKAROUND_FOR_BUG_19917_VALUE";
		outState.putString(workaround_for_bug_19917_key, workaround_for_bug_19917_value);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Each return to the screen resets the long-press flag, shows the pad and reapplies the
	 * SIM-mode skin. It then shows any advert that was stored while the screen was away.
	 */
	@Override
	public void onResume() {
		super.onResume();
		CLICK_CALL_METHOD = false;
		display = WindowStatus.VISIBLE;
		if (!Util.getSharedPreferences_sim().getBoolean(Config.SIMCHANGE, false)) {
			if (Util.getSharedPreferences_sim().getString("call", "").equals(
					"Voip")) {
				UIControl.setViewBackGroundRes(callBtn, "callbyvoip.xml",
						"btn_dial_mouseout_2.webp",
						"btn_dial_mouseout_2.webp");
			} else if (Util.getSharedPreferences_sim().getString("call", "").equals(
					"VoipAndSpeedDial")) {
				UIControl.setViewBackGroundRes(callBtn, "callbymixed.xml",
						"keypad_btn_mouseout_5.webp", "keypad_btn_mouseover_5.webp");
			} else {
				UIControl.setViewBackGroundRes(callBtn, "callbyspeeddial.xml",
						"btn_dial_mouseout_1.webp", "btn_dial_mouseover_1.webp");
			}
		} else {
			Util.getSharedPreferences_sim().edit().putString("call", "Voip").commit();
			UIControl.setViewBackGroundRes(callBtn, "callbyvoip.xml",
					"btn_dial_mouseout_2.webp", "btn_dial_mouseout_2.webp");
		}
		Util.callBtn_Block(true);

		handlerTextAds();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reads units_switch, falling back to support_unit_tool, then to false.
		isIntentTool = setisIntentTool();
	}

	/**
	 * Appends one symbol to the field; for example, "12" plus "3" gives "123". Each setText fires
	 * the text watcher, which moves the cursor to the end and updates the ad bar.
	 */
	private void show(String num) {
		CLICK_CALL_METHOD = false;
		if (numEt.getText().toString().equals(null)
				| numEt.getText().toString() == null
				| numEt.getText().toString().equals("")) {
			numEt.setText(num);
		} else {
			numEt.setText(numEt.getText() + num);
		}
	}

	private void viewOpt() {
		// The calling-mode picker exists only for accounts whose account_function is "voip"; other
		// accounts get no long-press action on the call button.
		if (Util.getSharedPreferences().getString("account_function", "")
				.equals("voip")) {
			callBtn.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					CLICK_CALL_METHOD = true;
					final Intent refresh = new Intent();
					refresh.setAction("com.galrivio.softphone.refreshtab");
					if (display == WindowStatus.VISIBLE) {
						// With isBlock at its default of 1, the long press does nothing and the
						// picker stays closed.
						if (Util.getSharedPreferences().getInt("isBlock", 1) == 1) {
							return false;
						}
						final Dialog dialog = new Dialog(getActivity(),
								R.style.dialog);
						LayoutInflater mInflater = LayoutInflater
								.from(getActivity());
						View vContent = (View) mInflater.inflate(
								R.layout.select_call_mode, null);
						vContent.setBackgroundResource(R.drawable.bg_pop);
						final RelativeLayout access_call = (RelativeLayout) vContent
								.findViewById(R.id.mode_access_call);
						final RelativeLayout wifi_call = (RelativeLayout) vContent
								.findViewById(R.id.mode_wifi_call);
						final RelativeLayout mixed_call = (RelativeLayout) vContent
								.findViewById(R.id.mode_mixed_call);
						final RelativeLayout call_back = (RelativeLayout) vContent
								.findViewById(R.id.mode_call_back);
						final ImageView access_flag = (ImageView) vContent
								.findViewById(R.id.mode_access_call_flag);
						final ImageView back_flag = (ImageView) vContent
								.findViewById(R.id.mode_call_back_flag);
						final ImageView wifi_flag = (ImageView) vContent
								.findViewById(R.id.mode_wifi_call_flag);
						final ImageView mixed_flag = (ImageView) vContent
								.findViewById(R.id.mode_mixed_call_flag);
						final TextView wifi_text = (TextView) vContent
								.findViewById(R.id.mode_wifi_call_name);
						final TextView back_text = (TextView) vContent
								.findViewById(R.id.mode_call_back_name);
						final TextView access_text = (TextView) vContent
								.findViewById(R.id.mode_access_call_name);
						final View mixLine = (View) vContent
								.findViewById(R.id.mode_mixed_call_line);
						final View wifi_call_line = (View) vContent
								.findViewById(R.id.mode_wifi_call_line);
						final View call_back_line = (View) vContent
								.findViewById(R.id.mode_call_back_line);
						// Util.checkWifiOr3G picks the label for the VoIP option: the Wi-Fi label
						// when it returns true, the data label otherwise.
						if (Util.checkWifiOr3G(getActivity())) {
							wifi_text.setText(R.string.wifi_call);
						} else {
							wifi_text.setText(R.string.data_call);
						}
						// Modes whose feature is not usable are hidden together with their divider
						// lines.
						if (!Util.isFunctionUseable("mixedcall")) {
							mixed_call.setVisibility(View.GONE);
							mixLine.setVisibility(View.GONE);
						}
						if (!Util.isFunctionUseable("callback")) {
							call_back.setVisibility(View.GONE);
							call_back_line.setVisibility(View.INVISIBLE);
						}
						if (!Util.isFunctionUseable("voip")) {
							wifi_call.setVisibility(View.GONE);
							wifi_call_line.setVisibility(View.GONE);
						}
						// Highlights the current mode. SpeedDial with callmodle "1" highlights
						// call back, and SpeedDial otherwise highlights access. Voip highlights
						// the Wi-Fi or data option, and any other value, including
						// "VoipAndSpeedDial", highlights both access and mixed.
						String sim_call = Util.getSharedPreferences_sim().getString("call",
								"");
						if (sim_call.equals("SpeedDial")) {
							if (Util.getSharedPreferences().getString("callmodle", "")
									.equals("1")) {
								UIControl.setViewBackGroundRes(access_flag,
										"icon_callingmethod_keypad_mouseout_1.webp",
										null, null);
								UIControl.setViewBackGroundRes(back_flag,
										"icon_callingmethod_keypad_mouseover_1.webp",
										null, null);
								UIControl.setViewBackGroundRes(wifi_flag,
										"icon_callingmethod_keypad_mouseout_2.webp",
										null, null);
								wifi_text.setTextColor(UIControl
										.createColorSelector(getActivity(),
												"callmode_toast_titlecolor_normal", ""));
								back_text.setTextColor(UIControl
										.createColorSelector(getActivity(),
												"callmode_toast_titlecolor_hightlight",
												""));
								access_text.setTextColor(UIControl
										.createColorSelector(getActivity(),
												"callmode_toast_titlecolor_normal", ""));
								mixed_flag
										.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseout_3);
							} else {
								UIControl.setViewBackGroundRes(access_flag,
										"icon_callingmethod_keypad_mouseover_1.webp",
										null, null);
								UIControl.setViewBackGroundRes(back_flag,
										"icon_callingmethod_keypad_mouseout_1.webp",
										null, null);
								UIControl.setViewBackGroundRes(wifi_flag,
										"icon_callingmethod_keypad_mouseout_2.webp",
										null, null);
								wifi_text.setTextColor(UIControl
										.createColorSelector(getActivity(),
												"callmode_toast_titlecolor_normal", ""));
								back_text.setTextColor(UIControl
										.createColorSelector(getActivity(),
												"callmode_toast_titlecolor_normal", ""));
								access_text.setTextColor(UIControl
										.createColorSelector(getActivity(),
												"callmode_toast_titlecolor_hightlight",
												""));
								mixed_flag
										.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseout_3);

							}
						} else if (sim_call.equals("Voip")) {
							UIControl.setViewBackGroundRes(access_flag,
									"icon_callingmethod_keypad_mouseout_1.webp", null,
									null);
							UIControl.setViewBackGroundRes(back_flag,
									"icon_callingmethod_keypad_mouseout_1.webp", null,
									null);
							UIControl.setViewBackGroundRes(wifi_flag,
									"icon_callingmethod_keypad_mouseover_2.webp", null,
									null);
							wifi_text.setTextColor(UIControl.createColorSelector(
									getActivity(),
									"callmode_toast_titlecolor_hightlight", ""));
							back_text.setTextColor(UIControl.createColorSelector(
									getActivity(), "callmode_toast_titlecolor_normal",
									""));
							access_text.setTextColor(UIControl.createColorSelector(
									getActivity(), "callmode_toast_titlecolor_normal",
									""));
							mixed_flag
									.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseout_3);
						} else {
							UIControl.setViewBackGroundRes(access_flag,
									"icon_callingmethod_keypad_mouseover_1.webp", null,
									null);
							UIControl.setViewBackGroundRes(back_flag,
									"icon_callingmethod_keypad_mouseout_1.webp", null,
									null);
							UIControl.setViewBackGroundRes(wifi_flag,
									"icon_callingmethod_keypad_mouseout_2.webp", null,
									null);
							wifi_text.setTextColor(UIControl.createColorSelector(
									getActivity(), "callmode_toast_titlecolor_normal",
									""));
							back_text.setTextColor(UIControl.createColorSelector(
									getActivity(), "callmode_toast_titlecolor_normal",
									""));
							access_text.setTextColor(UIControl.createColorSelector(
									getActivity(),
									"callmode_toast_titlecolor_hightlight", ""));
							mixed_flag
									.setBackgroundResource(R.drawable.icon_callingmethod_keypad_mouseover_3);
						}
						LayoutParams lp = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						dialog.addContentView(vContent, lp);
						dialog.show();
						// Each option closes the dialog, saves its mode, sets the call button's
						// drawable directly and broadcasts refreshtab. The speed-dial and mixed
						// options refuse with a toast while SIMCHANGE is set, but they still
						// broadcast.
						wifi_call.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								if (Util.isFunctionUseable("callback")) {
									Util.getSharedPreferences().edit()
											.putString("callmodle", "0").commit();
								}
								Util.getSharedPreferences_sim().edit()
										.putString("call", "Voip").commit();
								callBtn.setBackgroundResource(R.drawable.callbyvoip);
								getActivity().sendBroadcast(refresh);
							}
						});
						access_call.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								if (!Util.getSharedPreferences_sim().getBoolean(
										Config.SIMCHANGE, false)) {
									Util.getSharedPreferences_sim().edit()
											.putString("call", "SpeedDial").commit();
									if (Util.isFunctionUseable("callback")) {
										Util.getSharedPreferences().edit()
												.putString("callmodle", "0").commit();
									}

									callBtn.setBackgroundResource(R.drawable.callbyspeeddial);
								} else {
									Toast.makeText(getActivity(),
											R.string.call_method_nosupport,
											Toast.LENGTH_SHORT).show();
								}

								getActivity().sendBroadcast(refresh);
							}
						});
						mixed_call.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								if (!Util.getSharedPreferences_sim().getBoolean(
										Config.SIMCHANGE, false)) {
									if (Util.isFunctionUseable("callback")) {
										Util.getSharedPreferences().edit()
												.putString("callmodle", "0").commit();
									}
									Util.getSharedPreferences_sim()
											.edit()
											.putString("call", "VoipAndSpeedDial")
											.commit();
									callBtn.setBackgroundResource(R.drawable.callbymixed);
								} else {
									Toast.makeText(getActivity(),
											R.string.call_method_nosupport,
											Toast.LENGTH_SHORT).show();
								}
								getActivity().sendBroadcast(refresh);
							}
						});
						// Call back saves the same "SpeedDial" mode as access; only callmodle "1"
						// tells the two apart.
						call_back.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								if (!Util.getSharedPreferences_sim().getBoolean(
										Config.SIMCHANGE, false)) {
									Util.getSharedPreferences_sim().edit()
											.putString("call", "SpeedDial").commit();
									Util.getSharedPreferences().edit()
											.putString("callmodle", "1").commit();
									callBtn.setBackgroundResource(R.drawable.callbyspeeddial);
								} else {
									Toast.makeText(getActivity(),
											R.string.call_method_nosupport,
											Toast.LENGTH_SHORT).show();
								}

								getActivity().sendBroadcast(refresh);
							}
						});
						return false;
					}
					return false;
				}
			});
		}

		// paste() relies on the API 11 clipboard methods, so the paste popup is wired only from
		// that version on.
		if (Build.VERSION.SDK_INT >= 11) {
			numEt.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					CLICK_CALL_METHOD = false;
					popu_copy.showAtLocation(keybord, Gravity.BOTTOM, 0, 0);
					return false;
				}
			});
		}
		// Returning true consumes the long press, so the "+" click does not also fire and only "*"
		// is added.
		jBtn.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				show("*");
				return true;
			}
		});
		// Consumes the long press in the same way, so "#" is added without the "0" from the click.
		zBtn.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				show("#");
				return true;
			}
		});
		// Clears the whole field. Because it returns false, the click still follows, finds the
		// field empty and returns early.
		delBtn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				CLICK_CALL_METHOD = false;
				if (numEt.getText().toString().trim() == null
						|| "".equals(numEt.getText().toString().trim())) {
					DialerLog.d("KeyboardActivity", "the word is null");
					return false;
				} else {
					numEt.setText("");
				}
				return false;
			}
		});
		numEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Moving the selection to the end keeps appends and single deletes working at the
				// end of the number.
				CharSequence charSequence = numEt.getText();
				textMessage = numEt.getText().toString();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
				// An empty field lets MainTabActivity show its ad bar again; any text hides the
				// bar at once and sets isHasText.
				if (textMessage.length() == 0) {
					MainTabActivity.isHasText = false;
					MainTabActivity.showAdBar();
				} else {
					MainTabActivity.adBar.clearAnimation();
					MainTabActivity.adBar.setVisibility(View.GONE);
					MainTabActivity.isHasText = true;
				}
			}
		});

	}
	
	/**
	 * The cached view is detached from its old container so a later onCreateView can return it to
	 * a new one; a View with a parent cannot be added to another.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ViewGroup parent = (ViewGroup) keybord.getParent();
		if(parent != null) {
			parent.removeView(keybord);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData; UIControl then drops its cached state for the
		// field and every keypad button.
		Util.unregisterReceiver(getActivity(), textAds);
		UIControl.clearCache(numEt, callBtn, aBtn, bBtn, cBtn, dBtn, eBtn, fBtn,
				gBtn, hBtn, iBtn, jBtn, delBtn, zBtn);
	}

	/**
	 * Static, so it works on the views of whichever instance last ran initView. The shortcut shows
	 * only for accountType "9" with nation_code "US", and the badge shows when newVoiceMailCount
	 * is above 0.
	 */
	public static void showVoiceMail() {
		String accountType = Util.getSharedPreferences()
				.getString("accountType", "");
		int count = Util.getSharedPreferences().getInt("newVoiceMailCount", 0);
		String nationCode = Util.getSharedPreferences().getString(
				"nation_code", "");
		if (accountType.equals("9") && nationCode.equals("US")) {
			tool_entrance.setVisibility(View.VISIBLE);
			if (count > 0) {
				voice_flag.setVisibility(View.VISIBLE);
			} else {
				voice_flag.setVisibility(View.GONE);
			}
		} else {
			tool_entrance.setVisibility(View.GONE);
		}
	}

	private boolean setisIntentTool() {
		boolean isIntentTool = Util.getSharedPreferences().getBoolean(
				"units_switch",
				Util.getSharedPreferences().getBoolean("support_unit_tool",
						false));
		return isIntentTool;
	}

	/**
	 * The match is a substring test, so any market name containing "au" sets PCMU and PCMA to
	 * priority "0" in both the nb and wb bands.
	 */
	public void codecHandler() {
		if (Util.getSharedPreferences().getString("account_marketName", "")
				.contains("au")) {
			prefsWrapper.setCodecPriority("PCMU/8000/1", "nb", "0");
			prefsWrapper.setCodecPriority("PCMA/8000/1", "nb", "0");
			prefsWrapper.setCodecPriority("PCMU/8000/1", "wb", "0");
			prefsWrapper.setCodecPriority("PCMA/8000/1", "wb", "0");
		}
	}

	/**
	 * The positive button shows getBtnNo and reports "no", and the negative button shows getBtnYes
	 * and reports "yes". Any advert dialog already open is dismissed before the new one is built.
	 */
	public void showAdsDialog(final TextAdvertInfo textAdInfo) {
		textAdvertInfo = textAdInfo;
		builder.setMainMessage(textAdvertInfo.getContent());
		builder.setMainPositiveButton(textAdInfo.getBtnNo(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						adsHttpRequest("no", textAdvertInfo);
						dialog.cancel();
					}
				});

		builder.setMainNegativeButton(textAdInfo.getBtnYes(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						adsHttpRequest("yes", textAdvertInfo);
						dialog.cancel();
					}
				});

		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = builder.create();
		// The dialog is shown only while the number field is empty, so it does not appear over a
		// number being typed.
		if ((mDialog != null && !mDialog.isShowing())
				&& TextUtils.isEmpty(numEt.getText().toString())) {
			mDialog.show();
		}
	}

	/**
	 * Posts the advert's pushId and the chosen status through MyHttp, with this fragment as the
	 * listener. A new Handler is created on the calling thread, which is the UI thread for dialog
	 * clicks.
	 */
	public void adsHttpRequest(final String status,
			final TextAdvertInfo info) {
		MyHttp httpRequest = new MyHttp(getActivity(), this, new Handler());
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("pushId", info.getPushId());
		param.put("status", status);
		MyHttpRequestParams _mhrp = new MyHttpRequestParams(
				"https://appservice.example/AppMobileV2/Mercury/UpdatePushTextADStatus",
				"POST", param, null, 1, true,
				true, false);
		httpRequest.startRequest(_mhrp);
	}

	/**
	 * The three callbacks are empty, so success, failure and exceptions from the status post are
	 * all ignored.
	 */
	@Override
	public void requestSuccess(RequestResult result) {
	}

	@Override
	public void requestFailed(RequestResult result) {
	}

	@Override
	public void requestException(Exception e) {
	}

	/**
	 * Reads the Serializable "textAds" extra and shows a dialog only when the advert exists and
	 * has content.
	 */
	private BroadcastReceiver textAds = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			TextAdvertInfo ads = (TextAdvertInfo) intent
					.getSerializableExtra("textAds");
			if (ads != null && !TextUtils.isEmpty(ads.getContent())) {
				showAdsDialog(ads);
			}
		}
	};

	/**
	 * Parses the JSON stored under textAds with Gson. If Gson cannot parse the string it throws
	 * out of onResume. The stored value is cleared only after an advert with content was passed to
	 * showAdsDialog, even if the dialog was then skipped because the field had text.
	 */
	public void handlerTextAds() {
		String adsStr = Util.getSharedPreferences().getString("textAds", "");
		Gson gson = new Gson();
		Type type = new TypeToken<TextAdvertInfo>() {
		}.getType();
		TextAdvertInfo ads = null;
		if (!TextUtils.isEmpty(adsStr)) {
			ads = gson.fromJson(adsStr, type);
			if (ads != null && !TextUtils.isEmpty(ads.getContent())) {
				showAdsDialog(ads);
				Util.getSharedPreferences().edit().putString("textAds", "")
						.commit();
			}
		}
	}
	
	/**
	 * Builds the title bar: the logo is a background with empty text, and the left icon's clicks
	 * go to onClick, which opens the drawer.
	 */
	public void initTitle() {
		title = (RelativeLayout) keybord.findViewById(R.id.title);
		back = (ImageView) keybord.findViewById(R.id.imageButton2131230775);
		back.setOnClickListener(this);
		name = (TextView) keybord.findViewById(R.id.title_name);
		name.setBackgroundResource(R.drawable.img_logo);
		name.setText("");
		title.setBackgroundResource(R.drawable.bg_navbar);
		back.setBackgroundResource(R.drawable.icon_title_setting);
		
	}
}
