package com.galrivio.softphone.t9.control;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.galrivio.softphone.R;

/**
 * Reloads the phone's contacts into the T9 search tables (T9Search.operateData) after the
 * contacts changed, then sends message 1 to the handler. Returns "loadsuccess" or "loadfail".
 */
public class LoadingPhoneContactsForT9Task extends AsyncTask<String, String, String> {

	Context context;
	Handler handler;

	public LoadingPhoneContactsForT9Task(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String[] phoneTypes = context.getResources().getStringArray(R.array.number_type);
		return T9Search.operateData(context, true, phoneTypes);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		handler.sendEmptyMessage(1);
	}
}
