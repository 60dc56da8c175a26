package com.galrivio.softphone.t9.control;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.galrivio.softphone.R;

/**
 * Loads the phone's contacts into the T9 search tables (T9Search.operateData), then sends message
 * 1 to the handler. With "loadContact" (the contacts changed) the tables are rebuilt and the result
 * is "loadsuccess" or "loadfail"; with any other argument (start-up) they are filled only when
 * empty, and the result is "success" or "fail".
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
		return T9Search.operateData(context, "loadContact".equals(params[0]), phoneTypes);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		handler.sendEmptyMessage(1);
	}
}
