/*
 * Lets the user redeem an exchange code and shows a banner image chosen by the launching intent.
 * onCreate binds the views, then operation creates the MyHttp client and image loader and
 * downloads one of three result images based on the "isgetcode" and "usertype" extras. The submit
 * button shows a wait dialog and posts the stored account id and the entered code. On success it
 * downloads the image from Util.getExchangeCodeImgUrl and swaps first_layout for second_layout; a
 * failure closes the dialog and may show the hint. The skip button moves on to MainTabActivity or
 * GuideActivity and closes this screen.
 */
package com.galrivio.softphone.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.util.imagedowloader.AsyncImageLoader;
import com.galrivio.softphone.view.MyProgressDialog;

import java.util.HashMap;

//激活兑换码界面
public class ExchangeCodeActivity extends BaseActivity implements View.OnClickListener,IMyHttp{
    
    /**
     * Visible until a code is redeemed; requestSuccess's image callback then hides it and shows
     * second_layout.
     */
    LinearLayout first_layout;
    ImageView second_layout;
    
	Button exchangecode_jump;
	Button exchangecode_btn;
	
	LinearLayout exchangecode_topbg;
	
	ImageView back;
	TextView title;
	
	TextView exchangecode_success_txt;
	TextView exchangecode_introduce_txt;
	EditText exchangecode_edit;
	
	TextView exchangecode_hint;
	
	/**
	 * Set on each submit click and dismissed by whichever callback ends that request.
	 */
	MyProgressDialog dialog;
	
	ImageView exchangecode_img_face;
	
	/**
	 * A plain Handler with no handleMessage of its own, passed to MyHttp.
	 */
	Handler handler=new Handler();
	
	MyHttp myHttp;
	
	AsyncImageLoader loader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchangecode);
		initTitle();
		init();
		operation();
	}
    
	public void initTitle(){
		back=(ImageView) findViewById(R.id.common_title_back);
		// The title back icon is hidden, so exchangecode_jump is the on-screen way out.
		back.setVisibility(View.GONE);
		title=(TextView) findViewById(R.id.common_title_name);
		title.setText(R.string.exchangecode_title_name);
	}
	
	public void init(){
	    first_layout = (LinearLayout)findViewById(R.id.first_layout);
	    second_layout = (ImageView)findViewById(R.id.second_layout);
		
		exchangecode_jump = (Button)findViewById(R.id.exchangecode_jump);
		exchangecode_jump.setOnClickListener(this);
		exchangecode_btn = (Button)findViewById(R.id.exchangecode_btn);
		exchangecode_btn.setOnClickListener(this);
		exchangecode_topbg = (LinearLayout)findViewById(R.id.exchangecode_topbg);
		
		exchangecode_img_face = (ImageView)findViewById(R.id.exchangecode_img_face);
		
		exchangecode_introduce_txt = (TextView)findViewById(R.id.exchangecode_introduce_txt);
		exchangecode_edit = (EditText)findViewById(R.id.exchangecode_edit);
		exchangecode_hint = (TextView)findViewById(R.id.exchangecode_hint);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.exchangecode_jump:
			    // If Util.checkFirstLoad returns true it goes to MainTabActivity, and if false to
			    // GuideActivity; either way this screen finishes.
			    if(Util.checkFirstLoad(ExchangeCodeActivity.this)){
	                startActivity(new Intent(ExchangeCodeActivity.this,MainTabActivity.class));
	            }else{
	                startActivity(new Intent(ExchangeCodeActivity.this,GuideActivity.class));
	            }
				finish();
				break;
			case R.id.exchangecode_btn:
			    // The wait dialog is dismissed in the success image callback, in requestFailed or
			    // in requestException.
			    dialog = Util.showWaitDialog(ExchangeCodeActivity.this, true);
			    HashMap<String, Object> ht = new HashMap<String, Object>();
                // Reads the "accountid" preference key, default "", and sends the field text as
                // entered.
                ht.put("accountId", Util.getSharedPreferences().getString("accountid", ""));
                ht.put("code", exchangecode_edit.getText().toString());
                MyHttpRequestParams requestParams = new MyHttpRequestParams("https://appservice.example/AppMobileV2/NoLogin/ApplyCode", "POST", ht, null, 1, false, true);
                myHttp.startRequest(requestParams);
				break;
		}
	}
	
	@Override
	public void requestSuccess(RequestResult reqRusult) {
	    // The dialog stays up until this download ends, so the page switch waits for the image. A
	    // null bitmap falls back to activity_results_bak.
	    loader.downloadImage(Util.getExchangeCodeImgUrl(), new AsyncImageLoader.ImageCallback() {
            
            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                dialog.dismiss();
                first_layout.setVisibility(View.GONE);
                second_layout.setVisibility(View.VISIBLE);
                if(bitmap == null){
                    second_layout.setBackgroundResource(R.drawable.activity_results_bak);
                }else{
                    second_layout.setImageBitmap(bitmap);
                }
            }
        });
	}

	@Override
	public void requestFailed(RequestResult reqRusult) {
	    dialog.dismiss();
	    // 101 shows the hint with its layout text, and 102 also swaps in
	    // exchangecode_hint_error_1. Other codes only close the dialog.
	    if(reqRusult.errorCode==101){
	        exchangecode_hint.setVisibility(View.VISIBLE);
        }else if(reqRusult.errorCode==102){
            exchangecode_hint.setVisibility(View.VISIBLE);
            exchangecode_hint.setText(R.string.exchangecode_hint_error_1);
        }
	}

	@Override
	public void requestException(Exception ex) {
		dialog.dismiss();
	}

	public void operation(){
	    // myHttp and loader are created here, so onCreate must call operation before any click or
	    // callback.
	    myHttp = new MyHttp(ExchangeCodeActivity.this, ExchangeCodeActivity.this, handler);
		Intent intent = getIntent();
		loader = new AsyncImageLoader(getApplicationContext());
		String iscode = intent.getStringExtra("isgetcode");
		// toLowerCase makes the usertype check case-insensitive; for example, "New" matches "new".
		String usertype = intent.getStringExtra("usertype").toLowerCase();
		// isgetcode "1" with usertype "new" loads the first image, "1" with any other type the
		// second, and any other isgetcode the third. Each one falls back to activity_results_bak
		// when the bitmap is null.
		if(iscode.equals("1")){
			if(usertype.equals("new")){
			    loader.downloadImage("http://iof-test.example/Appmobile/App/softphone/image/activity_results_1.png", new AsyncImageLoader.ImageCallback() {
                    
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                        if(bitmap == null){
                            exchangecode_img_face.setBackgroundResource(R.drawable.activity_results_bak);
                        }else{
                            exchangecode_img_face.setImageBitmap(bitmap);
                        }
                    }
                });
			}else{
			    loader.downloadImage("http://iof-test.example/Appmobile/App/softphone/image/activity_results_2.png", new AsyncImageLoader.ImageCallback() {
                    
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                        if(bitmap == null){
                            exchangecode_img_face.setBackgroundResource(R.drawable.activity_results_bak);
                        }else{
                            exchangecode_img_face.setImageBitmap(bitmap);
                        }
                    }
                });
			}
		}else{
		    loader.downloadImage("http://iof-test.example/Appmobile/App/softphone/image/activity_results_3.png", new AsyncImageLoader.ImageCallback() {
                
                @Override
                public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                    if(bitmap == null){
                        exchangecode_img_face.setBackgroundResource(R.drawable.activity_results_bak);
                    }else{
                        exchangecode_img_face.setImageBitmap(bitmap);
                    }
                }
            });
		}
	}
}
