package com.galrivio.softphone.util;

import android.os.Message;

/**
 * Receives the send status of an SMS from SendMessage (what 291 failed, 292 sent).
 */
public interface SMSUpdateUi {
	void SMSStatusCallback(Message msg);
}
