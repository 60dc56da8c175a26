/*
 * Stand-in for the Facebook SDK class com.facebook.share.widget.ShareDialog. Showing a link opens
 * the system share sheet for it with startActivityForResult; the activity result, passed on
 * through the CallbackManager given to registerCallback, is reported to the callback: RESULT_OK as
 * onSuccess, anything else as onCancel, and a sheet that cannot be opened as onError. It exists
 * because the Facebook SDK is not usable here: its artifacts resolve only one by one, and its
 * share and login classes need libraries that are not served.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

	/** The SDK's request code for the share dialog (0xface + 2). */
	private static final int REQUEST_CODE = 0xface + 2;

	private final Activity activity;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Links can always be shown, as the SDK's web dialog can show them without the Facebook app.
	 */
	public static boolean canShow(Class<?> contentType) {
		return ShareLinkContent.class.isAssignableFrom(contentType);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
		((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new Sharer.Result());
				} else {
					callback.onCancel();
				}
				return true;
			}
		});
	}

	public void show(ShareLinkContent content, Mode mode) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
		intent.putExtra(Intent.EXTRA_TEXT, content.getContentDescription() + "\n" + content.getContentUrl());
		try {
			activity.startActivityForResult(Intent.createChooser(intent, content.getContentTitle()), REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			if (callback != null) {
				callback.onError(new FacebookException(e.getMessage()));
			}
		}
	}

	public enum Mode {
		AUTOMATIC
	}
}
