/*
 * Lets the user pick a country from a searchable, letter-indexed list and returns the choice to
 * the caller. init starts loading all countries on Config.pool while a wait dialog shows. The
 * worker copies them into countrys and signals mHandler, which on the main thread filters by the
 * current search text, sorts, builds the letter index and attaches the adapter. After that, each
 * text change refilters countrys in place and notifies the same adapter. Tapping a row sends back
 * its name, code and nation code with result code 20 and then finishes.
 */
package com.galrivio.softphone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.Country;
import com.galrivio.softphone.entity.PinyinComparator;
import com.galrivio.softphone.entity.listViewItemsHoler;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.ConfirmCountryAdapter;
import com.galrivio.softphone.util.PhoneNumberCommon;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.MyProgressDialog;
import com.galrivio.softphone.view.contactsLetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryConfirmActivity extends BaseActivity implements View.OnClickListener{
	
	private ListView codeListView;
	private ImageView back;
	RelativeLayout title;
	private TextView name;
	private EditText searchEdit;
	View view;
	contactsLetterListView letterListView;
	/**
	 * The rows on screen, rebuilt from Allcountrys on every filter, so it only ever holds Country
	 * objects, which the click handler casts back.
	 */
	private ArrayList<listViewItemsHoler> countrys = new ArrayList<listViewItemsHoler>();
	private List<Country> Allcountrys =new ArrayList<Country>();
	private MyProgressDialog dialog;
	/**
	 * Current search text, written by the text watcher and read by findCountryByTextChanged, which
	 * may store an uppercased copy.
	 */
	private String s = "";
	Handler handler;
	private ConfirmCountryAdapter countryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view=LayoutInflater.from(this).inflate(R.layout.activity_countryconfirm, null);
		UIControl.setViewBackGroundRes(view, "bg_public_white.webp", null, null);
		setContentView(view);
		initTitle();
		init();
	}

	public void initTitle(){

		title=(RelativeLayout) findViewById(R.id.navbar);
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		name=(TextView) findViewById(R.id.navbarTitleText);
		name.setText(getResources().getString(R.string.login_country));
		UIControl.setViewBackGroundRes(title, "bg_navbar.webp", null, null);
		UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
		name.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));
	}

	public void init(){

		letterListView = (contactsLetterListView) this
				.findViewById(R.id.MyLetterListView);
		codeListView = (ListView) findViewById(R.id.codeListView);
	    dialog=Util.showWaitDialog(this, true );
		// Allcountrys is replaced and countrys filled off the main thread; the views are touched
		// only after mHandler receives the message.
		Config.pool.execute(new Thread(){
			public void run(){
				Allcountrys=PhoneNumberCommon.getCountryCodeList(CountryConfirmActivity.this);
				 for(int i=0;i<Allcountrys.size();i++){
					 countrys.add(Allcountrys.get(i));
				 }
				 mHandler.sendEmptyMessage(0);
			}
		});
		
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		searchEdit=(EditText) findViewById(R.id.searchEdit);
		UIControl.setViewBackGroundRes(searchEdit, "bg_search.webp", null, null);
		searchEdit.addTextChangedListener(textWatcher);

		codeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent();
				// When a country's first letter is "#", the first character of its name is
				// stripped before the name is returned.
				intent.putExtra("CountryName", ((Country) countrys.get(position)).getFirstLetter().equals("#")?((Country) countrys.get(position)).getCountryName().substring(1):((Country) countrys.get(position)).getCountryName());
				intent.putExtra("CountryCode", ((Country) countrys.get(position)).getCountryCode());
				intent.putExtra("NationCode", ((Country) countrys.get(position)).getNationCode());
				setResult(20, intent);
				CountryConfirmActivity.this.finish();  
			}

		});
	}

	/**
	 * Built when the activity is constructed, so it runs on the main thread's looper and may touch
	 * views. Filtering here applies any text typed while the load was still running.
	 */
	Handler mHandler = new Handler(new Handler.Callback(){// 创建Handler
		@Override
		public boolean handleMessage(Message msg)  {  
			dialog.dismiss();
			findCountryByTextChanged();
			Collections.sort(countrys, new PinyinComparator());
			letterListView.setList(countrys);
			countryAdapter = new ConfirmCountryAdapter(CountryConfirmActivity.this, countrys);// 创建ListView适配器
			codeListView.setAdapter(countryAdapter);
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			CountryConfirmActivity.this.finish();
			break;

		}
	}

	private class LetterListViewListener implements
			contactsLetterListView.OnTouchingLetterChangedListener {

		int itemIndex;

		@Override
		public void onTouchingLetterChanged(String s) {
			// The letter bar's index maps a letter to a row position; a letter with no entry
			// scrolls the list to the top.
			if (letterListView.getAlphaIndexer().get(s) != null) {
				itemIndex = letterListView.getAlphaIndexer().get(s);
				codeListView.setSelection(itemIndex);
			} else {
				codeListView.setSelection(0);

			}
		}

	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			CountryConfirmActivity.this.s = s.toString();
			// Before the first load finishes there is no adapter yet; the text is kept in s and
			// applied later by mHandler.
			if (countryAdapter == null) {
				return;
			}
			findCountryByTextChanged();
			Collections.sort(countrys, new PinyinComparator());
			countryAdapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	/**
	 * Keeps a country when s equals its first letter, or appears in its code, in its name, or in
	 * its full letters with spaces removed and uppercased. When s is all ASCII letters it is
	 * uppercased first, so typing ab tests AB. Digits such as 12 are tested unchanged against
	 * codes and names.
	 */
	private void findCountryByTextChanged() {
		countrys.clear();
		boolean isLetter = isLetter_string(s);
		if (isLetter) {
			s = s.toUpperCase(Locale.getDefault());
		}
		for (int i = 0; i < Allcountrys.size(); i++) {
			Country fi = Allcountrys.get(i);
			String firstLetterStr = fi.getFirstLetter();
			String fullletter = fi.getFullLetter();
			String countrycode = fi.getCountryCode();
			String countryName = fi.getCountryName();
			if (firstLetterStr.equals(s)
					|| countrycode.contains(s)
					|| countryName.contains(s)
					|| fullletter.trim().replaceAll(" ", "")
							.toUpperCase(Locale
									.getDefault())
							.contains(s)) {
				countrys.add(fi);
			}
		}
	}

	/**
	 * True only for ASCII A to Z and a to z (codes 65 to 90 and 97 to 122); accented and other
	 * letters count as non-letters.
	 */
	private boolean isLetter_char(int c) {
		if ((c >= 97 && c <= 122) || (c >= 65 && c <= 90)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isLetter_string(String str) {
		for (int i = 0; i < str.length(); i++) {
			boolean isLetter = isLetter_char(str.codePointAt(i));
			if (!isLetter) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIControl.clearCache(title, back, searchEdit, view);
	}

}
