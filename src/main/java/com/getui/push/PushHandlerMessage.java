/*
 * Fetches pending SMS or voicemail records from the server, stores the new ones locally and
 * announces them through app broadcasts, asking again while the server reports more.
 * getAllMessages posts the batch size and the stored time/count cursor for one type. MyHttp calls
 * back requestSuccess, whose TAG picks the SMS or voicemail branch of parseAllMessage. After
 * saving, that branch writes the new cursor through SMSCount.updateSMSCount and calls
 * messageInfoHandle, which either starts the next request or broadcasts a tab refresh.
 * AssertSMSCount separately compares a push's day count with the stored cursor.
 */
package com.getui.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.db.SMSCount;
import com.galrivio.softphone.entity.DBBeanSMSInfo;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.PushMessage;
import com.galrivio.softphone.entity.ReturnAllMessage;
import com.galrivio.softphone.mvp.model.ReturnVoiceMail;
import com.galrivio.softphone.mvp.model.VoiceMailInfo;
import com.galrivio.softphone.mvp.presenter.VoiceMailPresenter;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandlerMessage implements IMyHttp {

    /**
     * Context used for the database, every broadcast and the HTTP client, so it must stay valid
     * while requests are in flight.
     */
    public Context mContext;
    /**
     * Batch size sent as "count" in every request of either type; it is static, so all instances
     * share it.
     */
    private static String count = "50";

    public PushHandlerMessage(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 校验短信条数
     * @param pushMessage
     * @param smsCount
     */
    public int AssertSMSCount(PushMessage pushMessage, SMSCount smsCount) {
        // Returns 0 when the stored count is exactly one less than the push's day count, 1 when
        // the stored count is higher and 2 when the push is further ahead; for example push "5"
        // with stored "4" gives 0, stored "6" gives 1 and stored "2" gives 2. Integer.valueOf
        // throws NumberFormatException on non-numeric counts.
        if (smsCount != null && pushMessage.getUtc_time().equals(smsCount.getTime())) {
            if ((Integer.valueOf(pushMessage.getCurrent_day_smscount()) - 1) == Integer.valueOf(smsCount.getCount())) {
                return 0;
            } else if ((Integer.valueOf(pushMessage.getCurrent_day_smscount()) - 1) < Integer.valueOf(smsCount.getCount())){
                return 1;
            } else if ((Integer.valueOf(pushMessage.getCurrent_day_smscount()) - 1) > Integer.valueOf(smsCount.getCount())){
                return 2;
            } else {
                return 2;
            }
        } else {
            // No stored cursor, or a cursor from a different utc_time, counts the same as being
            // behind: 2.
            return 2;
        }
    }

    @Override
    public void requestSuccess(RequestResult requestResult) {
        // TAG is the request code given in getAllMessages, 1 for SMS and 2 for voicemail; any
        // value other than 1 is parsed as voicemail.
        if (requestResult.TAG == 1) {
            // sms
            parseAllMessage(requestResult.data, "sms");
        } else {
            // voicemail
            parseAllMessage(requestResult.data, "voicemail");
        }
    }

    /**
     * Nothing is retried here, so a failed request ends the fetch chain until getAllMessages is
     * called again.
     */
    @Override
    public void requestFailed(RequestResult requestResult) {

    }

    @Override
    public void requestException(Exception e) {

    }

    /**
     *  getting message every time open app or receive message from getui
     * @param utc_type
     */
    public void getAllMessages(String utc_type) {
        // MyHttp gets this object as its callback target and a Handler bound to the main looper.
        MyHttp myHttp = new MyHttp(mContext, this, new Handler(Looper.getMainLooper()));
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("count", count);
        if (utc_type.equals("sms")) {
            // The cursor is the stored time and count for this type; with nothing stored yet it
            // falls back to "" and "0".
            hashMap.put("utcTime", SMSCount.getSMSCount(mContext, utc_type) != null ? SMSCount.getSMSCount(mContext, utc_type).getTime() : "");
            hashMap.put("utcCount", SMSCount.getSMSCount(mContext, utc_type) != null ? SMSCount.getSMSCount(mContext, utc_type).getCount() : "0");
            // Request code 1 is what routes the response into the SMS branch of requestSuccess.
            MyHttpRequestParams myHttpRequestParams = new MyHttpRequestParams("https://appservice.softphone.example/AppMobileV2/Mercury/ReceiveSMSV3", "POST", hashMap, null,
                    1, false, false, false);
            myHttp.startRequest(myHttpRequestParams);
        } else {
            hashMap.put("utcTime", SMSCount.getSMSCount(mContext, utc_type) != null ? SMSCount.getSMSCount(mContext, utc_type).getTime() : "");
            hashMap.put("utcCount", SMSCount.getSMSCount(mContext, utc_type) != null ? SMSCount.getSMSCount(mContext, utc_type).getCount() : "0");
            // Request code 2 routes the response into the voicemail branch.
            MyHttpRequestParams myHttpRequestParams = new MyHttpRequestParams("https://appservice.softphone.example/AppMobileV2/Mercury/ReceiveVoiceMail", "POST", hashMap, null,
                    2, false, false, false);
            myHttp.startRequest(myHttpRequestParams);
        }
    }

    /**
     * analytical message data
     * @param msg
     * @param utc_type
     */
    private void parseAllMessage(String msg, String utc_type) {
        // Any type other than "sms" is handled as voicemail.
        if (utc_type.equals("sms")) {
            ArrayList<DBBeanSMSInfo> receiveSMSList = new ArrayList<>();
            ReturnAllMessage returnAllMessage = new ReturnAllMessage();
            final DBAdapter smsDB = DBAdapter.getInstance(mContext);
            smsDB.open();
            try {
                // The response's "Data" field is read as a string and parsed again by Gson; a
                // missing field throws JSONException, so nothing is stored and the cursor keeps
                // its old value.
                JSONObject jsonObject = new JSONObject(msg);
                String Data = jsonObject.getString("Data");
                Gson gson = new Gson();
                Type type = new TypeToken<ReturnAllMessage>(){}.getType();
                returnAllMessage = gson.fromJson(Data, type);
                //resolve sms
                for (int i = 0; i < returnAllMessage.getReceiveList().size(); i++) {
                    DBBeanSMSInfo sms = new DBBeanSMSInfo();
                    sms.setSmsId(returnAllMessage.getReceiveList().get(i).getSmsId());
                    sms.setCountryCode(returnAllMessage.getReceiveList().get(i).getCountryCode());
                    sms.setPhoneNumber(returnAllMessage.getReceiveList().get(i).getPhone());
                    sms.setContent(returnAllMessage.getReceiveList().get(i).getContent());
                    sms.setInputType(0);
                    sms.setStatus(String.valueOf(DBAdapter.smsStuts.未读));
                    sms.setTime(Util.parseCurrentTime(mContext, returnAllMessage.getReceiveList().get(i).getDate(), "0"));
                    sms.setMessageType(returnAllMessage.getReceiveList().get(i).getCategory());
                    if (smsDB.selectBySMSId(sms.getSmsId()) == null) {
                        smsDB.insertSingleSMSInfo(sms);
                        Intent intent = new Intent();  //Creation of broadcast message class
                        intent.setAction("com.message.receive.update");  //gave an action on the broadcast of targeted message
                        Bundle bundle = new Bundle();
                        // The broadcast carries the row read back from the database after the
                        // insert, not the object built above.
                        bundle.putSerializable("messageInfo", smsDB.selectBySMSId(sms.getSmsId()));
                        intent.putExtras(bundle);
                        // Setting the package limits delivery of this broadcast to receivers
                        // inside this app.
                        intent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(intent);  //broadcast outbound
                    }
                }
                //resolve send error list
                for (int j = 0; j < returnAllMessage.getErrorList().size(); j++) {
                    DBBeanSMSInfo sms = new DBBeanSMSInfo();
                    sms.setSmsId(returnAllMessage.getErrorList().get(j).getSmsId());
                    sms.setCountryCode(returnAllMessage.getErrorList().get(j).getCountryCode());
                    sms.setPhoneNumber(returnAllMessage.getErrorList().get(j).getPhone());
                    sms.setContent(returnAllMessage.getErrorList().get(j).getContent());
                    sms.setInputType(1);
                    sms.setStatus(String.valueOf(DBAdapter.smsStuts.发送失败));
                    sms.setTime(Util.parseCurrentTime(mContext, returnAllMessage.getErrorList().get(j).getDate(), "0"));
                    sms.setMessageType(returnAllMessage.getErrorList().get(j).getCategory());
                    receiveSMSList.add(sms);
                    if (smsDB.selectBySMSId(sms.getSmsId()) == null) {
                        Intent intent = new Intent();  //Creation of broadcast message class
                        intent.setAction("com.message.receive.update");  //gave an action on the broadcast of targeted message
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("messageInfo", sms);
                        intent.putExtras(bundle);
                        intent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(intent);  //broadcast outbound
                    }
                }
                smsDB.batchUpdateSmsInfos(receiveSMSList);
                // The cursor is saved only after both lists are processed, so the next request
                // continues from the server's reported time and count.
                SMSCount.updateSMSCount(mContext, returnAllMessage.getUtcCount(), returnAllMessage.getUtcTime(), utc_type);
                // Total is the server's count of remaining messages; it drives whether
                // messageInfoHandle fetches again.
                messageInfoHandle(mContext, utc_type, Integer.parseInt(returnAllMessage.getTotal())); //There is new message or not
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else  {
            ReturnVoiceMail returnVoiceMail = new ReturnVoiceMail();
            // Voicemail rows are stored through the presenter rather than DBAdapter.
            VoiceMailPresenter presenter = new VoiceMailPresenter();
            try {
                JSONObject jsonObject = new JSONObject(msg);
                String Data = jsonObject.getString("Data");
                Gson gson = new Gson();
                Type type = new TypeToken<ReturnVoiceMail>(){}.getType();
                returnVoiceMail = gson.fromJson(Data, type);
                //resolve voicemail
                for (int i=0; i<returnVoiceMail.getReceiveList().size(); i++) {
                    VoiceMailInfo voiceMailInfo = new VoiceMailInfo();
                    voiceMailInfo.setSmsId(returnVoiceMail.getReceiveList().get(i).getSmsId());
                    voiceMailInfo.setCountryCode(returnVoiceMail.getReceiveList().get(i).getCountryCode());
                    voiceMailInfo.setPhoneNumber(returnVoiceMail.getReceiveList().get(i).getPhone());
                    voiceMailInfo.setContent(returnVoiceMail.getReceiveList().get(i).getContent());
                    voiceMailInfo.setInputType(0);
                    voiceMailInfo.setStatus(String.valueOf(DBAdapter.smsStuts.未读));
                    voiceMailInfo.setTime(Util.parseCurrentTime(mContext, returnVoiceMail.getReceiveList().get(i).getDate(), "0"));
                    voiceMailInfo.setMessageType(returnVoiceMail.getReceiveList().get(i).getCategory());
                    // A voicemail is inserted only when its smsId is unknown, which keeps repeated
                    // batches from duplicating it.
                    if (presenter.selectBySMSId(voiceMailInfo.getSmsId()) == null) {
                        presenter.insertSingleVoiceMailInfo(voiceMailInfo);
                        // The store is trimmed to 50 voicemails, the same figure as the batch
                        // size; a non-null result means one was removed.
                        VoiceMailInfo smsId = presenter.deleteVoiceMailOverNum(50);
                        // When deleteVoiceMailOverNum removes a voicemail, one extra refresh broadcast
                        // is sent before the one for the new voicemail.
                        if (smsId != null) {
                            Intent intent = new Intent();  //Creation of broadcast message class
                            intent.setAction("com.message.receive.update");  //gave an action on the broadcast of targeted message
                            mContext.sendBroadcast(intent);  //broadcast outbound
                        }
                        // Voicemail broadcasts carry no extras and no package restriction, unlike
                        // the SMS ones.
                        Intent intent = new Intent();  //Creation of broadcast message class
                        intent.setAction("com.message.receive.update");  //gave an action on the broadcast of targeted message
                        mContext.sendBroadcast(intent);  //broadcast outbound
                    }
                }
                SMSCount.updateSMSCount(mContext, returnVoiceMail.getUtcCount(), returnVoiceMail.getUtcTime(), utc_type);
                messageInfoHandle(mContext, utc_type, Integer.parseInt(returnVoiceMail.getTotal())); //There is new message or not
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * judge the source of message and refresh the message
     * @param mContext
     * @param category
     * @param message
     */
    public void messageInfoHandle(Context mContext, String category, int message) {
        // A positive Total restarts the cycle: getAllMessages, then requestSuccess, then
        // parseAllMessage and back here. For example, Total "3" sends another request with the
        // updated cursor, while "0" ends the chain with a tab refresh broadcast.
        if (message > 0) {
            getAllMessages(category);
        } else {
            //refresh tab red point
            Intent intent = new Intent();
            intent.setAction("com.galrivio.softphone.refreshtab");
            mContext.sendBroadcast(intent);
        }
    }
}
