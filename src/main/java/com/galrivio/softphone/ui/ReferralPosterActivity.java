/*
 * Displays the web page whose address arrives in the "detail" extra, which ReferralActivity sends
 * when a referral image is tapped. A WebViewClient keeps link clicks inside the WebView and shows
 * a wait dialog while each page loads. On a load error it swaps the WebView for a failure layout,
 * and a missing or empty address shows that layout straight away. onDestroy dismisses any open
 * dialog and then destroys the WebView.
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

public class ReferralPosterActivity extends BaseActivity implements View.OnClickListener{
	WebView referral_poster;
	LinearLayout referral_poster_fail;
	private MyProgressDialog dialog;
    String detail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referralposter);
		initTitle();
		initView();
		detail = getIntent().getStringExtra("detail");
		// Caching is turned off and DOM storage and JavaScript are turned on only when there is an
		// address. The client is set before loadUrl so the first load's callbacks reach it.
		if(detail != null && ! detail.equals("")){
		referral_poster.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		referral_poster.getSettings().setDomStorageEnabled(true);
		referral_poster.setWebViewClient(new WebViewClient() { 
             @Override  
             public boolean shouldOverrideUrlLoading(WebView view, String url) { 
           	  // 重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边  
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
				super.onPageStarted(view, url, favicon);
				// Dismisses the previous dialog before creating a new one, so redirects or link
				// clicks leave at most one dialog open.
				if (dialog != null) dialog.dismiss();
				dialog = Util.showWaitDialog(ReferralPosterActivity.this, true);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any reported load error hides the WebView for good, since nothing here makes it
				// visible again.
				referral_poster.setVisibility(View.GONE);
				referral_poster_fail.setVisibility(View.VISIBLE);
			}           
        });
		referral_poster.getSettings().setJavaScriptEnabled(true);
		referral_poster.loadUrl(detail);
		}else{
			referral_poster.setVisibility(View.GONE);
			referral_poster_fail.setVisibility(View.VISIBLE);
		}
	}
	public void initTitle(){
		RelativeLayout actionbar = (RelativeLayout)findViewById(R.id.actionId);
		ImageView back = (ImageView)findViewById(R.id.backId);
		back.setOnClickListener(this);
		TextView name = (TextView)findViewById(R.id.nameId);
		name.setText(R.string.referral_shared_title);
		
		UIControl.setViewBackGroundRes(actionbar, "bg_navbar.webp", null, null);
		UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
		name.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));
		
	}
	public void initView(){
		referral_poster = (WebView)findViewById(R.id.referral_poster);
		referral_poster_fail = (LinearLayout)findViewById(R.id.referral_poster_fail);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backId:
			this.finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the wait dialog from outliving the activity.
		if (dialog != null) dialog.dismiss();
		super.onDestroy();
		referral_poster.destroy();
	}
}
