package com.galrivio.softphone.utils;

import android.content.Context;

import com.galrivio.softphone.R;
import com.galrivio.softphone.api.SipProfileState;
import com.galrivio.softphone.service.SipService;

/**
 * Registration status of an account in words, for the debug screens.
 */
public class AccountListUtils {

	public static class AccountStatusDisplay {
		public String statusLabel;
	}

	/**
	 * accountId is the id of the accounts row. An account the running SipService does not know,
	 * or a service that is not running, shows as not registered.
	 */
	public static AccountStatusDisplay getAccountDisplay(Context context, long accountId) {
		AccountStatusDisplay display = new AccountStatusDisplay();
		SipProfileState state = SipService.getProfileState(accountId);
		if (state == null || !state.isActive()) {
			display.statusLabel = context.getString(R.string.sip_acc_status_not_registered);
		} else if (state.isValidForCall()) {
			display.statusLabel = context.getString(R.string.sip_acc_status_registered);
		} else if (state.getStatusCode() == 0) {
			display.statusLabel = context.getString(R.string.sip_acc_status_registering);
		} else if (state.getStatusCode() == 200) {
			display.statusLabel = context.getString(R.string.sip_acc_status_not_registered);
		} else {
			display.statusLabel = context.getString(R.string.sip_acc_status_failed,
					state.getStatusCode(), state.getStatusText());
		}
		return display;
	}
}
