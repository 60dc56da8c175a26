package com.galrivio.softphone.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of one SIP call as the service reports it. The service hands out copies, so a session
 * held by a screen does not change until the screen asks the service again.
 */
public class SipCallSession implements Parcelable {

	public static final int INVALID_CALL_ID = -1;

	/**
	 * Bundle key of updateCallOptions: true asks for video.
	 */
	public static final String OPT_CALL_VIDEO = "opt_call_video";

	/**
	 * Invite session states, numbered as the SIP stack numbers them.
	 */
	public static class InvState {
		public static final int INVALID = -1;
		public static final int NULL = 0;
		public static final int CALLING = 1;
		public static final int INCOMING = 2;
		public static final int EARLY = 3;
		public static final int CONNECTING = 4;
		public static final int CONFIRMED = 5;
		public static final int DISCONNECTED = 6;
	}

	/**
	 * Media states of a call, numbered as the SIP stack numbers them.
	 */
	public static class MediaStatus {
		public static final int NONE = 0;
		public static final int ACTIVE = 1;
		public static final int LOCAL_HOLD = 2;
		public static final int REMOTE_HOLD = 3;
		public static final int ERROR = 4;
	}

	private int callId = INVALID_CALL_ID;
	private int callState = InvState.INVALID;
	private int mediaStatus = MediaStatus.NONE;
	private String remoteContact;
	private boolean isIncoming;
	/**
	 * SystemClock.elapsedRealtime() when the call was confirmed, 0 before.
	 */
	private long connectStart = 0;
	private int lastStatusCode = 0;
	private String lastStatusComment = "";
	private long accId = -1;
	private boolean isRecording = false;
	/**
	 * Wall-clock time (ms) when the call was created.
	 */
	public long callStart = 0;

	public SipCallSession() {
	}

	public SipCallSession(SipCallSession other) {
		callId = other.callId;
		callState = other.callState;
		mediaStatus = other.mediaStatus;
		remoteContact = other.remoteContact;
		isIncoming = other.isIncoming;
		connectStart = other.connectStart;
		lastStatusCode = other.lastStatusCode;
		lastStatusComment = other.lastStatusComment;
		accId = other.accId;
		isRecording = other.isRecording;
		callStart = other.callStart;
	}

	private SipCallSession(Parcel in) {
		callId = in.readInt();
		callState = in.readInt();
		mediaStatus = in.readInt();
		remoteContact = in.readString();
		isIncoming = in.readInt() == 1;
		connectStart = in.readLong();
		lastStatusCode = in.readInt();
		lastStatusComment = in.readString();
		accId = in.readLong();
		isRecording = in.readInt() == 1;
		callStart = in.readLong();
	}

	public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
		@Override
		public SipCallSession createFromParcel(Parcel in) {
			return new SipCallSession(in);
		}

		@Override
		public SipCallSession[] newArray(int size) {
			return new SipCallSession[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(callId);
		dest.writeInt(callState);
		dest.writeInt(mediaStatus);
		dest.writeString(remoteContact);
		dest.writeInt(isIncoming ? 1 : 0);
		dest.writeLong(connectStart);
		dest.writeInt(lastStatusCode);
		dest.writeString(lastStatusComment);
		dest.writeLong(accId);
		dest.writeInt(isRecording ? 1 : 0);
		dest.writeLong(callStart);
	}

	public int getCallId() {
		return callId;
	}

	public void setCallId(int callId) {
		this.callId = callId;
	}

	public int getCallState() {
		return callState;
	}

	public void setCallState(int callState) {
		this.callState = callState;
	}

	public int getMediaStatus() {
		return mediaStatus;
	}

	public void setMediaStatus(int mediaStatus) {
		this.mediaStatus = mediaStatus;
	}

	public String getRemoteContact() {
		return remoteContact;
	}

	public void setRemoteContact(String remoteContact) {
		this.remoteContact = remoteContact;
	}

	public boolean isIncoming() {
		return isIncoming;
	}

	public void setIncoming(boolean isIncoming) {
		this.isIncoming = isIncoming;
	}

	public long getConnectStart() {
		return connectStart;
	}

	public void setConnectStart(long connectStart) {
		this.connectStart = connectStart;
	}

	public int getLastStatusCode() {
		return lastStatusCode;
	}

	public void setLastStatusCode(int lastStatusCode) {
		this.lastStatusCode = lastStatusCode;
	}

	public String getLastStatusComment() {
		return lastStatusComment;
	}

	public void setLastStatusComment(String lastStatusComment) {
		this.lastStatusComment = lastStatusComment;
	}

	public long getAccId() {
		return accId;
	}

	public void setAccId(long accId) {
		this.accId = accId;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	/**
	 * Calling, ringing, early media or connecting: the call exists but is not answered yet.
	 */
	public boolean isBeforeConfirmed() {
		return callState == InvState.CALLING || callState == InvState.INCOMING
				|| callState == InvState.EARLY || callState == InvState.CONNECTING;
	}

	public boolean isAfterEnded() {
		return callState == InvState.DISCONNECTED;
	}

	public boolean isLocalHeld() {
		return mediaStatus == MediaStatus.LOCAL_HOLD;
	}

	public boolean isRemoteHeld() {
		return mediaStatus == MediaStatus.REMOTE_HOLD;
	}

	/**
	 * Active means started and not ended yet.
	 */
	public boolean isActive() {
		return callState != InvState.INVALID && callState != InvState.NULL
				&& callState != InvState.DISCONNECTED;
	}

	@Override
	public String toString() {
		return "Call " + callId + " state=" + callState + " media=" + mediaStatus
				+ " incoming=" + isIncoming + " remote=" + remoteContact
				+ " last=" + lastStatusCode + " " + lastStatusComment;
	}
}
