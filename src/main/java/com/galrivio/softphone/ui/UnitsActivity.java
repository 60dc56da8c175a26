/*
 * Lets the user toggle the stored "units_switch" preference and browse units parsed from the JSON
 * saved under "UnitList". initView must run before initData, because initData attaches the adapter
 * to the recycler that initView configures. The switch starts from "units_switch", or from
 * "support_unit_tool" if that key was never written. Every later change writes the new state back
 * and restyles the switch and its label. Item clicks are passed to the adapter's selectedClick.
 */
package com.galrivio.softphone.ui;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.UnitList;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.UnitsRecyclerAdapter;
import com.galrivio.softphone.util.Util;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 添加单位页面
 *
 */
public class UnitsActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private CheckBox units_switch; // 开关
	private TextView units_switch_txt; // 文本
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private UnitsRecyclerAdapter adapter;
	private List<UnitList> unitLists;
	/**
	 * Divider whose visibility follows the list's scroll position.
	 */
	private View line; // 分隔线
	
	private RelativeLayout title;
	private ImageView back;
	private TextView name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_units);
		initTitle();
		initView();
		initData();
	}

	private void initView() {
		units_switch_txt = (TextView) findViewById(R.id.units_switch_txt);
		units_switch_txt.setText(R.string.units_switch);
		units_switch_txt.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		units_switch = (CheckBox) findViewById(R.id.units_switch);
		line = findViewById(R.id.unit_line);
		// 开关状态
		boolean isOpen = Util
				.getSharedPreferences()
				.getBoolean(
						"units_switch",
						Util.getSharedPreferences().getBoolean(
								"support_unit_tool", false));
		// The switch image and label colour are set to match the stored state before any listener
		// is attached.
		if (isOpen) {
			UIControl.setViewBackGroundRes(units_switch, "icon_switch_on.webp", null, null);
			units_switch_txt.setTextColor(UIControl.createColorSelector(this, "common_threecolor", ""));
		} else {
			units_switch_txt.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
			UIControl.setViewBackGroundRes(units_switch, "icon_switch_close.webp", null, null);
		}
		// Set before the listener is registered, so restoring the state does not write the
		// preference back.
		units_switch.setChecked(isOpen);
		units_switch.setOnCheckedChangeListener(this);
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_units);
		mRecyclerView.setHasFixedSize(true);

		// use a linear layout manager
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);

		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	private void initTitle() {
		title = (RelativeLayout) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		name.setText(R.string.title_more);
		UIControl.setViewBackGroundRes(title, "bg_navbar.webp", null, null);
		name.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));
		UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calling setChecked with the value the box already has produces no second callback;
		// commit writes the new state at once.
		if (isChecked) {
			units_switch.setChecked(true);
			UIControl.setViewBackGroundRes(units_switch, "icon_switch_on.webp", null, null);
			Util.getSharedPreferences().edit()
					.putBoolean("units_switch", true).commit();
			units_switch_txt.setTextColor(UIControl.createColorSelector(this, "common_threecolor", ""));
		} else {
			units_switch.setChecked(false);
			UIControl.setViewBackGroundRes(units_switch, "icon_switch_close.webp", null, null);
			Util.getSharedPreferences().edit()
					.putBoolean("units_switch", false).commit();
			units_switch_txt.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		}
	}

	public void initData() {
		String AllUnit = Util.getSharedPreferences().getString("UnitList", "");
		Type type = new TypeToken<List<UnitList>>() {
		}.getType();
		Gson gson = new Gson();
		// Gson returns null for an empty stored string, so with no "UnitList" saved the adapter
		// receives null.
		unitLists = gson.fromJson(AllUnit, type);
		adapter = new UnitsRecyclerAdapter(this, unitLists);
		mRecyclerView.setAdapter(adapter);
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				LinearLayoutManager llm = (LinearLayoutManager) mRecyclerView
						.getLayoutManager();
				// The divider shows only when scrolling stops with the first item fully visible;
				// otherwise it is hidden.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					if (llm.findFirstCompletelyVisibleItemPosition() != 0) {
						line.setVisibility(View.GONE);
					} else {
						line.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		adapter.setOnItemClickListener(new UnitsRecyclerAdapter.OnItemClickListener() {

			@Override
			public void onItemClickListener(View v, int position) {
				// Selection state is kept and toggled inside the adapter.
				adapter.selectedClick(position);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the skin resources applied to these views.
		UIControl.clearCache(units_switch, back, title);
	}
}
