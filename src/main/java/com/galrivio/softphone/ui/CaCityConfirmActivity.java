/*
 * Shows a list of Canadian city names read from the ca_city string array and records the user's
 * choice. Tapping a row stores the displayed name under cacity and, by matching the row position
 * to the CaCity enum's 1-based index, the English name under cacity_en, then closes the screen.
 * The back button closes it without saving anything.
 */
package com.galrivio.softphone.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.CaCityAdapter;
import com.galrivio.softphone.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CaCityConfirmActivity extends BaseActivity implements View.OnClickListener{
	private ListView lv_city;
	RelativeLayout title;
	ImageView back;
	private TextView city_intro;
	/**
	 * Filled once by getCaCity; row positions in this list are what the CaCity indices are matched
	 * against.
	 */
	private List<String> cacitylist = new ArrayList<String>();
	private CaCityAdapter cityAdapter;
	View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root view is inflated by hand and kept in a field so its skin background can be set
		// before setContentView and cleared in onDestroy.
		view = LayoutInflater.from(this).inflate(
				R.layout.selectlogincountry, null);
		UIControl.setViewBackGroundRes(view, "bg_public_white.webp", null, null);
		setContentView(view);
		
		// Order matters: init must find lv_city and getCaCity must fill the list before the
		// adapter is created and attached.
		initTitle();
		init();
		getCaCity();
		cityAdapter = new CaCityAdapter(CaCityConfirmActivity.this, cacitylist);
		lv_city.setAdapter(cityAdapter);
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				itemView.setBackgroundResource(R.drawable.bg_row_info_mouseover_1);
				// Position 0 matches index 1 (Calgary) and position 6 matches New Westminster, so
				// the array order must follow the enum order for cacity_en to agree with cacity;
				// if no index matches, cacity_en keeps its previous value.
				for(CaCity city :CaCity.values()){
					if(city.getIndex()-1 == position){
						Util.getSharedPreferences().edit().putString("cacity_en", city.getName()).commit();
					}
				}
				// cacity holds the text shown in the row, which comes from resources and may
				// differ from the English enum name.
				Util.getSharedPreferences().edit().putString("cacity", cacitylist.get(position)).commit();
				finish();
			}
		});

	}
	private void initTitle(){
		title=(RelativeLayout) findViewById(R.id.title_rl);
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		TextView title_name=(TextView)findViewById(R.id.title_name);
		title_name.setText(R.string.cacity_title);
		UIControl.setViewBackGroundRes(title, "bg_navbar.webp", null, null);
		UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
		title_name.setTextColor(UIControl.createColorSelector(this,"common_navbar_title", ""));
	}
	private void init() {
		city_intro = (TextView) findViewById(R.id.intro);
		city_intro.setText(R.string.activity_cacity_intro);
		city_intro.setTextColor(UIControl.createColorSelector(this, "common_onecolor", ""));
		lv_city = (ListView) findViewById(R.id.lv_country);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	public void getCaCity() {
		String[] cacity = getResources().getStringArray(R.array.ca_city);
		for(int i= 0;i<cacity.length;i++){
			cacitylist.add(cacity[i]);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIControl.clearCache(title, back,view);
	}
	
	/*加拿大城市名称枚举*/
	private enum CaCity {
		Calgary("Calgary",1),
		Chambly("Chambly",2),
		Edmonton("Edmonton",3),
		Hamilton("Hamilton",4),
		London("London",5),
		Montreal("Montreal",6),
		/**
		 * The constant name differs from the stored name; getName returns New Westminster with the
		 * space.
		 */
		Westminster("New Westminster",7),
		Ottawa("Ottawa",8),
		Quebec("Quebec",9),
		Sherbrooke("Sherbrooke",10),
		Streetsville("Streetsville",11),
		Toronto("Toronto",12),
		Vancouver("Vancouver",13),
		Victoria("Victoria",14),
		Waterloo("Waterloo",15),
		Windsor("Windsor",16),
		Winnipeg("Winnipeg",17);

		/**
		 * Indices run from 1 to 17 without gaps, one per constant, so at most one constant matches
		 * a position.
		 */
		private CaCity(String name,int index){
			this.name = name;
			this.index =index;
		}
		
		private String name;
		private int index;
		public int getIndex() {
			return index;
		}
		
		public String getName(){
			return name;
		}
		
	 }
}
