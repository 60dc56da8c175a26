package com.galrivio.softphone.widgets;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The in-call DTMF keypad: four rows of three keys (1-9, *, 0, #). The keys are built here, so
 * the layout only places an empty Dialpad. Each press reports the key's KeyEvent code and its DTMF
 * tone.
 */
public class Dialpad extends LinearLayout implements View.OnClickListener {

	public interface OnDialKeyListener {
		void onTrigger(int keyCode, int dialTone);
	}

	private static final String[] LABELS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#" };
	private static final int[] KEY_CODES = { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
			KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
			KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_0,
			KeyEvent.KEYCODE_POUND };
	private static final int[] TONES = { ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
			ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5,
			ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8,
			ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0,
			ToneGenerator.TONE_DTMF_P };

	private OnDialKeyListener onDialKeyListener;

	public Dialpad(Context context) {
		super(context);
		buildKeys();
	}

	public Dialpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildKeys();
	}

	private void buildKeys() {
		setOrientation(VERTICAL);
		for (int row = 0; row < 4; row++) {
			LinearLayout line = new LinearLayout(getContext());
			line.setOrientation(HORIZONTAL);
			for (int col = 0; col < 3; col++) {
				int i = row * 3 + col;
				Button key = new Button(getContext());
				key.setText(LABELS[i]);
				key.setTag(i);
				key.setGravity(Gravity.CENTER);
				key.setOnClickListener(this);
				line.addView(key, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	public void setOnDialKeyListener(OnDialKeyListener listener) {
		onDialKeyListener = listener;
	}

	@Override
	public void onClick(View v) {
		int i = (Integer) v.getTag();
		if (onDialKeyListener != null) {
			onDialKeyListener.onTrigger(KEY_CODES[i], TONES[i]);
		}
	}
}
