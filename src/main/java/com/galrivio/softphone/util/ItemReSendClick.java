package com.galrivio.softphone.util;

import android.view.View;

/**
 * Tap on the resend mark of a message that failed to send.
 */
public interface ItemReSendClick {
	void onItemClick(View view, int index);
}
