package com.galrivio.softphone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.CallLogBean;
import com.galrivio.softphone.util.CallOperation_v2;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.util.callloginfoAdapter;

import java.util.ArrayList;

/**
 * Details of one recent-calls entry (opened from its info icon): the name and number, every call
 * with that number, a call button, and for a saved contact a link to the contact page. Extras:
 * "CallLogBean" (list holding the entry), "ContactID" ("-1" or "" when no contact),
 * "ContactName".
 */
public class CallLogInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Number of the entry last shown here, "" when none. ContactNumber_Adapter highlights the
	 * contact numbers it contains.
	 */
	public static String callNumber = "";

	private String contactId;
	private CallOperation_v2 callOperation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_callloginfo);

		Intent intent = getIntent();
		ArrayList<CallLogBean> beans = intent.getParcelableArrayListExtra("CallLogBean");
		CallLogBean callLog = beans.get(0);
		contactId = intent.getStringExtra("ContactID");
		callNumber = callLog.getCallLogCallsNumber();
		callOperation = new CallOperation_v2(this);

		ImageView back = (ImageView) findViewById(R.id.ui_callloginfo_back);
		back.setOnClickListener(this);
		TextView name = (TextView) findViewById(R.id.ui_callloginfo_name);
		name.setText(intent.getStringExtra("ContactName"));
		TextView number = (TextView) findViewById(R.id.ui_callloginfo_number);
		number.setText(callNumber);
		Button call = (Button) findViewById(R.id.ui_callloginfo_call);
		call.setOnClickListener(this);
		Button contact = (Button) findViewById(R.id.ui_callloginfo_contact);
		contact.setOnClickListener(this);
		if (contactId == null || contactId.equals("") || contactId.equals("-1")) {
			contact.setVisibility(View.GONE);
		}

		ListView history = (ListView) findViewById(R.id.ui_callloginfo_list);
		history.setAdapter(new callloginfoAdapter(this, getHistory(callNumber)));
	}

	/**
	 * Every stored call with this number, newest first.
	 */
	private ArrayList<CallLogBean> getHistory(String phoneNumber) {
		ArrayList<CallLogBean> history = new ArrayList<CallLogBean>();
		ArrayList<CallLogBean> all = DBAdapter.getInstance(this).getCallLogs(
				getResources().getStringArray(R.array.number_type));
		for (CallLogBean bean : all) {
			if (phoneNumber.equals(bean.getCallLogCallsNumber())) {
				history.add(bean);
			}
		}
		return history;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ui_callloginfo_back:
			finish();
			break;
		case R.id.ui_callloginfo_call:
			if (Util.callClick()) {
				MyApplication.CallPage = "CallPage_CallLog";
				callOperation.makeCall(callNumber, null);
			}
			break;
		case R.id.ui_callloginfo_contact:
			Intent intent = new Intent(this, ContactUserInfoActivity.class);
			intent.putExtra("contact", contactId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
