package com.galrivio.softphone.entity;

/**
 * The "query" sent to VoiceMail/GetVoiceMailList as Gson JSON: whose voicemails, and which page
 * (0, 0 asks for all).
 */
public class VoiceMailQuery {
	private String CountryCode;
	private String PhoneNumber;
	private String MBAccountId;
	private int PageIndex;
	private int PageSize;

	public VoiceMailQuery(String countryCode, String phoneNumber, String mbAccountId,
			int pageIndex, int pageSize) {
		this.CountryCode = countryCode;
		this.PhoneNumber = phoneNumber;
		this.MBAccountId = mbAccountId;
		this.PageIndex = pageIndex;
		this.PageSize = pageSize;
	}
}
