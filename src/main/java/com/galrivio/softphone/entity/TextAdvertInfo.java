/*
 * Serializable holder for a pushed message: a push id, the message text, labels for a yes and a no
 * button, and a BaseResult and an ExtensionData object. The setters and getters only store and
 * return fields, with no checks. The two nested classes declare no members.
 */
package com.galrivio.softphone.entity;

import java.io.Serializable;

//解析推送的消息~
public class TextAdvertInfo implements Serializable {
	/**
	 * Fixed version id, so serialized objects stay readable after the class changes.
	 */
	public static final long serialVersionUID = -1658300183069788750L;
	private String pushId;
	private BaseResult BaseResult;
	private ExtensionData ExtensionData;
	private String btnYes;
	private String btnNo;
	private String content;
	
	public String getBtnNo() {
		return btnNo;
	}
	public String getBtnYes() {
		return btnYes;
	}
	public String getContent() {
		return content;
	}
	public void setPushId(String pushId) {
		this.pushId = pushId;
	}
	public void setBtnNo(String btnNo) {
		this.btnNo = btnNo;
	}
	public void setBtnYes(String btnYes) {
		this.btnYes = btnYes;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPushId() {
		return pushId;
	}
	public void setExtensionData(ExtensionData extensionData) {
		ExtensionData = extensionData;
	}
	public void setBaseResult(BaseResult baseResult) {
		BaseResult = baseResult;
	}
	public BaseResult getBaseResult() {
		return BaseResult;
	}
	public ExtensionData getExtensionData() {
		return ExtensionData;
	}
	/**
	 * Private and empty, so an instance can only be made by code inside this class.
	 */
	private class BaseResult implements Serializable{
		
	}
	private class ExtensionData implements Serializable{
		
	}

}
