/*
 * Settings screen where the user picks how outgoing calls are placed: an internet row, a telecom
 * row, a callback row or a mixed internet-and-speed-dial row, plus a switch for data use. onCreate
 * inflates the layout, setSkin binds and styles the views, and init reads shared preferences to
 * enable rows, show the arrow for the stored method and wire the switch. onClick saves the chosen
 * method as "call" in the SIM preferences and as "callmodle" in the default preferences, and
 * repaints FragmentKeyboard's static call button when the keypad is showing. The explanation
 * dialogs live in dialog1, which onDestroy and the close button dismiss.
 */
package com.galrivio.softphone.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.service.SipService;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.ui.BaseActivity;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.GuideAdapter;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.PreferencesWrapper;
import com.galrivio.softphone.view.CustomToast;
import com.galrivio.softphone.view.MySlipSwitch;

import java.util.ArrayList;

/**
 * One View.OnClickListener serves the back button, every method row, the explanation link and the
 * close button of the two-page explanation dialog.
 */
public class FragmentCallmethodActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout call_back,call_internet,call_telecome,call_voip_speedail,changesim_note;
	
	/**
	 * The flag images are the row icons, which init may swap for disabled versions; exactly one
	 * arrow image is made visible to mark the current method.
	 */
	private ImageView back,call_internet_flag,call_telecome_flag,call_back_flag,
	call_internet_arrow,call_telecome_arrow,call_back_arrow,call_voip_speedail_arrow;
	private RelativeLayout ll_3g;
	private TextView title,call_telecome_name,call_back_name,call_different_explain,call_internet_name;
	/**
	 * Text of the data-switch row, coloured in setSkin.
	 */
	protected TextView tv_3g;
	private PreferencesWrapper prefs;
	/**
	 * Holds the most recently opened explanation dialog, so onClick and onDestroy can dismiss it.
	 */
	private Dialog dialog1;
	/**
	 * Slide switch for data calling; which preference key it reflects depends on the current
	 * method (see switchShow).
	 */
	private MySlipSwitch slipswitch_MSL;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_method);
		// setSkin must run before init, because init dereferences the view fields that setSkin
		// assigns.
		setSkin();
		init();

	}
	
	
	private void init(){
		// Kept in a field because every call to Util.switch3G below receives it.
		prefs = new PreferencesWrapper(this);
		back.setOnClickListener(this);
		title.setText(R.string.setting_callmethod);
		boolean simChange = Util.getSharedPreferences_sim().getBoolean(Config.SIMCHANGE, false);
		if (simChange) { // 检查到双卡切换，设置不可点
			// When the SIM-change flag is set, the telecom and callback rows get the disabled icon
			// and dim colour, stop accepting clicks, and the SIM note replaces the explanation
			// link; otherwise everything is restored to its normal state.
			UIControl.setViewBackGroundRes(call_telecome_flag,
					"icon_callingmethod_choose_1_disable.webp", null, null);
			call_telecome_name.setTextColor(UIControl.createColorSelector(
					FragmentCallmethodActivity.this, "common_onecolor", ""));
			UIControl.setViewBackGroundRes(call_back_flag,
					"icon_callingmethod_choose_1_disable.webp", null, null);
			call_back_name.setTextColor(UIControl.createColorSelector(
					FragmentCallmethodActivity.this, "common_onecolor", ""));
			call_different_explain.setVisibility(View.GONE);
			changesim_note.setVisibility(View.VISIBLE);
			call_telecome.setEnabled(false);
			call_back.setEnabled(false);
		} else {
			UIControl.setViewBackGroundRes(call_telecome_flag,
					"icon_callingmethod_choose_1.webp", null, null);
			call_telecome_name.setTextColor(UIControl.createColorSelector(
					FragmentCallmethodActivity.this, "common_twocolor", ""));
			UIControl.setViewBackGroundRes(call_back_flag,
					"icon_callingmethod_choose_1.webp", null, null);
			call_back_name.setTextColor(UIControl.createColorSelector(
					FragmentCallmethodActivity.this, "common_twocolor", ""));
			call_different_explain.setVisibility(View.VISIBLE);
			changesim_note.setVisibility(View.GONE);
			call_telecome.setEnabled(true);
			call_back.setEnabled(true);
		}
		// Accounts whose "account_function" is not "voip" lose the internet row and the
		// explanation link, and "call" is forced to "SpeedDialOnly"; that value matches neither
		// branch below, so the arrow then falls to the callmodle check.
		if (!Util.getSharedPreferences().getString("account_function", "")
				.equals("voip")) {
			call_internet.setVisibility(View.GONE);
			call_different_explain.setVisibility(View.GONE);
			Util.getSharedPreferences_sim().edit()
					.putString("call", "SpeedDialOnly").commit();
		}
		// The internet row is labelled as a Wi-Fi call or a data call depending on what
		// Util.checkWifiOr3G reports for the current connection.
		if (Util.checkWifiOr3G(this)) { // 判断当前的网络是否是wifi
			call_internet_name.setText(R.string.wifi_call);
		} else {
			call_internet_name.setText(R.string.data_call);
		}
		call_internet.setOnClickListener(this);
		call_telecome.setOnClickListener(this);
		call_voip_speedail.setOnClickListener(this);
		call_back.setOnClickListener(this);
		call_different_explain.setOnClickListener(this);
		// Underlines the explanation text so it reads as a link.
		call_different_explain.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The mixed row is hidden only when that function is unusable; the callback row is only
		// ever made visible here, so otherwise it keeps the visibility given in the layout.
		if (Util.isFunctionUseable("mixedcall") == false) {
			call_voip_speedail.setVisibility(View.GONE);
		}
		if (Util.isFunctionUseable("callback")) {
			call_back.setVisibility(View.VISIBLE);
		}
		// Arrow choice from stored values, e.g. "Voip" gives the internet arrow,
		// "VoipAndSpeedDial" the mixed arrow; any other value, including "" or "SpeedDial", shows
		// the callback arrow when callmodle is "1" and the telecom arrow otherwise.
		String sim_method = Util.getSharedPreferences_sim().getString(
				"call", "");
		if (sim_method.equals("Voip")) {
			call_internet_arrow.setVisibility(View.VISIBLE);
			call_telecome_arrow.setVisibility(View.GONE);
			call_back_arrow.setVisibility(View.GONE);
			call_voip_speedail_arrow.setVisibility(View.GONE);
		} else if (sim_method.equals("VoipAndSpeedDial")) {
			call_internet_arrow.setVisibility(View.GONE);
			call_telecome_arrow.setVisibility(View.GONE);
			call_back_arrow.setVisibility(View.GONE);
			call_voip_speedail_arrow.setVisibility(View.VISIBLE);
		} else {
			if (Util.getSharedPreferences().getString("callmodle", "")
					.equals("1")) {
				call_internet_arrow.setVisibility(View.GONE);
				call_telecome_arrow.setVisibility(View.GONE);
				call_voip_speedail_arrow.setVisibility(View.GONE);
				call_back_arrow.setVisibility(View.VISIBLE);
			} else {
				call_internet_arrow.setVisibility(View.GONE);
				call_telecome_arrow.setVisibility(View.VISIBLE);
				call_voip_speedail_arrow.setVisibility(View.GONE);
				call_back_arrow.setVisibility(View.GONE);
			}
		}
		// Any exception from finding, drawing or initialising the switch is swallowed, and the
		// listener is attached afterwards anyway.
		try{
			slipswitch_MSL = (MySlipSwitch) findViewById(R.id.main_myslipswitch);
			slipswitch_MSL.setImageResource(R.drawable.bg_switch_on, R.drawable.bg_switch_off, R.drawable.btn_switch);
			switchShow();
		}catch (Exception e) {
		}
		slipswitch_MSL.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				// Restores the normal on/off drawable order, which switchShow passes in swapped
				// order when it shows the switch as on.
				slipswitch_MSL.setImageResource(R.drawable.bg_switch_on, R.drawable.bg_switch_off, R.drawable.btn_switch);
				if (isSwitchOn) {
					// Applies the data setting for whatever method is currently stored in "call",
					// so the same switch serves both the internet and the mixed methods.
					Util.switch3G(Util.getSharedPreferences_sim().getString(
							"call", ""), true, FragmentCallmethodActivity.this, prefs);
					CustomToast.makeText(FragmentCallmethodActivity.this,
							getString(R.string.msg_network_3g_on), 0, 0).show();
				} else {
					CustomToast.makeText(FragmentCallmethodActivity.this,
							getString(R.string.msg_network_3g_off), 0, 0).show();
					// Turning the switch off also stops SipService after the setting is applied.
					Util.switch3G(Util.getSharedPreferences_sim().getString(
							"call", ""), false, FragmentCallmethodActivity.this,
							prefs);
					Intent service = new Intent(FragmentCallmethodActivity.this,
							SipService.class);
					stopService(service);// 关闭UA服务
				}
			}
		});
	}
	
	/**
	 * Binds every view field and applies the skin's colours and images; explain and the SIM-note
	 * views are locals because they are styled once and never touched again.
	 */
	private void setSkin(){
		UIControl.setViewBackGroundRes((RelativeLayout) findViewById(R.id.title), "bg_navbar.webp", null, null);
		back = (ImageView)findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title_name);
		call_back = (RelativeLayout) findViewById(R.id.call_back);
		call_internet = (RelativeLayout) findViewById(R.id.call_internet);
		call_internet_name = (TextView) findViewById(R.id.call_internet_name);
		call_telecome = (RelativeLayout) findViewById(R.id.call_telecome);
		call_telecome_name = (TextView) findViewById(R.id.call_telecome_name);
		ll_3g = (RelativeLayout) findViewById(R.id.ll_3g);
		tv_3g = (TextView) findViewById(R.id.tv_3g);
		TextView explain = (TextView) findViewById(R.id.call_method_option);
		call_different_explain = (TextView) findViewById(R.id.call_different_explain);
		call_voip_speedail = (RelativeLayout) findViewById(R.id.call_voip_speedail);
		call_back_name = (TextView)findViewById(R.id.call_back_name);
		call_internet_flag = (ImageView) findViewById(R.id.call_internet_flag);
		call_telecome_flag = (ImageView) findViewById(R.id.call_telecome_flag);
		call_back_flag = (ImageView) findViewById(R.id.call_back_flag);
		call_internet_arrow = (ImageView) findViewById(R.id.call_internet_arrow);
		call_telecome_arrow = (ImageView) findViewById(R.id.call_telecome_arrow);
		call_voip_speedail_arrow = (ImageView) findViewById(R.id.call_voip_speedail_arrow);
		call_back_arrow = (ImageView) findViewById(R.id.call_back_arrow);
		changesim_note = (RelativeLayout) findViewById(R.id.changesim_note);
		ImageView changesim_note_flag = (ImageView) findViewById(R.id.changesim_note_flag);
		TextView changesim_note_content = (TextView) findViewById(R.id.changesim_note_content);
		tv_3g.setTextColor(UIControl.createColorSelector(FragmentCallmethodActivity.this, "common_twocolor", ""));
		title.setTextColor(UIControl.createColorSelector(FragmentCallmethodActivity.this, "common_navbar_title", ""));
		explain.setTextColor(UIControl.createColorSelector(FragmentCallmethodActivity.this, "common_onecolor", ""));
		call_internet_name.setTextColor(UIControl.createColorSelector(FragmentCallmethodActivity.this, "common_twocolor", ""));
		call_telecome_name.setTextColor(UIControl.createColorSelector(FragmentCallmethodActivity.this, "common_twocolor", ""));
		call_different_explain.setTextColor(UIControl.createColorSelector(FragmentCallmethodActivity.this, "common_onecolor", ""));
		call_back_name.setTextColor(UIControl.createColorSelector(FragmentCallmethodActivity.this, "common_twocolor", ""));
		changesim_note_content.setTextColor(UIControl.createColorSelector(FragmentCallmethodActivity.this, "common_onecolor", ""));
		UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
		UIControl.setViewBackGroundRes(call_internet, "info_box_1.xml","bg_row_setting_mouseout.webp", "bg_row_setting_mouseover.webp");
		UIControl.setViewBackGroundRes(call_telecome, "info_box_5.xml","bg_row_account_2.webp", "bg_row_account_mouseover.webp");
		UIControl.setViewBackGroundRes(call_back, "info_box_5.xml","bg_row_account_2.webp", "bg_row_account_mouseover.webp");
		UIControl.setViewBackGroundRes(ll_3g, "info_box_1.xml", "bg_row_setting_mouseout.webp", "bg_row_setting_mouseover.webp");
		// Default row icons; init may later replace the telecom and callback icons with disabled
		// ones.
		UIControl.setViewBackGroundRes(call_internet_flag, "icon_callingmethod_choose_2.webp", null, null);
		UIControl.setViewBackGroundRes(call_telecome_flag, "icon_callingmethod_choose_1.webp", null, null);
		UIControl.setViewBackGroundRes(call_back_flag, "icon_callingmethod_choose_1.webp", null, null);
		UIControl.setViewBackGroundRes(changesim_note_flag, "icon_note.webp", null, null);

	}
		
		
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is torn down so its window is not left
		// attached to a destroyed activity.
		if (dialog1 != null && dialog1.isShowing()) {
			dialog1.dismiss();
		}
		super.onDestroy();
		// Releases the skin resources cached for these views.
		UIControl.clearCache(back, call_internet, call_telecome,ll_3g ,call_internet_flag, call_telecome_flag);
	}
	/**
	 * The mixed method reads "mixed_3g_enable" while every other method reads "wifi_3g_enable";
	 * the last branch is the exact complement of the third, so one branch always runs. Example:
	 * "call" = "Voip" with "wifi_3g_enable" true takes the third branch and shows the switch on.
	 */
	public void switchShow(){
		if((Util.getSharedPreferences_sim().getString("call", "").equals("VoipAndSpeedDial"))&&(Util.getSharedPreferences_sim().getBoolean("mixed_3g_enable", false))){
			slipswitch_MSL.setSwitchState(true);
			slipswitch_MSL.setImageResource(R.drawable.bg_switch_off, R.drawable.bg_switch_on, R.drawable.btn_switch);
		}else if((Util.getSharedPreferences_sim().getString("call", "").equals("VoipAndSpeedDial"))&&(!Util.getSharedPreferences_sim().getBoolean("mixed_3g_enable", false))){
			slipswitch_MSL.setSwitchState(false);
			slipswitch_MSL.setImageResource(R.drawable.bg_switch_on, R.drawable.bg_switch_off, R.drawable.btn_switch);
		}else if(Util.getSharedPreferences_sim().getBoolean("wifi_3g_enable", false)){
			slipswitch_MSL.setSwitchState(true);
			slipswitch_MSL.setImageResource(R.drawable.bg_switch_off, R.drawable.bg_switch_on, R.drawable.btn_switch);
		}else if(!Util.getSharedPreferences_sim().getBoolean("wifi_3g_enable", false)){
			slipswitch_MSL.setSwitchState(false);
			slipswitch_MSL.setImageResource(R.drawable.bg_switch_on, R.drawable.bg_switch_off, R.drawable.btn_switch);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		// Callback stores the same "call" value as the telecom row, "SpeedDial", and is told apart
		// only by "callmodle" = "1", which init reads back to choose the callback arrow.
		case R.id.call_back://回拨
			call_internet_arrow.setVisibility(View.GONE);
			call_voip_speedail_arrow.setVisibility(View.GONE);
			call_back_arrow.setVisibility(View.VISIBLE);
			call_telecome_arrow.setVisibility(View.GONE);
			// The keypad's call button is a static field and is repainted only while the keypad
			// window is marked visible.
			if (FragmentKeyboard.display == FragmentKeyboard.WindowStatus.VISIBLE) {
				FragmentKeyboard.callBtn
						.setBackgroundResource(R.drawable.callbyspeeddial);
				Util.callBtn_Block(true);
			}
			Util.getSharedPreferences().edit().putString("callmodle", "1")
					.commit();
			Util.getSharedPreferences_sim().edit()
					.putString("call", "SpeedDial").commit();
			break;
		// With callback available the two-page comparison opens; otherwise only the single
		// internet-call explanation is shown.
		case R.id.call_different_explain:
			if (Util.isFunctionUseable("callback")) {
				showDialogdifference_v1();
			} else {
				showDialogVS();
			}

			break;
		case R.id.call_internet:
			call_internet_arrow.setVisibility(View.VISIBLE);
			call_telecome_arrow.setVisibility(View.GONE);
			call_voip_speedail_arrow.setVisibility(View.GONE);
			call_back_arrow.setVisibility(View.GONE);
			// "callmodle" is reset to "0" only when callback is usable; otherwise any earlier
			// value stays as it was.
			if (Util.isFunctionUseable("callback")) {
				Util.getSharedPreferences().edit().putString("callmodle", "0")
						.commit();
			}

			if (FragmentKeyboard.display == FragmentKeyboard.WindowStatus.VISIBLE) {
				FragmentKeyboard.callBtn
						.setBackgroundResource(R.drawable.callbyvoip);
				Util.callBtn_Block(true);
			}
			Util.getSharedPreferences_sim().edit().putString("call", "Voip")
					.commit();
			// Shows the data-switch row and reapplies the saved Wi-Fi data setting for the "Voip"
			// method.
			ll_3g.setVisibility(View.VISIBLE);
			boolean is3gOn = Util.getSharedPreferences_sim().getBoolean(
					"wifi_3g_enable", false);
			Util.switch3G("Voip", is3gOn, this, prefs);
			break;
		case R.id.call_telecome:
			call_internet_arrow.setVisibility(View.GONE);
			call_voip_speedail_arrow.setVisibility(View.GONE);
			call_back_arrow.setVisibility(View.GONE);
			call_telecome_arrow.setVisibility(View.VISIBLE);
			if (Util.isFunctionUseable("callback")) {
				Util.getSharedPreferences().edit().putString("callmodle", "0")
						.commit();
			}
			if (FragmentKeyboard.display == FragmentKeyboard.WindowStatus.VISIBLE) {
				FragmentKeyboard.callBtn
						.setBackgroundResource(R.drawable.callbyspeeddial);
				Util.callBtn_Block(true);
			}
			// Stores "SpeedDial" with callmodle "0" (when callback is usable), which makes init
			// show the telecom arrow next time.
			Util.getSharedPreferences_sim().edit()
					.putString("call", "SpeedDial").commit();
			break;
		case R.id.call_voip_speedail:
			call_internet_arrow.setVisibility(View.GONE);
			call_voip_speedail_arrow.setVisibility(View.VISIBLE);
			call_telecome_arrow.setVisibility(View.GONE);
			call_back_arrow.setVisibility(View.GONE);
			if (Util.isFunctionUseable("callback")) {
				Util.getSharedPreferences().edit().putString("callmodle", "0")
						.commit();
			}
			if (FragmentKeyboard.display == FragmentKeyboard.WindowStatus.VISIBLE) {
				FragmentKeyboard.callBtn
						.setBackgroundResource(R.drawable.callbymixed);
				Util.callBtn_Block(true);
			}
			Util.getSharedPreferences_sim().edit()
					.putString("call", "VoipAndSpeedDial").commit();
			ll_3g.setVisibility(View.VISIBLE);
			// The mixed method keeps its own data flag, "mixed_3g_enable", separate from the one
			// used by the internet method.
			boolean is3gOn2 = Util.getSharedPreferences_sim().getBoolean("mixed_3g_enable", false);
			Util.switch3G("VoipAndSpeedDial", is3gOn2, this, prefs);
			break;
		// Only the two-page dialog routes its close button through this listener, and dialog1
		// holds that dialog when it fires.
		case R.id.dialog_close:
			dialog1.dismiss();
			break;
		default:
			break;
		}

	}
	
	
	/**
	 * Builds a full-screen dialog whose ViewPager shows two explanation pages through
	 * GuideAdapter; the third indicator dot is hidden because only two pages exist.
	 */
	public void showDialogdifference_v1() { // 分页说明各种拨打方式的区别
		dialog1 = new Dialog(this, R.style.Dialog_Fullscreen);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.callmethod_difference,
				null);
		dialog1.setContentView(dialogView);
		ViewPager viewpager_difference = (ViewPager) dialogView
				.findViewById(R.id.viewpager_difference);
		ArrayList<View> views_item = new ArrayList<View>();
		View wifi = inflater.inflate(R.layout.wificall_explain, null);
		View proxy = inflater.inflate(R.layout.opendata_callback_explain, null);
		views_item.add(wifi);
		views_item.add(proxy);
		ImageView mixed_point = (ImageView) dialogView
				.findViewById(R.id.mixed_point);
		mixed_point.setVisibility(View.GONE);
		final ImageView wifi_point = (ImageView) dialogView
				.findViewById(R.id.wifi_point);
		final ImageView access_point = (ImageView) dialogView
				.findViewById(R.id.access_point);
		ImageView dialog_close = (ImageView) dialogView
				.findViewById(R.id.dialog_close);
		// Routed to onClick's dialog_close case, which dismisses dialog1.
		dialog_close.setOnClickListener(this);
		GuideAdapter adapter_item = new GuideAdapter(views_item);
		viewpager_difference.setAdapter(adapter_item);
		viewpager_difference
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int arg0) {
						// Page 0 marks the first dot black and the second white; page 1 reverses
						// them, so the black dot follows the visible page.
						if (arg0 == 0) {
							wifi_point
									.setBackgroundResource(R.drawable.bottomtab_bot_black);
							access_point
									.setBackgroundResource(R.drawable.bottomtab_bot_white);
						} else if (arg0 == 1) {
							wifi_point
									.setBackgroundResource(R.drawable.bottomtab_bot_white);
							access_point
									.setBackgroundResource(R.drawable.bottomtab_bot_black);

						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		dialog1.show();
	}

	/**
	 * Single-page variant using the Wi-Fi explanation layout; its close button has a different id
	 * from the one onClick handles, so it gets its own listener.
	 */
	public void showDialogVS() { // 只显示网络电话的说明
		dialog1 = new Dialog(this, R.style.Dialog_Fullscreen);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.wificall_explain, null);
		dialog1.setContentView(dialogView);
		ImageView close = (ImageView) dialogView
				.findViewById(R.id.wifi_dialog_close);
		// The close button is made visible here, since this layout is also used as a page inside
		// the two-page dialog.
		close.setVisibility(View.VISIBLE);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		dialog1.show();
	}
		
}
