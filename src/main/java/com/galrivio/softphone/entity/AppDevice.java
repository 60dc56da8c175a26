/*
 * Holds the registration data of one installed app on a device: a device token, push system and
 * push type, app version, install key, language, account id and status, alongside an App
 * reference, all kept in plain fields with getters and setters.
 */
package com.galrivio.softphone.entity;

public class AppDevice {
	private String deviceToken;
	/**
	 * Only the App reference is stored; setApplication keeps the same object it is given.
	 */
	private App application;
	private String pushSystem;
	private String appVersion;
	private String installKey;
	private String language;
	/**
	 * A primitive int, so an instance whose setter was never called reports 0 rather than null.
	 */
	private int accountId;
	private String status;
    private String PushType;
	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public App getApplication() {
		return application;
	}

	public void setApplication(App application) {
		this.application = application;
	}

	public String getPushSystem() {
		return pushSystem;
	}

	public void setPushSystem(String pushSystem) {
		this.pushSystem = pushSystem;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getInstallKey() {
		return installKey;
	}

	public void setInstallKey(String installKey) {
		this.installKey = installKey;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPushType() {
		return PushType;
	}

	public void setPushType(String pushType) {
		PushType = pushType;
	}

}
