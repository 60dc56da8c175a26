package com.galrivio.softphone.utils.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import com.galrivio.softphone.utils.DialerLog;

/**
 * Bluetooth headset presence and SCO audio routing for calls.
 */
public class BluetoothWrapper {

	private static final String THIS_FILE = "BluetoothWrapper";
	private static BluetoothWrapper instance;

	private final AudioManager audioManager;

	private BluetoothWrapper(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static synchronized BluetoothWrapper getInstance(Context context) {
		if (instance == null) {
			instance = new BluetoothWrapper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * True when a headset (HFP/HSP) is connected. Without the Bluetooth permission the answer is
	 * false.
	 */
	public boolean isBTHeadsetConnected() {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			return adapter != null && adapter.isEnabled()
					&& adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
		} catch (SecurityException e) {
			DialerLog.w(THIS_FILE, "No permission to read the headset state");
			return false;
		}
	}

	/**
	 * Routes call audio to the headset (SCO link) or back.
	 */
	public void setBluetoothOn(boolean on) {
		if (on) {
			audioManager.startBluetoothSco();
			audioManager.setBluetoothScoOn(true);
		} else {
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
		}
	}
}
