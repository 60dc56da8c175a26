/*
 * Shows an attention page: a skinned title bar with a back button, and three text views filled
 * with account IDs picked by the user's stored market. onCreate sets up the title bar, then finds
 * and skins the body views, then reads the market name and writes the matching string resources
 * into the text views. The view fields are shared by those steps and are handed to
 * UIControl.clearCache in onDestroy.
 */
package com.galrivio.softphone.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.Util;

/**
 * 关于我们
 */
public class AttentionToUsActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView back =null;
	private TextView name =null;
	private LinearLayout versionlayout = null;
	private ImageView about_bar = null;
	private ImageView line = null;
	private TextView wechat_edit =null;
	private TextView weibo_edit =null;
	private TextView facebook_edit =null;
	
	private LinearLayout wechat_layout =null;
	private LinearLayout weibo_layout =null;
	private LinearLayout facebook_layout =null;
	
	private RelativeLayout createNewButt =null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);

		// The order matters: getMarketID writes into the text views that initView looks up, so
		// calling it earlier would call setText on fields that are still null.
		initTitle();
		initView();
		getMarketID();
	}
	
	private void initView(){
		versionlayout = (LinearLayout)findViewById(R.id.attentionus);
		UIControl.setViewBackGroundRes(versionlayout,  "bg_public_white.webp",  null,  null);
		
		about_bar = (ImageView)findViewById(R.id.about_bar);
		UIControl.setViewBackGroundRes(about_bar,  "img_update.webp",  null,  null);
		
		line = (ImageView)findViewById(R.id.line);
		UIControl.setViewBackGroundRes(line,  "attention_line.webp",  null,  null);
		
		wechat_edit =(TextView)findViewById(R.id.wechat_edit);
		weibo_edit =(TextView)findViewById(R.id.weibo_edit);
		facebook_edit =(TextView)findViewById(R.id.facebook_edit);
		
		weibo_layout = (LinearLayout)findViewById(R.id.weibo_layout);
		wechat_layout = (LinearLayout)findViewById(R.id.wechat_layout);
		facebook_layout = (LinearLayout)findViewById(R.id.facebook_layout);
	}
	
	private void initTitle(){
		RelativeLayout titlebg =(RelativeLayout)findViewById(R.id.titlebg);
		back =(ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		name =(TextView)findViewById(R.id.title_name);
		name.setText(getResources().getString(R.string.attention));
		
		UIControl.setViewBackGroundRes(titlebg, "bg_navbar.webp", null, null);
		// The back button gets an XML drawable plus two image names, unlike the single-image
		// backgrounds above; the title color also comes from a skin selector rather than a fixed
		// color.
		UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
		name.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));
		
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
	
	/**
	 * Picks the ID set by a case-sensitive prefix of the stored market name, so "sg..." gives the
	 * Singapore strings. An empty value, which is the default when nothing is stored, falls
	 * through to the America set, as do an uppercase prefix such as "CA" and any other prefix, the
	 * same as "us".
	 */
	private void getMarketID(){
		String marketName =Util.getSharedPreferences().getString("account_marketName", "");
		if(marketName.startsWith("ca")){
			setIDView(getString(R.string.Canada_wechat),getString(R.string.Canada_weibo),getString(R.string.Canada_facebook));
		}else if(marketName.startsWith("us")){
			setIDView(getString(R.string.America_wechat),getString(R.string.America_weibo),getString(R.string.America_facebook));
		}else if (marketName.startsWith("sg")) {
			setIDView(getString(R.string.Singapore_wechat),getString(R.string.Singapore_weibo),getString(R.string.Singapore_facebook));
		}else if (marketName.startsWith("au")) {
			setIDView(getString(R.string.Australian_wechat),getString(R.string.Australian_weibo),getString(R.string.Australian_facebook));
		}else {
			setIDView(getString(R.string.America_wechat),getString(R.string.America_weibo),getString(R.string.America_facebook));
		}
	}
	
	/**
	 * Sets each text view to its string, so initView must already have found them.
	 */
	private void setIDView(String wechat,String weibo,String facebook){
		wechat_edit.setText(wechat);
		weibo_edit.setText(weibo);
		facebook_edit.setText(facebook);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, which in BaseActivity has already replaced the content view.
		UIControl.clearCache(back, name, versionlayout, about_bar, wechat_edit, weibo_edit, facebook_edit, wechat_layout, weibo_layout, facebook_layout, createNewButt);
	}
	
	

}
