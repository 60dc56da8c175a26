/*
 * Static helpers that share a message through SMS, email, WeChat, WeChat Moments or Facebook, and
 * except for shareBySMS each logs an APP_Share event to Flurry with the channel name. SMS and
 * email hand the text to other apps through intents, WeChat goes through ShareSDK, and Facebook
 * goes through the Facebook SDK. Facebook sharing keeps static state: shareViaFacebook builds the
 * callback, CallbackManager and ShareDialog, then performPublish records a PendingAction that
 * handlePendingAction consumes. The Facebook SDK delivers dialog results to shareCallback only
 * when callbackManager.onActivityResult is called.
 */
package com.galrivio.softphone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.galrivio.softphone.R;
import com.galrivio.softphone.ui.MyApplication;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.view.CustomToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ShareByDeviceUtil {
	/**
	 * Facebook action waiting to run; only POST_STATUS_UPDATE leads to a post in
	 * handlePendingAction.
	 */
	private enum PendingAction {
		NONE,
		POST_PHOTO,
		POST_STATUS_UPDATE
	}

	public static void shareBySMS(final Context context,
			final String strShareMeesage) {
		// ACTION_SENDTO with "smsto:" and no number opens an SMS app with an empty recipient;
		// sms_body is the extra those apps read as prefilled text.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri
				.parse("smsto:"));
		sendIntent.putExtra("sms_body", strShareMeesage);
		context.startActivity(sendIntent);
	}

	public static void shareByEmail(final Context context,
			final String strShareSubject, final String strShareMeesage) {
		Intent _Intent = new Intent();
		_Intent.setAction("android.intent.action.SEND");
		// The message/rfc822 type limits the chooser to apps that handle email; a null chooser
		// title leaves the system's default title.
		_Intent.setType("message/rfc822");
		_Intent.putExtra(Intent.EXTRA_SUBJECT, strShareSubject);
		_Intent.putExtra(android.content.Intent.EXTRA_TEXT, strShareMeesage);
		context
				.startActivity(Intent.createChooser(
						_Intent, null));
		
		Map<String, String> map = new HashMap<String, String>();
        map.put("shareType", "Email");
        Flurry.logEvent("APP_Share", map);
	}
	
	public static void shareViaSms(final Context context,
			final String strShareMessage) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
				.parse("smsto:"));
		intent.putExtra("sms_body", strShareMessage);
		context.startActivity(intent);
		
		 Map<String, String> map = new HashMap<String, String>();
        map.put("shareType", "sms");
        Flurry.logEvent("APP_Share", map);
	}

	public static void shareViaEmail(final Context context,
			final String strShareSubject, final String strShareMessage) {
		Intent _Intent = new Intent();
		_Intent.setAction("android.intent.action.SEND");
		_Intent.setType("message/rfc822");
		_Intent.putExtra(Intent.EXTRA_SUBJECT, strShareSubject);
		_Intent.putExtra(android.content.Intent.EXTRA_TEXT, strShareMessage);
		context
				.startActivity(Intent.createChooser(
						_Intent, null));
		
		 Map<String, String> map = new HashMap<String, String>();
        map.put("shareType", "email");
        Flurry.logEvent("APP_Share", map);
	}

	public static void shareViaWechat(final Context context, String shareTitle,
			String shareContent, String shareUrl) {
		// ShareSDK looks up the platform by its name string, which must match the name checked in
		// onError below.
		Platform weibo = ShareSDK.getPlatform("Wechat");
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setTitle(shareTitle);
		sp.setText(shareContent);
		// An empty url gives a text-only share, and any other url gives a webpage share linking to
		// it.
		if(!shareUrl.equals("")){
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setUrl(shareUrl);
		}else{
		      sp.setShareType(Platform.SHARE_TEXT);
			}
		// The same fixed image url is set on every share.
		sp.setImageUrl("http://www.voiceapp.example/BB/0_mail/img/img_app_fm_0918.jpg");
		weibo.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				DialerLog.e("onError", arg2.toString());
				// The toast needs a Looper on the calling thread, so one is prepared and run.
				// Looper.loop does not return until that looper is quit, so this callback's thread
				// stays inside it.
				if(arg0.getName().equals("Wechat")){
					Looper.prepare();
					CustomToast.makeText(context, context.getString(R.string.share_webchat_error), 0, 0).show();
					Looper.loop();
				}
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				
			}
		});
		weibo.share(sp);		
		// The Flurry event is logged whatever the listener reports.
		Map<String, String> map = new HashMap<String, String>();
        map.put("shareType", "Wechat");
        Flurry.logEvent("APP_Share", map);
	}

	public static void shareViaWechatMoments(final Context context,
			String shareTitle, String shareContent, String shareUrl) {
		// Same flow as shareViaWechat but for the WechatMoments platform; its onError shows the
		// toast without logging.
		Platform weibo = ShareSDK.getPlatform("WechatMoments");
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setTitle(shareTitle);
		sp.setText(shareContent);
		if(!shareUrl.equals("")){
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setUrl(shareUrl);
		}else{
		      sp.setShareType(Platform.SHARE_TEXT);
			}
		sp.setImageUrl("http://www.voiceapp.example/BB/0_mail/img/img_app_fm_0918.jpg");
		weibo.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				if(arg0.getName().equals("WechatMoments")){
					Looper.prepare();
					CustomToast.makeText(context, context.getString(R.string.share_webchat_error), 0, 0).show();
					Looper.loop();
				}
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				
			}
		});
		weibo.share(sp);	
		Map<String, String> map = new HashMap<String, String>();
        map.put("shareType", "WechatMoments");
        Flurry.logEvent("APP_Share", map);
	}

	/**
	 * These static fields are replaced on each shareViaFacebook call, so they always belong to the
	 * latest activity and dialog.
	 */
	public static FacebookCallback<Sharer.Result> shareCallback = null;
	public static ShareDialog shareDialog = null;
	public static CallbackManager callbackManager = null;
	/**
	 * Shared between performPublish, handlePendingAction and postStatusUpdate; NONE means nothing
	 * is waiting.
	 */
	private static PendingAction pendingAction = PendingAction.NONE;
	
	public static void shareViaFacebook(Activity activity, String strShareTitle,String strShareMessage,String shareUrl) {
		shareCallback = new FacebookCallback<Sharer.Result>() {
			
            @Override
            public void onCancel() {
            	DialerLog.d("HelloFacebook", "Canceled");
            }

            @Override
            public void onError(FacebookException error) {
            	DialerLog.d("HelloFacebook", "onError!");
            }

            @Override
            public void onSuccess(Sharer.Result result) {
            	DialerLog.d("HelloFacebook", "Success!");
            }

            private void showResult(String title, String alertMessage) {
            }
        };
        
		callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, shareCallback);
        // canPresent is true when the dialog can show link content. It becomes allowNoToken, so
        // without a login a post is attempted only when the dialog can present it.
        boolean canPresent = ShareDialog.canShow(ShareLinkContent.class);
        performPublish(activity, PendingAction.POST_STATUS_UPDATE, canPresent,strShareTitle,strShareMessage,shareUrl);
		
        Map<String, String> map = new HashMap<String, String>();
        map.put("shareType", "Facebook");
        Flurry.logEvent("APP_Share", map);
	}
	
	private static void performPublish(Activity activity,PendingAction action, 
			boolean allowNoToken,
			String strShareTitle,
			String strShareMessage,
			String shareUrl) {
        // With a token that has publish_actions the post runs now. With a token that lacks it, a
        // login asking for that permission starts and the post waits in pendingAction. With no
        // token the post runs only if allowNoToken is true; otherwise nothing changes.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            pendingAction = action;
            if (hasPublishPermission()) {
            	// We can do the action right away.
            	handlePendingAction(strShareTitle, strShareMessage, shareUrl);
                return;
            } else {
                // We need to get new permissions first.
                LoginManager.getInstance().logInWithPublishPermissions(
                        activity,
                        Arrays.asList(PERMISSION));
                return;
            }
        }
        if (allowNoToken) {
            pendingAction = action;
            handlePendingAction(strShareTitle, strShareMessage, shareUrl);
        }
    }
	
	private static boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }
	
	/**
	 * Also the literal that hasPublishPermission looks for in the token's permissions.
	 */
	private static final String PERMISSION = "publish_actions";
	
	private static void handlePendingAction(String strShareTitle, String strShareMessage,String shareUrl) {
        // Reading and then clearing means a second call does nothing unless postStatusUpdate
        // stores POST_STATUS_UPDATE again.
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case NONE:
                break;
            case POST_PHOTO:
                break;
            case POST_STATUS_UPDATE:
            	postStatusUpdate(strShareTitle, strShareMessage,shareUrl,
            			MyApplication.baseContext.getPackageName()); 
                break;
        }
    }
	
	private static void postStatusUpdate(String strShareTitle,
			String strShareMessage, 
			String shareUrl,
			String appPackageName) {
        Profile profile = Profile.getCurrentProfile();
        if(shareUrl.equals("")){
        	shareUrl = "https://play.google.com/store/apps/details?id="+appPackageName; 
        } 
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle(strShareTitle)
                .setContentDescription(
                		strShareMessage)
                .setContentUrl(Uri.parse(shareUrl))
                .build();
        // The dialog is tried first, and Mode.AUTOMATIC lets the SDK choose how to show it.
        // Otherwise the link is posted directly when a profile and publish_actions exist, and
        // failing both the post is kept as pending. shareDialog is always set here, because this
        // is only reached from shareViaFacebook.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(linkContent,ShareDialog.Mode.AUTOMATIC);
        } else if (profile != null && hasPublishPermission()) {
            ShareApi.share(linkContent, shareCallback);
        } else {
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
    }
	
}
