package com.galrivio.softphone.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of SipService, written in the shape an AIDL compiler gives. SipService runs in
 * the app's own process, so callers always get the local Stub back from asInterface; there is no
 * cross-process proxy.
 */
public interface ISipService extends IInterface {

	SipCallSession[] getCalls() throws RemoteException;

	MediaState getCurrentMediaState() throws RemoteException;

	/**
	 * Status code 0 ends the call normally; 486 refuses an incoming call as busy. Returns 0 when
	 * the stack accepted the request.
	 */
	int hangup(int callId, int statusCode) throws RemoteException;

	int answer(int callId, int statusCode) throws RemoteException;

	int hold(int callId) throws RemoteException;

	int reinvite(int callId, boolean unhold) throws RemoteException;

	void setMicrophoneMute(boolean on) throws RemoteException;

	void setBluetoothOn(boolean on) throws RemoteException;

	void setSpeakerphoneOn(boolean on) throws RemoteException;

	void startRecording(int callId) throws RemoteException;

	void stopRecording(int callId) throws RemoteException;

	int updateCallOptions(int callId, Bundle options) throws RemoteException;

	void adjustVolume(SipCallSession info, int direction, int flags) throws RemoteException;

	/**
	 * keyCode is a KeyEvent.KEYCODE_* of a dial key (0-9, *, #).
	 */
	int sendDtmf(int callId, int keyCode) throws RemoteException;

	void zrtpSASVerified(int dataPtr) throws RemoteException;

	/**
	 * Media statistics of the call as text, one value per line (see SipService).
	 */
	String showCallInfosDialog(int callId) throws RemoteException;

	/**
	 * callee is "number" or "number&##&display name". An unknown accountId (0 included) means the
	 * first active account.
	 */
	void makeCallWithOptions(String callee, int accountId, Bundle options) throws RemoteException;

	void askThreadedRestart() throws RemoteException;

	/**
	 * Null when the account is not known to the service.
	 */
	SipProfileState getSipProfileState(int accountId) throws RemoteException;

	public static abstract class Stub extends Binder implements ISipService {

		private static final String DESCRIPTOR = "com.galrivio.softphone.api.ISipService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the service's own Stub when the binder comes from this process, null otherwise
		 * (and for a null binder).
		 */
		public static ISipService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ISipService) {
				return (ISipService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
