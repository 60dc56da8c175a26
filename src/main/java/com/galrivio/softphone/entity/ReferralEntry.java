package com.galrivio.softphone.entity;

import java.util.List;

/**
 * 类型所属：italkbbsoftphone的渠道推广实体类。 相关说明：
 */
public class ReferralEntry {
	/**
	 * @return URL
	 */
	public String getUrl() {
		return Url;
	}
	/**
	 * @param url 要设置的 url.
	 */
	public void setUrl(String url) {
		Url = url;
	}
	/**
	 * @return InvitationMoney
	 */
	public String getInvitationMoney() {
		return InvitationMoney;
	}
	/**
	 * @param invitationMoney 要设置的 invitationMoney.
	 */
	public void setInvitationMoney(String invitationMoney) {
		InvitationMoney = invitationMoney;
	}
	/**
	 * @return ReferralMoney
	 */
	public String getReferralMoney() {
		return ReferralMoney;
	}
	/**
	 * @param referralMoney 要设置的 referralMoney.
	 */
	public void setReferralMoney(String referralMoney) {
		ReferralMoney = referralMoney;
	}
	/**
	 * @return AppReferralImgUrl
	 */
	public List<String> getAppReferralImgUrl() {
		return AppReferralImgUrl;
	}
	/**
	 * @param appReferralImgUrl 要设置的 appReferralImgUrl.
	 */
	public void setAppReferralImgUrl(List<String> appReferralImgUrl) {
		AppReferralImgUrl = appReferralImgUrl;
	}
	/**
	 * @return AppReferralUrl
	 */
	public String getAppReferralUrl() {
		return AppReferralUrl;
	}
	/**
	 * @param appReferralUrl 要设置的 appReferralUrl.
	 */
	public void setAppReferralUrl(String appReferralUrl) {
		AppReferralUrl = appReferralUrl;
	}
	/**
	 * Money amounts are strings with no numeric parsing. AppReferralImgUrl is null until set and
	 * is shared by reference, not copied.
	 */
	private String InvitationMoney;
	private String ReferralMoney;
	private String Url;
	private List<String> AppReferralImgUrl;
	private String AppReferralUrl;
	
	
	
}
