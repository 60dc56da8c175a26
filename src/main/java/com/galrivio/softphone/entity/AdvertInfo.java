/*
 * Carries the descriptive fields of one advert (id, name, description, download and show URLs,
 * memo) as Strings with plain getters and setters, and AdvertInfos holds one instance of it.
 */
package com.galrivio.softphone.entity;

public class AdvertInfo {
	/**
	 * Every field is null until its setter runs, because no constructor fills them.
	 */
	private String Description;
	private String DownloadUrl;
	private String Id;
	private String Name;
	private String ShowUrl;
	private String Memo;
	private String ExtensionData;
	private String Rules;

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getDownloadUrl() {
		return DownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		DownloadUrl = downloadUrl;
	}


	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getShowUrl() {
		return ShowUrl;
	}

	public void setShowUrl(String showUrl) {
		ShowUrl = showUrl;
	}

	public String getMemo() {
		return Memo;
	}

	public void setMemo(String memo) {
		Memo = memo;
	}

}
