/*
 * Shows the billing page in a WebView under a skinned title bar. initView builds the page address
 * from the stored token and access secret. It then attaches a WebViewClient that keeps navigation
 * inside the view and shows a wait dialog for each page load, and only then loads the page. The
 * dialog field is shared by the client callbacks and onDestroy.
 */
package com.galrivio.softphone.ui;

import android.graphics.Bitmap;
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

public class BillingActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout titlebg = null;
	private ImageView back =null;
	private LinearLayout help = null;
	private TextView title = null;
	private WebView wv = null;
	private String url = null;
	private MyProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpdoc_activity);
		initView();
	}

	private void initView(){
		help = (LinearLayout)findViewById(R.id.help);
		UIControl.setViewBackGroundRes(help, "bg_public_white.webp",  null,  null);
		
		titlebg = (RelativeLayout)findViewById(R.id.titlebg);
		UIControl.setViewBackGroundRes(titlebg, "bg_navbar.webp",  null,  null);
		back =(ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		title =(TextView)findViewById(R.id.title_name);
		title.setText("Bill");
		UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
		title.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));
		
		wv = (WebView)findViewById(R.id.help_infor);
		UIControl.setViewBackGroundRes(wv, "bg_public_white.webp",  null,  null);
		// Both query values come from shared preferences and become empty strings when nothing is
		// stored.
		url = "https://webaccount.example/APP/billing/index.html?" +
				"token="+Util.getSharedPreferences().getString("token", "") +
				"&secret="+Util.getSharedPreferences().getString("accesssecret", "");
		// Caching is off, so each load fetches the page from the network rather than from the
		// cache.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.setWebViewClient(new WebViewClient(){
			/*
             * shouldOverrideUrlLoading方法中加载的是同一个URL，那么我们就让WebView加载这个URL
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	dialog.dismiss();
            	super.onPageFinished(view, url);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// Any dialog from an earlier load is dismissed first, so redirects and link clicks
            	// replace the wait dialog rather than stacking new ones.
            	super.onPageStarted(view, url, favicon);
            	if (dialog != null) {
            		dialog.dismiss();
            	}
            	dialog=Util.showWaitDialog(BillingActivity.this, true);
            }
		});
		// JavaScript is enabled before loadUrl, so the first page already runs with it.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl(url);
	}
	
	
	@Override
	protected void onDestroy() {
		// The dialog is closed before super.onDestroy, which in BaseActivity swaps out the content
		// view.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
		UIControl.clearCache(titlebg, back, help, wv);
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

}
