package com.galrivio.softphone.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the key tone of a dial key. In a call the tone goes to the voice call stream, so the user
 * hears it in the earpiece or headset.
 */
public class DialingFeedback {

	private static final String THIS_FILE = "DialingFeedback";
	private static final int TONE_LENGTH_MS = 150;
	private static final int TONE_RELATIVE_VOLUME = 80;

	private final Context context;
	private final boolean inCall;
	private ToneGenerator toneGenerator;
	private final Object toneGeneratorLock = new Object();

	public DialingFeedback(Context context, boolean inCall) {
		this.context = context;
		this.inCall = inCall;
	}

	/**
	 * Creates the tone generator; call from onResume.
	 */
	public void resume() {
		synchronized (toneGeneratorLock) {
			if (toneGenerator == null) {
				try {
					toneGenerator = new ToneGenerator(inCall ? AudioManager.STREAM_VOICE_CALL
							: AudioManager.STREAM_DTMF, TONE_RELATIVE_VOLUME);
				} catch (RuntimeException e) {
					DialerLog.w(THIS_FILE, "No tone generator: " + e);
					toneGenerator = null;
				}
			}
		}
	}

	/**
	 * Releases the tone generator; call from onPause.
	 */
	public void pause() {
		synchronized (toneGeneratorLock) {
			if (toneGenerator != null) {
				toneGenerator.release();
				toneGenerator = null;
			}
		}
	}

	/**
	 * tone is a ToneGenerator.TONE_DTMF_* constant. Outside a call the tone is only played when
	 * the ringer is in normal mode.
	 */
	public void giveFeedback(int tone) {
		if (!inCall) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				return;
			}
		}
		synchronized (toneGeneratorLock) {
			if (toneGenerator != null) {
				toneGenerator.startTone(tone, TONE_LENGTH_MS);
			}
		}
	}
}
