package com.galrivio.softphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn from three images: the background for on, the background for off, and
 * the knob, which sits at the right when on and at the left when off. A tap toggles the state,
 * redraws and tells the OnSwitchListener. The switch handles touches with its own
 * OnTouchListener: a listener set with setOnTouchListener replaces it, and then the state changes
 * only through setSwitchState/updateSwitchState (VDIDNumberListActivity, VDIDSetting confirm
 * first and set the state when the server agreed).
 */
public class MySlipSwitch extends View {

	private Drawable switchOnBkg;
	private Drawable switchOffBkg;
	private Drawable slipBtn;

	private boolean isSwitchOn = false;

	private OnSwitchListener onSwitchListener;

	public MySlipSwitch(Context context) {
		super(context);
		setOnTouchListener(toggleOnTap);
	}

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(toggleOnTap);
	}

	public MySlipSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(toggleOnTap);
	}

	public void setImageResource(int switchOnBkg, int switchOffBkg, int slipBtn) {
		this.switchOnBkg = getResources().getDrawable(switchOnBkg);
		this.switchOffBkg = getResources().getDrawable(switchOffBkg);
		this.slipBtn = getResources().getDrawable(slipBtn);
		requestLayout();
		invalidate();
	}

	public void setSwitchState(boolean switchState) {
		isSwitchOn = switchState;
		invalidate();
	}

	public boolean getSwitchState() {
		return isSwitchOn;
	}

	/**
	 * Changes the state without calling the listener.
	 */
	public void updateSwitchState(boolean switchState) {
		isSwitchOn = switchState;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (switchOnBkg != null) {
			width = switchOnBkg.getIntrinsicWidth();
			height = switchOnBkg.getIntrinsicHeight();
		}
		// Shape drawables have no intrinsic size; 52x32 dp is used for them.
		float density = getResources().getDisplayMetrics().density;
		if (width <= 0) {
			width = (int) (52 * density);
		}
		if (height <= 0) {
			height = (int) (32 * density);
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		Drawable bkg = isSwitchOn ? switchOnBkg : switchOffBkg;
		if (bkg != null) {
			bkg.setBounds(0, 0, width, height);
			bkg.draw(canvas);
		}
		if (slipBtn != null) {
			int btnWidth = slipBtn.getIntrinsicWidth() > 0 ? slipBtn
					.getIntrinsicWidth() : height;
			int left = isSwitchOn ? width - btnWidth : 0;
			slipBtn.setBounds(left, 0, left + btnWidth, height);
			slipBtn.draw(canvas);
		}
	}

	private final OnTouchListener toggleOnTap = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				performClick();
			}
			return true;
		}
	};

	/**
	 * Toggles the switch; a tap ends here too.
	 */
	@Override
	public boolean performClick() {
		isSwitchOn = !isSwitchOn;
		invalidate();
		if (onSwitchListener != null) {
			onSwitchListener.onSwitched(isSwitchOn);
		}
		return super.performClick();
	}

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}
}
