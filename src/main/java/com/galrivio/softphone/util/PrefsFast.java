package com.galrivio.softphone.util;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galrivio.softphone.R;
import com.galrivio.softphone.ui.BaseActivity;
import com.galrivio.softphone.utils.Compatibility;
import com.galrivio.softphone.utils.PreferencesProviderWrapper;
import com.galrivio.softphone.utils.PreferencesWrapper;
import com.galrivio.softphone.view.MySlipSwitch;

/**
 * First-run network setting: whether calls may use mobile data as well as Wi-Fi. The extra "3G"
 * preselects the answer ("ALWAYS": Wi-Fi and mobile data, "WIFI": Wi-Fi only). OK stores it,
 * applies the first-run SIP defaults and sets has_already_setup, so the screen is not shown
 * again.
 */
public class PrefsFast extends BaseActivity implements View.OnClickListener {

	private MySlipSwitch dataSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_prefs_fast);
		dataSwitch = (MySlipSwitch) findViewById(R.id.ui_prefsfast_switch);
		dataSwitch.setImageResource(R.drawable.bg_switch_on,
				R.drawable.bg_switch_off, R.drawable.btn_switch);
		dataSwitch.setSwitchState("ALWAYS".equals(getIntent().getStringExtra("3G")));
		Button ok = (Button) findViewById(R.id.ui_prefsfast_ok);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		boolean useData = dataSwitch.getSwitchState();
		Util.getSharedPreferences_sim().edit()
				.putBoolean("network_3g_enable", useData)
				.putBoolean("wifi_3g_enable", useData).commit();
		Util.getSharedPreferences().edit()
				.putBoolean("switch_free_call", useData).commit();
		new PreferencesProviderWrapper(this).setPreferenceBooleanValue(
				"network_3g_enable", useData);

		PreferencesWrapper prefsWrapper = new PreferencesWrapper(this);
		prefsWrapper.setPreferenceBooleanValue("has_already_setup", true);
		Compatibility.setFirstRunParameters(prefsWrapper);
		finish();
	}
}
