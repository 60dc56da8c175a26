/*
 * Lists the stored SIP number records, each labelled with a contact name, or with its phone number
 * when no contact name is found. The refresh button posts the local number and country code
 * through MyHttp. A successful reply is written to the database, a CONTACT_CHANGE broadcast is
 * sent, and handler message 0 reloads the rows and notifies the adapter. Failed requests and
 * exceptions change nothing, so the list stays as it was.
 */
package com.galrivio.softphone.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.Sipinfo;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.DBUtil;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.DialerLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SipNumberListActivity extends ListActivity implements IMyHttp {
	private ImageView back, refresh;
	private LinearLayout siplistLayout;
	private RelativeLayout titlebg;
	private SimpleAdapter adapter;
	private TextView title;
	/**
	 * Records read from the database; the whole list is replaced on each reload.
	 */
	private List<Sipinfo> sipList = new ArrayList<Sipinfo>();
	/** The rows the adapter shows, rebuilt from sipList. */
	private List<HashMap<String, String>> sipListmap = new ArrayList<HashMap<String, String>>();
	/**
	 * Tags the refresh request so requestSuccess can recognise its reply.
	 */
	private final static int GETSIPNUMBERBYPHONES_TAG = 1;
	private ProgressDialog mLoadingDialog = null;
	private MyHttp myHttp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.siplist);
		siplistLayout = (LinearLayout) findViewById(R.id.siplist);
		// MyHttp reports results back to this activity through the IMyHttp callbacks.
		myHttp = new MyHttp(this, this, handler);
		UIControl.setViewBackGroundRes(siplistLayout, "bg_public_white.webp",
				null, null);
		titlebg = (RelativeLayout) findViewById(R.id.title);
		UIControl.setViewBackGroundRes(titlebg, "bg_navbar.webp", null, null);
		back = (ImageView) findViewById(R.id.back);
		UIControl.setViewBackGroundRes(back, "back_view.xml",
				"btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.recents_edit);
		title.setText("SipNumber");
		title.setTextColor(UIControl.createColorSelector(this,
				"common_twocolor", ""));
		// The first load happens before the adapter exists. The adapter keeps a reference to
		// sipListmap, so fillSipListMap must refill that same list in place and never replace it.
		sipList = DBUtil.queryAll(SipNumberListActivity.this);
		fillSipListMap();
		// The key array and the view-id array pair up by position: name goes to sip_name, and
		// phonenumber goes to country_code.
		adapter = new SimpleAdapter(this, sipListmap, R.layout.sipitem,
				new String[] { "name", "sipnumber", "memo", "phonenumber" },
				new int[] { R.id.sip_name, R.id.sip_number, R.id.memo,
						R.id.country_code });
		setListAdapter(adapter);
		refresh = (ImageView) findViewById(R.id.done);
		refresh.setVisibility(View.VISIBLE);
		UIControl.setViewBackGroundRes(refresh, "btn_edituser.xml",
				"btn_top_right_mouseout_2.webp", "btn_top_right_mouseover_2.webp");
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshSipNumber();
			}
		});
	}

	/**
	 * Rebuilds one row per record from the matching contact. A record with phone 5551234 and no
	 * named contact shows 5551234 as its name.
	 */
	private void fillSipListMap() {
		sipListmap.clear();
		for (int i = 0; i < sipList.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			Contact contact = DBAdapter.checkContactsName("", sipList.get(i)
					.getPhonenum());
			String name = contact == null ? null : contact.getName();
			if (name == null || name.equals("")) {
				map.put("name", sipList.get(i).getPhonenum());
			} else {
				map.put("name", name);
			}
			map.put("sipnumber", sipList.get(i).getSipnumber());
			map.put("memo", sipList.get(i).getMemo());
			map.put("phonenumber", sipList.get(i).getPhonenum());
			sipListmap.add(map);
		}
	}

	private void refreshSipNumber() {
		getContactSipnum();
	}

	private void getContactSipnum() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// The Phone value is a hand-built JSON-like string; local number 12345 and country
			// code 1 give { PhoneNumber:"12345",CountryCode:"1"}.
			params.put("Phone", "{ PhoneNumber:\""
					+ Util.getSharedPreferences().getString("local_number", "")
					+ "\",CountryCode:\""
					+ Util.getSharedPreferences()
							.getString("country_code", "") + "\"}");
			DialerLog.d("MainTab-time3:", System.currentTimeMillis() + "");
			myHttp.startRequest(new MyHttpRequestParams("https://app.example/AppMobileV2"
					+ "/Mercury/GetUserContactsAndSipNumberV2", "POST", params,
					null, GETSIPNUMBERBYPHONES_TAG, true, false));
		} catch (Exception e) {

		}
	}

	@Override
	public void requestSuccess(RequestResult result) {
		// The reply data is stored first and the broadcast sent before message 0 asks handler to
		// reload from the database.
		if (result.TAG == GETSIPNUMBERBYPHONES_TAG) {
			DBUtil.insertSipnum(this, result.data);
			Intent intent = new Intent();
			intent.setAction("com.galrivio.softphone.CONTACT_CHANGE");
			sendBroadcast(intent);
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void requestFailed(RequestResult result) {
	}

	@Override
	public void requestException(Exception ex) {

	}
	/**
	 * Returning false lets the Handler's own handleMessage run afterwards, which adds nothing
	 * here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				sipList = DBUtil.queryAll(SipNumberListActivity.this);
				fillSipListMap();
				adapter.notifyDataSetChanged();
			}
			return false;
		}
	});
}
