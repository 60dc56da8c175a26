/*
 * Converts an entered amount from a source region to a chosen target region and shows the results
 * in a recycler list. The amount (from the edit field or the launching intent), the two region
 * names and the swap flag all feed DataChange, which rebuilds the shared unitInfo list through
 * Util.currencyChange and refreshes the adapter. On each start the list is rebuilt, and a request
 * for fresh data is sent only when no fetch time is stored or the last one is more than a day old.
 * A successful reply is saved in shared preferences and posted back to the handler, which rebuilds
 * the list again. initData must run before initView, because the views show the region names it
 * sets, and setListener must create the adapter before onStart first calls DataChange.
 */
package com.galrivio.softphone.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.UnitBean;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.OptionsAdapter;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.UnitConversionAdapter;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.MyEditText;
import com.galrivio.softphone.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UnitConversionActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher, IMyHttp,
		UnitConversionAdapter.OnItemClickListener ,MyEditText.PasteListener{
	private static final String TAG = "UnitConversionActivity";
	private LinearLayout topLayout = null;
	private MyRecyclerView exchangerate_message = null;
	/**
	 * Shared with the adapter: DataChange clears and refills this same list in place, so the
	 * adapter keeps the same reference.
	 */
	private List<UnitBean> unitInfo = new ArrayList<UnitBean>();
	private UnitConversionAdapter adapter = null;
	private LinearLayoutManager mLayoutManager = null;
	private MyHttp myHttp = null;
	private MyEditText edt_amount = null;
	private TextView from_country = null;
	private ImageButton exchange = null;
	private LayoutInflater inflater = null;// 用于加载布局文件
	private RelativeLayout myFirst = null;// 自定义源国家布局文件
	private RelativeLayout mySecond = null;// 自定义目标国家布局文件
	private RelativeLayout layoutOne = null;// 源国家布局文件
	private RelativeLayout layoutTwo = null;// 目标国家布局文件
	/**
	 * Flags passed to Util.getCountryName to pick the stored source name (1) or target name (2).
	 */
	private static final int fromcourtryflag = 1;
	private static final int tocourtryflag = 2;
	private String fromCountry = null;// 源国家
	private String toCountry = null;// 目标国家
	private String unitAmount = null;// 单位金额
	/**
	 * When true, myFirst sits in the target slot and mySecond in the source slot, and
	 * ExchangeCountry passes the two regions to the converter in reverse order.
	 */
	private boolean countryChange = false;// 判断源国家与目标国家是否已切换 默认是未切换的状态 false
	private View fromView = null;// 源国家
	private View toView = null;// 目标国家
	private TextView spinnerTextView = null;// 地区选择器
	private ImageView dropDowm = null; // 地区选择器后边的下拉
	private ListView listView = null;
	private PopupWindow selectPopupWindow = null; // 地区选择器下拉框
	private OptionsAdapter optionsAdapter = null;
	/**
	 * Target choices shown in the popup: every listed region except the source, filled once by
	 * getSpinnerData.
	 */
	private List<String> dateList = new ArrayList<String>();
	private Animation dropDownAnim = null; // 地区选择器下拉框下拉
	private Animation dropUpAnim = null; // 地区选择器下拉框收起
	/**
	 * Request tag; requestSuccess only acts on results carrying this value.
	 */
	private static final int ExchangeRate = 14;
	// 时间间隔1天(以毫秒为单位)
	private final static long ExchangeRateTime_INTERVAL = 24 * 60 * 60 * 1000;
	private Button add_more = null; // 添加单位

	// popupWindow宽度
	private int pwidth;

	/**
	 * Created during construction on the main thread, so DataChange runs there when requestSuccess
	 * posts message 291; returning false leaves the message unconsumed.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 291) {
				// 数据更新
				DataChange();
			}

			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_conversion);
		initTitle();
		initData();
		initView();
		setListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 判断当前是否需要访问服务器(时间上的过滤)
		IsRequest();
	}

	/**
	 * 初始化单位金额
	 */
	private void initData() {
		edt_amount = (MyEditText) findViewById(R.id.edt_amount);
		edt_amount.setPasteListener(this);
		// 从工具界面上传过来的单位金额 默认为空
		Intent intent = getIntent();
		if (intent != null) {
			String amount = intent.getStringExtra("unitAmount");
			if (TextUtils.isEmpty(amount)) {
				unitAmount = "";
			} else {
				unitAmount = Util.KillZero(amount);
				edt_amount.setText(unitAmount);
			}
		} else {
			unitAmount = "";
		}
		fromCountry = Util.getCountryName(this, fromcourtryflag);
		// getSpinnerData also fills dateList as a side effect; the list is never cleared, so a
		// second call would append duplicates.
		toCountry = getSpinnerData(fromCountry);
	}

	private void initView() {
		inflater = getLayoutInflater();
		fromView = inflater.inflate(R.layout.from_item, null);
		toView = inflater.inflate(R.layout.to_item, null);
		
		topLayout = (LinearLayout) findViewById(R.id.top_layout);
		exchangerate_message = (MyRecyclerView) findViewById(R.id.exchangerate_message);
		mLayoutManager = new LinearLayoutManager(this);
		exchangerate_message.setLayoutManager(mLayoutManager);
		from_country = (TextView) fromView.findViewById(R.id.from_country);
		exchange = (ImageButton) findViewById(R.id.exchange);
		exchange.setBackgroundResource(R.drawable.icon_convert);
		myFirst = (RelativeLayout) fromView.findViewById(R.id.myFirst);
		layoutOne = (RelativeLayout) findViewById(R.id.from_layout);
		// Each slot is emptied before it gets its panel, so each slot holds exactly one panel,
		// which ExchangeLayout relies on.
		layoutOne.removeAllViews();
		layoutOne.addView(myFirst);
		mySecond = (RelativeLayout) toView.findViewById(R.id.mySecond);
		layoutTwo = (RelativeLayout) findViewById(R.id.to_layout);
		layoutTwo.removeAllViews();
		layoutTwo.addView(mySecond);
		spinnerTextView = (TextView)toView.findViewById(R.id.edittext);
		dropDowm = (ImageView) toView.findViewById(R.id.btn_select);
		
		// Only the target panel opens the region popup; a click on the source label falls to the
		// default branch of onClick and just hides the keyboard.
		mySecond.setOnClickListener(this);
		
		add_more = (Button) findViewById(R.id.add_more); // 添加单位
		add_more.setOnClickListener(this);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		// The arrow turns 0 to 180 degrees on open and 180 to 360 on close; setFillAfter keeps the
		// end angle, so the arrow stays flipped while the popup is open.
		dropDownAnim = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		dropDownAnim.setDuration(300);
		dropDownAnim.setInterpolator(linearInterpolator);
		dropDownAnim.setFillAfter(true);
		dropUpAnim = new RotateAnimation(180, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		dropUpAnim.setInterpolator(linearInterpolator);
		dropUpAnim.setDuration(300);
		dropUpAnim.setFillAfter(true);
		from_country.setText(fromCountry);
		spinnerTextView.setText(toCountry);

	}

	/**
	 * 添加监听
	 */
	private void setListener() {
		adapter = new UnitConversionAdapter(this, unitInfo);
		exchangerate_message.setAdapter(adapter);
		UIControl.setViewBackGroundRes(edt_amount, "bg_row_info_mouseout_1.webp", null, null);
		edt_amount.setTextColor(UIControl.createColorSelector(this, "common_fourcolor", ""));
		exchange.setOnClickListener(this);
		edt_amount.addTextChangedListener(this);
		// adapter的单击监听事件
		adapter.setOnItemClickListener(this);

		topLayout.setOnClickListener(this);
		from_country.setOnClickListener(this);
		// Touching down in the list or changing its scroll state hides the soft keyboard.
		exchangerate_message.setOnTouchUtil(new MyRecyclerView.onTouchUtil() {
			@Override
			public void handlerOnTouch(MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					Util.invisibleSysKeyboard(UnitConversionActivity.this);
				}
			}
		});
		exchangerate_message
				.setOnScrollListener(new RecyclerView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
						super.onScrollStateChanged(recyclerView, newState);
						Util.invisibleSysKeyboard(UnitConversionActivity.this);
					}
				});

	}

	/**
	 * 添加title
	 */
	private void initTitle() {
		RelativeLayout title = (RelativeLayout) this.findViewById(R.id.title);
		ImageView back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(this);

		ImageView done = (ImageView) this.findViewById(R.id.done);
		done.setVisibility(View.VISIBLE);
		done.setOnClickListener(this);

		title.setOnClickListener(this);
		TextView name = (TextView) this.findViewById(R.id.name);
		name.setText(getResources().getString(R.string.tool_exchange));
		
		UIControl.setViewBackGroundRes(title, "bg_navbar.webp", null, null);
		UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
		UIControl.setViewBackGroundRes(done, "btn_tool_setting.xml", "btn_top_right_mouseout_8.webp", "btn_top_right_mouseover_8.webp");
		name.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));
		
	}

	/**
	 * 判断当前是否需要访问服务器(时间上的过滤)
	 */
	private void IsRequest() {
		// 初始化汇率
		DataChange();
		// 判断是否需要更新单位金额
		if (shouldRquuest()) {
			// The reply arrives in requestSuccess, which stores it and triggers a second rebuild.
			getCurrency();
		}
	}

	/**
	 * Asks for data on one unit of the source region's currency, resolved by Util.getUnit and then
	 * Util.getEnglishCurrency, tagged with ExchangeRate so requestSuccess can recognise the reply;
	 * a new MyHttp is made on every call.
	 */
	public void getCurrency() {
		myHttp = new MyHttp(this, this, handler);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fromCurrency", Util.getEnglishCurrency(this,
				Util.getUnit(this, fromCountry, "Currency")));
		params.put("amount", 1);
		MyHttpRequestParams myParams = new MyHttpRequestParams(
				"https://api.example/AppMobileV2/NoLogin/GetCurrency",
				"POST", params, null, ExchangeRate, false, false, false);
		myHttp.startRequest(myParams);
	}

	/**
	 * 实现 TextWatcher 中的 beforeTextChanged onTextChanged afterTextChanged
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(s.toString())) {
			unitAmount = "";
		} else {
			// When normalising changes the text, setText fires this watcher again with the
			// normalised text, and the nesting stops once KillZero leaves the text unchanged.
			String units = Util.KillZero(s.toString());
			if (!units.equals(s.toString())) {
				edt_amount.setText(units);
				edt_amount.setSelection(units.length());
			}
			// Limits whole numbers to nine digits. For example, "1234567890" has no '.' in its
			// first nine characters, so it is cut to "123456789"; the nested callback from setText
			// updates unitAmount.
			if (units.length() == 10 && !units.toString().substring(0, units.length() - 1).contains(".")) {
				edt_amount.setText(units.toString().substring(0,
						units.length() - 1));
				edt_amount.setSelection(units.toString()
						.substring(0, units.length() - 1).length());
			} else if (units.length() == 1 && units.equals(".")) {
                edt_amount.setText("0.");
                edt_amount.setSelection(2);
                unitAmount = "0.0";
			}else {
				unitAmount = units;
			}
		}

		// 监听编辑框变化 实时数据变化
		DataChange();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 源国家与目标国家进行交换
		case R.id.exchange:// 交换汇率
			Util.invisibleSysKeyboard(this);
			// The panels must be swapped, and countryChange flipped, before DataChange, so that
			// the conversion direction matches what is shown.
			ExchangeLayout();// 交换布局文件
			DataChange();
			break;
		case R.id.back:// 返回事件
			finish();
			break;
		case R.id.mySecond:
			// 转地区选择
			if (dropDownAnim != null) {
				dropDowm.startAnimation(dropDownAnim);
			}
			Util.invisibleSysKeyboard(this);
			// The popup is rebuilt on every open, so it takes the pwidth measured most recently.
			initPopuWindow(spinnerTextView, dateList);
			popupWindwShowing(spinnerTextView);
			break;
		case R.id.add_more:// 添加更多
			Intent intent = new Intent(this, UnitsActivity.class);
			startActivity(intent);
			break;
		case R.id.done:// 查找更多
			Intent intent2 = new Intent(this, UnitsActivity.class);
			startActivity(intent2);
			break;
		default:
			Util.invisibleSysKeyboard(this);
			break;
		}

	}

	@Override
	public void requestSuccess(RequestResult result) {
		if (result.TAG == ExchangeRate) {
			// The time saved here is what shouldRquuest compares against on later starts.
			Util.getSharedPreferences().edit()
					.putString("ExchangeRate", result.data).commit();
			Util.getSharedPreferences().edit()
					.putLong("ExchangeRateLastTime", System.currentTimeMillis())
					.commit();
			handler.sendEmptyMessage(291);
		}
	}

	@Override
	public void requestFailed(RequestResult result) {
		
	}

	@Override
	public void requestException(Exception e) {
		
	}

	/**
	 * 是否需要访问服务器
	 */
	private boolean shouldRquuest() {
		// The -1 default means no fetch has been stored, so a request is always made.
		long LastTime = Util.getSharedPreferences().getLong(
				"ExchangeRateLastTime", -1);
		if (LastTime == -1) {
			return true;
		}
		Long interval = System.currentTimeMillis() - LastTime;
		// Example: a fetch 20 hours ago gives 72,000,000 ms, which is at most 86,400,000, so no
		// request is made; 25 hours gives 90,000,000, so a request is made. Exactly one day still
		// counts as fresh.
		if (interval <= ExchangeRateTime_INTERVAL) {
			return false;
		}
		return true;
	}

	// 数据交换
	private List<UnitBean> ExchangeCountry(String countryOne, String countryTwo,
			String counpnent) {
		// 点击交换之后就是调换起始国家与目标国家的角标就可以了

		// 首先判断下转换内容(不是清空状态)
		if (TextUtils.isEmpty(counpnent)) {
			// An empty amount converts "1", so the list shows per-unit values instead of going
			// blank.
			counpnent = "1";
		}

		// The swap flag only reverses the argument order; fromCountry and toCountry themselves
		// never change on a swap.
		if (countryChange) {
			return Util.currencyChange(UnitConversionActivity.this, countryTwo,
					countryOne, counpnent);
		} else {
			return Util.currencyChange(UnitConversionActivity.this, countryOne,
					countryTwo, counpnent);
		}

	}

	/**
	 * 实现数据变化
	 */
	private void DataChange() {
		// 交换数据,刷新界面
		unitInfo.clear();
		// Needs the adapter from setListener; onStart runs after onCreate, so the adapter already
		// exists.
		unitInfo.addAll(ExchangeCountry(fromCountry, toCountry, unitAmount));
		adapter.notifyDataSetChanged();
	}

	/**
	 * 布局交换
	 */
	private void ExchangeLayout() {
		// Only the slots trade panels; each panel keeps its own label. Both slots are emptied
		// first because a view can have only one parent.
		if (countryChange) {
			layoutTwo.removeAllViews();// 先清空
			layoutOne.removeAllViews();// 先清空
			layoutTwo.addView(mySecond);
			layoutOne.addView(myFirst);
			countryChange = false;
		} else {
			layoutTwo.removeAllViews();// 先清空
			layoutOne.removeAllViews();// 先清空
			layoutTwo.addView(myFirst);
			layoutOne.addView(mySecond);
			countryChange = true;
		}

	}

	// 去除在from_country中选择过的地区
	private String getSpinnerData(String selectedData) {
		// The seven selectable regions; any equal to selectedData is left out of dateList.
		String data[] = new String[] { getResources().getString(R.string.us_country), getResources().getString(R.string.ca_country),
				getResources().getString(R.string.au_country), getResources().getString(R.string.cn_country),
				getResources().getString(R.string.sg_country), getResources().getString(R.string.ko_country),
				getResources().getString(R.string.tw_country) };
		for (String s : data) {
			if (!selectedData.equals(s)) {
				dateList.add(s);
			}
		}

		// The returned target comes from Util.getCountryName, not from the filtered list.
		return Util.getCountryName(this, tocourtryflag);
	}

	/**
	 * 初始化地区选择popuwindow
	 */
	private void initPopuWindow(final TextView textView, final List<String> date) {
		// Picking an item sets toCountry, rebuilds the list and dismisses the popup; the dismiss
		// listener then plays the closing arrow turn.
		View layOptions = inflater.inflate(R.layout.options, null);
		listView = (ListView) layOptions.findViewById(R.id.list);
		optionsAdapter = new OptionsAdapter(UnitConversionActivity.this,
				date);

		listView.setAdapter(optionsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				textView.setText(date.get(position));
				toCountry = date.get(position);
				DataChange();
				selectPopupWindow.dismiss();
			}
		});

		// Width comes from onWindowFocusChanged. The popup is focusable, and a background drawable
		// is set so that touches outside it can dismiss it on older platform releases.
		selectPopupWindow = new PopupWindow(layOptions, pwidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (dropUpAnim != null) {
					dropDowm.startAnimation(dropUpAnim);
				}
			}
		});
	}

	/**
	 * popuWindow 展示
	 */
	public void popupWindwShowing(View v) {
		// The -1 y offset overlaps the anchor by one pixel.
		selectPopupWindow.showAsDropDown(v, 0, -1);
	}

	/**
	 * Tapping a result row only hides the keyboard.
	 */
	@Override
	public void onItemClickListener(View v, int position) {
		// 控制软键盘的消失
		Util.invisibleSysKeyboard(UnitConversionActivity.this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the skin resources applied to these views.
		UIControl.clearCache(topLayout, exchangerate_message, edt_amount, 
				layoutOne, layoutTwo);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The panel's width is known only after layout, so it is read here; before the first focus
		// change pwidth is 0.
		pwidth = mySecond.getWidth();
	}

	@Override
	public void pastefunction(int start) {
		// Clearing the field fires afterTextChanged, which resets unitAmount to "" and shows
		// per-unit values.
		edt_amount.setText("");
	}
}
