/*
 * Base activity that, on creation, adds itself to MyApplication's activity list and logs a page
 * view. It starts a Flurry session on start. It writes the "showNotify" preference as false on
 * resume and true on pause. When the shared isIntent flag is set, the next activity to resume
 * clears it, logs out, opens LoginActivity and calls MyApplication.Exit.
 */
package com.galrivio.softphone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galrivio.softphone.R;
import com.galrivio.softphone.ui.LoginActivity;
import com.galrivio.softphone.ui.MyApplication;
import com.galrivio.softphone.util.Flurry;
import com.galrivio.softphone.util.OauthUtil;
import com.galrivio.softphone.util.Util;

/***
 * 所有activity的父类
 * ***/
public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Static, so one flag is shared by every subclass; it is cleared before the logout so it acts
	 * only once.
	 */
	protected static boolean isIntent = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(this);//添加Activity至ListActivity
		Flurry.onPageView();
	};

	@Override
	protected void onStart() {
		super.onStart();
		Flurry.onStartSession(BaseFragmentActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// commit writes synchronously, so the flag is stored before the pause returns.
		Util.getSharedPreferences().edit().putBoolean("showNotify", true).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(R.layout.viewnull);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Util.getSharedPreferences().edit().putBoolean("showNotify", false).commit();
		if(isIntent){
			isIntent = false;
			OauthUtil.loginout();
			Intent intent = new Intent(this, LoginActivity.class);
			// The "from" extra tells LoginActivity where it was opened from.
			intent.putExtra("from", "MainActivity2");
			startActivity(intent);
			MyApplication.Exit();
		}
	}
}
