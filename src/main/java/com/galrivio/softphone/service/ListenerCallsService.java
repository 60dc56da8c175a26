/*
 * Watches the system call log and reloads it on each change. onStartCommand registers a
 * CallLogObserver once, and each change starts an AddCallTask. The task's LOAD_CALL_FINISH message
 * broadcasts CALL_LOG_CHANGE and clears isReading.
 */
package com.galrivio.softphone.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;

import com.galrivio.softphone.util.AddCallTask;
import com.galrivio.softphone.utils.DialerLog;

@Deprecated
public class ListenerCallsService extends Service{
	public CallLogObserver callLogObserver;
	public static final String TAG="ListenerCallsService";
	/**
	 * A static switch for skipping one change: when it is false, the next onChange does nothing
	 * except set it back to true.
	 */
	public static boolean isChangeCallLog = true;
	public static final int LOAD_CALL_FINISH = 2;
	private AddCallTask readTask;
	/**
	 * True while a task started here has not yet reported LOAD_CALL_FINISH.
	 */
	private boolean isReading=false;
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_CALL_FINISH:
				DialerLog.d("hanlx", "加载完成");
				Intent finish=new Intent("com.galrivio.softphone.CALL_LOG_CHANGE");
				sendBroadcast(finish);
				isReading=false;
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The null check keeps repeated starts from registering a second observer.
		if(callLogObserver==null){
			Log.d("hanlx", "ListenerCallsService注册通话记录监听");
			callLogObserver = new CallLogObserver(new Handler());
			getContentResolver().registerContentObserver(
					CallLog.Calls.CONTENT_URI, false, callLogObserver);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (callLogObserver != null) {
			getContentResolver().unregisterContentObserver(callLogObserver);
			callLogObserver= null;
		}
	}
	/**
	 * Does the same cleanup as onDestroy, and clearing the field lets a later start register the
	 * observer again.
	 */
	public void unregisterContentObserver(){
		if (callLogObserver != null) {
			getContentResolver().unregisterContentObserver(callLogObserver);
			callLogObserver= null;
		}
	}
	class CallLogObserver extends ContentObserver {
		public CallLogObserver(Handler handler) {
			super(handler);
		}

		@SuppressLint("NewApi")
		@Override
		public void onChange(boolean selfChange) {
			// 保存数据库通话记录
			if (isChangeCallLog) {
				// A change during a read cancels the running task and starts a fresh one so the
				// latest log state is read, while isReading stays true.
				if(isReading){
					DialerLog.d("hanlx", "ListenerCallsService通话记录发生变化!有正在读取的任务，取消原任务");
					readTask.cancel(true);
					// 开启读取任务
					readTask=new AddCallTask(ListenerCallsService.this, handler);
					readTask.execute("");
				}else{
					DialerLog.d("hanlx", "ListenerCallsService通话记录发生变化!保存数据库");
					// 开启读取任务
					readTask=new AddCallTask(ListenerCallsService.this, handler);
					readTask.execute("");
					isReading=true;
				}
				
			} else {
				isChangeCallLog = true;
				DialerLog.v("hanlx", "通话记录取消执行");
			}
		}
	}
}
