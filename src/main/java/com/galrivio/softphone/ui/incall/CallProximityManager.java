package com.galrivio.softphone.ui.incall;

/**
 * Holds the contract between the proximity handling and the in-call screen.
 */
public class CallProximityManager {

	/**
	 * Implemented by the in-call screen: it decides when the proximity sensor may blank the
	 * screen and hears when tracking starts or stops.
	 */
	public interface ProximityDirector {

		boolean shouldActivateProximity();

		void onProximityTrackingChanged(boolean acquireWakeLock);
	}
}
