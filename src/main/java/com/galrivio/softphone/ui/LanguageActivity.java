/*
 * Lets the user pick the app language from rows for simplified Chinese, traditional Chinese,
 * English and Korean, hides the rows that the stored market name excludes, and marks the current
 * language with a check icon. setSkin finds and skins every view, so it must run before initTitle
 * and initView, which use the fields it fills. A tap stores a language code and calls
 * changeLanguage, which maps the market and language to a locale read from string resources. It
 * then applies and saves that locale, registers with the server again and restarts
 * MainTabActivity, after which this screen finishes.
 */
package com.galrivio.softphone.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.ServerUtilities;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.Util;

import java.util.Locale;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {
	private Handler handler = new Handler();
	private LinearLayout language;
	private RelativeLayout language_chs;
	private ImageView language_chs_arrow;
	private RelativeLayout language_english;
	private ImageView language_english_arrow;
	private RelativeLayout language_cht;
	private ImageView language_cht_arrow;
	private String market_name;
	private TextView language_chs_name;
	private TextView language_cht_name;
	private TextView language_english_name;
	private Resources res;
	private Configuration config;
	public static final String CHANGE_LANGUAGE = "com.galrivio.softphone.change_language";

	private ImageView back;
	private TextView title;

	private RelativeLayout language_ko;
	private ImageView language_ko_arrow;
	private TextView language_ko_name;
    private RelativeLayout titlebg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);

		// setSkin assigns back, title and every language row, so calling initTitle or initView
		// first would hit null fields.
		setSkin();
		
		initTitle();
		initView();
	}

	public void initTitle() {
		back.setOnClickListener(this);
		title.setText(R.string.select_language);
	}

	public void initView() {

		// app的语言
		res = getResources();
		config = res.getConfiguration();

		language_chs.setOnClickListener(this);
		language_cht.setOnClickListener(this);
		language_english.setOnClickListener(this);
		language_ko.setOnClickListener(this);

		// 判断语言
		market_name = Util.getSharedPreferences().getString(
				"account_marketName", "");
		// Market names are matched by substring, so one name can carry several codes: "sg" hides
		// traditional Chinese, while "kr" leaves only English and Korean by hiding both Chinese
		// rows.
		if (market_name.contains("sg")) {
			language_cht.setVisibility(View.GONE);

		}
		if (!market_name.contains("kr")) {
			language_ko.setVisibility(View.GONE);
		} else {
			language_cht.setVisibility(View.GONE);
			language_chs.setVisibility(View.GONE);
		}

		// 设置当前语言前id
		if (Util.getLanguage(this, config.locale.toString()).equals(
				language_chs_name.getText())) {
			language_chs_arrow.setVisibility(View.VISIBLE);
		} else if (Util.getLanguage(this, config.locale.toString()).equals(
				language_cht_name.getText())) {
			language_cht_arrow.setVisibility(View.VISIBLE);
		} else if (Util.getLanguage(this, config.locale.toString()).equals(
				language_ko_name.getText())) {
			language_ko_arrow.setVisibility(View.VISIBLE);
		} else if (Util.getLanguage(this, config.locale.toString()).equals(
				language_english_name.getText())) {
			language_english_arrow.setVisibility(View.VISIBLE);
		}
	}
	
	private void setSkin() {
        titlebg=(RelativeLayout) findViewById(R.id.titlebg);
        UIControl.setViewBackGroundRes(titlebg, "bg_navbar.webp", null, null);
        back=(ImageView) findViewById(R.id.back);
        title=(TextView) findViewById(R.id.title);
        language=(LinearLayout) findViewById(R.id.language);
        
        
        language_chs=(RelativeLayout) findViewById(R.id.language_chs);
        language_chs_arrow=(ImageView) findViewById(R.id.language_chs_arrow);
        language_chs_name=(TextView) findViewById(R.id.language_chs_name);
        
        language_cht=(RelativeLayout) findViewById(R.id.language_cht);
        language_cht_arrow=(ImageView) findViewById(R.id.language_cht_arrow);
        language_cht_name=(TextView) findViewById(R.id.language_cht_name);
        
        language_english=(RelativeLayout) findViewById(R.id.language_english);
        language_english_arrow=(ImageView) findViewById(R.id.language_english_arrow);
        language_english_name=(TextView) findViewById(R.id.language_english_name);
        
        language_ko=(RelativeLayout) findViewById(R.id.language_ko);
        language_ko_arrow=(ImageView) findViewById(R.id.language_ko_arrow);
        language_ko_name=(TextView) findViewById(R.id.language_ko_name);
		
		// back
		UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
		
		UIControl.setViewBackGroundRes(language, "bg_public_white.webp", null, null);
		//title
		title.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));
		
		//language_english
		UIControl.setViewBackGroundRes(language_english, "info_box_1.xml", "bg_row_setting_mouseout.webp", "bg_row_setting_mouseover.webp");
		language_english_name.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		UIControl.setViewBackGroundRes(language_english_arrow, "icon_choosed_blue.webp", null, null);
		
		//language_chs
		UIControl.setViewBackGroundRes(language_chs, "info_box_5.xml", "bg_row_account_2.webp", "bg_row_account_mouseover.webp");
		language_chs_name.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		UIControl.setViewBackGroundRes(language_chs_arrow, "icon_choosed_blue.webp", null, null);
		
		//language_cht
		UIControl.setViewBackGroundRes(language_cht, "info_box_5.xml", "bg_row_account_2.webp", "bg_row_account_mouseover.webp");
		language_cht_name.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		UIControl.setViewBackGroundRes(language_cht_arrow, "icon_choosed_blue.webp", null, null);
		
		//language_ko
		language_ko_name.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		UIControl.setViewBackGroundRes(language_ko_arrow, "icon_choosed_blue.webp", null, null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The skinned views from setSkin are handed back to UIControl when the activity is
		// destroyed.
		UIControl.clearCache(back, language, language_english, language_english_arrow, 
				language_chs, language_chs_arrow, language_cht, language_cht_arrow,titlebg,
				language_ko_arrow);
	}

	/**
	 * Static, so any context can call it. When the "changelanguage" preference is non-empty it
	 * replaces the language argument. Each locale comes from a string resource looked up by a name
	 * such as language + "_us", and that string is split on "_" into language and country, so it
	 * must hold two parts or reading str[1] fails.
	 */
	public static void changeLanguage(Context context, Resources res,
			Configuration config, String language, final Handler handler) {

		// 判断是哪个市场的用户
		String marketName = Util.getSharedPreferences().getString(
				"account_marketName", "");

		// 获得保存的语言
		if (!Util.getSharedPreferences_sim().getString("changelanguage", "")
				.equals("")) {
			// The onClick handlers write this preference before calling here, so the stored value
			// and the argument normally agree.
			language = Util.getSharedPreferences_sim().getString(
					"changelanguage", "");
		}

		// en-US stays in place whenever no branch below assigns a locale, e.g. "ko" in a "us"
		// market without "kr", "ko" in an "sg" market, or "ko" in any market matching none of the
		// codes.
		config.locale = new Locale("en", "US");
		// Branch order decides names that hold several codes: "us" is tested before "au", "ca" and
		// "sg". Inside "us" and "ca", a name that also contains "kr" uses the "ko_kr" resource for
		// Korean and "en_kr" for anything else.
		if (marketName.contains("us")) {

			if (marketName.contains("kr")) {
				if (language.contains("ko")) {
					String lauguage_ko = res.getString(res.getIdentifier(
							"ko_kr", "string", "com.galrivio.softphone"));
					String[] str = lauguage_ko.split("_");
					config.locale = new Locale(str[0], str[1]);
				} else {
					String lauguage_kr = res.getString(res.getIdentifier(
							"en_kr", "string", "com.galrivio.softphone"));
					String[] str = lauguage_kr.split("_");
					config.locale = new Locale(str[0], str[1]);
				}

			} else if (!language.contains("ko")) {
				// The resource name is built from the argument, e.g. "en" gives "en_us";
				// getIdentifier returns 0 for a missing name, and getString then throws
				// Resources.NotFoundException.
				String lauguage_us = res.getString(res.getIdentifier(language
						+ "_us", "string", "com.galrivio.softphone"));
				String[] str = lauguage_us.split("_");
				config.locale = new Locale(str[0], str[1]);
			}

		} else if (marketName.contains("au")) {
			// In "au" markets a Korean choice falls back to the "en_au" resource instead of the
			// en-US default.
			if (!language.contains("ko")) {

				String laugage_au = res.getString(res.getIdentifier(language
						+ "_au", "string", "com.galrivio.softphone"));
				String[] str = laugage_au.split("_");
				config.locale = new Locale(str[0], str[1]);
			} else {
				String lauguage_au = res.getString(res.getIdentifier("en_au",
						"string", "com.galrivio.softphone"));
				String[] str = lauguage_au.split("_");
				config.locale = new Locale(str[0], str[1]);
			}
		} else if (marketName.contains("ca")) {
			if (marketName.contains("kr")) {
				if (language.contains("ko")) {

					String lauguage_ko = res.getString(res.getIdentifier(
							"ko_kr", "string", "com.galrivio.softphone"));
					String[] str = lauguage_ko.split("_");
					config.locale = new Locale(str[0], str[1]);
				} else {
					String lauguage_kr = res.getString(res.getIdentifier(
							"en_kr", "string", "com.galrivio.softphone"));
					String[] str = lauguage_kr.split("_");
					config.locale = new Locale(str[0], str[1]);
				}

			} else if (!language.contains("ko")) {
				String laugage_ca = res.getString(res.getIdentifier(language
						+ "_ca", "string", "com.galrivio.softphone"));
				String[] str = laugage_ca.split("_");
				config.locale = new Locale(str[0], str[1]);
			} else {
				// A "ca" market without "kr" maps a Korean choice to "en_ca".
				String lauguage_ca = res.getString(res.getIdentifier("en_ca",
						"string", "com.galrivio.softphone"));
				String[] str = lauguage_ca.split("_");
				config.locale = new Locale(str[0], str[1]);
			}

		} else if (marketName.contains("sg")) {
			if (!language.contains("ko")) {
				// In "sg" markets traditional Chinese maps to "en_sg", which matches initView
				// hiding that row for such markets.
				if (language.equals("cht")) {
					String lauguage_sg = res.getString(res.getIdentifier("en_sg",
							"string", "com.galrivio.softphone"));
					String[] str = lauguage_sg.split("_");
					config.locale = new Locale(str[0], str[1]);
				} else {
					String lauguage_sg = res.getString(res.getIdentifier(language
							+ "_sg", "string", "com.galrivio.softphone"));
					String[] str = lauguage_sg.split("_");
					config.locale = new Locale(str[0], str[1]);
				}

			}
		} else if (!language.contains("ko")) {
			// Markets that match none of the codes use the "_us" resources, as in the "us" branch.
			String lauguage_us = res.getString(res.getIdentifier(language
					+ "_us", "string", "com.galrivio.softphone"));
			String[] str = lauguage_us.split("_");
			config.locale = new Locale(str[0], str[1]);
		}

		// Strings loaded from these Resources afterwards use the new locale, but views that were
		// already inflated keep their old text until they are recreated.
		res.updateConfiguration(config, res.getDisplayMetrics());

		// 保存当前的语言
		Util.getSharedPreferences_sim().edit()
				.putString("changelanguage", language).commit();
		// 重新向服务器注册
		ServerUtilities.register(context, Util.getSharedPreferences_sim()
				.getString("clientId", ""), handler);

		// 重新开启主界面
		Intent intent = new Intent(context, MainTabActivity.class);
		// CLEAR_TOP finishes any activities stacked above an existing MainTabActivity in the task,
		// so the main screen comes to the front.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.language_chs:
			// Each row writes its code first, so the preference override in changeLanguage reads
			// the same value; the codes used are "ch", "cht", "en" and "ko".
			Util.getSharedPreferences_sim().edit()
					.putString("changelanguage", "ch").commit();
			changeLanguage(this, res, config, "ch", handler);
			// Unlike the other rows, this one calls finish before the remaining steps; they still
			// run, because finish only schedules the close.
			finish();
			// Config.LANGUAGE is read from res after changeLanguage has updated the configuration,
			// so R.string.language resolves in the new locale; the English and Korean rows use
			// en_language and ko_kr instead.
			Util.getSharedPreferences().edit()
					.putString(Config.LANGUAGE, res.getString(R.string.language))
					.commit();
			// The check icons change even though the activity is closing, so the new mark shows
			// only until the screen goes away.
			language_chs_arrow.setVisibility(View.VISIBLE);
			language_cht_arrow.setVisibility(View.GONE);
			language_ko_arrow.setVisibility(View.GONE);
			language_english_arrow.setVisibility(View.GONE);
			break;

		case R.id.language_cht:
			Util.getSharedPreferences_sim().edit()
					.putString("changelanguage", "cht").commit();
			changeLanguage(this, res, config, "cht", handler);
			Util.getSharedPreferences().edit()
					.putString(Config.LANGUAGE, res.getString(R.string.language))
					.commit();
			language_chs_arrow.setVisibility(View.GONE);
			language_cht_arrow.setVisibility(View.VISIBLE);
			language_ko_arrow.setVisibility(View.GONE);
			language_english_arrow.setVisibility(View.GONE);
			finish();
			break;
		case R.id.language_english:
			Util.getSharedPreferences_sim().edit()
					.putString("changelanguage", "en").commit();
			changeLanguage(this, res, config, "en", handler);
			Util.getSharedPreferences()
					.edit()
					.putString(Config.LANGUAGE,
							res.getString(R.string.en_language)).commit();
			language_chs_arrow.setVisibility(View.GONE);
			language_cht_arrow.setVisibility(View.GONE);
			language_ko_arrow.setVisibility(View.GONE);
			language_english_arrow.setVisibility(View.VISIBLE);
			finish();
			break;
		case R.id.language_ko:
			Util.getSharedPreferences_sim().edit()
					.putString("changelanguage", "ko").commit();
			changeLanguage(this, res, config, "ko", handler);
			Util.getSharedPreferences().edit()
					.putString(Config.LANGUAGE, res.getString(R.string.ko_kr))
					.commit();
			language_chs_arrow.setVisibility(View.GONE);
			language_cht_arrow.setVisibility(View.GONE);
			language_ko_arrow.setVisibility(View.VISIBLE);
			language_english_arrow.setVisibility(View.GONE);
			finish();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
