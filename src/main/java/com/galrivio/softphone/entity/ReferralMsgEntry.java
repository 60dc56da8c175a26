package com.galrivio.softphone.entity;

/**
 * Answer of CreateReferralUrl, parsed with Gson; Data holds the referral links.
 */
public class ReferralMsgEntry {
	private ReferralEntry Data;

	public ReferralEntry getData() {
		return Data;
	}
}
