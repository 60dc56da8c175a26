package com.galrivio.softphone.util;

/**
 * Route change of a virtual number sent as jumpType to ChangeVDIDRoute: where incoming calls
 * went (BB number, mobile phone, SIP) and where they go now. The value names the new route, as
 * VDIDSetting's switch sends it: 4 for SIP, 7 for the mobile phone ("MOBO"), 1 for BB.
 */
public enum VDIDChangeRoute {
	NoChange(0), BBToPhone(7), BBToSip(4), PhoneToBB(1), PhoneToSip(4), SipToBB(1), SipToPhone(7);

	public final int value;

	VDIDChangeRoute(int value) {
		this.value = value;
	}
}
