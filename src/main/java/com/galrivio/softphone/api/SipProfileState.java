package com.galrivio.softphone.api;

/**
 * Registration state of one SIP account (a row of the accounts table) as SipService sees it.
 */
public class SipProfileState {

	private int accountId;
	private String wizard;
	private String displayName;
	private boolean active;
	/**
	 * Last status of the REGISTER transaction. 0 while no answer has arrived yet.
	 */
	private int statusCode = 0;
	private String statusText = "";
	/**
	 * Seconds the registration stays valid; 0 when not registered.
	 */
	private int expires = 0;

	public SipProfileState(SipProfile account) {
		accountId = (int) account.id;
		wizard = account.wizard;
		displayName = account.display_name;
		active = account.active;
	}

	public SipProfileState(SipProfileState other) {
		accountId = other.accountId;
		wizard = other.wizard;
		displayName = other.displayName;
		active = other.active;
		statusCode = other.statusCode;
		statusText = other.statusText;
		expires = other.expires;
	}

	public String getWizard() {
		return wizard;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean isActive() {
		return active;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setRegistration(int statusCode, String statusText, int expires) {
		this.statusCode = statusCode;
		this.statusText = statusText;
		this.expires = expires;
	}

	/**
	 * An active account whose last REGISTER was accepted and has not been withdrawn.
	 */
	public boolean isValidForCall() {
		return active && statusCode == 200 && expires > 0;
	}

	@Override
	public String toString() {
		return "Account " + accountId + " " + displayName + " " + statusCode + " " + statusText
				+ " expires=" + expires;
	}
}
