/*
 * Lets the user pick a login country from a fixed list of five and sends the choice to
 * LoginActivity. onCreate reads the current code, name, flag and phone from the intent, fills
 * lists through addCountryInfo, and gives the rows and current code to SelectLoginCountryAdapter.
 * Tapping a row starts LoginActivity with that row's values. The back arrow and the Back key start
 * it with the values received, so the phone number travels on either way. Each path finishes this
 * activity rather than returning through the back stack.
 */
package com.galrivio.softphone.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.Countryinfo;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.SelectLoginCountryAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectLoginCountry extends Activity implements View.OnClickListener {
	/**
	 * Values received from the caller, sent back unchanged when the user leaves without choosing.
	 */
	private String countryCode;
	private String countryName;
	RelativeLayout title;
	LinearLayout selectlogincountry_layout;
	ImageView back;
	private int countryFlag;
	SelectLoginCountryAdapter adapter;
	private ListView lv_country;
	/**
	 * Rows in display order; list view positions index straight into this list.
	 */
	private List<Countryinfo> lists = new ArrayList<Countryinfo>();
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectlogincountry);
		Intent intent = getIntent();
		countryCode = intent.getStringExtra("country_code");
		countryName = intent.getStringExtra("country_name");
		// A drawable resource id, or 0 when the extra is absent.
		countryFlag = intent.getIntExtra("country_flag", 0);
		phone = intent.getStringExtra("phone");
		addCountryInfo();
		init();

		adapter = new SelectLoginCountryAdapter(
				getApplicationContext(), lists,
				countryCode);
		lv_country.setAdapter(adapter);
		// Only the field is cleared; the ListView keeps its own reference to the adapter.
		adapter = null;
		lv_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Highlights the tapped row before leaving the screen.
				UIControl.setViewBackGroundRes(view,
						"bg_row_info_mouseover_1.webp", null, null);
				Intent intent = new Intent(SelectLoginCountry.this,
						LoginActivity.class);
				// Uses the same extra keys this screen was started with, plus
				// from=SelectLoginCountry so LoginActivity can tell where it came from.
				intent.putExtra("country_code", lists.get(position)
						.getCountrycode());
				intent.putExtra("country_flag", lists.get(position)
						.getCountryflag());
				intent.putExtra("country_name", lists.get(position)
						.getCountryname());
				intent.putExtra("from", "SelectLoginCountry");
				intent.putExtra("phone", phone);
				startActivity(intent);
				// Finishing means Back from LoginActivity does not return here.
				finish();
			}
		});
	}

	private void init() {
		back = (ImageView) findViewById(R.id.backId);
		back.setOnClickListener(this);
		TextView name = (TextView) findViewById(R.id.nameId);
		name.setText(R.string.selectlogincountry_title);
		lv_country = (ListView) findViewById(R.id.lv_country);
		TextView studyTV = (TextView)findViewById(R.id.intro);
		title = (RelativeLayout) findViewById(R.id.actionId);
		selectlogincountry_layout = (LinearLayout) findViewById(R.id.selectlogincountry_layout);
		UIControl.setViewBackGroundRes(selectlogincountry_layout, "bg_public_white.webp",
				null, null);
		UIControl.setViewBackGroundRes(title, "bg_navbar.webp", null, null);
		UIControl.setViewBackGroundRes(back, "back_view.xml",
				"btn_top_left_mouseout_1.webp",
				"btn_top_left_mouseover_1.webp");
		name.setTextColor(UIControl.createColorSelector(this,
				"common_navbar_title", ""));
		studyTV.setTextColor(UIControl.createColorSelector(this,
				"common_onecolor", ""));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the three views styled in init to UIControl.clearCache once the activity is torn
		// down.
		UIControl.clearCache(selectlogincountry_layout, title, back);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.backId:
			Intent intent = new Intent(SelectLoginCountry.this,
					LoginActivity.class);
			intent.putExtra("country_code", countryCode);
			intent.putExtra("country_name", countryName);
			intent.putExtra("country_flag", countryFlag);
			intent.putExtra("from", "SelectLoginCountry");
			intent.putExtra("phone", phone);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	public void addCountryInfo() {
		Countryinfo info = new Countryinfo();
		// USA and Canada use codes "1USA" and "1CAN", so codes are not plain numbers; the others
		// are 61, 86 and 65.
		info.setCountrycode("1USA");
		info.setCountryname(getResources().getString(R.string.country_usa));
		info.setCountryflag(R.drawable.flag_small_us);
		Countryinfo info1 = new Countryinfo();
		info1.setCountrycode("1CAN");
		info1.setCountryname(getResources().getString(R.string.country_canada));
		info1.setCountryflag(R.drawable.flag_small_ca);
		Countryinfo info2 = new Countryinfo();
		info2.setCountrycode("61");
		info2.setCountryname(getResources().getString(R.string.country_australia));
		info2.setCountryflag(R.drawable.flag_small_au);
		Countryinfo info3 = new Countryinfo();
		info3.setCountrycode("86");
		info3.setCountryname(getResources().getString(R.string.country_china));
		info3.setCountryflag(R.drawable.flag_small_cn);
		Countryinfo info4 = new Countryinfo();
		info4.setCountrycode("65");
		info4.setCountryname(getResources().getString(R.string.country_singapore));
		info4.setCountryflag(R.drawable.flag_small_sg);
		lists.add(info);
		lists.add(info1);
		lists.add(info2);
		lists.add(info3);
		lists.add(info4);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first key-down of Back (repeat count 0) is handled, by returning to
		// LoginActivity with the original values. super.dispatchKeyEvent is never called and every
		// event returns false, so no key event is passed on to this screen's views.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(SelectLoginCountry.this,
					LoginActivity.class);
			intent.putExtra("country_code", countryCode);
			intent.putExtra("country_name", countryName);
			intent.putExtra("country_flag", countryFlag);
			intent.putExtra("from", "SelectLoginCountry");
			intent.putExtra("phone", phone);
			startActivity(intent);
			finish();
		}
		return false;
	}
}
