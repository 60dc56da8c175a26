/*
 * A screen that lists the account's DID numbers from the local database, shows an "Add more" box
 * while countries remain to be bound, and turns voicemail on or off after a confirmation dialog.
 * onCreate builds the views, sends an info request through MyHttp, then showActivity fills the
 * list from the intent extras and the database. On success, requestSuccess writes the reply into
 * the database and posts message 564. The handler then calls refreshData only when the screen was
 * opened to change a number or the stored list differs from the one shown. The static
 * bindable_country list outlives each instance and is edited by showActivity and refreshData.
 */
package com.galrivio.softphone.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DID_SpeedDialDBTool;
import com.galrivio.softphone.entity.DID;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.NumberAdapter;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.util.VDIDManger;
import com.galrivio.softphone.view.BBDialog;
import com.galrivio.softphone.view.CustomToast;
import com.galrivio.softphone.view.MySlipSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint warning is suppressed because the anonymous Handler subclass in onCreate keeps a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class VDIDNumberListActivity extends BaseActivity implements
		OnClickListener, IMyHttp {

	Resources res;
	Configuration config;
	NumberAdapter adapter;
	LinearLayout layout;
	ImageView back;

	DID_SpeedDialDBTool didNumber;

	/**
	 * DIDs currently bound to the adapter; isLoad compares against it and item clicks index into
	 * it by position.
	 */
	List<DID> lists = new ArrayList<DID>();
	/**
	 * MOBO DIDs, used only to strike their nation codes out of bindable_country.
	 */
	List<DID> list1 = new ArrayList<DID>();
	String from, type , NationCode;
	MySlipSwitch voiceMail_slipswitch;

	private Handler handler;
	MyApplication myApplication;
	
	/**
	 * Static, so edits made by one instance are seen by the next; while it is non-empty the "Add
	 * more" box is shown.
	 */
	private static ArrayList<String> bindable_country = new ArrayList<String>();
	MyHttp myHttp;
	ListView lv_number;
	
	RelativeLayout relative_numbermore;
	LinearLayout voicemailIntro;
	
	/**
	 * These tags come back as result.TAG and pick the branch in requestSuccess and requestFailed.
	 */
	public static final int CANCELVOICEMAIL_TAG = 1;
	public static final int ACTIVEVOICEMAIL_TAG = 2;
	public static final int GETAPPVDIDINFO_TAG = 3;
	
	/**
	 * Set by createLayout so the "Add more" box is attached at most once; cleared when refreshData
	 * removes it.
	 */
	boolean isExist = false;
	/**
	 * True when opened from NumberSetting with an "opration" extra; it forces a refresh when the
	 * info reply arrives, whatever isLoad says.
	 */
	private boolean isChangeJumpto = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_numbermore);
		myApplication = (MyApplication) getApplication();
		init();

		// Must exist before showActivity and the handler run, since both read DIDs through it.
		didNumber = new DID_SpeedDialDBTool(
				this.getApplicationContext());
		// Only message 564, posted after the VDID info has been stored, is acted on; other
		// messages are ignored.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if(msg.what == 564
						&& (isChangeJumpto || isLoad())){
					refreshData();
				}
			}
		};
		myHttp = new MyHttp(this, this, handler);
		VDIDManger.getVDIDInfoAndSDInfo(myHttp, GETAPPVDIDINFO_TAG);
		showActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void init() {

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		lv_number = (ListView) findViewById(R.id.lv_number);

		res = getResources();
		config = res.getConfiguration();

		voicemailIntro = (LinearLayout) findViewById(R.id.intro_voip_to_mail);
		relative_numbermore = (RelativeLayout) findViewById(R.id.relative_numbermore);
		voiceMail_slipswitch = (MySlipSwitch) findViewById(R.id.voicemail_myslipswitch);
		// The switch first shows the cached account flag; it changes only after a voicemail
		// request succeeds.
		setVoicemailSwitch(myApplication.account.isopenvoicemail);
		
		// Returning false leaves the event unconsumed, so the switch's own touch handling still
		// runs after the dialog is shown.
		voiceMail_slipswitch.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				new BBDialog.Builder(VDIDNumberListActivity.this)
				
						.setTitle(R.string.voicemail_dialog_title)
						.setMessage(R.string.voicemail_dialog_content)
						.setNegativeButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										MyHttp myhttp = new MyHttp(
												VDIDNumberListActivity.this,
												VDIDNumberListActivity.this,
												new Handler());
										// Switch currently on means cancel, off means activate;
										// the reply reaches this activity's requestSuccess or
										// requestFailed with the matching tag.
										if(voiceMail_slipswitch.getSwitchState()){
											VDIDManger.cancelVoiceMail(myhttp, CANCELVOICEMAIL_TAG);
										}else{
											VDIDManger.activeVoiceMail(myhttp, ACTIVEVOICEMAIL_TAG);
										}
									}
								})
						.setPositiveButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();

									}
								}).create().show();
				return false;
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	public void showActivity() {
		list1.clear();

		Intent intent = getIntent();
		from = intent.getStringExtra("from");

		// The "from" extra must be present; getStringExtra returns null when it is missing and
		// equals would then throw.
		if (from.equals("SettingActivity")) {
			// Replaces the shared list with the caller's, then drops countries already held by
			// MOBO numbers, e.g. [US, GB, CA] with a GB MOBO number becomes [US, CA].
			bindable_country = intent.getStringArrayListExtra("bindable_country");
			list1 = didNumber.getMoboDid(Util
					.getSharedPreferences().getString(
							"local_number", ""), "MOBO");

			for (int i = 0; i < list1.size(); i++) {
				bindable_country.remove(list1.get(i).getNationcode());
			}
		} else if (from.equals("NumberSetting")) {

			// "type" must be present here; for a MOBO number the non-empty nation code is added
			// back as bindable.
			type = intent.getStringExtra("type");

			if (type.equals("MOBO") ) {
				NationCode = intent.getStringExtra("nationCode");
				if (!NationCode.equals("")) {
					   bindable_country.add(NationCode);
				}
			}

			// Only whether the extra is present matters, not its value.
			isChangeJumpto  = null != intent.getStringExtra("opration");
			
		}else if(from.equals("NumberAquired") ){

			NationCode = intent.getStringExtra("nationCode");
				// remove(Object) drops only the first matching entry; a missing code leaves the
				// list unchanged.
				bindable_country.remove(NationCode);
		}

		lists = didNumber.getDid(Util.getSharedPreferences()
				.getString("local_number", ""));
		adapter = new NumberAdapter(this.getApplicationContext(), lists, false);
		lv_number.setAdapter(adapter);
		Util.setListViewHeightBasedOnChildren(lv_number);
		// The voicemail intro is shown only when at least one number is listed.
		if(lists.size() == 0){
			voicemailIntro.setVisibility(View.GONE);
		}else{
			voicemailIntro.setVisibility(View.VISIBLE);
		}
		if (bindable_country.size() != 0 && !isExist ) {
			LayoutParams layoutParam = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParam.addRule(RelativeLayout.BELOW,R.id.intro_voip_to_mail);
			// Margins are raw pixels, not density-scaled.
			layoutParam.setMargins(17, 40, 17, 0);
			relative_numbermore.addView(createLayout(), layoutParam);
		}

		lv_number.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(VDIDNumberListActivity.this,
						VDIDSetting.class);
				// position indexes lists, which is the same list the adapter was built from.
				intent.putExtra("DID", lists.get(position));
				startActivity(intent);
			}
		});
	}

	public LinearLayout createLayout() {
		// Set before the view is returned, because the caller attaches it right after.
		isExist = true;
		layout = new LinearLayout(getApplicationContext());
		layout.setBackgroundResource(R.drawable.info_box_3);

		LinearLayout.LayoutParams contextParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contextParams.setMargins(15, 0, 0, 0);

		ImageView logo = new ImageView(getApplicationContext());
		logo.setBackgroundResource(R.drawable.icon_addphonenumber);
		TextView context = new TextView(getApplicationContext());
		context.setText("Add more");
		context.setTextColor(Color.rgb(128, 125, 120));
		layout.addView(logo,contextParams);
		layout.addView(context,contextParams);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(VDIDNumberListActivity.this, IntroduceVDIDActivity.class);
				// Passes the shared list as it stands after this screen's edits.
				intent.putStringArrayListExtra("bindable_country", bindable_country);
				intent.putExtra("type", "MOBO");
				startActivity(intent);
			}
		});

		return layout;
	}

	@Override
	public void requestSuccess(RequestResult result) {
		// With no stored local number every result is ignored, so message 564 is never posted and
		// no refresh happens.
		if(Util.getSharedPreferences().getString("local_number", "").equals("")){
			
		}else{
			switch (result.TAG) {
			case CANCELVOICEMAIL_TAG:
				myApplication.account.isopenvoicemail = false;
				setVoicemailSwitch(false);
				break;
			case ACTIVEVOICEMAIL_TAG:
				myApplication.account.isopenvoicemail = true;
				setVoicemailSwitch(true);
				break;
			case GETAPPVDIDINFO_TAG:
				// The reply is written to the database before 564 is sent, so refreshData reads
				// the updated rows.
				didNumber.resolveMyVDIDInfo(result.data);
				handler.sendEmptyMessage(564);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void requestFailed(RequestResult result) {
		// Only the voicemail requests report failure; the switch keeps its old state because
		// setVoicemailSwitch is not called.
		switch (result.TAG) {
		case CANCELVOICEMAIL_TAG:
		case ACTIVEVOICEMAIL_TAG:
			// MyHttp answers on the handler's (main) thread, so the toast is shown directly.
			CustomToast.makeText(this,
					R.string.voicemail_set_fail,
					Toast.LENGTH_LONG,0).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void requestException(Exception e) {
		
	}
	
	// True when the stored DIDs and the displayed list differ, or either is empty
	public boolean isLoad(){
		// Each stored DID must have a shown entry with the same DID and number type, and then each
		// shown entry must match a stored one; the first unmatched entry returns true. Counts are
		// not compared: stored [A, A] against shown [A] gives false.
		boolean ret = true;
		List<DID> dids = didNumber.getDid(Util.getSharedPreferences()
				.getString("local_number", ""));
		if(dids.size() == 0 || lists.size() ==0)
			return ret;
		for(int i = 0 ; i < dids.size(); i++){
			ret = true;
			for(int j = 0 ; j < lists.size(); j++){
				if(dids.get(i).getDID().equals(lists.get(j).getDID())
                   && 	dids.get(i).getNumberType().equals(lists.get(j).getNumberType())){
					ret = false;
					break;
				}
			}
			if(ret)
				return ret;
		}
		for(int i = 0; i < lists.size(); i++){
			ret = true;
			for(int j = 0 ; j < dids.size(); j++){
				if(lists.get(i).getDID().equals(dids.get(j).getDID())
	                    && 	lists.get(i).getNumberType().equals(dids.get(j).getNumberType())){
					ret = false;
					break;
				}
			}
			if(ret)
				return ret;
		}
		return ret;
	}
	
	public void refreshData(){
		list1.clear();
		bindable_country.clear();

		// Rebuilds the list from the comma-separated preference instead of intent extras; empty
		// pieces are skipped, so "US,,GB" gives [US, GB] and an empty value gives an empty list.
		String [] str = Util.getSharedPreferences().getString("bindable_country", "").split(",");

		for (int i = 0; i < str.length; i++) {
			if (!str[i].equals("")) {
				bindable_country.add(str[i]);
			}
		}
		
		// As in showActivity, countries already held by MOBO numbers are removed.
		list1 = didNumber.getMoboDid(Util.getSharedPreferences()
				.getString("local_number", ""), "MOBO");
		for (int i = 0; i < list1.size(); i++) {
			bindable_country.remove(list1.get(i).getNationcode());
		}
		lists = didNumber.getDid(Util.getSharedPreferences()
				.getString("local_number", ""));
		adapter = new NumberAdapter(this.getApplicationContext(), lists, false);
		lv_number.setAdapter(adapter);
		Util.setListViewHeightBasedOnChildren(lv_number);
		if(lists.size() == 0){
			voicemailIntro.setVisibility(View.GONE);
		}else{
			voicemailIntro.setVisibility(View.VISIBLE);
		}
		if (bindable_country.size() != 0) {
			// isExist keeps a second box from being added on a repeated refresh.
			if(!isExist){
				LayoutParams layoutParam = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParam.addRule(RelativeLayout.BELOW,R.id.intro_voip_to_mail);
				layoutParam.setMargins(17, 40, 17, 0);
				relative_numbermore.addView(createLayout(), layoutParam);
			}
			
		}else{
			// the added "Add more" box sits at child index 3
			if(relative_numbermore.getChildCount() > 3){
				relative_numbermore.removeViewAt(3);
				// Reset so a later refresh can add the box again if countries become bindable.
				isExist = false;
			}
		}
	}
	
	
	/**
	 * The on and off backgrounds swap places depending on the state; adapter is null when init
	 * calls this before showActivity has built it.
	 */
	private void setVoicemailSwitch(boolean openvoicemail){
		if(openvoicemail){
			voiceMail_slipswitch.setImageResource(R.drawable.bg_switch_on,
					R.drawable.bg_switch_off, R.drawable.btn_switch);
			voiceMail_slipswitch.updateSwitchState(true);
		}else{
			voiceMail_slipswitch.setImageResource(R.drawable.bg_switch_off,
					R.drawable.bg_switch_on, R.drawable.btn_switch);
			voiceMail_slipswitch.updateSwitchState(false);
		}
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
}
