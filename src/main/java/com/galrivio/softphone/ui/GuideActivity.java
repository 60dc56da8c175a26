/*
 * Shows a swipeable introduction whose last page holds an agreement text with a tappable terms
 * link and a button that starts login. onCreate inflates up to four page views into a list, and a
 * GuideAdapter hands that list to the ViewPager. A page-change listener darkens the indicator dot
 * of the selected page. The button passes the shared handler to MVNOLogin; whenever that handler
 * gets a message, it opens LoginActivity and calls MyApplication.Exit().
 */
package com.galrivio.softphone.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.util.GuideAdapter;
import com.galrivio.softphone.util.MVNOLogin;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.MyProgressDialog;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
	private Button btn;
	private TextView tv02;
	private ViewPager vp;
	private LinearLayout guide_lay;
	private ImageView img01,img02,img03,img04;
	private ArrayList<View> list;
	MyProgressDialog dialog;
	private boolean  cb1Choose, cb2Choose;
	Configuration config;
	Resources res;
	/**
	 * Any message, whatever its what value, opens LoginActivity with extra "from" set to
	 * "welcomeActivity" and then calls MyApplication.Exit(). The handler is given to MVNOLogin in
	 * the button listener, so that object decides when the switch happens.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
			intent.putExtra("from", "welcomeActivity");
			startActivity(intent);
			MyApplication.Exit();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		res = getResources();
		config = res.getConfiguration();
		vp = (ViewPager) findViewById(R.id.guide_viewpager);
		list = new ArrayList<View>();
		 getLayoutInflater(); 
		 LayoutInflater inflater = LayoutInflater.from(this); 
		 View view1 = inflater.inflate(R.layout.activity_guide_vp01, null);
		 View view2 = inflater.inflate(R.layout.activity_guide_vp02, null);
		 View view3 = inflater.inflate(R.layout.activity_guide_vp03, null);
		 View view4 = inflater.inflate(R.layout.activity_guide_vp_click, null);
		 // The indicator images and guide_lay come from the activity layout, not from the inflated
		 // pages, so they stay in place while pages swipe.
		 img01 = (ImageView)findViewById(R.id.guide_01);
		 img02 = (ImageView)findViewById(R.id.guide_02);
		 img03 = (ImageView)findViewById(R.id.guide_03);
		 img04 = (ImageView)findViewById(R.id.guide_04);
		 guide_lay = (LinearLayout)findViewById(R.id.guide_lay);
        // The button and the agreement text belong to view4, the last page, so they are looked up
        // on that inflated view rather than through the activity.
        btn = (Button) view4.findViewById(R.id.vp_btn);
        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_all_green));
        tv02 = (TextView) view4.findViewById(R.id.iagree_text);
        // LinkMovementMethod is needed for the ClickableSpan set below to receive taps.
        tv02.setMovementMethod(LinkMovementMethod.getInstance());
        tv02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
        // The clickable range depends on which translation of R.string.iagree is loaded. Text
        // containing the first marker word spans from its first character through the second
        // marker character. Text containing "Terms" runs from there up to, but not including,
        // "before"; for "Agree to Terms before use" that gives start 9 and end 15, covering "Terms
        // ". Any other text runs from the third marker to the character before the last. Each
        // translation must contain its marker, because setSpan rejects a start of -1.
        String tmpText=getResources().getString(R.string.iagree);
		int start;
		int end; 
		if(tmpText.contains("서비스")) {
			start= tmpText.indexOf("서");
			end = tmpText.indexOf("관")+1;
		} else {
			start =tmpText.indexOf("Terms");
			if(start==-1) {
				start= tmpText.indexOf("服");				
				end = tmpText.length()-1;
			} else {
				end = tmpText.indexOf("before");
			}
		}
		SpannableString spend = new SpannableString(tmpText);
		// The whole text first gets the common colour; the clickable span's updateDrawState then
		// recolours its own range.
		spend.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_onecolor)), 0, tmpText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// Tapping the span opens ConditionActivity.
		spend.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent i = new Intent(GuideActivity.this,
						ConditionActivity.class);
				startActivity(i);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// super applies the link colour and underline, and this call then replaces the
				// colour with a fixed green while the underline stays.
				ds.setColor(Color.parseColor("#8dc059"));

			}
		}, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tv02.setText(spend);

        // When the package name equals the one checked here, only the agreement page is added and
        // guide_lay keeps its layout visibility. Every other build gets three intro pages first
        // and shows the dot row, so the list holds either one view or four.
        if(getPackageName().equals("com.galrivio.sg")) {

        	
        } else {
        	list.add(view1);
            list.add(view2);
            list.add(view3);
            guide_lay.setVisibility(View.VISIBLE); 
        }
       
        list.add(view4);
       
        // Pager positions follow list order, so position 3 is the agreement page only when four
        // pages are present.
        GuideAdapter  viewAdapter = new GuideAdapter(list);  
        vp.setAdapter(viewAdapter);

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Constructing MVNOLogin with the handler starts the login flow. The current
				// version code is then stored as "vcode" in the private "versioncode" preferences,
				// and commit writes it synchronously.
				new MVNOLogin(GuideActivity.this, handler);
		        SharedPreferences preferences = getSharedPreferences
				("versioncode", Context.MODE_PRIVATE);
				preferences.edit().putInt("vcode", Util.getVersionCode(GuideActivity.this)).commit();
			}
		});
		
		vp.setOnPageChangeListener(new OnPageChangeListener(){//页面变化时的监听器    

	            @Override
	            public void onPageSelected(int position) {
	                // Each branch makes exactly one dot dark, the one for the selected page, and
	                // the other three white. A position outside 0 to 3 changes nothing.
	                if(position==0){
	                	img01.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_black));
	                	img02.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_white));
	                	img03.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_white));
	                	img04.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_white));
	                } else if(position==1){
	                	img01.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_white));
	                	img02.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_black));
	                	img03.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_white));
	                	img04.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_white));
	                }
	                else if(position==2){
	                	img01.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_white));
	                	img02.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_white));
	                	img03.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_black));
	                	img04.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_white));
	                }
                    else if(position==3){
                    	img01.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_white));
	                	img02.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_white));
	                	img04.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_black));
	                	img03.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_white));
	                }
	            }
	            @Override
	            public void onPageScrolled(int arg0, float arg1, int arg2) {
	               
	            }
	            @Override
	            public void onPageScrollStateChanged(int arg0) {
	                
	            }
	        });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed is dismissed here so its window is
		// not left attached.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
