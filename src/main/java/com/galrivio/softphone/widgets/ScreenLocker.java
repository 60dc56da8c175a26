package com.galrivio.softphone.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Overlay of the in-call screen that swallows every touch while it is shown, so a cheek cannot
 * press the call buttons. It starts hidden.
 */
public class ScreenLocker extends RelativeLayout {

	private Activity activity;

	public ScreenLocker(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public ScreenLocker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	/**
	 * The screen the overlay covers.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
