/*
 * A centered loading dialog that shows an animated image and a message. The static show() and
 * showOnTouchBack() helpers construct it, call createDialog() to set the layout and centering, set
 * the message and disable outside-touch cancel. They call show() only when the Activity is not
 * finishing. showOnTouchBack() also swallows every key, including Back. The frame animation starts
 * when the window focus changes. dismiss() is overridden to do nothing when the parent Activity is
 * unknown or finishing.
 */
package com.galrivio.softphone.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivio.softphone.R;

public class MyProgressDialog extends Dialog {
	private Activity mParentActivity;

	public MyProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		// Keeps the parent Activity; dismiss() does nothing without it.
		mParentActivity = (Activity) context;
	}

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		// A non-Activity context leaves mParentActivity null.
		mParentActivity = context instanceof Activity ? (Activity) context : null;
	}

	public MyProgressDialog createDialog() {
		setContentView(R.layout.my_progressdialog);
		// The content must be set before setMessage or onWindowFocusChanged run, since both look
		// up views from this layout.
		getWindow().getAttributes().gravity = Gravity.CENTER;
		return this;
	}

	public void onWindowFocusChanged(boolean hasFocus) {

		// Runs on both focus gain and loss and starts the animation each time. The layout's
		// loadingImageView background must be an AnimationDrawable.
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();

	}

	/**
	 * 
	 * [Summary] setTitile 标题
	 * 
	 * @param strTitle
	 * @return
	 * 
	 */
	public MyProgressDialog setTitile(String strTitle) {
		return this;
	}

	/**
	 * 
	 * [Summary] setMessage 提示内容
	 * 
	 * @param strMessage
	 * @return
	 * 
	 */
	public MyProgressDialog setMessage(String strMessage) {
		// Returns null if createDialog has not been called yet, in which case the message is
		// silently ignored.
		TextView tvMsg = (TextView) this.findViewById(R.id.id_tv_loadingmsg);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return this;
	}

	/**
	 * 
	 * [Summary] show 後退鍵可以關閉
	 * 
	 * @param context
	 * @param message
	 * @return
	 * 
	 */
	public static MyProgressDialog show(Context context, String message) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.createDialog();
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		// The dialog is returned even when it is not shown, so callers can hold and dismiss it
		// uniformly.
		if (!((Activity) context).isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * 
	 * [Summary] showOnTouchBack 後退鍵不可以關閉
	 * 
	 * @param context
	 * @param message
	 * @return
	 * 
	 */
	public static MyProgressDialog showOnTouchBack(Context context,
			String message) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.createDialog();
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
        // Returning true marks every key as handled, so Back can never cancel this variant.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
        	 @Override
        	 public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
        	        // 拦截所有按键
        	        return true;
        	 }
        });
		if (!((Activity) context).isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	@Override
	public void dismiss() {
		if (null == mParentActivity) {
			return;
		} else {
			// Skipping super.dismiss while the Activity is finishing leaves its window teardown to
			// the Activity.
			if (!mParentActivity.isFinishing()) {
				super.dismiss();
			}
		}

	}

}
