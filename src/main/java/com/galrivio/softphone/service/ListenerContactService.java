/*
 * Watches the contacts provider, reloads the T9 contact data once changes settle, and then
 * broadcasts CONTACT_CHANGE_ACTION. Starting the service registers one ContentObserver. Each
 * change re-arms a delayed message 0 on mHandler, so a burst of changes yields a single reload.
 * updateContact runs a LoadingPhoneContactsForT9Task with handler, and handler's message 1 clears
 * isReading and sends the broadcast.
 */
package com.galrivio.softphone.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;

import com.galrivio.softphone.t9.control.LoadingPhoneContactsForT9Task;
import com.galrivio.softphone.utils.DialerLog;

/**
 * 监听通讯录变化后，更新获取的通讯录信息
 * 
 */
public class ListenerContactService extends Service {
	public static final String CONTACT_CHANGE_ACTION = "com.galrivio.softphone.CONTACT_CHANGE";

	/**
	 * True from launching a load until handler receives message 1; it decides whether
	 * updateContact cancels a running task first.
	 */
	private boolean isReading = false; // 进入的默认是false
	private LoadingPhoneContactsForT9Task loadTask; // 只保留一个

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so any bind request throws.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The null check keeps repeated start commands from registering a second observer.
		if (mContacts == null) {
			DialerLog.d("ListenerContactService", "联系人监听服务启动，注册监听器");
			mContacts = new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange) {
					contactsChanged = false;
					// 去掉上一次对未稳定的数据库的操作
					mHandler.removeMessages(0);
					// Debounce example: changes at 0, 300 and 600 ms each drop the pending
					// message, so one reload runs at 1600 ms.
					mHandler.sendEmptyMessageDelayed(0, LAZY_TIME);
				}
			};
			getContentResolver().registerContentObserver(
					ContactsContract.Contacts.CONTENT_URI, true, mContacts);
		}
		// Rebuilt on every start command; observer callbacks are queued on this same looper, so
		// none can post before this assignment.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// onChange always clears the flag before posting, so a message caused by a
					// change reaches updateContact.
					if (contactsChanged) {
						contactsChanged = false;
					} else {
						DialerLog.d("ListenerContactService", "contact");
						// 若正在进行的任务是读取本地通讯录，则停止当前任务，重新读取
						updateContact();
						contactsChanged = true;
					}
					break;

				}
				return false;
			}
		});
		return super.onStartCommand(intent, flags, startId);
	}

	private void updateContact() {
		if (isReading) {
			// 正在读取中，停止当前任务，读取最新数据
			DialerLog.d("ListenerContactService",
					"联系人发生变化!有正在读取的任务，取消原任务，重新刷新本地通讯录文件");
			synchronized (this) {
				// cancel(true) may interrupt the old task's thread before a fresh task reads the
				// latest data.
				loadTask.cancel(true);
				loadTask = new LoadingPhoneContactsForT9Task(this, handler);
				loadTask.execute("loadContact");
				isReading = true;
			}
		} else {
			DialerLog.d("ListenerContactService", "联系人发生变化!刷新本地通讯录文件");
			synchronized (this) {
				loadTask = new LoadingPhoneContactsForT9Task(this, handler);
				loadTask.execute("loadContact");
				isReading = true;
			}
		}
	}

	/**
	 * Created when the service object is constructed and handed to each load task as its callback.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// Message 1 ends a load: listeners get the broadcast, and the next change starts
			// without cancelling anything.
			if (msg.what == 1) {
				Intent intent = new Intent(CONTACT_CHANGE_ACTION);
				ListenerContactService.this.sendBroadcast(intent);
				isReading = false;
			}

			return false;
		}
	});

	private Handler mHandler;
	private boolean contactsChanged = false;
	/**
	 * Milliseconds the contacts must stay unchanged before a reload starts.
	 */
	private int LAZY_TIME = 1000;

	// 注册联系人ContentObserver
	private ContentObserver mContacts = null;

	/**
	 * Stop observing the contacts database.
	 */
	public void unregisterContentObserver() {
		if (mContacts != null) {
			getContentResolver().unregisterContentObserver(mContacts);
			// Clearing the field lets a later start command register again and stops onDestroy
			// from unregistering twice.
			mContacts = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mContacts != null) {
			getContentResolver().unregisterContentObserver(mContacts);
			mContacts = null;
		}
		DialerLog.d("ListenerContactService", "ListenerContactService is Destroy");
	}

}
