/*
 * Holds fixed string constants: type and dial-mode labels, two account labels, one action-style
 * string and the two VDID voicemail state flags.
 */
package com.galrivio.softphone.util;

public class AppConstant {

	public static final String SIP = "SIP";
	public static final String DID = "DID";
	public static final String BB = "BB";
	public static final String MBADD = "MB+";
	public static final String MCN = "MCN";
	public static final String SpeedDial = "SpeedDial";
	public static final String VoipAndSpeedDail = "VoipAndSpeedDial";
	public static final String SpeedDialOnly = "SpeedDialOnly";
	public static final String Voip = "Voip";
	public static final String MOBO = "MOBO";
	public static final String VOICMAIL = "VOICMAIL";

	public static final String CHINA_NUMBER = "China Number";
	public static final String OTHER_Account = "Other Account";
	public static final String AUDIO_CHANGED = "com.galrivio.softphone.incard.aduio";
	
	/*VDID voicemail state*/
	public static final String VDID_VOICMAIL_ISOPN = "1";
	/**
	 * The flags are the strings "1" and "0", so they are compared with equals rather than as
	 * numbers.
	 */
	public static final String VDID_VOICMAIL_ISCOLSE = "0";
}
