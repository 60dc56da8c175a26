/*
 * Shows the terms and conditions page in a WebView, picked from the account's saved market name,
 * under a skinned title bar. init styles the bar and body through UIControl, shows a wait dialog
 * and loads the page. A WebViewClient then dismisses the dialog once the page finishes. onDestroy
 * dismisses a dialog that is still open and clears the skin resources, and the back button
 * finishes the activity.
 */
package com.galrivio.softphone.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.MyProgressDialog;

public class ConditionActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView title;
	private WebView webview_condition;
	private MyProgressDialog dialog;
	private RelativeLayout titlebg;
	private LinearLayout conditionlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_condition);
		init();
	}

	public void init() {
		titlebg = (RelativeLayout) findViewById(R.id.titlerelative);
		UIControl.setViewBackGroundRes(titlebg, "bg_navbar.webp", null, null);

		back = (ImageView) findViewById(R.id.fun_back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.fun_title);
		title.setText(R.string.setting_condition);
		UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp",
				"btn_top_left_mouseover_1.webp");
		// The title color comes from the skin's color selector named common_navbar_title.
		title.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));

		conditionlayout = (LinearLayout) findViewById(R.id.conditionlayout);
		UIControl.setViewBackGroundRes(conditionlayout, "bg_public_white.webp", null, null);

		webview_condition = (WebView) findViewById(R.id.webview_condition);
		// The wait dialog appears before loading and stays up until onPageFinished dismisses it.
		dialog = Util.showWaitDialog(this, true);
		// LOAD_NO_CACHE makes each visit fetch the page from the network rather than the cache.
		webview_condition.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The market name is matched by substring in this order: "us", "ca", "au", "sg". A name
		// that also contains "kr" picks the kr variant for us and ca, so "us_kr" loads the uskr
		// page. A name matching none, including an empty one, falls back to the us page.
		if (Util.getSharedPreferences().getString("account_marketName", "").contains("us")) {
			if (Util.getSharedPreferences().getString("account_marketName", "").contains("kr")) {
				webview_condition.loadUrl("http://www.softphone-provider.example/bb/app_terms/MOBO_App_Terms_uskr.htm");
			} else {
				webview_condition.loadUrl("http://www.softphone-provider.example/bb/app_terms/MOBO_App_Terms_us.htm");
			}

		} else if (Util.getSharedPreferences().getString("account_marketName", "").contains("ca")) {

			if (Util.getSharedPreferences().getString("account_marketName", "").contains("kr")) {
				webview_condition.loadUrl("http://www.softphone-provider.example/bb/app_terms/MOBO_App_Terms_cakr.htm");
			} else {
				webview_condition.loadUrl("http://www.softphone-provider.example/bb/app_terms/MOBO_App_Terms_ca.htm");
			}

		} else if (Util.getSharedPreferences().getString("account_marketName", "").contains("au")) {
			webview_condition.loadUrl("http://www.softphone-provider.example/bb/app_terms/MOBO_App_Terms_au.htm");
		}else if (Util.getSharedPreferences().getString("account_marketName", "").contains("sg")) {
			webview_condition.loadUrl("http://www.softphone-provider.example/bb/app_terms/MOBO_App_Terms_sg.htm");
		} else {
			webview_condition.loadUrl("http://www.softphone-provider.example/bb/app_terms/MOBO_App_Terms_us.htm");
		}

		// The client is attached after loadUrl; its onPageFinished closes the wait dialog.
		webview_condition.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Covers leaving before the page finishes, when the dialog is still showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
		// Releases the skin resources of the three views given backgrounds in init.
		UIControl.clearCache(titlebg, back, conditionlayout);
	}

	@Override
	public void onClick(View v) {
		// Only the back view's id is handled; other clicks do nothing.
		switch (v.getId()) {
		case R.id.fun_back:
			ConditionActivity.this.finish();
			break;

		default:
			break;
		}
	}
}
