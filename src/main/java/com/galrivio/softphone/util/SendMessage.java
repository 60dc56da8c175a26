/*
 * Sends one SMS to the server as an HTTP POST and reports the result to an SMSUpdateUi as a
 * Message, with what 292 for success and 291 for failure. HttprequestToSendSMS does not make the
 * object it is called on the HTTP listener: it builds a second SendMessage that holds the SMS, and
 * MyHttp calls back into that object. With no network the failure is reported at once and no
 * request is made.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.DBBeanConversation;
import com.galrivio.softphone.entity.DBBeanSMSInfo;
import com.galrivio.softphone.entity.MyHttpRequestParams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessage implements IMyHttp {
	private MyHttp myHttp = null;
	private Context mContext = null;
	private SMSUpdateUi smsUpdateUi = null;
	/**
	 * Request tag passed in MyHttpRequestParams for every send.
	 */
	private int sendSmsTAG = 1;
	private Handler handler = null;
	/**
	 * Set only on the per-request instance built in HttprequestToSendSMS; requestFailed uses it
	 * when the failure body cannot be parsed.
	 */
	private DBBeanSMSInfo sendingSms = null;

	public SendMessage(Context mContext, SMSUpdateUi smsUpdateUi,Handler handler) {
		this.mContext = mContext;
		this.smsUpdateUi = smsUpdateUi;
		this.handler=handler;
	}

	public void HttprequestToSendSMS(DBBeanConversation conversation,DBBeanSMSInfo smsInfo) {
		if(!Util.isConnectInternet()){
			Util.networkToast(mContext);
			reportFailed(smsInfo);
		}else{
		// A new MyHttp is created for each send, answering to its own SendMessage that knows the
		// SMS being sent.
		SendMessage request = new SendMessage(mContext, smsUpdateUi, handler);
		request.sendingSms = smsInfo;
		myHttp = new MyHttp(mContext, request,handler);
		HashMap requestMap = new HashMap<String, String>();
		String PhoneNumber = conversation.getInfo().getPhoneNumber();
		String CountryCode = conversation.getInfo().getCountryCode();
		// The phone value is an object literal built by concatenation; for example, number 5551234
		// with code 1 gives { PhoneNumber:"5551234",CountryCode:"1"}.
		requestMap.put("smsPhone", "{ PhoneNumber:\"" + PhoneNumber	+ "\",CountryCode:\"" + CountryCode + "\"}");
		requestMap.put("content",smsInfo.getContent()); // 短信内容
		requestMap.put("smsCategory","text");
		// The server echoes this id as AppSmsId, which becomes the smsId of the model sent to the
		// screen, so the screen can tell which local SMS the result is for.
		requestMap.put("appSmsId", smsInfo.getSmsId()); // AppSmsId
		MyHttpRequestParams params = new MyHttpRequestParams(	"https://appservice.voiceapp.example/AppMobileV2/Mercury/SendSMSV2",	"POST", requestMap, null,sendSmsTAG, false, true, false);
		myHttp.startRequest(params);
		}
	}

	@Override
	public void requestSuccess(RequestResult result) {
			// Only an isSuccess of true leads to message 292, and its model carries just the id,
			// time and status. A JSONException here is only logged, so no status message reaches
			// the screen.
			try {
				JSONObject jbo = new JSONObject(result.data);
				if (jbo.getBoolean("isSuccess")) {
					JSONObject content = jbo.getJSONObject("Data");
					DBBeanSMSInfo model = new DBBeanSMSInfo();
					model.setSmsId(String.valueOf(content.get("AppSmsId")));
					model.setTime(Util.parseCurrentTime(mContext,(String) content.get("SendDate"),"0"));
					model.setStatus(String.valueOf(DBAdapter.smsStuts.发送成功)); // 发送成功
					Message msg = new Message();
					msg.obj = model;
					msg.what = 292; // send succeeded
					smsUpdateUi.SMSStatusCallback(msg);
					
				} else {
					FailSms(jbo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	@Override
	public void requestFailed(RequestResult result) {
			// The failure body is parsed as JSON too. A body that does not parse is logged and
			// the SMS being sent is reported as failed.
			try {
				FailSms(new JSONObject(result.data));
			}catch (Exception e) {
				e.printStackTrace();
				if (sendingSms != null) {
					reportFailed(sendingSms);
				}
			}
	}

	@Override
	public void requestException(Exception e) {
		
	}

	
	/**
	 * Reports a failure only when Data.SmsId is "-1"; any other value sends no message. A missing
	 * Data or SmsId throws to the caller: requestSuccess only logs it, while requestFailed then
	 * reports sendingSms as failed.
	 */
	public void FailSms(JSONObject jbo) throws JSONException{
		JSONObject content = jbo.getJSONObject("Data");
		DBBeanSMSInfo model=new DBBeanSMSInfo();
		if(content.get("SmsId").toString().equals("-1")){
			model.setSmsId(String.valueOf(content.get("AppSmsId")));
			reportFailed(model);
		}
		
	}

	/** Marks the SMS failed and tells the screen (what 291). */
	private void reportFailed(DBBeanSMSInfo sms) {
		// Changes the status on the object passed in, so the caller's SMS object is changed as
		// well.
		sms.setStatus(DBAdapter.smsStuts.发送失败.toString());
		Message msg = new Message();
		msg.obj = sms;
		msg.what = 291; // send failed
		smsUpdateUi.SMSStatusCallback(msg);
	}
}
