/*
 * Decides whether an outgoing number is dialed as a VoIP call through the SIP service or as a
 * speed-dial call through an access number, and then places it. makeCall is the entry point: it
 * clears the per-call state, checks the block flag and emergency numbers, and routes to
 * canCallVoip/voipCall, speedDialCall or the CA handlers, each of which returns a CallMessage
 * whose errorCode callback() dispatches. Code 100 goes to call(); other codes open
 * NumberConfirmActivity, show a toast or show a dialog. When no access number is cached, a server
 * request is posted and null is returned; the answer arrives later in requestSuccess, which stores
 * it and re-enters callback. The fields number, secondNumber, callPhone and callManagePhone are
 * shared between these steps, and setCallManagePhone must run after callPhone is set because
 * call() and the bind requests read callManagePhone.
 */
package com.galrivio.softphone.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.galrivio.softphone.R;
import com.galrivio.softphone.api.ISipService;
import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.db.DID_SpeedDialDBTool;
import com.galrivio.softphone.entity.CallMessage;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.Phone;
import com.galrivio.softphone.entity.Sipinfo;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.service.SipService;
import com.galrivio.softphone.skin.AdsInfo;
import com.galrivio.softphone.skin.DownLoadFile;
import com.galrivio.softphone.ui.MyApplication;
import com.galrivio.softphone.ui.NumberConfirmActivity;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.utils.PreferencesWrapper;
import com.galrivio.softphone.utils.SearchUtil;
import com.galrivio.softphone.view.BBDialog;
import com.galrivio.softphone.view.CustomToast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements IMyHttp so that MyHttp can hand asynchronous request results back here; the tag
 * passed with each request comes back as result.TAG and picks the branch in requestSuccess.
 */
public class CallOperation_v2 implements IMyHttp {

    /**
     * Built with this instance as listener and with the handler below; every server request in
     * this class goes through it.
     */
    private MyHttp           myHttp;

    /**
     * Access number of the current speed-dial call. call() sets it before starting its worker
     * thread, and the handler reads it when message 1 arrives to build the tel: URI.
     */
    public String            mAccessNumber;

    private PreferencesWrapper prefs;

    /**
     * Recognized number (country code, split number, area name) of the current call. makeCall
     * resets it to null, and null is read downstream as "recognition not done or failed".
     */
    public Phone             callPhone;

    /**
     * Copy of callPhone with the leading zero removed by country. Only setCallManagePhone builds
     * it, so it is null until that has run for the current call.
     */
    public Phone             callManagePhone;

    public Context           mContext;

    /**
     * Speed-dial table helper. It is opened before each lookup and closed only after the writes in
     * requestSuccess.
     */
    public DID_SpeedDialDBTool dao;

    /**
     * number is the dialed number used by callback, the emergency check and the call log.
     * secondNumber holds the caller's original number in the assign and CA flows and is stored as
     * split_number for BIND_ASIDE_TAG and BIND_CASPEED_TAG results.
     */
    public String number, secondNumber;

    /**
     * 调用其它应用的广播
     */
    public static final String CALL_LOG_CHANGED = "com.galrivio.softphone.CALL_LOG_CHANGE";

    /**
     * Created without an explicit Looper, so it binds to the Looper of the thread that constructs
     * this object; construct it on a thread that has one, such as the main thread. The worker
     * thread in call() posts ADD_ACCESSNUBER_OK here so that the dial intent starts on that
     * thread.
     */
    public Handler             handler          = new Handler(new Handler.Callback() {
                                                    @Override
                                                    public boolean handleMessage(Message msg) {
                                                        // 1 equals ADD_ACCESSNUBER_OK, sent only after the
                                                        // access-number contacts have been written, so the
                                                        // dial never starts before that database work
                                                        // finishes.
                                                        if (msg.what == 1) {
                                                            Intent callIntent = new Intent(
                                                                    Intent.ACTION_CALL,
                                                                    Uri.parse("tel:" + mAccessNumber));
                                                            mContext.startActivity(callIntent);
                                                            // When the flow started on the confirmation screen,
                                                            // that activity is closed and MainTabActivity's
                                                            // static flag records that a speed-dial call was
                                                            // placed.
                                                            if (mContext instanceof NumberConfirmActivity) {
                                                                ((NumberConfirmActivity) mContext).finish();
                                                                MainTabActivity.is_speedialcall = true;
                                                            }

                                                        }
                                                        return false;
                                                    }
                                                });

    /**
     * Message code for the handler. It shares the value 1 with BIND_TAG, but the two are used on
     * different channels: this one on handler messages, BIND_TAG on request results.
     */
    public static final int    ADD_ACCESSNUBER_OK = 1;

    /**
     * Request tags sent as the count of MyHttpRequestParams and returned as result.TAG. BIND_TAG
     * matches count 1 from speedDialCall, whose result is stored and answered with code 158.
     */
    public static final int    BIND_TAG         = 1;

    /**
     * Matches count 2 from speedDialCall when recognition failed; its result is only shown and
     * never stored.
     */
    public static final int    GET_ASIDE_TAG    = 2;

    /**
     * Used by bindAssignSpeedDial; its result is stored and answered with code 100 so the call
     * proceeds at once.
     */
    public static final int    BIND_ASIDE_TAG   = 3;
    
    /**
     * Matches count 4 from bindCaSpeedDial; its result is stored together with the CA city.
     */
    public static final int    BIND_CASPEED_TAG = 4;
    
    /**
     * Main constructor; prefs is needed by the data-switch dialog in callback, which passes it to
     * Util.switch3G.
     */
    public CallOperation_v2(Context context) {
        mContext = context;
        myHttp = new MyHttp(mContext, this, handler);
        dao = new DID_SpeedDialDBTool(context);
        prefs = new PreferencesWrapper(context);
    }

    /**
     * Presets number and callPhone so that flows reading them before makeCall runs see these
     * values; prefs is not assigned by this constructor.
     */
    public CallOperation_v2(String n, Phone callPhone, Context context) {
        number = n;
        this.callPhone = callPhone;
        mContext = context;
        myHttp = new MyHttp(mContext, this, handler);
        dao = new DID_SpeedDialDBTool(mContext);
    }

    /**
     * Builds the VoIP CallMessage. Util.CallPrioPhone first gives the number to dial. Unless the
     * call comes from the confirmation path, callPhone is recognized again; otherwise the
     * callPhone already set by makeCall is reused. Results: 101 when recognition failed, 134 when
     * the number is itself a stored access number, 102 when validation fails, 100 when ready.
     */
    public CallMessage voipCall(String phoneNumber, ISipService service, boolean isFromConfirm) {
        String tocall = Util.CallPrioPhone(mContext, phoneNumber);
        // 不是从确认界面过来时，重新识别号码
        if (!isFromConfirm) {
            callPhone = PhoneNumberCommon.splitAndRecognizeCityPhoneNumber(mContext, tocall);
        }
        CallMessage callMessage;
        // With isFromConfirm true and callPhone null, this falls to code 101 without any
        // recognition attempt.
        if (callPhone != null && callPhone.isSuccess) {
            // 获取phoneNumber去掉零后的值,后台会在被叫方的号码上解析去零等操作
            setCallManagePhone();
            String country = callPhone.getCountryCode();
            // An empty country code is replaced by "0" only for the validation call; callPhone
            // keeps its empty code.
            if (callPhone.getCountryCode().equals("")) {
                country = "0";
            }
            if (Util.isCorrectCallNumber(mContext, country,
                    callPhone.getPhoneNumber())) {
                
                dao.open();
                // A target that is already a stored access number is refused with code 134;
                // callback shows R.string.is_speeddial as a toast because the message is neither 0
                // nor 1.
                if (dao.isSpeedDial(callManagePhone.getPhoneNumber())) {
                    callMessage = new CallMessage(134, R.string.is_speeddial);
                    return callMessage;
                }
                if (callPhone.isSuccess) {
                    
                    // Code 100 makes callback go straight to call(), whose Voip branch is chosen
                    // by callType; areaName is carried for display.
                    callMessage = new CallMessage(100, 0, tocall);
                    callMessage.callType = "Voip";
                    callMessage.isFromConfirm = isFromConfirm;
                    callMessage.areaName = callPhone.areaName;
                    
                } else {
                    callMessage = new CallMessage(135, 0, tocall);
                }
                
                return callMessage;
            } else {
                callMessage = new CallMessage(102, R.string.call_number_error);
                return callMessage;
            }
        } else {
            // Code 101 with callType "Voip" makes callback open NumberConfirmActivity so the user
            // can confirm the number.
            callMessage = new CallMessage(101, 0, tocall);
            
            callMessage.callType = "Voip";
            return callMessage;
            
        }

    }
    /*
     * 进来的号码是通讯录的号码或者 号码已经进行过处理的号码
     * 这里不判断国家码，仅判断是不是承载号码
     * 
     * 1.如果是承载号码，当承载号码在686以内，由于是服务号码，直接voip 当承载号码在686以外，是服务号码就speeddial
     * 2.如果是普通号码：部分小国家，没有speeddialcall voip 必须要有speeddialcall，全球账号（大国家）要有speeddialcall
     * voip speeddialcall三种模式
     */
    public CallMessage speedDialCall(String thiscountry, String phonenum, boolean isVoip) {
        // Returns the speed-dial CallMessage, or null when the answer comes later through the
        // transfer dialog or a server request. When roaming, VoIP is offered only if isVoip is
        // true and checkWifiOr3G is true; otherwise code 152 shows R.string.voip_oversea.
        if (Util.isRoming(mContext)) {// 漫游手机
            if (isVoip && Util.checkWifiOr3G(mContext)) {
                // 提示是否走VOIP
                showTrasferVoip(phonenum, MainTabActivity.service);
                return null;
            } else {
                CallMessage callMessage = new CallMessage(152, R.string.voip_oversea);
                return callMessage;
            }

        }

        // The recognition result replaces callPhone before any branch. The CA check comes first,
        // so CA logins never reach the global lookups below.
        callPhone = PhoneNumberCommon.splitAndRecognizeCityPhoneNumber(mContext, phonenum);
        // 1.判断是否选定了CA城市 如果是 显示走speeddial asidess...
        if (Util.loginPhoneIsCa()) {
            // handlerCaSpeedDial reads the number field rather than phonenum, so number must
            // already hold the dialed number; makeCall sets it before reaching here.
            return handlerCaSpeedDial(callPhone);
        }
        // 2.判断是否选定了全球城市 如果是 显示走speeddial speeddialcall...
        if (callPhone != null && callPhone.isSuccess) {
            // 获取phoneNumber去掉零后的值,后台会在被叫方的号码上解析去零等操作
            callPhone.getCountryCode();
            // Sets callManagePhone, which the server request below reads for counts 1 and 3.
            setCallManagePhone();
            // 950开头的11位号码直接拨打
            if (phonenum.startsWith("950") && phonenum.length() == 11) {
                CallMessage callMessage = new CallMessage(100, 0);
                callMessage.originalNumber = phonenum;
                callMessage.speedNumber = phonenum;
                callMessage.callType = "SpeedDial";
                return callMessage;
            } else {

                // A number with no country code goes to VoIP only when switch_free_call is
                // enabled; otherwise code 160 shows the enable-free-call toast.
                if (callPhone.getCountryCode().equals("")) {
                    // 没有国家码时，开启了免费电话才走voip
                    boolean isCallSpeedDial = Util.getSharedPreferences().getBoolean("switch_free_call", false);
                    if (isCallSpeedDial) {
                        return canCallVoip(phonenum, false);
                    } else {
                        // 免费电话未开启，给出提示
                        CallMessage callMessage = new CallMessage(160, R.string.toast_access_enable_freecall);
                        return callMessage;
                    }
                }
                // Validation here always uses "0" as the country, whatever country was recognized.
                String tempCountry = "0";
                // 判断电话号码是否正确
                if (Util.isCorrectCallNumber(mContext, tempCountry, callPhone.getPhoneNumber())) {
                    dao.open();
                    // A cached access number for this split number and country gives code 158.
                    // callback then shows the confirmation screen as SpeedDial_canCall, or calls
                    // directly when isGoConfirmAct is true.
                    String speed = dao.selectSpeedDial(callPhone.getPhoneNumber(),
                            callPhone.getCountryCode());
                    if (speed != null) {
                        CallMessage callMessage;
                        callMessage = new CallMessage();
                        callMessage.callType = "SpeedDial";
                        callMessage.originalNumber = phonenum;
                        callMessage.phone = callPhone;
                        callMessage.speedNumber = speed;
                        callMessage.areaName = callPhone.areaName;
                        callMessage.errorCode = 158;
                        return callMessage;
                    } else {
                        // 向服务器请求由服务器分配是否加密
                        String callMode = Util.getSharedPreferences().getString("callmodle", "0");
                        return getSpeedDialFromService(phonenum, 1, callMode, "");
                    }

                } else {
                    CallMessage callMessage = new CallMessage(102, R.string.call_number_error);
                    return callMessage;
                }
            }
        } else {
            // Recognition failed, so the lookup uses the raw number. A hit gives code 157, which
            // callback shows as SpeedDial_assign because callPhone is not usable.
            dao.open();
            String speed = dao.selectSDByOriginalNum(phonenum);
            if (speed != null) {
                CallMessage callMessage = new CallMessage(157, 0);
                callMessage.originalNumber = phonenum;
                callMessage.speedNumber = speed;
                callMessage.callType = "SpeedDial";
                return callMessage;
            } else {
                DialerLog.d("---Call---", "开始这里");
                String callMode = Util.getSharedPreferences().getString("callmodle", "0");
                // Count 2 comes back as GET_ASIDE_TAG; that result fills a 157 message and is not
                // stored.
                return getSpeedDialFromService(phonenum, 2, callMode, "");
            } 
        }
    }

    // count 为请求标签；isPlus 为呼叫模式，"1" 表示回拨，"0" 表示直拨

    public CallMessage getSpeedDialFromService(String phone, int count, String isPlus, String city) {
        // Posts the BindSpeedDial request and returns null once it is sent; the result reaches
        // requestSuccess with TAG equal to count. When offline, it returns code 151 with
        // R.string.network_fail instead. isPlus "1" means callback and "0" direct dial.
        if (Util.isConnectInternet()) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("name", "");
            params.put("city", city);
            
            // The caller's own number, read from prefs and serialized with Gson, is sent as
            // "phone".
            String local_nationCode = Util.getSharedPreferences().getString("speedial_local_nation_code", "");
            String local_countryecode = Util.getSharedPreferences().getString(
                    "speedial_local_country_code", "");
            String local_phone = Util.getSharedPreferences().getString("speedial_local_number", "");
            Gson gson = new Gson();
            Phone local_userphone = new Phone(local_countryecode, local_phone, local_nationCode);
            
            
            params.put("phone", gson.toJson(local_userphone));
            DialerLog.e("phone.", gson.toJson(local_userphone));
            Phone outPhone = null;
            // count 2 sends the raw number with an empty country code, because recognition failed
            // on that path.
            if (count == 2 && isPlus.equals("0")) {
                outPhone = new Phone("", phone, "");
                params.put("operate", "assign_speed_dial");
            } else if(count == 2 && isPlus.equals("1")) {
                outPhone = new Phone("", phone, "");
                params.put("operate","assign_speed_callback");
            } else if((count == 1 || count==3) && isPlus.equals("1")) {
                params.put("operate", "speed_callback");
                outPhone = new Phone(callManagePhone.getCountryCode(), callManagePhone.getPhoneNumber(),"");
            } else if((count == 1 || count==3) && isPlus.equals("0")) {
                params.put("operate", "speed_dial");
                outPhone = new Phone(callManagePhone.getCountryCode(), callManagePhone.getPhoneNumber(),"");
            } else {
                params.put("operate", "speed_dial");
                outPhone = new Phone(callManagePhone.getCountryCode(), callManagePhone.getPhoneNumber(),"");
            }
            String outPhoneJson = gson.toJson(outPhone);
            params.put("outPhone", outPhoneJson);

            // The count doubles as the request tag that comes back in result.TAG.
            MyHttpRequestParams myparams = new MyHttpRequestParams(
                    "https://appservice.example/AppMobileV2/Mercury/BindSpeedDial", "POST",
                    params, null, count, true, false);

            myHttp.startRequest(myparams);
            return null;

        } else {
            CallMessage callMessage = new CallMessage(151, R.string.network_fail);
            return callMessage;
        }
    }
    
    // 绑定指定的接入号
    public CallMessage bindAssignSpeedDial(String accessNumber) {
        // Asks the server to bind the given access number to callManagePhone. The key here is
        // "operation", while getSpeedDialFromService sends "operate". It returns null once sent,
        // or 151 when offline. The BIND_ASIDE_TAG result is stored with secondNumber as
        // split_number and continues with code 100.
        if (Util.isConnectInternet()) {
            Map<String, Object> params = new HashMap<String, Object>();
            
            String local_nationCode = Util.getSharedPreferences().getString("speedial_local_nation_code", "");
            String local_countryecode = Util.getSharedPreferences().getString(
                    "speedial_local_country_code", "");
            String local_phone = Util.getSharedPreferences().getString("speedial_local_number", "");
            
            Gson gson = new Gson();
            Phone local_userphone = new Phone(local_countryecode, local_phone, local_nationCode);
            // callManagePhone must be set; makeCall runs setCallManagePhone before calling this.
            Phone outPhone = new Phone(callManagePhone.getCountryCode(), callManagePhone.getPhoneNumber(),"");
            
            params.put("phone", gson.toJson(local_userphone));
            params.put("outPhone", gson.toJson(outPhone));
            params.put("accessNumber", accessNumber);
            String calltype = Util.getSharedPreferences().getString("callmodle", "0");
            // Only "1" selects speed_callback; the default "0" and any other value send
            // speed_dial.
            if(calltype.equals("1")) {
                params.put("operation", "speed_callback");
            } else {
                params.put("operation", "speed_dial");
            }

            MyHttpRequestParams myparams = new MyHttpRequestParams(
                    "https://appservice.example/AppMobileV2/Mercury/BindAssignSpeedDialV2", "POST",
                    params, null, BIND_ASIDE_TAG, true, false);

            myHttp.startRequest(myparams);
            return null;

        } else {
            CallMessage callMessage = new CallMessage(151, R.string.network_fail);
            return callMessage;
        }
    }
    


    @Override
    public void requestSuccess(RequestResult result) {
        CallMessage callMessage;
        callMessage = new CallMessage();
        switch (result.TAG) {
            case BIND_TAG:
            case BIND_ASIDE_TAG:
                try {
                    // A parse failure, a missing ACCESSNUMBER or a null field throws into the
                    // catch, which prints the trace and reports the failure through requestFailed.
                    JSONTokener jsonParser = new JSONTokener(result.data);
                    // If the top-level JSON value is not an object, the cast throws, and the catch
                    // below treats that as a failure too.
                    JSONObject data = (JSONObject) jsonParser.nextValue();
                    // 正常返回
                    String accessNumber = data.getString("ACCESSNUMBER");
                    DialerLog.d("hanlx", "accessNumber:" + accessNumber);
                    ContentValues cv = new ContentValues();
                    // The row pairs callPhone's country code with callManagePhone's zero-stripped
                    // number, and records the call mode and the local dialing number from prefs.
                    cv.put("out_phone_countrycode", callPhone.getCountryCode());
                    cv.put("out_phonenumber", callManagePhone.getPhoneNumber());
                    cv.put("speed_dial", accessNumber);
                    String calltype = Util.getSharedPreferences().getString("callmodle", "0");
                    cv.put("call_mode", calltype);
                    String local_countrycode = Util.getSharedPreferences().getString("speedial_local_country_code", "");
                    cv.put("dial_countrycode", local_countrycode);
                    String local_dial_number = Util.getSharedPreferences().getString("speedial_local_number", "");
                    cv.put("dial_number", local_dial_number);
                    // BIND_TAG results go through code 158 (confirmation screen or direct call);
                    // BIND_ASIDE_TAG uses 100 and dials at once.
                    if (result.TAG == BIND_TAG) {
                        callMessage.errorCode = 158;
                        callMessage.isFromConfirm = false;
                        cv.put("split_number", number);
                    } else {
                        callMessage.errorCode = 100;
                        callMessage.isFromConfirm = true;
                        cv.put("split_number", secondNumber);
                    }
                    // The table is opened for the write and closed right after it; the other
                    // methods open it without closing it.
                    dao.open();
                    
                    dao.addOrUpdateSpeedDial(cv, accessNumber);
                    dao.close();
                    callMessage.callType = "SpeedDial";
                    callMessage.phone = callPhone;
                    callMessage.speedNumber = accessNumber;
                    callMessage.originalNumber = number;
                    callMessage.areaName = callPhone.areaName;
                    // Re-enters the normal routing, so the block-list and emergency checks in
                    // callback still apply to the new access number.
                    callback(callMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                    requestFailed(result);
                }
               
                break;
            // Only builds a 157 message from the returned number, so callback opens the assign
            // confirmation screen; nothing is written to the table.
            case GET_ASIDE_TAG:
                try {
                    JSONTokener jsonParser = new JSONTokener(result.data);
                    JSONObject data = (JSONObject) jsonParser.nextValue();
                    // 正常返回
                    String accessNumber = data.getString("ACCESSNUMBER");
                    DialerLog.d("hanlx", "accessNumber1:" + accessNumber);
                    callMessage.callType = "SpeedDial";
                    callMessage.originalNumber = number;
                    callMessage.speedNumber = accessNumber;
                    callMessage.errorCode = 157;
                    callback(callMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                    requestFailed(result);
                }
                
                break;
            // Same as BIND_ASIDE_TAG, but the CA city is stored too, under the key that
            // bindCaSpeedDial later reads through isCaSDExist.
            case BIND_CASPEED_TAG:
                try {
                    JSONTokener jsonParser = new JSONTokener(result.data);
                    JSONObject data = (JSONObject) jsonParser.nextValue();
                    // 正常返回
                    String accessNumber = data.getString("ACCESSNUMBER");
                    DialerLog.d("hanlx", "accessNumber:" + accessNumber);
                    ContentValues cv = new ContentValues();
                    cv.put("out_phone_countrycode", callPhone.getCountryCode());
                    cv.put("out_phonenumber", callManagePhone.getPhoneNumber());
                    cv.put("speed_dial", accessNumber);
                    String calltype = Util.getSharedPreferences().getString("callmodle", "0");
                    cv.put("call_mode", calltype);
                    // Upper-cased with the default locale, exactly as bindCaSpeedDial does before
                    // its lookup, so the stored city and the lookup key are formed the same way.
                    cv.put("city", Util.getSharedPreferences().getString("cacity_en", "").toUpperCase(Locale.getDefault()));
                    
                    String local_countrycode = Util.getSharedPreferences().getString("speedial_local_country_code", "");
                    cv.put("dial_countrycode", local_countrycode);
                    String local_dial_number = Util.getSharedPreferences().getString("speedial_local_number", "");
                    cv.put("dial_number", local_dial_number);
                    
                    callMessage.errorCode = 100;
                    callMessage.isFromConfirm = true;
                    cv.put("split_number", secondNumber);
                    dao.open();
                    
                    dao.addOrUpdateSpeedDial(cv, accessNumber);
                    dao.close();
                    callMessage.callType = "SpeedDial";
                    callMessage.phone = callPhone;
                    callMessage.speedNumber = accessNumber;
                    callMessage.originalNumber = number;
                    callMessage.areaName = callPhone.areaName;
                    callback(callMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                    requestFailed(result);
                }
               
                break;
            default:
                break;
        }

    }

    @Override
    public void requestFailed(RequestResult result) {
        // The message exists only for the emergency check. When the number is an emergency number,
        // isEmergencyNumber starts dialing it and no toast is shown.
        CallMessage callMessage = new CallMessage();
        callMessage.phone = callPhone;
        callMessage.originalNumber = number;
        try {
            if (!isEmergencyNumber(callMessage)) {
                // Looper.prepare gives a thread without a Looper a message queue so the toast can
                // be shown. On a thread that already has a Looper, prepare throws and the catch
                // shows the toast directly.
                Looper.prepare();
                CustomToast.makeText(mContext.getApplicationContext(),
                        mContext.getString(R.string.msg_bind_speed_failed), 0, 0).show();
                Looper.loop();

            }
        } catch (Exception e) {
            if (!isEmergencyNumber(callMessage)) {
                CustomToast.makeText(mContext.getApplicationContext(),
                        mContext.getString(R.string.msg_bind_speed_failed), 0, 0).show();
            }

        }

    }

    /**
     * Exceptions reported through this callback are ignored.
     */
    @Override
    public void requestException(Exception e) {
    }

    private void showTrasferVoip(final String number, final ISipService service) {
        // Shown only from the roaming branch of speedDialCall. The button labelled OK is the
        // negative one and runs voipCall with isFromConfirm false, so the number is recognized
        // again; the positive one, labelled cancel, only dismisses.
        BBDialog.Builder builder = new BBDialog.Builder(mContext);
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.speed_trafer_voip);
        builder.setNegativeButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback(voipCall(number, service, false));
                dialog.cancel();
            }
        });
        builder.setPositiveButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /*
     * 插入CallLog speeddial
     */
    private void insertSpeeddialLog(String name, Phone callPhone, String splitNumber) {
        // Marks the call type as "2" in the sim prefs, writes a call-log row that uses splitNumber
        // as the number and the given phone's split number, raises the search weight, broadcasts
        // CALL_LOG_CHANGED and records the analytics event. call() passes callManagePhone and
        // number here.
        SharedPreferences share_sim = Util.getSharedPreferences_sim();
        SharedPreferences.Editor edi = share_sim.edit();
        edi.putString("calltype", "2").commit();// 1为voip 2为speed
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", splitNumber);
        values.put("country_codes", callPhone.getCountryCode());
        values.put("split_number", callPhone.getPhoneNumber());
        values.put("date", System.currentTimeMillis());
        values.put("call_type", "2");// 2表示speeddial呼出
        DBAdapter.getInstance(mContext).insertCallLog(values);
        SearchUtil.changSearchWeight(splitNumber, 1);
        // 通知其他应用，程序的通话记录变化
        Intent i = new Intent(CALL_LOG_CHANGED);
        mContext.sendBroadcast(i);
        // flurry 数据统计
        setCallFlurry("speedDial", callPhone.getCountryCode(), callPhone.getPhoneNumber());
    }

    public CallMessage canCallVoip(String phoneNumber, boolean isFromConfirm) {
        // Checks run in a fixed order: novoip "yes" gives 132; offline gives 131 with
        // network_fail; checkWifiOr3G true goes straight to voipCall; otherwise the sim-prefs
        // "call" mode decides. This method never returns null.
        ISipService service = MainTabActivity.service;
        String call = Util.getSharedPreferences_sim().getString("call", "Voip");
        SharedPreferences share = Util.getSharedPreferences();
        String forbidden = share.getString("novoip", "");
        CallMessage callMessage;
        // The no_surport_wificall string is shown by callback as a toast.
        if (forbidden.equals("yes")) {
            callMessage = new CallMessage(132, R.string.no_surport_wificall);
            return callMessage;
        }

        if (Util.isConnectInternet()) {
            boolean is3G = Util.checkWifiOr3G(mContext);
            if (is3G) {
                return voipCall(phoneNumber, service, isFromConfirm);
            } else {
                if (call.equals("Voip")) {
                    // Example: mode "Voip", wifi_3g_enable true and checkIsDail false give 131
                    // with message 1, which sends callback to its data-switch dialog branch
                    // instead of a string toast.
                    if (Util.getSharedPreferences_sim().getBoolean("wifi_3g_enable", false)) {
                        if (Util.checkIsDail(mContext))
                            return voipCall(phoneNumber, service, isFromConfirm);
                        else {
                            callMessage = new CallMessage(131, 1);// 弹出切换数据网络对话框
                            return callMessage;

                        }
                    } else {
                        callMessage = new CallMessage(132, 1);// 弹出仅支持wifi时的对话框
                        return callMessage;
                    }
                } else {//voipandalidd模式不判断
                    // Every mode other than "Voip" is governed by mixed_3g_enable alone.
                    if (Util.getSharedPreferences_sim().getBoolean("mixed_3g_enable", false))
                        return voipCall(phoneNumber, service, isFromConfirm);
                    else {
                        callMessage = new CallMessage(132, 1);// 弹出混合模式下仅支持wifi时的对话框
                        return callMessage;
                    }
                }
            }
        } else {
            callMessage = new CallMessage(131, R.string.network_fail);
            return callMessage;
        }

    }

    /*
     * VOIP CALL
     * SPEEDDIAL CALL
     */
    public void call(CallMessage callMessage) {
        // Before dialing, any running download handlers are stopped and Ads_IsStop is set in the
        // sim prefs.
        if (DownLoadFile.httpHandlers != null) {
            for (int i = 0; i < DownLoadFile.httpHandlers.size(); i++) {
                DownLoadFile.httpHandlers.get(i).stop();
            }
            Util.getSharedPreferences_sim().edit().putBoolean(AdsInfo.Ads_IsStop, true).commit();
        }
        // Only the exact value "Voip" takes this branch, which needs both callPhone and
        // callManagePhone to be non-null.
        if (callMessage.callType.equals("Voip")) {
            SharedPreferences share_sim = Util.getSharedPreferences_sim();
            SharedPreferences.Editor edi = share_sim.edit();
            String call_phoneNumber_temp = callManagePhone.getPhoneNumber();
            String country = callPhone.getCountryCode();
            // 添加+ 号保存完成号码 不包括sip
            if (PhoneNumberCommon.getPhoneNumberType(mContext, call_phoneNumber_temp)
                    .equals(PhoneNumberCommon.PhoneNumberType.sipNum)) {
                Util.getSharedPreferences().edit().putString("outPhoneNumber", call_phoneNumber_temp)
                        .commit();// 存在本地，保存呼出号码
            } else {
                Util.getSharedPreferences()
                        .edit()
                        .putString("outPhoneNumber",
                                "+" + country + call_phoneNumber_temp).commit();
            }

            // call_number defaults to the number field. On the confirmation path it is rebuilt
            // from the country code and the zero-stripped number.
            String call_number = number;
            if (callMessage.isFromConfirm) {
                // 从确认界面过来，
                call_number = "+" + country + call_phoneNumber_temp;
            }

            // Builds the dial string: a number accepted by CheckphoneNumber, or an empty country
            // code, gives the bare number; a country starting with "1" is prefixed directly; any
            // other country gets "011". Example: "44" and "2071234567" give "011442071234567".
            String tocall;
            if (Util.CheckphoneNumber(callMessage.originalNumber)) {
                //1.不是国际号码
                tocall = call_phoneNumber_temp;
            } else if (country.equals("")) {
                tocall = call_phoneNumber_temp;
            } else {
                if (country.startsWith("1")) {
                    // 北美 +1
                    tocall = country + call_phoneNumber_temp;
                } else {
                    tocall = "011" + country + call_phoneNumber_temp;
                }
            }

            // calltype is "1" when checkWifiOr3G is true and "4" otherwise.
            if (Util.checkWifiOr3G(mContext)) {
                edi.putString("calltype", "1").commit();// 1为voip 2为speed......
            } else {
                edi.putString("calltype", "4").commit();
            }

            edi.putString("call_number", call_number).commit();
            edi.putString("call_countryCode", country).commit();
            edi.putString("call_phoneNumber", call_phoneNumber_temp).commit();
            try {
                String toCall;
                // The display name is appended after the "&##&" separator. It is taken, in order,
                // from the message's contactName, then a contact matched by country and number,
                // then a SIP record's name or memo, then the unknown-contact string for SIP
                // numbers, and finally call_number.
                if (callMessage.contactName != null) {
                    toCall = tocall + "&##&" + callMessage.contactName;
                } else {
                    // 数据库里面查
                    Contact contact = DBAdapter.checkContactsName(country, call_phoneNumber_temp);
                    if (contact != null) {
                        toCall = tocall + "&##&" + contact.getName();
                    } else {

                        // sip 号码处理
                        if (Util.isSipNumber(tocall)) {
                            // 查询sip号码记录
                            
                            Sipinfo siphone = DBUtil.querySingle(mContext, tocall);
                            if (siphone != null) {
                                if (!siphone.getName().equals(""))
                                    toCall = tocall + "&##&" + siphone.getName();
                                else {
                                    toCall = tocall + "&##&" + siphone.getMemo();
                                }
                            } else {
                                toCall = tocall + "&##&" + mContext.getString(R.string.incall_contact_unkown);
                            }

                        } else {
                            toCall = tocall + "&##&" + call_number;
                        }

                    }
                }
                // When the SIP service is not bound, only a toast is shown; a RemoteException is
                // printed and the call is not retried.
                if (MainTabActivity.service != null) {
                    MainTabActivity.service.makeCallWithOptions(toCall, 0, null);
                    DialerLog.e("call", "tocall" + toCall);
                } else {
                    CustomToast.makeText(mContext, R.string.call_service_null, 0, 0).show();
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The confirmation activity is closed whether or not the service call went through.
            if (mContext instanceof NumberConfirmActivity) {
                ((NumberConfirmActivity) mContext).finish();
            }
        } else {
            // Every non-"Voip" callType takes this speed-dial branch. The access number is copied
            // into a final local for the worker thread, and the call log is written before that
            // thread starts.
            mAccessNumber = callMessage.speedNumber;
            final String accessNumber = mAccessNumber;
            insertSpeeddialLog("", callManagePhone, number);
            
            Thread t = new Thread() {
                @Override
                public void run() {
                    dao.open();
                    // Callback mode "1" together with market name "65" adds a "sg_callback"
                    // contact for the access number. Otherwise the default access contacts are
                    // added, and the entry stored under accessID, when present, is updated with
                    // the new access number.
                    if (Util.getSharedPreferences().getString("callmodle", "0").equals("1") && Util.getMarketName("0").equals("65")) {
                        dao.addContact("sg_callback", accessNumber, R.string.italk_contack_callback);
                    } else {
                        String default_access = Util.getSharedPreferences()
                                .getString("DEFAULTACCESSNUMBER", null);
                        dao.addAccessContacts(default_access);
                        // 号码已经转换的accessId
                        String accessId = Util.getSharedPreferences_sim().getString("accessID", null);
                        if (accessId != null) {
                            dao.updateOneNumber(accessId, accessNumber, 2);
                        }
                    }

                    // Signals the handler, which dials the access number on its own thread once
                    // this database work is done.
                    handler.sendEmptyMessage(ADD_ACCESSNUBER_OK);

                }
            };
            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
        }
    }
    
    /*
     * 入口:1.marketActivity onclicklister启动
     * 2.长按启动
     * 3.通话记录启动
     */
    public void makeCall(String phoneNumber, CallMessage outsideCallMessage) {
        // 首次进来设置成null
        callPhone = null;
        // Both phones are reset so that state from an earlier call cannot leak into this one;
        // later steps read a null callPhone as "not recognized", as in callback's 157 and 161
        // branches.
        callManagePhone = null;
        
        // Special characters are stripped first, so every later check sees the cleaned number.
        if (phoneNumber != null) {
            phoneNumber = Util.deleteAllSpecialCha(phoneNumber);
        }
        // 进来的第一层判断 是否被限制 未通过就 return掉不可以往下走了
        if ( showBlockDialog() ) {
            return;
        }
        CallMessage callMessage = null;
        // Path for a caller that has already split the number; outsideCallMessage must carry a
        // non-null phone and callType.
        if (outsideCallMessage != null) {
            // isEmergencyNumber dials an emergency number itself, so nothing else may follow once
            // it returns true.
            if ( isEmergencyNumber(outsideCallMessage) ) {
                return;
            }
        
            if (outsideCallMessage.phone.getPhoneNumber() != null) {
                String tempPhone = outsideCallMessage.phone.getPhoneNumber();
                tempPhone = Util.deleteAllSpecialCha(tempPhone);
                outsideCallMessage.phone.setPhoneNumber(tempPhone);
            }
            // An empty country code is validated as "0". Otherwise correctPhoneNumber may rewrite
            // the number, and its result is kept only when non-null.
            String country = outsideCallMessage.phone.getCountryCode();
            String tempcountry = country;
            if (country.equals("")) {
                tempcountry = "0";
            } else {
                String tempPhoneNumber = PhoneNumberCommon.correctPhoneNumber(country,
                        outsideCallMessage.phone.getPhoneNumber());
                if (tempPhoneNumber != null) {
                    outsideCallMessage.phone.setPhoneNumber(tempPhoneNumber);
                }
            }
            if (Util.isCorrectCallNumber(mContext, tempcountry, outsideCallMessage.phone.getPhoneNumber())) {
                // Numbers shorter than 3 characters after trimming are rejected with the
                // number-error toast.
                if (outsideCallMessage.phone.getPhoneNumber().trim().length() >= 3) {
                    callPhone = outsideCallMessage.phone;
                    // isSuccess is forced to true because the caller supplied the split number;
                    // setCallManagePhone then derives the zero-stripped copy.
                    callPhone.isSuccess = true;
                    setCallManagePhone();
                    // Prefix order matters: "Voip..." is tested first, then "SpeedDial_assign..."
                    // (which also matches "SpeedDial_assign_area"), and everything else falls to
                    // the last branch.
                    if (outsideCallMessage.callType.startsWith("Voip")) {
                        number = "+" + callManagePhone.getCountryCode()
                                + callManagePhone.getPhoneNumber();
                        // 保留通讯录传入的联系人名称
                        String contactName = outsideCallMessage.contactName;
                        // isFromConfirm true makes voipCall reuse this callPhone instead of
                        // recognizing it again. canCallVoip builds a new message, so the contact
                        // name is copied over explicitly.
                        callMessage = canCallVoip(number, true);
                        callMessage.contactName = contactName;
                        callback(callMessage);
                    } else if (outsideCallMessage.callType.startsWith("SpeedDial_assign")) {
                        if (Util.loginPhoneIsCa()) {
                            bindCaSpeedDial(outsideCallMessage);
                        } else {
                            number = "+" + callManagePhone.getCountryCode()
                                    + callManagePhone.getPhoneNumber();
                            secondNumber = outsideCallMessage.originalNumber;
                            outsideCallMessage.isFromConfirm = true;
                            dao.open();
                            // If the same country, number and access number are already stored,
                            // code 100 dials at once; otherwise the bind request is sent, and a
                            // null return means it is pending.
                            if (dao.isSDExist(callManagePhone.getCountryCode(),
                                    callManagePhone.getPhoneNumber(), outsideCallMessage.speedNumber)) {
                                outsideCallMessage.errorCode = 100;
                                callback(outsideCallMessage);
                            } else {
                                callMessage = bindAssignSpeedDial(outsideCallMessage.speedNumber);
                                if (callMessage!=null) {
                                    callback(callMessage);
                                }
                                
                            }
                        }
                    } else {

                        // 其他的情况
                        if (Util.loginPhoneIsCa()) {
                            bindCaSpeedDial(outsideCallMessage);
                        } else {
                            outsideCallMessage.errorCode = 100;
                            outsideCallMessage.callType = "SpeedDial";
                            number = outsideCallMessage.originalNumber;
                            // When the caller's original number equals its speed number, the speed
                            // number is replaced by "+country+number", so the dial target becomes
                            // the full international form.
                            if (number.equals(outsideCallMessage.speedNumber)) {
                                outsideCallMessage.speedNumber = "+"
                                        + callManagePhone.getCountryCode()
                                        + callManagePhone.getPhoneNumber();
                            }

                            outsideCallMessage.isFromConfirm = false;
                            callback(outsideCallMessage);
                        }
                    }
                } else {
                    CustomToast.makeText(mContext, R.string.call_number_error, 0, 0).show();
                }

            } else {
                CustomToast.makeText(mContext, R.string.call_number_error, 0, 0).show();
            }
        } else {
            // 从铃声或第三方过来
            if (phoneNumber != null && phoneNumber.trim().length() >= 3) {
                number = phoneNumber;
                SharedPreferences share = Util.getSharedPreferences();
                SharedPreferences.Editor edi = share.edit();
                edi.putString("originalNumber", number).commit();
                if ( isEmergencyNumber(new CallMessage(0, 0, phoneNumber)) ) {
                    return;
                }
                
                // The sim-prefs "call" mode picks the route, defaulting to "Voip"; any value not
                // listed below does nothing.
                String call = Util.getSharedPreferences_sim().getString("call", "Voip");
                DialerLog.d("---CallOperation----", call);
                if (call.equals("Voip")) {
                    callback(canCallVoip(phoneNumber, false));
                } else if (call.equals("SpeedDialOnly")) {
                    // A null result means a dialog is showing or a server request is pending, so
                    // callback is skipped.
                    callMessage = speedDialCall("", phoneNumber, false);
                    if ( callMessage != null ) {
                        callback(callMessage);
                    }
                } else if (call.equals("SpeedDial")) {
                    callMessage = speedDialCall("", phoneNumber, true);
                    if (callMessage!=null) {
                        callback(callMessage);
                    }
                    
                } else if (call.equals("VoipAndSpeedDial")) {
                    // VoIP is tried first. Only codes 100 and 101 are used from it; every other
                    // code falls back to speedDialCall without the VoIP transfer offer.
                    CallMessage tempCallMessage = canCallVoip(phoneNumber, false);
                    if (tempCallMessage.errorCode == 100
                            || tempCallMessage.errorCode == 101)
                        callback(tempCallMessage);
                    else {

                        callMessage = speedDialCall("", phoneNumber, false);
                        if (callMessage != null) {
                            callback(callMessage);
                        }
                    }
                }
            } else {
                CustomToast.makeText(mContext, R.string.call_number_error, 0, 0).show();
            }
        }
    }
    
    /*
     * 入口:1.makeCall()直接调用
     * 2.其他界面回调
     */
    public void callback(CallMessage callMessage) {
        // Runs against the number field, so number must be set before any path reaches here; a
        // false result shows the not-dialable toast and stops.
        if (!Util.isNoDailNumber(mContext, number)) {
            CustomToast.makeText(mContext, R.string.dialog_nodialnumber, 1000, 0).show();// 判断不可呼出号码
            return;
        }
        
        // 紧急号码直接拨打
        if ( isEmergencyNumber(callMessage) ) {
            return;
        }
        
        Intent callIntent = new Intent(mContext, NumberConfirmActivity.class);
        // 100 dials immediately; 101 opens confirmation only for callType "Voip"; 135 opens
        // confirmation as Voip_area.
        if (callMessage.errorCode == 100) {
            call(callMessage);
        } else if (callMessage.errorCode == 101) {
            if (callMessage.callType.equals("Voip")) {
                callIntent.putExtra("callType", "Voip");
                callIntent.putExtra("orginalNumber", callPhone.getPhoneNumber());
                callIntent.putExtra("countryCode", callPhone.getCountryCode());
                callIntent.putExtra("nationCode", callPhone.getNationCode());
                mContext.startActivity(callIntent);
            }

        } else if (callMessage.errorCode == 135) {
            callIntent.putExtra("callType", "Voip_area");
            callIntent.putExtra("countryCode", callPhone.getCountryCode());
            callIntent.putExtra("nationCode", callPhone.getNationCode());
            callIntent.putExtra("splitNumber", callPhone.getPhoneNumber());
            callIntent.putExtra("orginalNumber", callMessage.originalNumber);
            mContext.startActivity(callIntent);
        } else if (callMessage.message != 0) {
            if (callMessage.message != 1) {
                CustomToast.makeText(mContext, callMessage.message, 1, 0).show();
            } else {
                // 这里是由于切换成2G 网络，package版本已经不能VOIP打电话
                if (Util.checkIsDail(mContext)) {
                    // The button labelled airtime is the positive one and switches the mode to
                    // SpeedDial; the button labelled data is the negative one and turns data on
                    // and retries over VoIP.
                    BBDialog.Builder builder = new BBDialog.Builder(mContext);
                    builder.setTitle(R.string.notice);
                    builder.setMessage(R.string.data_switch_off);
                    builder.setPositiveButton(R.string.callmode_flag_airtime,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Util.getSharedPreferences_sim().edit().putString("call", "SpeedDial").commit();
                                    if (!Util.getSharedPreferences_sim().getBoolean("callflag", false)) {
                                        Util.getSharedPreferences_sim().edit().putBoolean("callflag", true).commit();
                                    }
                                    // Runs the whole flow again from the top, including the block
                                    // and emergency checks, now in SpeedDial mode, so
                                    // speedDialCall is called with isVoip true.
                                    makeCall(number, null);
                                }
                            });

                    builder.setNegativeButton(R.string.callmode_flag_data,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // After switching data on, SipService is started and voipCall
                                    // is retried with isFromConfirm false, so the number is
                                    // recognized again.
                                    Util.switch3G(
                                            Util.getSharedPreferences_sim().getString("call", ""),
                                            true, mContext, prefs);
                                    if (!Util.getSharedPreferences_sim()
                                            .getBoolean("callflagdata", false)) {
                                        Util.getSharedPreferences_sim()
                                                .edit()
                                                .putBoolean("callflagdata", true).commit();
                                    }

                                    Intent i = new Intent(mContext, SipService.class);
                                    mContext.startService(i);
                                    callback(voipCall(number, MainTabActivity.service, false));
                                }
                            });
                    builder.create().show();
                } else {
                    CustomToast.makeText(mContext, R.string.network_fail, 1000, 0).show();
                }
            }

        } else {
            // 根据买的号码是否是CA的号码 决定是否走承载
            if (callMessage.errorCode == 157) {
                if (callPhone == null) {
                    callIntent.putExtra("callType", "SpeedDial_assign");
                } else {
                    callIntent.putExtra("callType", "SpeedDial_assign_area");
                    callIntent.putExtra("countryCode", callPhone.getCountryCode());
                    callIntent.putExtra("nationCode", callPhone.getNationCode());
                    callIntent.putExtra("splitNumber", callPhone.getPhoneNumber());
                }
                callIntent.putExtra("orginalNumber", callMessage.originalNumber);
                callIntent.putExtra("speedDial", callMessage.speedNumber);
                mContext.startActivity(callIntent);

            } else if (callMessage.errorCode == 158) {
                // With isGoConfirmAct false, the confirmation screen opens. With it true, callType
                // becomes "SpeedDail", and since any value other than "Voip" takes call()'s
                // speed-dial branch, the call is placed directly.
                if (!Util.getSharedPreferences_sim().getBoolean("isGoConfirmAct", false)) {
                    callIntent.putExtra("callType", "SpeedDial_canCall");
                } else {
                    callMessage.callType = "SpeedDail";
                    // Same rewrite as in makeCall: a speed number equal to the dialed number
                    // becomes "+country+number"; this needs callManagePhone to be set.
                    if (callMessage.speedNumber.equals(number)) {
                        callMessage.speedNumber = "+" + callManagePhone.getCountryCode()
                                + callManagePhone.getPhoneNumber();
                    }
                    call(callMessage);
                    return;
                }

                callIntent.putExtra("orginalNumber", callMessage.originalNumber);
                // 直接显示返回的号码；
                callIntent.putExtra("countryCode", callMessage.phone.getCountryCode());
                callIntent.putExtra("nationCode", callMessage.phone.getNationCode());
                callIntent.putExtra("splitNumber", callMessage.phone.getPhoneNumber());
                callIntent.putExtra("areaName", callMessage.areaName);
                callIntent.putExtra("speedDial", callMessage.speedNumber);
                mContext.startActivity(callIntent);
            } else if (callMessage.errorCode == 161) {
                if (callPhone == null) {
                    callIntent.putExtra("callType", "SpeedDial_assign");
                } else {
                    callIntent.putExtra("callType", "SpeedDial_assign_area");
                    callIntent.putExtra("countryCode", callPhone.getCountryCode());
                    callIntent.putExtra("nationCode", callPhone.getNationCode());
                    callIntent.putExtra("splitNumber", callPhone.getPhoneNumber());
                }
                callIntent.putExtra("orginalNumber", callMessage.originalNumber);
                callIntent.putExtra("speedDial", callMessage.speedNumber);
                mContext.startActivity(callIntent);
            } else if (callMessage.errorCode == 162) {
                // 162 comes from handlerCaSpeedDial with an empty speedNumber and always opens the
                // confirmation screen.
                callIntent.putExtra("callType", "SpeedDial_canCall");
                callIntent.putExtra("orginalNumber", callMessage.originalNumber);
                // 直接显示返回的号码；
                callIntent.putExtra("countryCode", callMessage.phone.getCountryCode());
                callIntent.putExtra("nationCode", callMessage.phone.getNationCode());
                callIntent.putExtra("splitNumber", callMessage.phone.getPhoneNumber());
                callIntent.putExtra("areaName", callMessage.areaName);
                callIntent.putExtra("speedDial", callMessage.speedNumber);

                mContext.startActivity(callIntent);
            }
            
            
        }
    }
    
    public void setCallManagePhone() {
        // Requires callPhone to be non-null. The country and nation codes are copied unchanged,
        // and only the number goes through removeIntialZeroByCountry.
        String tempCountry = callPhone.getCountryCode();
        String managePhone_temp = callPhone.getPhoneNumber();
        // 按国家去掉号码开头的0，作为被叫号码
        managePhone_temp = PhoneNumberCommon.removeIntialZeroByCountry(mContext, tempCountry, managePhone_temp);
        callManagePhone = new Phone(tempCountry, managePhone_temp, callPhone.getNationCode());
    }

    // 如果限制返回true 否则 false
    public boolean showBlockDialog() {
        // isBlock defaults to 1, so a missing key counts as blocked; only an explicitly stored
        // different value lets the call proceed.
        if ( Util.getSharedPreferences().getInt("isBlock", 1) == 1 ) {
            BBDialog.Builder builder = new BBDialog.Builder(mContext);
            builder.setTitle(R.string.block_dialog_title);
            builder.setTitleImage(R.drawable.icon_block);
            builder.setMessage(R.string.block_dialog_content);
            builder.setPositiveButton(R.string.block_dialog_cancel, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            // The call button is added only when the market name does not contain "sg".
            if (!Util.getSharedPreferences().getString("account_marketName", "")
                    .contains("sg")) {

                builder.setNegativeButton(R.string.block_dialog_ok,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Markets whose name contains "kr" dial a fixed number; all others
                                // dial R.string.block_call_number. iscallBlock is then set in the
                                // sim prefs.
                                Intent callIntent = (Util.getSharedPreferences()
                                        .getString("account_marketName", "").contains("kr")) ? (new Intent(
                                        Intent.ACTION_CALL,
                                        Uri.parse("tel:+18005550100")))
                                        : (new Intent(
                                                Intent.ACTION_CALL,
                                                Uri.parse("tel:"
                                                        + mContext
                                                                .getString(R.string.block_call_number))));
                                mContext.startActivity(callIntent);
                                Util.getSharedPreferences_sim().edit()
                                        .putBoolean("iscallBlock", true).commit();

                                dialog.cancel();
                            }
                        });
            }

            builder.create().show();
            return true;
        }
        return false;
    }
    
    /*
     * 记录呼出事件到flurry
     */
    public void setCallFlurry(String callType, String countryCode, String phoneNumber) {
        // Only a masked form of the number is logged: country, length and last four digits.
        // Example: "44" with "2071234567" gives "44_10_4567"; numbers of four digits or fewer are
        // kept whole.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userNum", MyApplication.userNum);
        map.put("callType", callType);
        map.put("during", "-1");
        map.put("callPage", MyApplication.CallPage);
        int length = phoneNumber.length();
        if (length > 4) {
            map.put("number", countryCode + "_" + length + "_" + phoneNumber.substring(length - 4));
        } else {
            map.put("number", countryCode + "_" + length + "_" + phoneNumber);
        }

        Flurry.logEvent("call_out", map);
    }
    
    private boolean isEmergencyNumber(CallMessage callMessage) {
        // Checks the message's original number, or the number field when it has none, together
        // with callPhone's split number. A non-null result from Util.isEmergencyNumber is dialed
        // with ACTION_CALL, so a true return means a call has already started.
        boolean ret = false;
        String orginalNumber = "";
        String newNumber = "";
        if (callPhone != null  && callPhone.getPhoneNumber() != null) {
            newNumber = callPhone.getPhoneNumber();
        }
        if (callMessage.originalNumber != null) {
            orginalNumber = callMessage.originalNumber;
        } else {
            orginalNumber = number;
        }
        
        String temp;
        if ((temp = Util.isEmergencyNumber(mContext, orginalNumber, newNumber))!=null) {
           Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + temp));
           mContext.startActivity(callIntent);
           ret = true; 
        }
        
        return ret;

    }
    
    public CallMessage handlerCaSpeedDial(Phone phone) {
        // CA variant: it never looks up or requests an access number here. A valid number gives
        // 162 with an empty speedNumber, and failed recognition gives 161; the 950 check and
        // originalNumber use the number field.
        if (phone != null && phone.isSuccess) {
            // 获取phoneNumber去掉零后的值,后台会在被叫方的号码上解析去零等操作
            phone.getCountryCode();
            // Reads the callPhone field, which speedDialCall set to the same object that was
            // passed in as phone.
            setCallManagePhone();
            // 950开头的11位号码直接拨打
            CallMessage callMessage;
            if (number.startsWith("950") && number.length() == 11) {
                callMessage = new CallMessage(100, 0);
                callMessage.originalNumber = number;
                callMessage.speedNumber = number;
                callMessage.callType = "SpeedDial";
                return callMessage;
            } else {

                if (phone.getCountryCode().equals("")) {
                    // 没有国家码时，开启了免费电话才走voip
                    boolean isCallSpeedDial = Util.getSharedPreferences().getBoolean("switch_free_call", false);
                    if (isCallSpeedDial) {
                        return canCallVoip(number, false);
                    } else {
                        // 免费电话未开启，给出提示
                        callMessage = new CallMessage(160, R.string.toast_access_enable_freecall);
                        return callMessage;
                    }
                }
                String tempCountry = "0";
                // 判断电话号码是否正确
                if (Util.isCorrectCallNumber(mContext, tempCountry, phone.getPhoneNumber())) {
                    callMessage = new CallMessage();
                    callMessage.callType = "SpeedDial";
                    callMessage.originalNumber = number;
                    callMessage.phone = phone;
                    callMessage.speedNumber = "";
                    callMessage.areaName = phone.areaName;
                    callMessage.errorCode = 162;
                    return callMessage;

                } else {
                    callMessage = new CallMessage(102, R.string.call_number_error);
                    return callMessage;
                }
            }
        } else {
            CallMessage callMessage = new CallMessage(161, 0);
            callMessage.originalNumber = number;
            callMessage.speedNumber = "";
            callMessage.callType = "SpeedDial";
            return callMessage;
        }
    }
    
    public void bindCaSpeedDial(CallMessage message) {
        // Needs callManagePhone to be set. number becomes "+country+number", while secondNumber
        // keeps the caller's original number to be stored as split_number.
        number = "+" + callManagePhone.getCountryCode()
                + callManagePhone.getPhoneNumber();
        secondNumber = message.originalNumber;
        message.isFromConfirm = true;
        dao.open();
        String strMode = Util.getSharedPreferences().getString("callmodle", "0");
        // The lookup key includes the CA city, upper-cased as in the BIND_CASPEED_TAG write. A
        // stored entry gives code 100 and the call is placed directly.
        String speeddail = dao.isCaSDExist(callManagePhone.getCountryCode(),
                callManagePhone.getPhoneNumber(), Util.getSharedPreferences().getString("cacity_en", "").toUpperCase(Locale.getDefault()));
        if (speeddail != null) {
            message.speedNumber = speeddail;
            message.errorCode = 100;
            callback(message);
        } else {
            // Count 4 matches none of the explicit branches in getSpeedDialFromService, so the
            // request is always sent as speed_dial whatever strMode is. A non-null return here
            // means the device is offline.
            CallMessage tempCallMessage = getSpeedDialFromService(number, 4, strMode, Util.getSharedPreferences().getString("cacity_en", ""));
            if ( tempCallMessage != null ) {
                callback(tempCallMessage);
            }
        }
    }
}
