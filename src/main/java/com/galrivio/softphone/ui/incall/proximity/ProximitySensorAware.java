package com.galrivio.softphone.ui.incall.proximity;

/**
 * A screen that switches the proximity sensor on and off.
 */
public interface ProximitySensorAware {

	void enableProximitySensor();

	/**
	 * With waitForFarState the sensor stays on until it next reports far, so a screen blanked by
	 * the ear is not left dark.
	 */
	void disableProximitySensor(boolean waitForFarState);
}
