package com.galrivio.softphone.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.galrivio.softphone.pjsip.UAStateReceiver;
import com.galrivio.softphone.utils.DialerLog;

/**
 * Passes headset hook presses to the UAStateReceiver set by setService, and ignores them while it
 * is null. Only key-down KEYCODE_HEADSETHOOK events are handled. When handleHeadsetButton returns
 * true, the ordered broadcast is aborted so later receivers do not get the press.
 */
public class HeadsetButtonReceiver extends BroadcastReceiver {

	private static final String THIS_FILE = "HeadsetButtonReceiver";

	static private UAStateReceiver uaReceiver = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		DialerLog.d(THIS_FILE, "onReceive");

		if (uaReceiver == null) {
			return;// Service not ready
		}

		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

			if (event == null) {
				return;
			}
			DialerLog.d(THIS_FILE, "Key : " + event.getKeyCode());
			int action = event.getAction();
			// React only when button pressed (not when released)
			if (action != KeyEvent.ACTION_DOWN) {
				return;
			}

			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
				if (uaReceiver.handleHeadsetButton()) {
					this.abortBroadcast();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The field is static, so the reference outlives each receiver instance the system creates for
	 * a broadcast.
	 */
	static public void setService(UAStateReceiver service) {
		uaReceiver = service;
	}
}
