/*
 * Groups one AdvertInfo with a count, a refresh-rules string and a list of ShowAdvertDateList
 * entries, each stored exactly as the setters receive it.
 */
package com.galrivio.softphone.entity;

import java.util.List;

public class AdvertInfos {
	
	private AdvertInfo AdvertInfo;
	private String Count;
	private List<ShowAdvertDateList> ShowAdvertDateList;
	private String RefreshRules;
	public AdvertInfo getAdvertInfo() {
		return AdvertInfo;
	}
	public void setAdvertInfo(AdvertInfo advertInfo) {
		AdvertInfo = advertInfo;
	}
	public String getCount() {
		return Count;
	}
	public void setCount(String count) {
		Count = count;
	}
	public String getRefreshRules() {
		return RefreshRules;
	}
	public void setRefreshRules(String refreshRules) {
		RefreshRules = refreshRules;
	}
	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object.
	 */
	public List<ShowAdvertDateList> getShowAdvertDateList() {
		return ShowAdvertDateList;
	}
	public void setShowAdvertDateList(List<ShowAdvertDateList> showAdvertDateList) {
		ShowAdvertDateList = showAdvertDateList;
	}

}
