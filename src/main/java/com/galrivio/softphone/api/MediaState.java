package com.galrivio.softphone.api;

/**
 * Audio routing of the phone during a call, as read from the AudioManager. Two states are equal
 * when every flag is equal.
 */
public class MediaState {

	public boolean isMicrophoneMute = false;
	public boolean isSpeakerphoneOn = false;
	public boolean isBluetoothScoOn = false;

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof MediaState)) {
			return false;
		}
		MediaState other = (MediaState) o;
		return isMicrophoneMute == other.isMicrophoneMute
				&& isSpeakerphoneOn == other.isSpeakerphoneOn
				&& isBluetoothScoOn == other.isBluetoothScoOn;
	}

	@Override
	public int hashCode() {
		return (isMicrophoneMute ? 1 : 0) | (isSpeakerphoneOn ? 2 : 0) | (isBluetoothScoOn ? 4 : 0);
	}

	@Override
	public String toString() {
		return "mute=" + isMicrophoneMute + " speaker=" + isSpeakerphoneOn + " btSco=" + isBluetoothScoOn;
	}
}
