/*
 * Shows a news area built from two WebViews in a ViewFlipper: an index page whose address comes
 * from the stored market name and language, and a detail page. The flipper holds news_main at
 * child 0 and news_item at child 1. A loading placeholder stays visible until the index finishes
 * loading. Links on the index, or a URL passed in the launching intent, open in the detail page.
 * If the index reports a load error, or a HEAD check of its URL returns 404, the handler replaces
 * both pages with the failure layout.
 */
package com.galrivio.softphone.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrivio.softphone.R;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.Util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class PushActivity extends BaseActivity implements View.OnClickListener {
	
	private RelativeLayout titlebg;
	private ImageView back;
	private TextView title;
	private LinearLayout pushlayout;
	private WebView webView_news;
	private WebView webView_newsitem;
	private View push_blank_layout;//加载失败页面
	private LinearLayout push_blank_page;//加载中页面
	private ImageView push_blank_img;
	private TextView push_blank_txt;
	
	/**
	 * Child 0 is the index view and child 1 the detail view, until the handler swaps them for the
	 * failure layout; getDisplayedChild() drives back navigation.
	 */
	private android.widget.ViewFlipper flipper;
	private View news_main;
	private View news_item;
	/**
	 * The left-to-right pair animates going back to the index; the right-to-left pair animates
	 * opening a link.
	 */
	private Animation enter_lefttoright;
	private Animation exit_lefttoright;
	private Animation enter_righttoleft;
	private Animation exit_righttoleft;
	
	/**
	 * Built during field initialization on the activity's thread, so worker threads post here to
	 * touch the flipper. Any message, whatever its what value, clears both news pages and shows
	 * only the failure layout; the displayed child then becomes 0, so Back finishes the activity.
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			flipper.removeAllViews();
			flipper.addView(push_blank_layout);
			return false;
		}
	});

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the skin backgrounds applied in init to the title bar, back button and content
		// layout.
		UIControl.clearCache(titlebg,back,pushlayout);
	}

	public void init()
	{
		Intent intent=getIntent();
		// Any value other than "SettingActivity" means the caller also supplied a "URL" extra to
		// open directly.
		String str=intent.getStringExtra("from");
		push_blank_img = (ImageView) findViewById(R.id.push_blank_img);
		push_blank_txt = (TextView) findViewById(R.id.push_blank_txt);
		UIControl.setViewBackGroundRes(push_blank_img, "icon_placeholder_4.webp", null, null);
		push_blank_txt.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		titlebg = (RelativeLayout)findViewById(R.id.push_title);
		UIControl.setViewBackGroundRes(titlebg, "bg_navbar.webp", null, null);
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
		title = (TextView)findViewById(R.id.textView_push);
		title.setText(R.string.push);
		title.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));
		pushlayout=(LinearLayout) findViewById(R.id.pushlayout);
		UIControl.setViewBackGroundRes(pushlayout, "bg_public_white.webp", null, null);
		
		// Inflated with no parent; it is added to the flipper only when the handler reports a
		// failure.
		push_blank_layout=LayoutInflater.from(this).inflate(R.layout.push_blank_page, null);
		push_blank_page=(LinearLayout) findViewById(R.id.push_blank_page);
		
		flipper = (ViewFlipper)findViewById(R.id.flipper);
		
		news_main =LayoutInflater.from(this).inflate(R.layout.news_main, null);
		news_item =LayoutInflater.from(this).inflate(R.layout.news_item, null);
		
		
		enter_lefttoright=AnimationUtils.loadAnimation(this, R.anim.enter_lefttoright);
		exit_lefttoright=AnimationUtils.loadAnimation(this, R.anim.exit_lefttoright);
		enter_righttoleft=AnimationUtils.loadAnimation(this, R.anim.enter_righttoleft);
		exit_righttoleft=AnimationUtils.loadAnimation(this, R.anim.exit_righttoleft);
		// Adding order fixes the indexes: index page at 0, detail page at 1.
		flipper.addView(news_main);
		flipper.addView(news_item);
		webView_newsitem=(WebView) news_item.findViewById(R.id.wb1);
		webView_news = (WebView) news_main.findViewById(R.id.wb);
		
		// The loading placeholder shows and the flipper stays hidden until onPageFinished swaps
		// them.
		push_blank_page.setVisibility(View.VISIBLE);
		flipper.setVisibility(View.GONE);
		// These two market names always get the English index; every other market uses the stored
		// language, falling back to the app's language string.
		if(Util.getSharedPreferences().getString("account_marketName", "").equals("uskr")||Util.getSharedPreferences().getString("account_marketName", "").equals("cakr")){
			webView_news.loadUrl("http://cms.vendor.example/dcms/a/app/voip/"+Util.getSharedPreferences().getString("account_marketName", "")+"/en/index.html");
		} else {
			webView_news.loadUrl("http://cms.vendor.example/dcms/a/app/voip/"+Util.getSharedPreferences().getString("account_marketName", "")+"/"+Util.getSharedPreferences().getString(Config.LANGUAGE, getString(R.string.language))+"/index.html");
		}
		
		if(!(str.equals("SettingActivity"))){
			String URL = intent.getStringExtra("URL");
			URL=URL.replace("}]","");
			if(isWebUrl(URL)){
				webView_newsitem.loadUrl(URL);
				// No animations have been set on the flipper at this point, so it jumps to the
				// detail page without sliding.
				flipper.showNext();
			}
		}
		
		webView_news.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView_news.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				flipper.setInAnimation(enter_righttoleft);
				flipper.setOutAnimation(exit_righttoleft);
				flipper.showNext();
				webView_newsitem.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, final String url) {
				flipper.setVisibility(View.VISIBLE);
				push_blank_page.setVisibility(View.GONE);
				Config.pool.execute(new Thread(){
					@Override
					public void run() {
						super.run();
						int responseCode=getRespStatus(url);
						if(responseCode==404)
						{	
							Message message=new Message();
							message.what=1;
							handler.sendMessage(message);
						}
					}
				});
				super.onPageFinished(view, url);
			}
			
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Message message=new Message();
				message.what=1;
				handler.sendMessage(message);
			}
			
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// From the index (child 0), Back closes the activity; from the detail page it slides
			// back to the index.
			if(flipper.getDisplayedChild()==0)
				finish();
			else{
				flipper.setInAnimation(enter_lefttoright);
				flipper.setOutAnimation(exit_lefttoright);
				flipper.showPrevious();
			}
				
			break;

		default:
			break;
		}
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same rule as the back button; the Back key is always consumed, and other keys get
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(flipper.getDisplayedChild()==0)
				finish();
			else{
				flipper.setInAnimation(enter_lefttoright);
				flipper.setOutAnimation(exit_lefttoright);
				flipper.showPrevious();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private static boolean isWebUrl(String url){
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
	/**
	 * Blocking call, so it must run off the main thread. It returns the status of a HEAD request,
	 * or -1 when execute throws IOException. The finally block shuts down each call's connection
	 * manager whether or not the request succeeded.
	 */
	private int getRespStatus(String url){
		int responseCode = -1;
		HttpClient httpClient = new DefaultHttpClient();
		try{
			HttpHead head = new HttpHead(url);
			HttpResponse response = httpClient.execute(head);
			responseCode = response.getStatusLine().getStatusCode();
		}catch (IOException e) {
			
		}finally {
			httpClient.getConnectionManager().shutdown();
		}
		return responseCode;
	}
}
