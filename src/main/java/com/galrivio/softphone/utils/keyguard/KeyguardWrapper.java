package com.galrivio.softphone.utils.keyguard;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Lets an incoming call show over the lock screen: unlock() lifts the keyguard for the call,
 * lock() puts it back. One instance serves the whole app, so the screen that relocks is the one
 * the service unlocked for.
 */
public class KeyguardWrapper {

	private static KeyguardWrapper instance;

	private final KeyguardManager.KeyguardLock keyguardLock;
	private boolean unlocked = false;

	@SuppressWarnings("deprecation")
	private KeyguardWrapper(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("com.galrivio.softphone.inComingCall");
	}

	public static synchronized KeyguardWrapper getKeyguardManager(Context context) {
		if (instance == null) {
			instance = new KeyguardWrapper(context.getApplicationContext());
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	public synchronized void unlock() {
		if (!unlocked) {
			keyguardLock.disableKeyguard();
			unlocked = true;
		}
	}

	/**
	 * Re-enables the keyguard if unlock() lifted it; otherwise nothing happens.
	 */
	@SuppressWarnings("deprecation")
	public synchronized void lock() {
		if (unlocked) {
			keyguardLock.reenableKeyguard();
			unlocked = false;
		}
	}
}
