/*
 * Stand-in for the Facebook SDK class com.facebook.internal.CallbackManagerImpl, the
 * CallbackManager made by CallbackManager.Factory.create: keeps one callback per request code and
 * hands it the activity results with that code. It exists because the Facebook SDK is not usable
 * here: its artifacts resolve only one by one, and its share and login classes need libraries that
 * are not served.
 */
package com.facebook.internal;

import android.content.Intent;
import android.util.SparseArray;

import com.facebook.CallbackManager;

public final class CallbackManagerImpl implements CallbackManager {

	private final SparseArray<Callback> callbacks = new SparseArray<Callback>();

	public void registerCallback(int requestCode, Callback callback) {
		callbacks.put(requestCode, callback);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = callbacks.get(requestCode);
		return callback != null && callback.onActivityResult(resultCode, data);
	}

	public interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}
}
