package com.galrivio.softphone.ui.incall.proximity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports near and far readings of the proximity sensor to a listener. On a device without a
 * proximity sensor enable and disable do nothing.
 */
public class ProximitySensorManager {

	public interface Listener {
		void onNear();

		void onFar();
	}

	/**
	 * Readings below this distance (cm), or below the sensor's range if that is smaller, are near.
	 */
	private static final float FAR_THRESHOLD = 5.0f;

	private final SensorManager sensorManager;
	private final Sensor proximitySensor;
	private final float maxValue;
	private final Listener listener;

	private boolean enabled = false;
	private boolean lastNear = false;
	private boolean waitingForFar = false;

	private final SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			onSensorReading(event.values[0]);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public ProximitySensorManager(Context context, Listener listener) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		maxValue = proximitySensor == null ? 0 : proximitySensor.getMaximumRange();
		this.listener = listener;
	}

	public synchronized void enable() {
		waitingForFar = false;
		if (proximitySensor != null && !enabled) {
			sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			enabled = true;
		}
	}

	/**
	 * With waitForFarState and a near reading last, the sensor is released at the next far reading.
	 */
	public synchronized void disable(boolean waitForFarState) {
		if (proximitySensor == null || !enabled) {
			return;
		}
		if (waitForFarState && lastNear) {
			waitingForFar = true;
		} else {
			release();
		}
	}

	private void release() {
		sensorManager.unregisterListener(sensorListener);
		enabled = false;
		waitingForFar = false;
	}

	private void onSensorReading(float distance) {
		boolean near = distance < Math.min(maxValue, FAR_THRESHOLD);
		synchronized (this) {
			lastNear = near;
			if (!near && waitingForFar) {
				release();
			}
		}
		if (near) {
			listener.onNear();
		} else {
			listener.onFar();
		}
	}
}
