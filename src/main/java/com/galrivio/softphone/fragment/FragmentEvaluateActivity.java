/*
 * Shows an evaluate screen with three rows: one shares a text by SMS, one shares a subject, text
 * and link through ShareByDeviceUtil's Facebook helper, and one opens the app's store listing.
 * onCreate initialises the Facebook and ShareSDK libraries and inflates the layout; setSkin then
 * looks up every view and applies skin backgrounds and colours, and only after that does init
 * attach click listeners. Share results come back through onActivityResult, which hands them to
 * ShareByDeviceUtil's callback manager. onDestroy stops ShareSDK and releases the skin caches of
 * the styled views.
 */
package com.galrivio.softphone.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.facebook.FacebookSdk;
import com.galrivio.softphone.R;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.ui.BaseActivity;
import com.galrivio.softphone.util.ShareByDeviceUtil;
import com.galrivio.softphone.view.CustomToast;

import java.util.HashMap;

/**
 * Serves as the click listener for the back button and the three rows, and as a ShareSDK listener
 * whose only callback with a body is onError.
 */
public class FragmentEvaluateActivity extends BaseActivity implements View.OnClickListener,
		PlatformActionListener {
	private ImageView back;
	private TextView title;
	private RelativeLayout invite_sms;
	private RelativeLayout invite_email;
	private RelativeLayout evaluate_mobo;
	private RelativeLayout titlebg;
	private TextView share_option;
	private TextView evaluate_option;
	private TextView invite_sms_name;
	private TextView invite_email_name;
	private TextView evaluate_mobo_name;
	private ImageView invite_sms_flag;
	private ImageView invite_email_flag;
	private ImageView evaluate_mobo_flag;
	private ImageView evaluate_mobo_arrow;
	private ImageView invite_email_arrow;
	private ImageView invite_sms_arrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全局性初始化
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.evaluate);
		//设置皮肤
		setSkin();
		// init must come after setSkin, because setSkin is where back, title and the three rows
		// are looked up; calling init first would dereference null fields.
		init();
		//ShareSDK的初始化
		ShareSDK.initSDK(this);
	}

	@Override
    protected void onResume()
	{
	    super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded whatever its request code, so the callback manager kept by
		// ShareByDeviceUtil can finish a share started from onClick.
		ShareByDeviceUtil.callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void init() {
		back.setOnClickListener(this);
		title.setText(R.string.evaluate);
		invite_sms.setOnClickListener(this);
		invite_email.setOnClickListener(this);
		evaluate_mobo.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.invite_sms:
			ShareByDeviceUtil.shareViaSms(this,getString(R.string.share_sms_content));
			break;
		case R.id.invite_email:

			// The email row goes through the Facebook share helper, passing the email subject
			// string, the same body text the SMS row uses, and a fixed link.
			ShareByDeviceUtil.shareViaFacebook(this,
					getString(R.string.share_email_subject),
					getString(R.string.share_sms_content),
					"http://www.baidu.com");

			break;
		case R.id.evaluate_mobo:
			// ACTION_VIEW lets the system choose the app that opens the listing URL; if no app can
			// handle it, startActivity throws ActivityNotFoundException.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.galrivio.softphone"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// Only errors from the platform named "Wechat" produce a message; errors from other
		// platforms are ignored, as are all cancel and complete callbacks.
		if(platform.getName().equals("Wechat"))
		{
			// Looper.prepare gives the calling thread a message queue, which the toast needs, and
			// throws if the thread already has one; Looper.loop then runs that queue and does not
			// return until the looper quits.
			Looper.prepare();
			CustomToast.makeText(this, this.getString(R.string.share_webchat_error), 1000, 0).show();
			Looper.loop();
		}
	}
	private void setSkin(){
		// Every view is looked up here rather than in init. setViewBackGroundRes takes a skin
		// resource name and two further image names, which are passed as null for the title bar
		// and the icons.
		titlebg = (RelativeLayout) findViewById(R.id.titlebar);
		UIControl.setViewBackGroundRes(titlebg, "bg_navbar.webp", null, null);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.name);
		invite_sms = (RelativeLayout) findViewById(R.id.invite_sms);
		invite_email = (RelativeLayout) findViewById(R.id.invite_email);
		evaluate_mobo = (RelativeLayout) findViewById(R.id.evaluate_mobo);
		share_option = (TextView) findViewById(R.id.share_option);
		evaluate_option= (TextView) findViewById(R.id.evaluate_option);
		invite_sms_name = (TextView) findViewById(R.id.invite_sms_name);
		invite_email_name= (TextView) findViewById(R.id.invite_email_name);
		evaluate_mobo_name = (TextView) findViewById(R.id.evaluate_mobo_name);
		invite_sms_flag = (ImageView) findViewById(R.id.invite_sms_flag);
		invite_email_flag = (ImageView) findViewById(R.id.invite_email_flag);
		evaluate_mobo_flag = (ImageView) findViewById(R.id.evaluate_mobo_flag);
		evaluate_mobo_arrow = (ImageView) findViewById(R.id.evaluate_mobo_arrow);
		invite_email_arrow = (ImageView) findViewById(R.id.invite_email_arrow);
		invite_sms_arrow = (ImageView) findViewById(R.id.invite_sms_arrow);

		UIControl.setViewBackGroundRes(invite_sms, "info_box_1.xml", "bg_row_setting_mouseout.webp", "bg_row_setting_mouseover.webp");
		UIControl.setViewBackGroundRes(invite_email, "info_box_5.xml", "bg_row_account_2.webp", "bg_row_account_mouseover.webp");
		UIControl.setViewBackGroundRes(evaluate_mobo, "info_box_1.xml", "bg_row_setting_mouseout.webp", "bg_row_setting_mouseover.webp");
		UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp",
				"btn_top_left_mouseover_1.webp");

		UIControl.setViewBackGroundRes(invite_sms_flag, "icon_share_1", null, null);
		UIControl.setViewBackGroundRes(invite_email_flag, "icon_share_2", null, null);
		UIControl.setViewBackGroundRes(evaluate_mobo_flag, "icon_comment.webp", null, null);
		UIControl.setViewBackGroundRes(evaluate_mobo_arrow, "icon_arrow.webp", null, null);
		UIControl.setViewBackGroundRes(invite_email_arrow, "icon_arrow.webp", null, null);
		UIControl.setViewBackGroundRes(invite_sms_arrow, "icon_arrow.webp", null, null);

		// Section headers, row labels and the title each get a colour selector built from a named
		// skin colour.
		share_option.setTextColor(UIControl.createColorSelector(this, "common_onecolor", ""));
		evaluate_option.setTextColor(UIControl.createColorSelector(this, "common_onecolor", ""));
		invite_sms_name.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		invite_email_name.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		evaluate_mobo_name.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
		title.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the ShareSDK instance started in onCreate, then clears the skin caches of ten of
		// the views styled in setSkin.
		ShareSDK.stopSDK(this);
		UIControl.clearCache(invite_sms,invite_email,evaluate_mobo,back,invite_sms_flag,invite_email_flag,evaluate_mobo_flag,evaluate_mobo_arrow,invite_email_arrow,invite_sms_arrow);

	}

}
