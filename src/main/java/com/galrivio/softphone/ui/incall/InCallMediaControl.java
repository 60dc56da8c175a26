package com.galrivio.softphone.ui.incall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.galrivio.softphone.R;
import com.galrivio.softphone.api.ISipService;
import com.galrivio.softphone.api.MediaState;
import com.galrivio.softphone.service.SipService;
import com.galrivio.softphone.ui.BaseActivity;
import com.galrivio.softphone.utils.DialerLog;

/**
 * In-call audio settings: call volume, microphone mute and speaker, applied through SipService.
 */
public class InCallMediaControl extends BaseActivity {

	private static final String THIS_FILE = "InCallMediaControl";

	private AudioManager audioManager;
	private SeekBar volume;
	private CheckBox mute;
	private CheckBox speaker;
	private ISipService service;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);
			try {
				MediaState state = service.getCurrentMediaState();
				mute.setChecked(state.isMicrophoneMute);
				speaker.setChecked(state.isSpeakerphoneOn);
			} catch (RemoteException e) {
				DialerLog.e(THIS_FILE, "Can't read the media state", e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sip_in_call_media_control);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		volume = (SeekBar) findViewById(R.id.sip_media_volume);
		volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
		volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		mute = (CheckBox) findViewById(R.id.sip_media_mute);
		mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (service != null) {
					try {
						service.setMicrophoneMute(isChecked);
					} catch (RemoteException e) {
						DialerLog.e(THIS_FILE, "Can't mute", e);
					}
				}
			}
		});
		speaker = (CheckBox) findViewById(R.id.sip_media_speaker);
		speaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (service != null) {
					try {
						service.setSpeakerphoneOn(isChecked);
					} catch (RemoteException e) {
						DialerLog.e(THIS_FILE, "Can't switch the speaker", e);
					}
				}
			}
		});
		findViewById(R.id.sip_media_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bindService(new Intent(this, SipService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		try {
			unbindService(connection);
		} catch (Exception e) {
			// not bound
		}
		super.onDestroy();
	}
}
