package com.android.internal.telephony;

import android.os.RemoteException;

/**
 * The part of the platform's hidden telephony interface that PhoneInterrupt calls. The public SDK
 * does not ship this interface, and the platform versions that do no longer all have endCall.
 */
public interface ITelephony {

	/**
	 * Ends the current cellular call; true when there was one.
	 */
	boolean endCall() throws RemoteException;
}
