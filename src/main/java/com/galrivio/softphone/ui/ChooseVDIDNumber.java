/*
 * Shows a list of candidate virtual numbers for one country and lets the user buy one. On creation
 * it reads the nation code and type from the launching intent, resolves the country letters and
 * flag, and posts a request tagged 1 that asks for five numbers; requestSuccess fills vDIDNumbers
 * and the price from the reply. Tapping a row records it in selectPosition and selectNumber, and
 * the adapter reveals that row's buy button. Confirming the purchase dialog posts a bind request
 * tagged 2. When that request succeeds, the number is stored in the local database and the success
 * screen opens; when it fails, a toast shows and the settings and account screens reopen.
 */
package com.galrivio.softphone.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DID_SpeedDialDBTool;
import com.galrivio.softphone.entity.DID;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.Phone;
import com.galrivio.softphone.util.Flurry;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.view.BBDialog;
import com.galrivio.softphone.view.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择VDID 号码的界面
 *
 */
public class ChooseVDIDNumber extends BaseActivity implements IMyHttp {

	/** 国家码 **/
	private String nationCode;
	/** 类型，是BB,还是普通 **/
	private String type;
	/** 用来动画 **/
	private Animation buttonIn, buttonOut;
	/** 当前选中的位置 **/
	private int selectPosition = -1;
	/** 先前选中的位置 **/
	private int preSelectPosition = -1;
	/** vdid的国家码，前两个字母 **/
	private String countryCode;
	/** vdid 号码列表 **/
	private List<String> vDIDNumbers;
	/** 选择vdid 号码的列表 **/
	private ListView list;
	/** 适配器 **/
	private NumberAdapter adapter;
	/**
	 * Displays the billing description taken from the number-list reply.
	 */
	private TextView priceView;
	/**
	 * Billing text, lowercased with the English locale, set by the tag-1 reply and passed into the
	 * purchase dialog message.
	 */
	private String price;

	/** 用户的编号 **/
	private String accountId;

	/** 选中的号码 **/
	private String selectNumber;
	MyApplication myApplication;

	private final String TAG = "ChooseNumber";

	/**
	 * Created with the activity and passed to each MyHttp request built here.
	 */
	private Handler myHandler = new Handler();

	private ImageView vDIDFlag;
	private TextView vDIDCountry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_vdid_number);

		// Created before initView so the adapter's getCount, which reads its size, has a list to
		// count before any reply arrives.
		vDIDNumbers = new ArrayList<String>();
		myApplication = (MyApplication) getApplication();

		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		nationCode = intent.getStringExtra("nationCode");
		type = intent.getStringExtra("type");
		// Util.getCountry maps the nation code to the country letters; both codes are then used
		// for the flag, the country name and every request body.
		countryCode = (String) Util.getCountry().get(nationCode);
		int flag = Util.getflag(countryCode, nationCode, "big");
		vDIDFlag = (ImageView) findViewById(R.id.vdid_flag);
		vDIDFlag.setImageResource(flag);
		vDIDCountry = (TextView) findViewById(R.id.vdid_country);

		// 国家名称
		String countryName = Util.getCountryName(this, countryCode, nationCode);
		vDIDCountry.setText(countryName + getString(R.string.choose_country_suffix));

		list = (ListView) findViewById(R.id.choose_numbers);
		adapter = new NumberAdapter(this);
		list.setAdapter(adapter);
		buttonIn = AnimationUtils.loadAnimation(this, R.anim.button_in);
		buttonOut = AnimationUtils.loadAnimation(this, R.anim.button_out);

		priceView = (TextView) findViewById(R.id.price);

		// 获取VDID 号码，给用户选择
		MyHttp myhttp = new MyHttp(this, this, myHandler);
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Falls back to an empty string when no account id is saved, and that value is still sent.
		accountId = Util.getSharedPreferences().getString("accountid", "");
		paramsMap.put("accountId", accountId);

		// nationCode,国家码 比如美国是 1
		// countryCode 国家码，比如美国就是 us
		// DID 就是你想指定的号码，现在可以给个空
		paramsMap.put("vdid", "{\"NationCode\":\"" + nationCode + "\"" + "," + "\"CountryCode\":\"" + countryCode
				+ "\"" + "," + "\"DID\":\"" + "" + "\"}");
		// count 获取号码的个数
		paramsMap.put("count", "5");

		// Asks for fresh numbers; together with the count of 5 this fills the list the user picks
		// from.
		paramsMap.put("getNewVDID", "true");

		// language
		paramsMap.put("language", "en");

		// The 1 is the tag that requestSuccess and requestFailed switch on; the purchase requests
		// use 2.
		MyHttpRequestParams params = new MyHttpRequestParams("https://appservice.softphone-provider.example/AppMobileV2/Mercury/SelectVDID", "POST",
				paramsMap, null, 1, true, true);
		myhttp.startRequest(params);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the row that is already selected does nothing. Otherwise the old
				// selection moves to preSelectPosition so getView can animate its buy button out
				// while the new row's button animates in.
				if (selectPosition != position) {
					preSelectPosition = selectPosition;
					selectPosition = position;
					selectNumber = vDIDNumbers.get(position);
					adapter.notifyDataSetChanged();
				}

			}
		});

	}

	/**
	 * 设置购买VDID的点击事件
	 *
	 */
	class BuyVdidListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 弹出提示对话框
			BBDialog.Builder builder = new BBDialog.Builder(ChooseVDIDNumber.this);
			builder.setTitle(R.string.buy_dialog_title);
			// Passes the country label, the chosen number and the price, in that order, as the
			// format arguments of the dialog message.
			builder.setMessage(
					String.format(getString(R.string.buy_dialog_message), vDIDCountry.getText(), selectNumber, price));
			// The positive slot only closes the dialog; the purchase runs from the negative slot
			// below.
			builder.setPositiveButton(R.string.bb_dialog_negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.setNegativeButton(R.string.bb_dialog_position1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyHttp myhttp = new MyHttp(ChooseVDIDNumber.this, ChooseVDIDNumber.this, myHandler);
					Map<String, String> paramsMap = new HashMap<String, String>();
					// The type comes from the intent extra. "BB" binds without phone data; any
					// other value also sends the user's saved phone, serialized to JSON with Gson
					// from a Phone object.
					if (type.equals("BB")) {
						paramsMap.put("accountId", accountId);
						paramsMap.put("vdid", "{\"NationCode\":\"" + nationCode + "\"" + "," + "\"CountryCode\":\""
								+ countryCode + "\"" + "," + "\"DID\":\"" + selectNumber + "\"}");
						MyHttpRequestParams params = new MyHttpRequestParams(
								"https://appservice.softphone-provider.example/AppMobileV2/Mercury/BBBindVDID", "POST", paramsMap, null, 2, true, false);
						myhttp.startRequest(params);
					} else {

						paramsMap.put("accountId", accountId);
						paramsMap.put("vdid", "{\"NationCode\":\"" + nationCode + "\"" + "," + "\"CountryCode\":\""
								+ countryCode + "\"" + "," + "\"DID\":\"" + selectNumber + "\"}");

						String nation_code = Util.getSharedPreferences().getString("nation_code", "");
						String country_code = Util.getSharedPreferences().getString("country_code", "");
						String local_number = Util.getSharedPreferences().getString("local_number", "");

						paramsMap.put("phone", new Gson().toJson(new Phone(country_code, local_number, nation_code)));

						MyHttpRequestParams params = new MyHttpRequestParams(
								"https://appservice.softphone-provider.example/AppMobileV2/Mercury/BindVDID", "POST", paramsMap, null, 2, true, false);
						myhttp.startRequest(params);
					}

					// The analytics event repeats the request body and always includes the phone,
					// whichever branch ran.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("accountId", accountId);
					map.put("vdid", "{\"NationCode\":\"" + nationCode + "\"" + "," + "\"CountryCode\":\""
							+ countryCode + "\"" + "," + "\"DID\":\"" + selectNumber + "\"}");

					String nation_code = Util.getSharedPreferences().getString("nation_code", "");
					String country_code = Util.getSharedPreferences().getString("country_code", "");
					String local_number = Util.getSharedPreferences().getString("local_number", "");

					map.put("phone", new Gson().toJson(new Phone(country_code, local_number, nation_code)));

					Flurry.logEvent("buyNumber", map);

					dialog.cancel();

				}
			});
			builder.create().show();

		}

	}

	/** 返回按钮 **/
	public void back(View v) {
		finish();
	}

	/** ListView 数据适配器 **/
	private class NumberAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public NumberAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			// The row count follows vDIDNumbers, so notifyDataSetChanged after the list is filled
			// or the selection changes redraws every row.
			return vDIDNumbers.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reused; the ViewHolder kept in the tag avoids repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.choose_number_item, null);
				ViewHolder newHolder = new ViewHolder();
				newHolder.isChooseImage = (ImageView) convertView.findViewById(R.id.choose_image);
				newHolder.chooseNumber = (TextView) convertView.findViewById(R.id.vdid_number);
				newHolder.buy = (Button) convertView.findViewById(R.id.buy);
				convertView.setTag(newHolder);
			}

			final ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.chooseNumber.setText(vDIDNumbers.get(position));

			// 当前选中的position
			if (position == selectPosition) {
				holder.buy.setVisibility(View.VISIBLE);
				holder.buy.startAnimation(buttonIn);
			} else if (preSelectPosition == position) {
				holder.buy.startAnimation(buttonOut);
				// The listener is set on the one shared buttonOut animation, so it hides the
				// button of the holder most recently bound in this branch.
				buttonOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						holder.buy.setVisibility(View.GONE);
					}
				});
			} else {
				holder.buy.setVisibility(View.GONE);
			}
			// Each bind attaches a new listener; the listener reads selectNumber, not this row's
			// position.
			holder.buy.setOnClickListener(new BuyVdidListener());
			return convertView;
		}

		class ViewHolder {
			TextView chooseNumber;
			ImageView isChooseImage;
			Button buy;
		}

	}

	@Override
	public void requestSuccess(RequestResult result) {
		// result.TAG is the tag given in MyHttpRequestParams: 1 for the number list, 2 for a
		// completed bind.
		switch (result.TAG) {
		case 1:
			// 解析返回的vdid号码，展示出来
			try {
				JSONObject json = new JSONObject(result.data);

				// A missing billing key throws before any number is added; because the catch only
				// prints the trace, the list stays empty.
				price = json.getJSONObject("BBBILLINGINFO").getString("BILLINGDESC").toLowerCase(Locale.ENGLISH);
				JSONArray jsonArray = json.getJSONArray("VDIDLIST");
				// Each VDIDLIST entry contributes its DID string in reply order, appended after
				// any numbers already in the list.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = (JSONObject) jsonArray.opt(i);
					vDIDNumbers.add(jObject.getString("DID"));
				}
				adapter.notifyDataSetChanged();
				priceView.setText(price);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			// 数据库保存 DID 的值
			DID_SpeedDialDBTool db = new DID_SpeedDialDBTool(this);
			// Stores the bought number with fixed MOBO routing values under the user's saved local
			// number, before the success screen opens.
			db.open();
			DID did = new DID();
			did.setCountrycode(countryCode);
			did.setDID(selectNumber);
			did.setNationcode(nationCode);
			did.setJumpto("MOBO");
			did.setTransfervoicemail("0");
			did.setNumberType("MOBO");
			String localNumber = Util.getSharedPreferences().getString("local_number", "");
			db.addDid(did, localNumber);
			db.close();
			// The success screen receives the number, the country label, the nation code and the
			// type.
			Intent intent = new Intent(ChooseVDIDNumber.this, BuyVDIDSuccess.class);
			intent.putExtra("selectNumber", selectNumber);
			intent.putExtra("countryName", vDIDCountry.getText());
			intent.putExtra("nationCode", nationCode);
			intent.putExtra("type", type);
			startActivity(intent);
			break;
		default:
			break;

		}

	}

	@Override
	public void requestFailed(RequestResult result) {
		DialerLog.d(TAG, "获取数据失败");
		// Only a failed purchase (tag 2) is handled; a failed number-list request is just logged
		// and the list stays empty.
		if (result.TAG == 2) {
			try {
				// Looper.prepare lets the toast be shown from the calling thread. It throws if
				// that thread already has a looper, and the catch then repeats the same steps
				// without starting a loop.
				Looper.prepare();
				CustomToast.makeText(getApplicationContext(), getString(R.string.buy_fail) + result.errorCode, 0, 0).show();
				// Opens settings with FLAG_ACTIVITY_CLEAR_TOP, then reuses the same intent, flag
				// included, so the account screen opens on top of settings.
				Intent intentMyListPage = new Intent(ChooseVDIDNumber.this, SettingActivity.class);
				intentMyListPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentMyListPage);

				intentMyListPage.setClass(ChooseVDIDNumber.this, MyAccountActivity.class);
				startActivity(intentMyListPage);
				// Runs this thread's message loop, which does not return until the looper quits.
				Looper.loop();
			} catch (Exception e) {
				CustomToast.makeText(getApplicationContext(), getString(R.string.buy_fail) + result.errorCode, 0, 0).show();
				Intent intentMyListPage = new Intent(ChooseVDIDNumber.this, SettingActivity.class);
				intentMyListPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentMyListPage);

				intentMyListPage.setClass(ChooseVDIDNumber.this, MyAccountActivity.class);
				startActivity(intentMyListPage);
			}
		}
	}

	@Override
	public void requestException(Exception e) {
		// Exceptions are only logged; no tag reaches this method, so the screen stays as it is.
		DialerLog.d(TAG, "获取出现异常");
	}

}
