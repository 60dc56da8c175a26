package com.galrivio.softphone.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's toast: the text, with an optional icon at its left. iconRes 0 means no icon.
 * duration is passed to the Toast as it is; Android shows Toast.LENGTH_LONG (1) long and any
 * other value short.
 */
public class CustomToast {

	public static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getText(resId), duration, 0);
	}

	public static Toast makeText(Context context, CharSequence text,
			int duration) {
		return makeText(context, text, duration, 0);
	}

	public static Toast makeText(Context context, int resId, int duration,
			int iconRes) {
		return makeText(context, context.getText(resId), duration, iconRes);
	}

	public static Toast makeText(Context context, CharSequence text,
			int duration, int iconRes) {
		if (iconRes == 0) {
			return Toast.makeText(context, text, duration);
		}
		Toast toast = new Toast(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(0xCC000000);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconRes);
		layout.addView(icon);
		// android.R.id.message is the id Toast.setText looks for in a custom view.
		TextView message = new TextView(context);
		message.setId(android.R.id.message);
		message.setTextColor(0xFFFFFFFF);
		message.setPadding(padding, 0, 0, 0);
		layout.addView(message);
		toast.setView(layout);
		toast.setText(text);
		toast.setDuration(duration);
		return toast;
	}
}
