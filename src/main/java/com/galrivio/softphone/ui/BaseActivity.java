/*
 * Base for the app's screens: on create each instance registers with MyApplication and reports a
 * page view, and Flurry sessions are opened in onStart and closed in onStop. On resume each
 * instance checks the static isIntent flag, so setting it affects whichever subclass resumes next.
 */
package com.galrivio.softphone.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galrivio.softphone.R;
import com.galrivio.softphone.util.Flurry;
import com.galrivio.softphone.util.OauthUtil;

public abstract class BaseActivity extends Activity {
    protected static boolean isIntent=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(this);
		Flurry.onPageView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Flurry.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Flurry.onEndSession(this);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(R.layout.viewnull);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before acting, so only the first screen to resume logs out, opens
        // LoginActivity and calls MyApplication.Exit.
        if (isIntent) {
            isIntent = false;
            OauthUtil.loginout();
            Intent newIntent = new Intent(this, LoginActivity.class);
            newIntent.putExtra("from", "MainActivity2");
            startActivity(newIntent);
            MyApplication.Exit();
        }
    }


}
