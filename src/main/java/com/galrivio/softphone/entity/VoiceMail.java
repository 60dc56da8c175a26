package com.galrivio.softphone.entity;

/**
 * One row of the voice_mail table: the downloaded file, the caller and when it came, whether it
 * was listened to, and its length.
 */
public class VoiceMail {
	public int _id;
	public String file_name;
	public String phoneNumber;
	public String countryCode;
	public long time;
	public boolean read;
	public int length;
}
