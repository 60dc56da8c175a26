/*
 * Fetches the user's voice-mail list when started, downloads each message into app storage, saves
 * it locally and tells the server the file was fetched. onStartCommand sends the list request
 * through MyHttp. requestSuccess turns the reply into VoiceMail objects and starts one
 * DownloadVoiceTask per item. The handler then gets DOWNLOAD_SUCCESS or DOWNLOAD_ERROR with the
 * item id in arg2, drops that item from voiceMails, and stops the service once the list is empty.
 */
package com.galrivio.softphone.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.galrivio.softphone.R;
import com.galrivio.softphone.db.VoiceMailDao;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.Phone;
import com.galrivio.softphone.entity.VoiceMail;
import com.galrivio.softphone.entity.VoiceMailQuery;
import com.galrivio.softphone.util.DownloadVoiceTask;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadVoiceService extends Service implements IMyHttp{
	public static final int GET_VOICE_MAIL_LIST_TAG = 1;
	public static final int UPDATE_VOICE_MAIL_TAG = 2;
	private MyHttp myHttp;
	public static final int DOWNLOAD_SUCCESS = 1;
	public static final int DOWNLOAD_ERROR = 2;
	public static final String NEW_VOICE_MAIL_ACTION="com.galrivio.softphone.CONTACT_CHANGE";

	private String nationCode;
	private String countrycode;
	private String number;

	// 声明数据库类的对象
	VoiceMailDao voiceMailDao;
	/**
	 * Holds the pending downloads and stays null until a list reply arrives, which is how
	 * requestException tells whether the list step has run.
	 */
	ArrayList<VoiceMail> voiceMails;

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		 voiceMailDao = new VoiceMailDao(this);
		
		myHttp = new MyHttp(this, this, handler);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// These values are read from shared preferences on each start, and empty strings are sent
		// when they are unset.
		nationCode = Util.getSharedPreferences().getString("nation_code", "");
		countrycode = Util.getSharedPreferences().getString("country_code", "");
		number = Util.getSharedPreferences().getString("local_number", "");
		// 根据用户名获取留言列表的封装
		VoiceMailQuery voiceMailQuery = new VoiceMailQuery(countrycode,
				number, Util.getSharedPreferences().getString("mbaccountid",
						""), 0, 0);
		Gson gson = new Gson();

		params.put("query", gson.toJson(voiceMailQuery));
		myHttp.startRequest(new MyHttpRequestParams(
				"https://appservice.example/AppMobileV2/VoiceMail/GetVoiceMailList", "POST", params,
				null, GET_VOICE_MAIL_LIST_TAG, false, false));
		// Sent at once, before any reply, so listeners refresh on every start.
		Intent change=new Intent(NEW_VOICE_MAIL_ACTION);
		sendBroadcast(change);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void requestFailed(RequestResult result) {
		if (result.TAG == GET_VOICE_MAIL_LIST_TAG) {
			// Only a failed list request ends the service; a failed status update leaves it
			// running until the pending downloads finish.
			stopSelf();
		}
	}

	@Override
	public void requestSuccess(RequestResult result) {
		if (result.TAG == GET_VOICE_MAIL_LIST_TAG) {
			// 获取到话消息
			voiceMails = new ArrayList<VoiceMail>();
			try {
				JSONArray array = new JSONArray(result.data);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.get(i);
					int ID = object.getInt("ID");
					String PHONENUMBER = object.getString("PHONENUMBER");
					String COUNTRYCODE = object.getString("COUNTRYCODE");
					String CREATEDATE = object.getString("CREATEDATE");
					// Keeps the text between the first six and the last two characters, which must
					// then parse as a long for the time field; for example, a 12-character value
					// keeps index 6 through 9.
					CREATEDATE = CREATEDATE.substring(6,
							CREATEDATE.length() - 2);
					VoiceMail voiceMail = new VoiceMail();
					voiceMail._id = ID;
					voiceMail.countryCode = COUNTRYCODE;
					voiceMail.phoneNumber = PHONENUMBER;
					// File names join the number and that timestamp, so messages from one number
					// at different times get separate files.
					voiceMail.file_name = PHONENUMBER + CREATEDATE + ".mp3";
					voiceMail.time = Long.parseLong(CREATEDATE);
					voiceMails.add(voiceMail);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(voiceMails.size()<1){
				stopSelf();
				return;
			}
			for (int i = 0; i < voiceMails.size(); i++) {
				VoiceMail voiceMail = voiceMails.get(i);
				// Each task gets the id as a string and a target path under getFilesDir(), and
				// reports back through handler with that id in arg2.
				new DownloadVoiceTask(handler).execute(voiceMail._id + "",
						getFilesDir() + "/" + voiceMail.file_name);
			}

		}
	}

	@Override
	public void requestException(Exception e) {
		if (voiceMails == null) {
			stopSelf();
		}
	}

	// 用来接收异步类回传的消息的
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				// 循环遍历找出那一个msg.arg2得对应的
				for (int i = 0; i < voiceMails.size(); i++) {
					if (voiceMails.get(i)._id == msg.arg2) {
						voiceMails.get(i).length = msg.arg1;
						insertVoiceMailMaxAmount(voiceMails.get(i));
						voiceMails.remove(i);
					}
				}
				// 这里服务器处理逻辑中，下载成功了，更新服务器上这一条 文件的状态
				HashMap<String, Object> params = new HashMap<String, Object>();
				nationCode = Util.getSharedPreferences().getString("nation_code", "");
				countrycode = Util.getSharedPreferences().getString("country_code", "");
				number = Util.getSharedPreferences().getString("local_number", "");
				Gson gson = new Gson();
				Phone phone = new Phone(countrycode, number, nationCode);
				params.put("id", msg.arg2 + "");
				params.put("status", "download");
				params.put("phone", gson.toJson(phone));
				myHttp.startRequest(new MyHttpRequestParams(
						"https://appservice.example/AppMobileV2/VoiceMail/UpdateVoiceMailFile", "POST", params,
						null, UPDATE_VOICE_MAIL_TAG, false, false));
				// 通知栏提示语音信箱MissedVoiceMessages.
				Util.generateNotification(DownloadVoiceService.this,
						getString(R.string.notification_new_voicemail));
				
				Intent change=new Intent(NEW_VOICE_MAIL_ACTION);
				sendBroadcast(change);
				// 当voiceMails集合中，待运输的数量已经为0了,结束服务
				if (voiceMails.size() == 0) {
					stopSelf();
				}

				break;

			case DOWNLOAD_ERROR:
				Intent change2=new Intent(NEW_VOICE_MAIL_ACTION);
				sendBroadcast(change2);
				// A failed item is only dropped; it is not saved or reported to the server.
				for (int i = 0; i < voiceMails.size(); i++) {
					if (voiceMails.get(i)._id == msg.arg2) {
						voiceMails.remove(i);
					}
				}
				// 当voiceMails集合中，待运输的数量已经为0了,结束服务
				if (voiceMails.size() == 0) {
					stopSelf();
				}
				break;

			default:
				break;
			}
		}
	};
	
	
	public boolean checkVoiceMailMaxAmount(){
		//创建数据库操作对象
		voiceMailDao = new VoiceMailDao(this.getApplicationContext());
		//查看数据库中的音频
		int voiceMail_Amount=voiceMailDao.getVoiceMail_Amount();
		//检测数量是否超过100条
		if(voiceMail_Amount+1>100){
			return true;
		}
		return false;
	}
	
	public void insertVoiceMailMaxAmount(VoiceMail voiceMails){
		if(checkVoiceMailMaxAmount()){
			// The file name is read through getLastVoiceMail before that row is deleted, because
			// the name comes from the row.
			File file = new File(getFilesDir() + "/" + voiceMailDao.getLastVoiceMail());
			//调用数据库的删除指令
			voiceMailDao.deleteLastVoiceMail();
			//删除该对象对应的音频文件
			if(file.exists()){
				file.delete();
			}
		}
		//再添加新的记录到数据库
		voiceMailDao.addVoiceMail(voiceMails);
	}
}
