/*
 * Shows the account page: two server requests (the number list and the free-minute and billing
 * data) run at the same time, and each answer reaches requestSuccess or requestFailed. Those
 * methods post messages to one Handler. Message 564 reloads the MOBO number list from the
 * database. Message 291 fills in the text fields, but only once both the isDID and isbilling flags
 * are set. onCreate must look up the views (init, initMyPlan) before setSkin and the list code use
 * them. Tapping a number opens VDIDSetting, and returning from it runs both requests again.
 */
package com.galrivio.softphone.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DID_SpeedDialDBTool;
import com.galrivio.softphone.entity.DID;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.Flurry;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.NumberAdapter;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.util.VDIDManger;
import com.galrivio.softphone.view.CustomToast;
import com.galrivio.softphone.view.MyProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/****
 * Use for show the MyAccount Information page
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener, IMyHttp {
	/**
	 * Comes from the stored "DIDDetialNotShow" preference, which defaults to true; while it is
	 * true, number rows get no click listener.
	 */
	private boolean flag;
	/**
	 * Tags 3 and 5 are the values that come back as result.TAG, and they tell the two answers
	 * apart.
	 */
	private final int GETAPPVDIDINFO_TAG = 3;
	private final int GETFREEMINUTES_TAG = 5;
	private final int REQUEST_CODE = 1;
	/**
	 * Gate flags: setTextcontent runs only after each flag has been set by its own request's
	 * answer.
	 */
	private boolean isbilling = false, isDID = false;

	private ListView lv_number = null; // Show the DID number information
	private List<DID> lists = new ArrayList<DID>(); // operating the DID correlation

	private RelativeLayout relative_numbermore = null;

	private MyHttp myHttp = null; // Used for making the network requests
	private DID_SpeedDialDBTool didNumber = null;// Need to operate database

	private NumberAdapter adapter = null;
	private MyApplication myApplication = null;

	private TextView myplan_content = null,
			billing_content = null,
			signup_content = null,
			billing_cycle_content = null,
			freeminutes_content = null,
			loginname_content = null,
			email_content = null,
			username_content = null,
			useminutes_content = null,
			cell_content = null,
			txt_account = null; // DID Number

	private MyProgressDialog dialog = null; // Pop-up box
	private MyProgressDialog dialog2 = null; // Pop-up box

	private RelativeLayout mobilePhoneLayout;
	private LinearLayout freeminutes = null;
	private LinearLayout myplan = null;
	private RelativeLayout useminutes = null;
	private RelativeLayout billing = null;
	private RelativeLayout billing_cycle = null;
	private RelativeLayout txt4 = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount);
		myApplication = (MyApplication) getApplication();
		/**
		 * Due to the operation database needs, so the class DID_SpeedDialDBTool to do operations
		 */
		didNumber = new DID_SpeedDialDBTool(this.getApplicationContext()); // Used to operate the database correlation

		// The views found in init are used by getIntentValues and ListTreatment, so init has to
		// run before them.
		init();
		// initMyPlan must come before setSkin, which colours and backs txt4, freeminutes,
		// useminutes and the content text views found here.
		initMyPlan();
		setSkin(); // For skin package configuration
		requestMinAndAPPVDID();
		getIntentValues();
	}

	@Override
	public void requestSuccess(RequestResult result) {
		SharedPreferences preferences = Util.getSharedPreferences();
		// Answers that arrive while no local number is stored are ignored, so the flags stay unset
		// and the text is not filled.
		if (!preferences.getString("local_number", "").equals("")) {
			int tag = result.TAG;
			switch (tag) {
			//go DB
			case GETAPPVDIDINFO_TAG:
				isDID = true;
				didNumber.resolveMyVDIDInfo(result.data);
				// 564 is queued before 291, so the list reload is handled before the text fill is
				// attempted.
				handler.sendEmptyMessage(564);
				handler.sendEmptyMessage(291);
				break;
			case GETFREEMINUTES_TAG:
				isbilling = true;
				myApplication.account.resolveBillingInfo(result.data, this);
				myApplication.account.resolveFreeMinute(result.data);
				// If the number answer has not come yet, isDID is still false and this 291 does
				// nothing; the later answer's 291 fills the page.
				handler.sendEmptyMessage(291);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void requestFailed(RequestResult result) {
		// Only the free-minute request (tag 5, GETFREEMINUTES_TAG) shows a failure toast; a failed
		// VDID request is silent and lets the page fill in from the other answer.
		if (result.TAG == GETAPPVDIDINFO_TAG) {
			// Setting isDID even on failure keeps the 291 gate from waiting forever on the number
			// request.
			isDID = true;
			handler.sendEmptyMessage(291);
		}
		// A failed free-minute request never sets isbilling, so the text fields stay unfilled.
		if (result.TAG == 5) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				// On a thread without a Looper, prepare creates one so the toast can be shown, and
				// loop then blocks that thread. On a thread that already has one, prepare throws
				// and the catch shows the toast directly.
				Looper.prepare();
				CustomToast.makeText(this, R.string.myaccount_failed, 2000, R.drawable.icon_smile).show();
				Looper.loop();
			} catch (Exception e) {
				CustomToast.makeText(this, R.string.myaccount_failed, 2000, R.drawable.icon_smile).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog window from outliving the activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		UIControl.clearCache(lv_number, relative_numbermore, myplan_content, billing_content, signup_content, billing_cycle_content, freeminutes_content, loginname_content, email_content, username_content, useminutes_content, cell_content, txt_account, freeminutes, myplan, useminutes, billing, billing_cycle, txt4, mobilePhoneLayout);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ibtn_cancel_title:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Reload the account data when returning from the VDID settings page.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so returning from VDIDSetting by any path reloads both
		// data sets.
		if (requestCode == (REQUEST_CODE)) {
			requestMinAndAPPVDID();
		}
	}

	private void getIntentValues() {
		// The values are read from shared preferences rather than from the intent. A market name
		// beginning with "sg" marks a Singapore market account.
		SharedPreferences sharedPreferences = Util.getSharedPreferences();
		String marketName = sharedPreferences.getString("account_marketName", "");
		final boolean sgmarketName = marketName.startsWith("sg");
		ListTreatment();
		// Since flag defaults to true, rows become clickable only when the stored preference is
		// explicitly false.
		if (!flag) { // If the flag is true, then cut off all click events
			lv_number.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Singapore numbers of a Singapore market account cannot be configured
					boolean isSGVDID = lists.get(position).getCountrycode().equalsIgnoreCase("65") && sgmarketName;
					if (!isSGVDID) {
						Intent dataIntent = new Intent();
						dataIntent.setClass(MyAccountActivity.this, VDIDSetting.class);
						dataIntent.putExtra("DID", (Serializable) lists.get(position));
						// Request code 1 is what onActivityResult checks before reloading.
						startActivityForResult(dataIntent, MyAccountActivity.this.REQUEST_CODE);
						HashMap<String, String> events = new HashMap<String, String>();
						events.put("VDID", "vdid_number_of_times");
						Flurry.logEvent("IntoVDIDSetting", events);
					}
				}
			});
		}
	}

	/**
	 * Refresh the VDID Information
	 */
	public void refreshData() {
		// Empties the list still held by the current adapter, and tells it; ListTreatment then
		// assigns a newly loaded list.
		lists.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		ListTreatment();
	}

	public void init() {
		SharedPreferences sharedPreferences = Util.getSharedPreferences();
		// Missing preference means true, which disables number clicks.
		flag = sharedPreferences.getBoolean("DIDDetialNotShow", true);
		lv_number = (ListView) findViewById(R.id.lv_number);
		relative_numbermore = (RelativeLayout) findViewById(R.id.relative_numbermore);
		mobilePhoneLayout = (RelativeLayout) findViewById(R.id.mobile_phone_layout);
		txt_account = (TextView) findViewById(R.id.txt_account);
	}

	/**
	 * 
	 * Initialize the MyPlan relevant UI controls
	 * 
	 */
	public void initMyPlan() {
		myplan_content = (TextView) findViewById(R.id.myplan_content);
		billing_content = (TextView) findViewById(R.id.billing_content);
		signup_content = (TextView) findViewById(R.id.singup_content);
		billing_cycle_content = (TextView) findViewById(R.id.billing_cycle_content);
		freeminutes_content = (TextView) findViewById(R.id.freeminutes_content);
		loginname_content = (TextView) findViewById(R.id.loginname_content);
		email_content = (TextView) findViewById(R.id.email_content);
		username_content = (TextView) findViewById(R.id.username_content);
		cell_content = (TextView) findViewById(R.id.cell_content);
		useminutes_content = (TextView) findViewById(R.id.useminutes_content);
		txt4 = (RelativeLayout) findViewById(R.id.txt4);
		freeminutes = (LinearLayout) findViewById(R.id.freeminutes);
		useminutes = (RelativeLayout) findViewById(R.id.useminutes);
		// With this function off, the minute rows are hidden up front; setTextcontent then also
		// skips its minute branch.
		if (!Util.isFunctionUseable("myaccount_minit")) { // If the Function does not exist, then prohibit the use of components properties
			setVisibility(View.GONE, txt4, freeminutes, useminutes);
		}
	}

	/**
	 * Applies the skin backgrounds and text colors to the page.
	 */
	public void setSkin() {

		RelativeLayout myaccount_layout = (RelativeLayout) findViewById(R.id.myaccount_layout);
		RelativeLayout myaccount_title = (RelativeLayout) findViewById(R.id.myaccount_title);
		ImageView ibtn_cancel_title = (ImageView) findViewById(R.id.ibtn_cancel_title);
		TextView myaccount_txt = (TextView) findViewById(R.id.setting_myaccount);
		TextView username_title = (TextView) findViewById(R.id.username_title);
		TextView cell_title = (TextView) findViewById(R.id.cell_title);
		TextView txt_homephone = (TextView) findViewById(R.id.txt_homephone);
		TextView myplan_title = (TextView) findViewById(R.id.myplan_title);
		TextView billing_title = (TextView) findViewById(R.id.billing_title);
		TextView billing_cycle_title = (TextView) findViewById(R.id.billing_cycle_title);
		TextView freeminutes_title = (TextView) findViewById(R.id.freeminutes_title);
		TextView useminutes_title = (TextView) findViewById(R.id.useminutes_title);
		TextView account_expain = (TextView) findViewById(R.id.account_expain);
		TextView txt3 = (TextView) findViewById(R.id.txt3);

		ibtn_cancel_title.setOnClickListener(this);
		myaccount_txt.setText(R.string.setting_myaccount);
		RelativeLayout txt2 = (RelativeLayout) findViewById(R.id.txt2);
		// billing, billing_cycle and myplan are kept in fields so onDestroy can pass them to
		// UIControl.clearCache.
		billing = (RelativeLayout) findViewById(R.id.billing);
		billing_cycle = (RelativeLayout) findViewById(R.id.billing_cycle);
		myplan = (LinearLayout) findViewById(R.id.myplan);
		UIControl.setViewBackGroundRes(myaccount_layout, "bg_public_white.webp", null, null);
		UIControl.setViewBackGroundRes(myaccount_title, "bg_navbar.webp", null, null);
		UIControl.setViewBackGroundRes(ibtn_cancel_title, "back_view.xml", "btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
		UIControl.setViewBackGroundRes(txt2, "bg_row_accounttitle.webp", null, null);
		UIControl.setViewBackGroundRes(myplan, "bg_row_account_1.webp", null, null);
		UIControl.setViewBackGroundRes(billing, "bg_row_account_2.webp", null, null);
		UIControl.setViewBackGroundRes(billing_cycle, "bg_row_account_2.webp", null, null);
		UIControl.setViewBackGroundRes(txt4, "bg_row_accounttitle.webp", null, null);
		UIControl.setViewBackGroundRes(freeminutes, "bg_row_account_2.webp", null, null);
		UIControl.setViewBackGroundRes(useminutes, "bg_row_account_2.webp", null, null);
		UIControl.setViewBackGroundRes(txt_account, "bg_row_accounttitle.webp", null, null);

		myaccount_txt.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));
		username_title.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		cell_title.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		username_content.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		cell_content.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		txt_homephone.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		myplan_title.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		myplan_content.setTextColor(UIControl.createColorSelector(this, "common_threecolor", ""));
		billing_content.setTextColor(UIControl.createColorSelector(this, "common_threecolor", ""));
		billing_title.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		billing_cycle_title.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		billing_cycle_content.setTextColor(UIControl.createColorSelector(this, "common_threecolor", ""));
		txt3.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		freeminutes_title.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		freeminutes_content.setTextColor(UIControl.createColorSelector(this, "common_threecolor", ""));
		useminutes_title.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		useminutes_content.setTextColor(UIControl.createColorSelector(this, "common_threecolor", ""));
		account_expain.setTextColor(UIControl.createColorSelector(this, "common_onecolor", ""));
		txt_account.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
	}

	/**
	 * Built without an explicit Looper, so it runs on the thread that creates the activity.
	 * Returning false lets Handler's own handleMessage run after this callback.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 564) {
				refreshData();
			} else if (msg.what == 291 && isbilling && isDID) {
				if (dialog != null && dialog.isShowing()) {
					// The dialog is dismissed only while the activity is not finishing.
					if (MyAccountActivity.this != null && !MyAccountActivity.this.isFinishing()) {
						dialog.dismiss();
					}
				}
				setTextcontent();
			}
			return false;
		}
	});

	/**
	 * Set the page text content
	 */
	private void setTextcontent() {
		// The balance is shown after the stored currency symbol, for example the symbol plus
		// "12.50 CR" for a credit.
		billing_content.setText(Util.getSharedPreferences().getString("account_currencySymbol", "") + balanceTreatment(myApplication.account.balance));
		myplan_content.setText(Util.getSharedPreferences().getString("account_comboName", ""));
		loginname_content.setText(myApplication.account.account_loginName);
		email_content.setText(myApplication.account.account_email);
		username_content.setText(Util.getSharedPreferences().getString("account_useName", ""));
		billing_cycle_content.setText(myApplication.account.billingcycle);
		signup_content.setText(myApplication.account.account_signupDate);
		// Account type "9" uses "-1" as its unlimited marker. Other accounts use "unlimited" and
		// only get minute text when the "myaccount_minit" function is on.
		if (Util.getSharedPreferences().getString("accountType", "").equals("9")) {
			if (myApplication.account.freeminute.equals("-1")) {
				freeminutes_content.setText(getString(R.string.myaccount_balance_unlimited));
			} else {
				freeminutes_content.setText(myApplication.account.freeminute + " " + getString(R.string.freeminute));
			}
			useminutes_content.setText(myApplication.account.usemiute + " " + getString(R.string.use_freeminute));
		} else if (Util.isFunctionUseable("myaccount_minit")) {
			if (myApplication.account.freeminute.equals("unlimited")) {
				freeminutes_content.setText(getString(R.string.myaccount_balance_unlimited));
			} else if (myApplication.account.freeminute.equals("")) {
				// An empty free-minute value hides the whole minutes section instead of showing
				// blank text.
				setVisibility(View.GONE, txt4, freeminutes, useminutes);

			} else {
				freeminutes_content.setText(myApplication.account.freeminute + " " + getString(R.string.freeminute));
			}
			if (myApplication.account.usemiute.equals("")) {
				// An empty used-minute value is shown as "0 Min" rather than as an empty label.
				useminutes_content.setText("0 Min");
			} else {
				useminutes_content.setText(myApplication.account.usemiute + " " + getString(R.string.use_freeminute));
			}
		}
		// Gives a number such as "+44 123456" built from the stored country code and local number.
		cell_content.setText("+" + Util.getSharedPreferences().getString("country_code", "") + " " + Util.getSharedPreferences().getString("local_number", ""));
	}

	/**
	 * Loads the DID list of the local number, keeps only the MOBO numbers and shows them in the list.
	 */
	private void ListTreatment() {
		SharedPreferences sharedPreferences = Util.getSharedPreferences();
		String localnumber = sharedPreferences.getString("local_number", "");
		// Replaces the lists field with the database result for the stored local number, so any
		// adapter built earlier keeps the old list.
		lists = didNumber.getDid(localnumber);
		for (int i = 0; i < lists.size(); i++) {
			// After a removal the index steps back, so the element that shifted into slot i is
			// checked too. Example: [MOBO, A, B, MOBO] removes A, then B, and leaves two entries.
			if (!lists.get(i).getNumberType().equalsIgnoreCase("MOBO")) {
				lists.remove(i);
				i--;
			}
		}
		// With no MOBO numbers, no new adapter is set and mobilePhoneLayout is not made visible
		// here.
		if (lists.size() > 0) {
			adapter = new NumberAdapter(getApplicationContext(), lists, flag);
			lv_number.setAdapter(adapter);
			// Sets the list height from its rows after the adapter is attached.
			Util.setListViewHeightBasedOnChildren(lv_number);
			setVisibility(View.VISIBLE, mobilePhoneLayout);
		}
		if (!Util.isFunctionUseable("did")) {
			setVisibility(View.GONE, txt_account);
		}
	}

	/**
	 * 
	 * Sets the visibility of every non-null view in the array.
	 * 
	 * @param visibility
	 *            the visibility value to set
	 * @param views
	 *            need to operate the view array
	 * 
	 */
	private void setVisibility(int visibility, View... views) {
		for (int i = 0; i < views.length; i++) {
			// Null entries are skipped, so views missing from the layout cause no crash.
			if (views[i] != null) {
				views[i].setVisibility(visibility);
			}
		}
	}

	/**
	 * Get the two server data. 1, the DID number information 2, the main page bottom display of the account information
	 */
	private void requestMinAndAPPVDID() {
		// Each request gets its own MyHttp, but both report to this activity and the same handler,
		// so answers are told apart only by TAG.
		myHttp = new MyHttp(this, this, handler);
		MyHttp myHttp2 = new MyHttp(this, this, handler);
		// GET DID list
		VDIDManger.getVDIDInfoAndSDInfo(myHttp, GETAPPVDIDINFO_TAG); // Send request to the server to get VDID list to see the number of DID

		// Gets the account minutes
		if (Util.isConnectInternet()) {
			// This dialog is closed by the handler once both answers are in, by requestFailed for
			// tag 5, or in onDestroy.
			dialog = MyProgressDialog.show(this, getString(R.string.dialog_processing));
			HashMap<String, Object> params = new HashMap<String, Object>();
			myHttp2.startRequest(new MyHttpRequestParams("https://appservice.voip-provider.example/AppMobileV2/Phone/GetFreeMinuteV3", "POST", params, null, GETFREEMINUTES_TAG, false, false));
		} else {
			// Offline, no free-minute request is made, so isbilling keeps its earlier value and a
			// fresh load does not fill the text.
			CustomToast.makeText(MyAccountActivity.this, R.string.network_fail, 1000, 0).show();
		}
	}

	/*******
	 * Responsible for the display of the data collected balance.Return string.
	 * 
	 * @param rate
	 *            is the source data
	 * @return corresponding to the required values string
	 */
	private String balanceTreatment(String rate) {
		// Negative values are shown as credit. For example, if roundDigit gives "-12.50", the
		// result is "12.50 CR". "-0.00" becomes "0.00" with no suffix, and "7.25" is returned
		// unchanged.
		String returnstr = Util.roundDigit(2, rate);
		if (returnstr.startsWith("-")) {
			returnstr = returnstr.substring(1);
			if (Double.valueOf(returnstr) != 0) {
				returnstr += " CR";
			}
		}
		return returnstr;
	}

	@Override
	public void requestException(Exception e) {
	}
}
