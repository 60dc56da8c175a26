package com.galrivio.softphone.util;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable part of a text that hands the click to a View.OnClickListener. The TextView needs a
 * LinkMovementMethod for the click to arrive.
 */
public class IntentSpan extends ClickableSpan {

	private View.OnClickListener listener;

	public IntentSpan(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View widget) {
		listener.onClick(widget);
	}
}
