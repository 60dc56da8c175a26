package com.galrivio.softphone.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that takes the same time for every scroll, whatever duration the caller asks for. It
 * replaces ViewPager's private mScroller (ReferralActivity) so each page change lasts mDuration
 * milliseconds.
 */
public class FixSpeedScroll extends Scroller {

	private int mDuration = 1500;

	public FixSpeedScroll(Context context) {
		super(context);
	}

	public FixSpeedScroll(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	public void setmDuration(int time) {
		mDuration = time;
	}
}
