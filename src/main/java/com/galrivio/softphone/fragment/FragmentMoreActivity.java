/*
 * Builds the "More" settings screen, whose rows open other screens, clear a cache, rate the app or
 * log out, plus a switch kept in SIM preferences. onCreate runs setSkin, then init, then initData,
 * and that order is required: setSkin looks up every view and applies skin backgrounds and text
 * colors, init wires click listeners onto those views and stores the application object, and
 * initData reads that object and the shared preferences to fill in the phone number and switch
 * state. onClick sends every registered row to one switch on view id. onDestroy hands the skinned
 * views back to UIControl.
 */
package com.galrivio.softphone.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.Account;
import com.galrivio.softphone.service.SipService;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.ui.BaseActivity;
import com.galrivio.softphone.ui.ConditionActivity;
import com.galrivio.softphone.ui.CouponsActivity;
import com.galrivio.softphone.ui.HelpDocActivity;
import com.galrivio.softphone.ui.LanguageActivity;
import com.galrivio.softphone.ui.LoginActivity;
import com.galrivio.softphone.ui.MyApplication;
import com.galrivio.softphone.ui.PushActivity;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.Flurry;
import com.galrivio.softphone.util.OauthUtil;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.BBDialog;
import com.galrivio.softphone.view.CustomToast;
import com.galrivio.softphone.view.MySlipSwitch;

/**
 * Activity that is its own click listener; every row registered in init is dispatched by id in
 * onClick.
 */
public class FragmentMoreActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Clickable rows, all found in setSkin; each needs a non-null value before init calls
	 * setOnClickListener on it.
	 */
	private RelativeLayout push, debugLayout, condition, help, clean,
			aboutLayout, numberconfirm_isgo, myPhonenumber, more_logout,
			changlanguage, evaluate, more_coupons;
	private ImageView back, push_arrow, condition_arrow, about_arrow,
			debug_arrow, help_arrow, help_cache_arrow, language_arrow,
			evaluate_arrow, more_coupons_arrow;
	protected TextView helpTv, pushTv, more_coupons_txt;
	private TextView aboutversion, title, languageTv;
	/**
	 * Account copied from MyApplication in initData.
	 */
	public Account acc;
	private TextView numberTv;
	/**
	 * Created lazily on the first logout and then kept, so later logouts reuse the same SipService
	 * intent.
	 */
	private Intent serviceIntent;

	/**
	 * Found in initData rather than setSkin, inside the try block there.
	 */
	private MySlipSwitch numberconfirm_isgoswitch;
	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);
		setSkin();
		init();
		initData();

	}

	/**
	 * Must run after setSkin, because every listener and text call here uses a view field that
	 * setSkin assigns; calling it earlier would throw a NullPointerException.
	 */
	private void init() {
		myApplication = (MyApplication) getApplication();
		back.setOnClickListener(this);
		title.setText(R.string.title_more);
		push.setOnClickListener(this);
		debugLayout.setOnClickListener(this);
		condition.setOnClickListener(this);
		help.setOnClickListener(this);
		clean.setOnClickListener(this);

		more_logout.setOnClickListener(this);
		evaluate.setOnClickListener(this);
		more_coupons.setOnClickListener(this);
		// The debug row shows only when the stored sip_userLevel is 3 or more; with no stored
		// value the default 0 hides it, and so does level 2.
		if (Util.getSharedPreferences().getInt("sip_userLevel", 0) >= 3) {
			debugLayout.setVisibility(View.VISIBLE);
		} else {
			debugLayout.setVisibility(View.GONE);
		}
		aboutLayout.setOnClickListener(this);
		changlanguage.setOnClickListener(this);
		aboutversion.setText(getResources().getString(R.string.version_name));
		Configuration config = getResources().getConfiguration();
		// The language label comes from the current configuration locale string, turned into a
		// display name by Util.getLanguage.
		languageTv.setText(Util.getLanguage(this, config.locale.toString()));
	}

	/**
	 * Depends on init having set myApplication.
	 */
	private void initData() {
		acc = myApplication.account;

		// The default "" means a missing key gives the empty string, which the branch below treats
		// like the user's own number.
		String local_number_inv = Util.getSharedPreferences()
				.getString("inv_phone", "");
		// Both the null branch and the empty-or-equal branch show "+" country_code, a space, then
		// local_number; for example, country_code "1" and local_number "5550100" give "+1
		// 5550100".
		if (local_number_inv == null) {
			numberTv.setText(
					"+"
							+ Util.getSharedPreferences().getString(
									"country_code", "")
							+ " "
							+ Util.getSharedPreferences().getString(
									"local_number", ""));
		} else {
			// Show the inviter's number only when it differs from our own
			if (local_number_inv.equals("")
					|| local_number_inv.equals(Util.getSharedPreferences()
							.getString("local_number", ""))) {
				numberTv.setText("+"
						+ Util.getSharedPreferences().getString(
								"country_code", "")
						+ " "
						+ Util.getSharedPreferences().getString(
								"local_number", ""));
			} else {
				// Only reached when inv_phone is non-empty and differs from local_number; it is
				// paired with inv_contrycode, not country_code.
				numberTv.setText("+"
						+ Util.getSharedPreferences().getString(
								"inv_contrycode", "") + " "
						+ local_number_inv);
			}
		}
		try {
			numberconfirm_isgoswitch = (MySlipSwitch) this
					.findViewById(R.id.numberconfirm_isgoswitch);
			// Default images for the switch are on, off, then the knob.
			this.numberconfirm_isgoswitch.setImageResource(
					R.drawable.bg_switch_on, R.drawable.bg_switch_off,
					R.drawable.btn_switch);
			// When isGoConfirmAct is stored as true, the on and off images are passed in swapped
			// order.
			if (Util.getSharedPreferences_sim().getBoolean("isGoConfirmAct",
					false)) {
				this.numberconfirm_isgoswitch.setImageResource(
						R.drawable.bg_switch_off, R.drawable.bg_switch_on,
						R.drawable.btn_switch);
			}
		} catch (Exception e) {
		}

		// Each toggle writes the new state straight to the SIM preferences with commit, so the
		// stored value always follows the last user action.
		numberconfirm_isgoswitch
				.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {

					@Override
					public void onSwitched(boolean isSwitchOn) {
						// Resets the images to the default on, off, knob order on every toggle,
						// whatever order the setup above chose.
						numberconfirm_isgoswitch.setImageResource(
								R.drawable.bg_switch_on,
								R.drawable.bg_switch_off, R.drawable.btn_switch);

						if (isSwitchOn) {
							Util.getSharedPreferences_sim().edit()
									.putBoolean("isGoConfirmAct", true)
									.commit();
						} else {
							Util.getSharedPreferences_sim().edit()
									.putBoolean("isGoConfirmAct", false)
									.commit();
						}
					}
				});
		// Sets the visible switch position from the stored flag, which defaults to false when it
		// was never written.
		if (Util.getSharedPreferences_sim()
				.getBoolean("isGoConfirmAct", false)) {
			numberconfirm_isgoswitch.setSwitchState(true);
		} else {
			numberconfirm_isgoswitch.setSwitchState(false);
		}
	}

	@Override
	public void onClick(View v) {
		// One fresh intent per click; each case sets its own target class, and ids with no case
		// leave it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.language:
			intent.setClass(this, LanguageActivity.class);
			startActivity(intent);
			break;
		case R.id.version:
			intent.setClass(this, FragmentVersionActivity.class);
			startActivity(intent);
			break;
		// The push screen opens only while Util.isConnectInternet reports a connection; otherwise
		// a network-failure toast shows for 1000 ms.
		case R.id.push:
			if (Util.isConnectInternet()) {
				intent.setClass(this, PushActivity.class);
				intent.putExtra("from", "SettingActivity");
				startActivity(intent);
			} else {
				CustomToast.makeText(this, R.string.network_fail,
						1000, 0).show();
			}
			break;
		case R.id.debug:
			intent.setClass(this, FragmentDebugActivity.class);
			startActivity(intent);
			break;
		case R.id.condition:
			intent.setClass(this, ConditionActivity.class);
			startActivity(intent);
			break;
		case R.id.more_coupons:
			intent.setClass(this, CouponsActivity.class);
			// Passes page 2 as an extra to CouponsActivity.
			intent.putExtra("page", 2);
			startActivity(intent);
			break;
		case R.id.help_doc:
			intent.setClass(this, HelpDocActivity.class);
			startActivity(intent);
			Flurry.logEvent("Help");
			break;
		case R.id.help_clean_cache:
			// Clearing runs only after confirmation: the OK label sits on the negative button,
			// whose listener clears the auto-match table through the DBAdapter singleton and shows
			// a success toast, while Cancel only dismisses.
			final BBDialog.Builder builder = new BBDialog.Builder(this);
			builder.setTitle(R.string.notice);
			builder.setMessage(R.string.clean_cache_notice);
			builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					DBAdapter db = DBAdapter.getInstance(FragmentMoreActivity.this);
					db.clearAutoMatchTable();
					CustomToast.makeText(
							FragmentMoreActivity.this,
							getResources().getString(
									R.string.clean_cache_success),
							Toast.LENGTH_LONG, 0).show();
					Flurry.logEvent("cleanCache");
				}
			});
			builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;

		case R.id.more_logout:
			// Logout also asks first, with OK on the negative button as in the cache dialog.
			final BBDialog.Builder builderlogout = new BBDialog.Builder(this);
			builderlogout.setTitle(R.string.notice);
			builderlogout.setMessage(R.string.logout_content);
			builderlogout.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Stopping SipService is queued on Config.pool instead of running on the UI
					// thread, so the toast and screen change below do not wait for it.
					Config.pool.execute(new Thread() {
						@Override
						public void run() {
							if (serviceIntent == null)
								 serviceIntent = new Intent(
										FragmentMoreActivity.this,
										SipService.class);
							stopService(serviceIntent);
						}
					});
					CustomToast.makeText(FragmentMoreActivity.this,
							R.string.log_out, Toast.LENGTH_SHORT, 0).show();
					// Resets the stored prodowntime to 0 as part of logging out.
					Util.getSharedPreferences_sim().edit()
							.putLong("prodowntime", 0L).commit();

					// Opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, passing the stored
					// local_number so the login screen receives the number it had.
					Intent intent2 = new Intent();
					intent2.setClass(FragmentMoreActivity.this,
							LoginActivity.class);
					intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent2.putExtra("from", "SettingActivity1");
					intent2.putExtra("local_number", Util.getSharedPreferences()
							.getString("local_number", ""));
					startActivity(intent2);
					// These steps run only after the LoginActivity intent has been started:
					// OauthUtil.loginout, then MyApplication.Exit, then Config.ISPOPUSHOW is
					// cleared.
					OauthUtil.loginout();
					MyApplication.Exit();
					Config.ISPOPUSHOW = false;
				}
			});
			builderlogout.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builderlogout.create().show();
			break;
		case R.id.evaluate:
			// Opens this app's store listing through ACTION_VIEW, then logs the APP_Evaluate
			// event.
			Intent intentevaluate = new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id=com.galrivio.softphone"));
			startActivity(intentevaluate);
			Flurry.logEvent("APP_Evaluate");
			break;

		case R.id.mine_return:
			this.finish();
			break;
		}
	}

	/**
	 * Runs before init and assigns every view field that init and initData use. It also applies
	 * the skin: each row gets a background built from three resource names, each arrow gets a
	 * single image, and each label gets a color selector from a named skin color.
	 */
	private void setSkin() {
		changlanguage = (RelativeLayout) this.findViewById(R.id.language);
		push = (RelativeLayout) this.findViewById(R.id.push);
		debugLayout = (RelativeLayout) this.findViewById(R.id.debug);
		condition = (RelativeLayout) this.findViewById(R.id.condition);
		help = (RelativeLayout) this.findViewById(R.id.help_doc);
		clean = (RelativeLayout) this.findViewById(R.id.help_clean_cache);
		myPhonenumber = (RelativeLayout) this.findViewById(R.id.more_phonenumber);
		aboutLayout = (RelativeLayout) this.findViewById(R.id.version);
		evaluate = (RelativeLayout) this.findViewById(R.id.evaluate);
		numberconfirm_isgo = (RelativeLayout) this
				.findViewById(R.id.numberconfirm_isgo);
		// Found only to apply a skin background, so it stays a local variable.
		LinearLayout fragment_more = (LinearLayout) this
				.findViewById(R.id.fragment_more);
		RelativeLayout bar = (RelativeLayout) this.findViewById(R.id.top_layout);
		more_logout = (RelativeLayout) this.findViewById(R.id.more_logout);

		more_coupons = (RelativeLayout) this.findViewById(R.id.more_coupons);

		back = (ImageView) this.findViewById(R.id.mine_return);
		push_arrow = (ImageView) this.findViewById(R.id.push_arrow);
		condition_arrow = (ImageView) this.findViewById(R.id.condition_arrow);
		language_arrow = (ImageView) this.findViewById(R.id.language_arrow);
		about_arrow = (ImageView) this.findViewById(R.id.about_arrow);
		evaluate_arrow = (ImageView) this.findViewById(R.id.evaluate_arrow);
		debug_arrow = (ImageView) this.findViewById(R.id.debug_arrow);
		help_arrow = (ImageView) this.findViewById(R.id.help_arrow);
		help_cache_arrow = (ImageView) this.findViewById(R.id.help_cache_arrow);
		more_coupons_arrow = (ImageView) this.findViewById(R.id.more_coupons_arrow);
		aboutversion = (TextView) this.findViewById(R.id.about_version);
		languageTv = (TextView) findViewById(R.id.language_what);
		title = (TextView) this.findViewById(R.id.title);

		// Labels that only need a skin color are also kept as locals.
		TextView myNumberTv = (TextView) this.findViewById(R.id.myNumber);
		numberTv = (TextView) this.findViewById(R.id.more_num);
		pushTv = (TextView) this.findViewById(R.id.pushTv);
		more_coupons_txt=(TextView) this.findViewById(R.id.more_coupons_txt);
		TextView conditionTv = (TextView) this.findViewById(R.id.condition_txt);
		TextView numberconfirmTv = (TextView) this
				.findViewById(R.id.tv_numberconfirm_isgo);
		TextView debugTv = (TextView) this.findViewById(R.id.txt_debug);
		helpTv = (TextView) this.findViewById(R.id.helpTv);
		TextView cleanCacheTv = (TextView) this
				.findViewById(R.id.cleanCacheTv);
		TextView languageShowTv = (TextView) this
				.findViewById(R.id.language_show);
		TextView evaluateTv = (TextView) this
				.findViewById(R.id.evaluate_name);
		TextView aboutTv = (TextView) this.findViewById(R.id.about_txt);
		TextView logoutTv = (TextView) this.findViewById(R.id.logout_txt);

		UIControl.setViewBackGroundRes(changlanguage,
				"info_box_1.xml", "bg_row_setting_mouseout.webp",
				"bg_row_setting_mouseover.webp");
		UIControl.setViewBackGroundRes(push,
				"info_box_1.xml", "bg_row_setting_mouseout.webp",
				"bg_row_setting_mouseover.webp");
		UIControl.setViewBackGroundRes(more_coupons,
				"info_box_1.xml", "bg_row_setting_mouseout.webp",
				"bg_row_setting_mouseover.webp");
		UIControl.setViewBackGroundRes(debugLayout,
				"info_box_1.xml", "bg_row_setting_mouseout.webp",
				"bg_row_setting_mouseover.webp");
		// Condition, help, clean cache, about and evaluate use the info_box_5 row style; the other
		// rows use info_box_1.
		UIControl.setViewBackGroundRes(condition,
				"info_box_5.xml", "bg_row_account_2.webp",
				"bg_row_account_mouseover.webp");
		UIControl.setViewBackGroundRes(help,
				"info_box_5.xml", "bg_row_account_2.webp",
				"bg_row_account_mouseover.webp");
		UIControl.setViewBackGroundRes(clean,
				"info_box_5.xml", "bg_row_account_2.webp",
				"bg_row_account_mouseover.webp");
		UIControl.setViewBackGroundRes(myPhonenumber,
				"info_box_1.xml", "bg_row_setting_mouseout.webp",
				"bg_row_setting_mouseover.webp");
		UIControl.setViewBackGroundRes(aboutLayout,
				"info_box_5.xml", "bg_row_account_2.webp",
				"bg_row_account_mouseover.webp");
		UIControl.setViewBackGroundRes(evaluate,
				"info_box_5.xml", "bg_row_account_2.webp",
				"bg_row_account_mouseover.webp");
		UIControl.setViewBackGroundRes(numberconfirm_isgo,
				"info_box_1.xml", "bg_row_setting_mouseout.webp",
				"bg_row_setting_mouseover.webp");
		UIControl.setViewBackGroundRes(more_logout,
				"info_box_1.xml", "bg_row_setting_mouseout.webp",
				"bg_row_setting_mouseover.webp");

		UIControl.setViewBackGroundRes(fragment_more,
				"bg_public_white.webp", null, null);
		UIControl.setViewBackGroundRes(back, "back_view.xml",
				"btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
		UIControl.setViewBackGroundRes(bar, "bg_navbar.webp", null, null);
		UIControl.setViewBackGroundRes(push_arrow, "icon_arrow.webp",
				null, null);
		UIControl.setViewBackGroundRes(condition_arrow,
				"icon_arrow.webp", null, null);
		UIControl.setViewBackGroundRes(language_arrow,
				"icon_arrow.webp", null, null);
		UIControl.setViewBackGroundRes(about_arrow, "icon_arrow.webp",
				null, null);
		UIControl.setViewBackGroundRes(debug_arrow, "icon_arrow.webp",
				null, null);
		UIControl.setViewBackGroundRes(help_arrow, "icon_arrow.webp",
				null, null);
		UIControl.setViewBackGroundRes(help_cache_arrow,
				"icon_arrow.webp", null, null);
		UIControl.setViewBackGroundRes(evaluate_arrow,
				"icon_arrow.webp", null, null);
		UIControl.setViewBackGroundRes(more_coupons_arrow,
				"icon_arrow.webp", null, null);

		// Value texts such as the version, language and number use common_threecolor; row captions
		// use common_twocolor.
		aboutversion.setTextColor(UIControl.createColorSelector(this,
				"common_threecolor", ""));
		aboutTv.setTextColor(UIControl.createColorSelector(this,
				"common_twocolor", ""));
		languageTv.setTextColor(UIControl.createColorSelector(this,
				"common_threecolor", ""));

		languageShowTv.setTextColor(UIControl.createColorSelector(this,
				"common_twocolor", ""));
		title.setTextColor(UIControl.createColorSelector(this,
				"common_navbar_title", ""));
		myNumberTv.setTextColor(UIControl.createColorSelector(this,
				"common_twocolor", ""));
		numberTv.setTextColor(UIControl.createColorSelector(this,
				"common_threecolor", ""));
		pushTv.setTextColor(UIControl.createColorSelector(this,
				"common_twocolor", ""));
		more_coupons_txt.setTextColor(UIControl.createColorSelector(this,
				"common_twocolor", ""));
		conditionTv.setTextColor(UIControl.createColorSelector(this,
				"common_twocolor", ""));
		numberconfirmTv.setTextColor(UIControl.createColorSelector(this,
				"common_twocolor", ""));
		debugTv.setTextColor(UIControl.createColorSelector(this,
				"common_twocolor", ""));
		helpTv.setTextColor(UIControl.createColorSelector(this,
				"common_twocolor", ""));
		cleanCacheTv.setTextColor(UIControl.createColorSelector(this,
				"common_twocolor", ""));
		logoutTv.setTextColor(UIControl.createColorSelector(this,
				"common_twocolor", ""));
		evaluateTv.setTextColor(UIControl.createColorSelector(this,
				"common_twocolor", ""));
	}

	/**
	 * Calls super.onDestroy first, then passes the skinned rows and arrows to
	 * UIControl.clearCache.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIControl.clearCache(changlanguage, push, debugLayout,
				condition, help, clean, myPhonenumber, aboutLayout,
				numberconfirm_isgo, back, push_arrow, condition_arrow,
				language_arrow, about_arrow, debug_arrow, help_arrow,
				help_cache_arrow, more_logout, more_coupons,
				more_coupons_arrow);
	}

}
