/*
 * Presents one introduction page per country code in the "bindable_country" intent list, inside a
 * paging ScrollLayout with a row of dots and a select button. updatelayout adds a page and a dot
 * for each "CN", "HK", "TW" or "KR" entry. Releasing a touch posts message 0x0101, and the handler
 * passes the current screen to showImage. showImage calls iconCN, iconHk, iconTW or iconKR, which
 * set the dots, the button label and the country the button opens in ChooseVDIDNumber. Flurry
 * events record time on screen, back presses and button taps. A response tagged 1 through the
 * IMyHttp callbacks can add codes from a JSON list.
 */
package com.galrivio.softphone.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.util.Flurry;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.view.ScrollLayout;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntroduceVDIDActivity extends BaseActivity implements
	OnClickListener, IMyHttp {
	ImageView back;
	TextView title;
	ScrollLayout show_country;
	LinearLayout scroll_tag;
	MyHttp myHttp;
	Handler handler;
	/**
	 * img1 to img4 are the dots for CN, HK, TW and KR, in that fixed order. Their visibility
	 * records which countries have pages, and onCreate and showImage read it to map screens to
	 * countries.
	 */
	ImageView img1, img2, img3, img4;
	String type;
	Button btn_selected;
	/**
	 * onCreate replaces this list with the intent's list, and requestSuccess appends to whichever
	 * list is then held.
	 */
	List<String> select_country = new ArrayList<String>();
	Configuration config;
	Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce_did);
		init();

		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0x0101) {
					showImage(show_country.getCurScreen() + 1);
				}
			};
		};
		// MyHttp receives the handler that exists at this point, together with this activity as
		// its IMyHttp callback.
		myHttp = new MyHttp(IntroduceVDIDActivity.this, this, handler);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		select_country = intent.getStringArrayListExtra("bindable_country");
		// Returning false leaves every event to ScrollLayout so it still scrolls. On ACTION_UP the
		// 0x0101 message is queued rather than handled inline, so showImage runs after this touch
		// event has been dispatched.
		show_country
				.setOnTouchListener(new android.view.View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						switch (arg1.getAction()) {
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
							Message msg = new Message();
							msg.what = 0x0101;
							handler.sendMessage(msg);
							break;
						case MotionEvent.ACTION_CANCEL:
							break;
						}
						return false;
					}
				});
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0x0101) {
					showImage(show_country.getCurScreen() + 1);
				}
			};
		};
		show_country
				.setOnTouchListener(new android.view.View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						switch (arg1.getAction()) {
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
							Message msg = new Message();
							msg.what = 0x0101;
							handler.sendMessage(msg);
							break;
						case MotionEvent.ACTION_CANCEL:
							break;
						}
						return false;
					}
				});
		// updatelayout must run before the checks below, because it is what makes the dots
		// visible. The first visible dot, in CN, HK, TW, KR order, then picks the initial button
		// target.
		updatelayout(select_country);

		if (img1.getVisibility() == View.VISIBLE) {
			iconCN();
		} else if (img2.getVisibility() == View.VISIBLE) {
			iconHk();
		} else if (img3.getVisibility() == View.VISIBLE) {
			iconTW();
		} else if (img4.getVisibility() == View.VISIBLE) {
			iconKR();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The timed event starts in onStart and ends in onStop, so it covers the time the screen
		// is visible.
		Flurry.logEvent("introduceVDID", true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Flurry.endTimedEvent("introduceVDID");
	}

	public void init() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		show_country = (ScrollLayout) findViewById(R.id.show_country);
		scroll_tag = (LinearLayout) findViewById(R.id.scroll_tag);
		btn_selected = (Button) findViewById(R.id.btn_selected);
		back.setOnClickListener(this);
		res = getResources();
		config = res.getConfiguration();

		// The dots are created in code with the application context and start GONE. They become
		// visible only when updatelayout adds the matching country.
		img1 = new ImageView(getApplicationContext());
		img1.setVisibility(View.GONE);
		img2 = new ImageView(getApplicationContext());
		img2.setVisibility(View.GONE);
		img3 = new ImageView(getApplicationContext());
		img3.setVisibility(View.GONE);
		img4 = new ImageView(getApplicationContext());
		img4.setVisibility(View.GONE);

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	public void back(View v) {
		onBackPressed();
	}

	@Override
	public void requestSuccess(RequestResult result) {
		// For TAG 1, each VDIDMODULELIST entry whose MODULETYPE contains "DID" contributes the
		// text before it; "KRDID" gives "KR" and "DID" gives "". The whole list is then laid out
		// again. A JSON error is caught and ignored, and any codes added before it stay in the
		// list without a relayout.
		switch (result.TAG) {
		case 1:
			try {
				JSONObject jsObject = new JSONObject(result.data);
				JSONArray jsArray = jsObject.getJSONArray("VDIDMODULELIST");
				for (int i = 0; i < jsArray.length(); i++) {

					JSONObject jsstObject = (JSONObject) jsArray.opt(i);
					String MODULETYPE = jsstObject.getString("MODULETYPE");
					if (MODULETYPE.contains("DID")) {
						int d = 0;
						d = MODULETYPE.indexOf("DID");
						MODULETYPE = MODULETYPE.substring(0, d);
						select_country.add(MODULETYPE);
					}
				}
				updatelayout(select_country);
			} catch (Exception e) {

			}
			break;

		default:
			break;
		}

	}

	@Override
	public void requestFailed(RequestResult result) {

	}

	@Override
	public void requestException(Exception e) {

	}

	public void getSelectCountry() {}
	/**
	 * Entries are handled in list order, and only the four exact codes add a page and a dot; other
	 * strings and an empty list add nothing. A dot's background starts dark only if no dot earlier
	 * in the fixed CN, HK, TW, KR order is visible yet. For ["HK","KR"], HK gets the dark
	 * background and KR gets white, because img2 is already visible. These calls set backgrounds,
	 * while the icon methods set the image drawn on top.
	 */
	public void updatelayout(List<String> select_country) {
		if (select_country.size() > 0) {
			for (int i = 0; i < select_country.size(); i++) {
				if (select_country.get(i).equals("CN")) {
					View show = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.introduce_cn, null);
					img1.setVisibility(View.VISIBLE);
					img1.setBackgroundResource(R.drawable.bottomtab_bot_black);
					scroll_tag.addView(img1);
					show_country.addView(show);
				} else if (select_country.get(i).equals("HK")) {
					View show = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.introduce_hk, null);
					img2.setVisibility(View.VISIBLE);
					if (img1.getVisibility() == View.VISIBLE) {
						img2.setBackgroundResource(R.drawable.bottomtab_bot_white);
					} else {
						img2.setBackgroundResource(R.drawable.bottomtab_bot_black);
					}
					scroll_tag.addView(img2);
					show_country.addView(show);
				} else if (select_country.get(i).equals("TW")) {
					View show = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.introduce_tw, null);
					img3.setVisibility(View.VISIBLE);
					if (img1.getVisibility() == View.VISIBLE
							|| img2.getVisibility() == View.VISIBLE) {
						img3.setBackgroundResource(R.drawable.bottomtab_bot_white);
					} else {
						img3.setBackgroundResource(R.drawable.bottomtab_bot_black);
					}
					scroll_tag.addView(img3);
					show_country.addView(show);
				} else if (select_country.get(i).equals("KR")) {
					View show = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.introduce_kr, null);
					img4.setVisibility(View.VISIBLE);
					if (img1.getVisibility() == View.VISIBLE
							|| img2.getVisibility() == View.VISIBLE
							|| img3.getVisibility() == View.VISIBLE) {
						img4.setBackgroundResource(R.drawable.bottomtab_bot_white);
					} else {
						img4.setBackgroundResource(R.drawable.bottomtab_bot_black);
					}
					scroll_tag.addView(img4);
					show_country.addView(show);
				}
			}
		}
	}

	/**
	 * i is the 1-based screen number. The country is found by assuming pages follow CN, HK, TW, KR
	 * order with absent countries skipped. For example, with HK, TW and KR present, screen 2 takes
	 * the branch where img1 is hidden, img2 visible and img3 visible, and calls iconTW. Screen 3
	 * finds that img1 and img2 are not both visible, sees img3 visible, and calls iconKR.
	 */
	public void showImage(int i) {
		switch (i) {
		case 1:
			if (img1.getVisibility() == View.VISIBLE) {
				iconCN();
			} else if (img2.getVisibility() == View.VISIBLE) {
				iconHk();
			} else if (img3.getVisibility() == View.VISIBLE) {
				iconTW();
			} else if (img4.getVisibility() == View.VISIBLE) {
				iconKR();
			}
			break;
		case 2:
			if (img1.getVisibility() == View.VISIBLE) {
				if (img2.getVisibility() == View.VISIBLE) {
					iconHk();
				} else {
					if (img3.getVisibility() == View.VISIBLE) {
						iconTW();
					} else {
						if (img4.getVisibility() == View.VISIBLE) {
							iconKR();
						}
					}
				}
			} else {
				if (img2.getVisibility() == View.VISIBLE) {
					if (img3.getVisibility() == View.VISIBLE) {
						iconTW();
					} else {
						if (img4.getVisibility() == View.VISIBLE) {
							iconKR();
						}
					}
				} else {
					if (img3.getVisibility() == View.VISIBLE
							&& img4.getVisibility() == View.VISIBLE) {
						iconKR();
					}
				}
			}

			break;
		case 3:
			if (img1.getVisibility() == View.VISIBLE
					&& img2.getVisibility() == View.VISIBLE) {
				if (img3.getVisibility() == View.VISIBLE) {
					iconTW();
				} else {
					if (img4.getVisibility() == View.VISIBLE) {
						iconKR();
					}
				}
			} else {
				if (img3.getVisibility() == View.VISIBLE) {
					iconKR();
				}
			}
			break;
		case 4:
			if (img3.getVisibility() == View.VISIBLE) {
				iconKR();
			}
		default:
			break;
		}
	}

	/**
	 * Makes the CN dot dark and the others white, and sets the button label. The button then opens
	 * ChooseVDIDNumber with nationCode "CN" and the intent's type. Each icon method replaces the
	 * previous listener, so the button always targets the country chosen last. The other three
	 * icon methods follow the same pattern with their own code.
	 */
	public void iconCN() {

		img1.setImageResource(R.drawable.bottomtab_bot_black);
		img2.setImageResource(R.drawable.bottomtab_bot_white);
		img3.setImageResource(R.drawable.bottomtab_bot_white);
		img4.setImageResource(R.drawable.bottomtab_bot_white);
		btn_selected.setText(R.string.introduce_did_china);
		btn_selected.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntroduceVDIDActivity.this,
						ChooseVDIDNumber.class);
				intent.putExtra("nationCode", "CN");
				intent.putExtra("type", type);

				startActivity(intent);
				setSelectFlurry();
			}
		});
	}

	public void iconHk() {

		img1.setImageResource(R.drawable.bottomtab_bot_white);
		img2.setImageResource(R.drawable.bottomtab_bot_black);
		img3.setImageResource(R.drawable.bottomtab_bot_white);
		img4.setImageResource(R.drawable.bottomtab_bot_white);

		btn_selected.setText(R.string.introduce_did_hk);
		btn_selected.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntroduceVDIDActivity.this,
						ChooseVDIDNumber.class);
				intent.putExtra("nationCode", "HK");
				intent.putExtra("type", type);

				startActivity(intent);
				setSelectFlurry();
			}
		});
	}

	public void iconTW() {

		img1.setImageResource(R.drawable.bottomtab_bot_white);
		img2.setImageResource(R.drawable.bottomtab_bot_white);
		img3.setImageResource(R.drawable.bottomtab_bot_black);
		img4.setImageResource(R.drawable.bottomtab_bot_white);
		btn_selected.setText(R.string.introduce_did_tw);
		btn_selected.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntroduceVDIDActivity.this,
						ChooseVDIDNumber.class);
				intent.putExtra("nationCode", "TW");
				intent.putExtra("type", type);

				startActivity(intent);
				setSelectFlurry();
			}
		});
	}

	public void iconKR() {

		img1.setImageResource(R.drawable.bottomtab_bot_white);
		img2.setImageResource(R.drawable.bottomtab_bot_white);
		img3.setImageResource(R.drawable.bottomtab_bot_white);
		img4.setImageResource(R.drawable.bottomtab_bot_black);
		btn_selected.setText(R.string.introduce_did_kr);
		btn_selected.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntroduceVDIDActivity.this,
						ChooseVDIDNumber.class);
				intent.putExtra("nationCode", "KR");
				intent.putExtra("type", type);

				startActivity(intent);
				setSelectFlurry();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The back image also routes here, so every exit logs "introduceVDIDToBack" with the user
		// number before the activity finishes.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userNum", MyApplication.userNum);
		Flurry.logEvent("introduceVDIDToBack", params);
		super.onBackPressed();
	}

	public void setSelectFlurry() {
		Map<String, String> params = new HashMap<String, String>();
		// The timestamp uses the default time zone and locale. java.sql.Date is a java.util.Date
		// subclass, so SimpleDateFormat formats it like any other date. The value is sent with the
		// user number in the "introduceVDIDToBuy" event.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		params.put("userNum", MyApplication.userNum);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		params.put("date", str);
		DialerLog.d("vdidlog", "时间：" + formatter.format(curDate));
		Flurry.logEvent("introduceVDIDToBuy", params);

	}

}
