/*
 * Reacts to call-state broadcasts so cellular calls fit around the app's own calls. When a call
 * rings while Config.ISCALL is set, it hangs the call up through the hidden getITelephony method
 * and reapplies the saved audio route. When a speed-dial call goes off hook and later returns to
 * idle, it broadcasts "com.number.update". Static flags on MainTabActivity carry that off-hook
 * state from one broadcast to the next.
 */
package com.android.internal.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.utils.PreferencesProviderWrapper;

import java.lang.reflect.Method;

public class PhoneInterrupt extends BroadcastReceiver {
	TelephonyManager telMgr;

	@Override
	public void onReceive(Context context, Intent intent) {
		// telMgr must be assigned here before endCall runs, because endCall calls getITelephony on
		// this instance.
		telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		switch (telMgr.getCallState()) {
		case TelephonyManager.CALL_STATE_IDLE:
		    // telstate is set only by an earlier OFFHOOK broadcast, so the update fires only after
		    // the speed-dial call was actually off hook; clearing both flags makes it fire once
		    // per call.
		    if (MainTabActivity.is_speedialcall && MainTabActivity.telstate) {
                Intent phoneIntent = new Intent();
                phoneIntent.setAction("com.number.update");
                context.sendBroadcast(phoneIntent);
                MainTabActivity.is_speedialcall = false;
                MainTabActivity.telstate = false;
            }
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			if (Config.ISCALL) {
				endCall();
				try {
					PreferencesProviderWrapper prefWrapper= new PreferencesProviderWrapper (context);
					// With the default "", neither branch matches and the audio route is left
					// alone.
					String audio = prefWrapper.getPreferenceStringValue("audiosource","");
					if (audio.equals("bluetooth")) {
						MainTabActivity.service.setBluetoothOn(true);
						MainTabActivity.service.setBluetoothOn(true);
					} else if (audio.equals("speaker")) {
						MainTabActivity.service.setSpeakerphoneOn(true);
						MainTabActivity.service.setSpeakerphoneOn(true);

					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
		    MainTabActivity.telstate = true;
		    break;
		}
	}

	/**
	 * Any failure in the reflective lookup or the hang-up is swallowed, and the call keeps
	 * ringing.
	 */
	private void endCall() {
		try {
			Method method = Class.forName("android.telephony.TelephonyManager")
					.getDeclaredMethod("getITelephony", (Class[]) null);
			method.setAccessible(true);
			ITelephony telephonyService = (ITelephony) method.invoke(
					telMgr, (Object[]) null);
			telephonyService.endCall();
		} catch (Throwable e) {
		}
	}
}
