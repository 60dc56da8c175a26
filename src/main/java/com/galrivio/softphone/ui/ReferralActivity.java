/*
 * Shows a referral screen that asks a server for a referral link and a list of promotional images,
 * then lets the user share a referral message by SMS, e-mail, WeChat, WeChat Moments or Facebook.
 * onCreate sends one POST request through MyHttp. The IMyHttp callbacks parse the reply into url
 * and Imageurl, then post a message to handler, which either builds the image pager or reveals a
 * fallback image. The pager advances through loopRun every 15 seconds, and initPoint keeps the
 * indicator points in step with it. Each share button opens a confirmation dialog from initDialog,
 * whose OK button calls one shared* method; these read url and the stored account type to choose
 * the title and text.
 */
package com.galrivio.softphone.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.ReferralMsgEntry;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.Flurry;
import com.galrivio.softphone.util.GuideAdapter;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.LanguageUtil;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.ShareByDeviceUtil;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.BBDialog;
import com.galrivio.softphone.view.CustomToast;
import com.galrivio.softphone.view.FixSpeedScroll;
import com.galrivio.softphone.view.MyProgressDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * Refer Friend Activity
 */
public class ReferralActivity extends BaseActivity implements IMyHttp,
		View.OnClickListener {
	/**
	 * Tag set on the request and compared with RequestResult.TAG in the callbacks, so only replies
	 * to the referral request are handled.
	 */
	private static final int CREATEREFERRALURL = 1;

	private MyHttp myHttp;
	/**
	 * Referral link from the server, null until requestSuccess sets it. initDialog,
	 * getReferralContent and getReferralTitle change their output depending on whether it is
	 * empty.
	 */
	private String url;
	private ReferralMsgEntry referralEntry;

	private MyProgressDialog dialog;

	private ImageView back;
	private TextView name;

	/**
	 * Entries from the server, each split on ';' in initAdvertiseImg into an image base and a
	 * detail address. requestSuccess replaces the whole list, and the replacement may be null.
	 */
	List<String> Imageurl = new ArrayList<String>();

	private ViewPager referral_viewpager;
	private LinearLayout referral_point_layout;
	private ImageView referral_show_imageview;
	/**
	 * Loads each pager image asynchronously, with a fallback drawable set in initAdvertiseImg.
	 */
	FinalBitmap finalBitMap;
	Bitmap failImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.referral_layout);
		finalBitMap = FinalBitmap.create(this);
		finalBitMap.configBitmapLoadThreadSize(3);//设置下载图片时线程池的大小为3个并发线程
		// When Util.isUpdateRefferal() returns true, the on-disk image cache is cleared so the
		// images are downloaded again.
		if (Util.isUpdateRefferal()) {
			finalBitMap.clearDiskCache();
		}
		// Copies the stored new_referral_version into old_referral_version, using a fixed default
		// when it is unset, so both keys match once this screen has opened.
		Util.getSharedPreferences_sim()
				.edit()
				.putString(
						"old_referral_version",
						Util.getSharedPreferences_sim().getString(
								"new_referral_version", "20150101")).commit();

		// Stays up until requestSuccess, requestFailed or requestException dismisses it.
		dialog = Util.showWaitDialog(this, true);

		ShareSDK.initSDK(this);

		initTitle();

		initView();
		// MyHttp gets this activity as its IMyHttp listener along with handler. initViewPageSpeed
		// must run after initView because it reads referral_viewpager.
		myHttp = new MyHttp(this, this, handler);
		initViewPageSpeed();

		String language = LanguageUtil.getLanguage();
		// The phone value is a hand-built object string. With local_number 123 and country_code 1,
		// it becomes { PhoneNumber:"123",CountryCode:"1"}.
		HashMap param = new HashMap();
		param.put(
				"phone",
				"{ PhoneNumber:\""
						+ Util.getSharedPreferences().getString("local_number",
								"") + "\",CountryCode:\""
						+ Util.getSharedPreferences().getString("country_code",
								"") + "\"}");
		param.put("language", language);
		MyHttpRequestParams requestParams = new MyHttpRequestParams(
				"https://appservice.example/AppMobileV2/Mercury/CreateReferralUrl",
				"POST", param, null,
				CREATEREFERRALURL, false, false, false);
		myHttp.startRequest(requestParams);
		// Runs the first carousel step at once. From then on it reposts itself on handler until
		// onDestroy removes it.
		loopRun.run();
	}

	/**
	 * Initial Title Bar
	 */
	private void initTitle() {
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.actionId);
		back = (ImageView) findViewById(R.id.backId);
		back.setOnClickListener(this);
		name = (TextView) findViewById(R.id.nameId);
		name.setText(getResources().getString(R.string.referral_shared_title));
		UIControl.setViewBackGroundRes(actionbar, "bg_navbar.webp", null, null);
		UIControl.setViewBackGroundRes(back, "back_view.xml",
				"btn_top_left_mouseout_1.webp",
				"btn_top_left_mouseover_1.webp");
		name.setTextColor(UIControl.createColorSelector(this,
				"common_navbar_title", ""));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the callback manager held by ShareByDeviceUtil, without
		// filtering on requestCode.
		ShareByDeviceUtil.callbackManager.onActivityResult(requestCode,
				resultCode, data);
	}

	@Override
	public void requestSuccess(RequestResult requestResult) {
		if (requestResult.TAG == CREATEREFERRALURL) {
			Type type = new TypeToken<ReferralMsgEntry>() {
			}.getType();
			referralEntry = new Gson().fromJson(requestResult.data, type);
			if (referralEntry.getData() != null) {
				// A missing link becomes "", so later TextUtils.isEmpty checks and string
				// formatting never see null from here.
				url = referralEntry.getData().getAppReferralUrl() == null ? ""
						: referralEntry.getData().getAppReferralUrl();
				Imageurl = referralEntry.getData().getAppReferralImgUrl();
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (Imageurl == null || Imageurl.size() == 0) {
				handler.sendEmptyMessage(292);
			} else {
				handler.sendEmptyMessage(291);
			}
		}
	}

	@Override
	public void requestFailed(RequestResult requestResult) {
		if (requestResult.TAG == CREATEREFERRALURL) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			handler.sendEmptyMessage(292);
		}
	}

	@Override
	public void requestException(Exception e) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// The back arrow finishes the screen. Each share button maps to type 0 to 4 (SMS, e-mail,
		// WeChat, WeChat Moments, Facebook), which initDialog uses both to build the dialog and to
		// pick the share method.
		switch (v.getId()) {
		case R.id.backId:
			this.finish();
			break;
		case R.id.referral_shared_sms:
			initDialog(0);
			break;
		case R.id.referral_shared_email:
			initDialog(1);
			break;
		case R.id.referral_shared_wechat:
			initDialog(2);
			break;
		case R.id.referral_shared_wechatmoments:
			initDialog(3);
			break;
		case R.id.referral_shared_facebook:
			initDialog(4);
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by SMS
	 */
	public void sharedSms() {
		ShareByDeviceUtil.shareViaSms(this, getReferralContent());

	}

	/**
	 * Shared by E-mail
	 */
	public void sharedEmail() {
		ShareByDeviceUtil.shareByEmail(this, getReferralTitle(),
				getReferralContent());
	}

	/**
	 * Shared By WeChat
	 */
	public void sharedWechat() {
		// The WeChat, Moments and Facebook paths pass url separately from the text, while SMS and
		// e-mail send only title and text.
		ShareByDeviceUtil.shareViaWechat(this, getReferralTitle(),
				getReferralContent(), url);
	}

	/**
	 * Shared By WeChatMoment
	 */
	public void sharedWechatmoment() {
		ShareByDeviceUtil.shareViaWechatMoments(this, getReferralTitle(),
				getReferralContent(), url);
	}

	public void sharedFacebook() {
		ShareByDeviceUtil.shareViaFacebook(this, getReferralTitle(),
				getReferralContent(), url);
	}

	/*
	 * Moves the share pictures to the next page every 15 seconds
	 */
	Runnable loopRun = new Runnable() {

		@Override
		public void run() {
			// Wraps from the last page back to page 0: with count 3 the pages go 0, 1, 2, 0. Until
			// initAdvertiseImg runs, count is 0.
			if (referral_viewpager.getCurrentItem() == count - 1) {
				referral_viewpager.setCurrentItem(0);
			} else {
				referral_viewpager
						.setCurrentItem(referral_viewpager.getCurrentItem() + 1);
			}
			// Each run posts exactly one follow-up, so only one callback is pending at a time, and
			// onDestroy can remove it with a single removeCallbacks.
			handler.postDelayed(loopRun, 15000);
		}
	};

	/**
	 * Number of pager pages and indicator points. It is first set to the list size, then reduced
	 * to the number of views actually built.
	 */
	int count;

	/**
	 * Initial setting for refer friend advertisement images
	 */
	public void initAdvertiseImg(List<String> images) {
		// Builds one page per entry up to the first empty string, then one indicator point per
		// page. Finally it attaches the adapter and a listener that moves the indicator.
		if (images == null) {
			return;
		}
		count = images.size();
		ArrayList<View> viewsList = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			ImageView imageV = new ImageView(this);
			// An empty entry ends the loop. With entries [a, "", b], only one page is built and b
			// is dropped.
			if (images.get(i).equals("")) {
				break;
			} else {
				// Each entry needs a ';' because imageArr[1] is read. For "x/y/promo;d", the image
				// is x/y/promo plus the fixed suffix and .jpg, detail is "d", and Advertise_Type
				// is "promo".
				String[] imageArr = images.get(i).split(";");
				finalBitMap.configLoadfailImage(R.drawable.referral_loadfail);
				finalBitMap.display(imageV, imageArr[0] + "720-862" + ".jpg");
				
				imageV.setScaleType(ImageView.ScaleType.FIT_START);
				final String detail = imageArr[1];
				String[] imgname = imageArr[0].split("/");
				final String advertise = imgname[imgname.length-1];
				imageV.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The poster screen opens and the event is logged only when Util reports a
						// connection; otherwise the tap does nothing.
						if (Util.isConnectInternet()) {
							Intent intent = new Intent(ReferralActivity.this,
									ReferralPosterActivity.class);
							intent.putExtra("detail", detail);
							ReferralActivity.this.startActivity(intent);
							Map<String, String> am = new HashMap<String, String>();
			        		am.put("Advertise_Type", advertise);
			        		Flurry.logEvent("Share_Advertise", am);
						}
					}
				});
				viewsList.add(imageV);
			}
		}
		// Recounts so that loopRun and initPoint refer only to pages that exist.
		count = viewsList.size();
		// One indicator point per page, at child index i. Only the first starts enabled;
		// initPoint relies on these indexes.
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 0, 0);
			if (i == 0) {
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}
			point.setBackgroundResource(R.drawable.point_show);
			referral_point_layout.addView(point, i, params);
		}
		// The adapter gets the views in build order, so page i matches indicator child i.
		GuideAdapter adapter = new GuideAdapter(viewsList);

		referral_viewpager.setAdapter(adapter);
		referral_viewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					// 当滑动切换的时候
					@Override
					public void onPageSelected(int arg0) {
						// Runs for page changes made by swipes and by loopRun alike.
						initPoint(arg0);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}

	/*
	 * Initial View
	 */
	public void initView() {
		referral_show_imageview = (ImageView) findViewById(R.id.referral_show_imageview);
		referral_viewpager = (ViewPager) findViewById(R.id.referral_viewpager);
		referral_point_layout = (LinearLayout) findViewById(R.id.referral_point_layout);

		// The pager gets the full screen width and 7/10 of the height, computed in integer
		// arithmetic. On a 1080x1920 display that is 1080x1344, placed below the title bar.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				dm.widthPixels, dm.heightPixels * 7 / 10);
		lp.addRule(RelativeLayout.BELOW, R.id.actionId);
		referral_viewpager.setLayoutParams(lp);

		((Button) findViewById(R.id.referral_shared_sms))
				.setOnClickListener(this);

		((Button) findViewById(R.id.referral_shared_email))
				.setOnClickListener(this);

		((Button) findViewById(R.id.referral_shared_wechat))
				.setOnClickListener(this);

		((Button) findViewById(R.id.referral_shared_wechatmoments))
				.setOnClickListener(this);

		((Button) findViewById(R.id.referral_shared_facebook))
				.setOnClickListener(this);
	}

	/*
	 * Enables only the indicator point of the current page
	 */
	public void initPoint(int current) {
		// Relies on the point layout holding at least count children. With current 2 and count 3,
		// only child 2 ends up enabled.
		for (int i = 0; i < count; i++) {
			if (i == current) {
				referral_point_layout.getChildAt(i).setEnabled(true);
			} else {
				referral_point_layout.getChildAt(i).setEnabled(false);
			}
		}
	}

	/*
	 * Change the scroll speed of the ViewPager
	 */
	public void initViewPageSpeed() {
		Field mField;
		// Swaps ViewPager's private mScroller by reflection for a FixSpeedScroll with a linear
		// interpolator and a 400 ms duration, so page changes animate at that fixed pace. On any
		// exception the stack trace is printed and the default scroller stays in place.
		try {
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			Interpolator sInterpolator = new LinearInterpolator();
			FixSpeedScroll mScroller = new FixSpeedScroll(
					referral_viewpager.getContext(), sInterpolator);
			mField.set(referral_viewpager, mScroller);
			mScroller.setmDuration(400);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Alert shared dialog
	 */
	public void initDialog(final int shareType) {
		BBDialog.Builder builder = new BBDialog.Builder(this);
		// Types 2 and up show the link when one is known. Otherwise the dialog shows the referral
		// text, left-aligned.
		if (shareType >= 2 && !TextUtils.isEmpty(url)) {
			builder.setUrl(url);
		} else {
			builder.setMessage(getReferralContent());
			builder.setMessageGravity(Gravity.LEFT);
		}

		// Every type except SMS needs a connection. Without one, a toast is shown and no dialog is
		// created.
		if (shareType != 0 && !Util.isConnectInternet()) {
			CustomToast.makeText(this, R.string.network_fail,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The negative button, labelled OK, performs the share and then dismisses. The positive
		// button, labelled cancel, only cancels.
		builder.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (shareType) {
						case 0:
							sharedSms();
							break;
						case 1:
							sharedEmail();
							break;
						case 2:
							sharedWechat();
							break;
						case 3:
							sharedWechatmoment();
							break;
						case 4:
							sharedFacebook();
							break;

						// Any type outside 0 to 4 falls back to SMS.
						default:
							sharedSms();
							break;
						}
						dialog.dismiss();
					}
				});

		builder.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * Message 291 builds the pager from Imageurl, and any other message reveals
	 * referral_show_imageview. The same handler also carries loopRun's delayed posts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != 291) {
				referral_show_imageview.setVisibility(View.VISIBLE);
			} else {
				initAdvertiseImg(Imageurl);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the carousel so it no longer moves the pager after the activity is destroyed.
		handler.removeCallbacks(loopRun);
		super.onDestroy();
	}
	/**
	 * @return the text shared to friends
	 */
	public String getReferralContent() {
		String content = "";
		// With accountType "2" and a non-empty url, share_bbsms_content is formatted with the
		// stored BBNumber. Otherwise share_sms_content is returned as is.
		if (Util.getSharedPreferences().getString("accountType", "").equals("2")
				&& !TextUtils.isEmpty(url)) {
			String mAccount = Util.getSharedPreferences().getString("BBNumber", "");
			content = String.format(getString(R.string.share_bbsms_content),
					mAccount);
		} else {
			content = getString(R.string.share_sms_content);
		}
		return content;
	}
	/**
	 * @return the title of the shared message
	 */
	public String getReferralTitle() {
		// Uses the same condition as getReferralContent, so the title and body come from matching
		// strings.
		return (Util.getSharedPreferences().getString("accountType", "").equals("2") && !TextUtils.isEmpty(url)) ? 
				getString(R.string.share_new_subject) : getString(R.string.share_email_subject);
	}
}
