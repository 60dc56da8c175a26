package com.galrivio.softphone.entity;

/**
 * A push payload (Getui or Firebase). notif_type says what it announces; current_day_smscount
 * comes from the key "utc_count".
 */
public class PushMessage {
	private String alert;
	private String notif_url;
	private String notif_type;
	private String notif_id;
	private String date;
	private String current_day_smscount;
	private String utc_time;
	private String voicemail_url;

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getNotif_url() {
		return notif_url;
	}

	public void setNotif_url(String notif_url) {
		this.notif_url = notif_url;
	}

	public String getNotif_type() {
		return notif_type;
	}

	public void setNotif_type(String notif_type) {
		this.notif_type = notif_type;
	}

	public String getNotif_id() {
		return notif_id;
	}

	public void setNotif_id(String notif_id) {
		this.notif_id = notif_id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCurrent_day_smscount() {
		return current_day_smscount;
	}

	public void setCurrent_day_smscount(String current_day_smscount) {
		this.current_day_smscount = current_day_smscount;
	}

	public String getUtc_time() {
		return utc_time;
	}

	public void setUtc_time(String utc_time) {
		this.utc_time = utc_time;
	}

	public String getVoicemail_url() {
		return voicemail_url;
	}

	public void setVoicemail_url(String voicemail_url) {
		this.voicemail_url = voicemail_url;
	}
}
