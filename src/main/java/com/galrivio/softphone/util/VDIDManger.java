/*
 * Builds POST requests for VDID info, VDID plus SD info, and voicemail cancel and activate. Each
 * method reads the phone number, country code, account id or SIP username from shared preferences
 * and hands the request to MyHttp together with the caller's what value. A missing preference is
 * sent as an empty string rather than being left out.
 */
package com.galrivio.softphone.util;

import com.galrivio.softphone.entity.MyHttpRequestParams;

import java.util.HashMap;

public class VDIDManger {

    /**
     * 获取当前VDID信息
     */
    public static void getVDIDinfo(MyHttp myHttp, int what) {
        HashMap<String, Object> params = new HashMap<>();
        // Builds the phone value by string concatenation, with unquoted keys. Example:
        // local_number 5551234 and country_code 1 give { phoneNumber:"5551234",CountryCode:"1"}.
        params.put("phone", "{ phoneNumber:\"" +
                Util.getSharedPreferences().getString("local_number", "") +
                "\",CountryCode:\"" +
                Util.getSharedPreferences().getString("country_code", "") +
                "\"}");
        params.put("accountId", Util.getSharedPreferences().getString("accountid", ""));

        MyHttpRequestParams myHttpRequestParams = new MyHttpRequestParams("https://appservice.softphone.example/AppMobileV2/NoLogin/GetAppVDIDInfo", "POST", params, null, what, false, false);

        myHttp.startRequest(myHttpRequestParams);
    }
    /**
     * 获取VDID信息、SD信息
     */
    public static void getVDIDInfoAndSDInfo(MyHttp myHttp, int what) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", "{ phoneNumber:\"" +
                Util.getSharedPreferences().getString("local_number", "") +
                "\",CountryCode:\"" +
                Util.getSharedPreferences().getString("country_code", "") +
                "\"}");
        params.put("accountId", Util.getSharedPreferences().getString("accountid", ""));
        // Like getVDIDinfo, but it also sends the stored SIP username as sipNumber.
        params.put("sipNumber", Util.getSharedPreferences().getString("username", ""));

        MyHttpRequestParams myHttpRequestParams = new MyHttpRequestParams("https://appservice.softphone.example/AppMobileV2/Mercury/GetAppVDIDInfoAndSDInfo", "POST", params, null, what, false, false);

        myHttp.startRequest(myHttpRequestParams);
    }

    /**
     * 取消VoiceMail
     */
    public static void cancelVoiceMail(MyHttp myHttp, int what) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sipNumber", Util.getSharedPreferences().getString("username", ""));
        // Sends only the SIP username. Cancel and activate differ only by endpoint.
        MyHttpRequestParams myHttpRequestParams = new MyHttpRequestParams("https://appservice.softphone.example/AppMobileV2/VoiceMail/CancelVoiceMail","POST",params,null,what,true,false);
        myHttp.startRequest(myHttpRequestParams);
    }
    /**
     * 激活VoiceMail
     */
    public static void activeVoiceMail(MyHttp myHttp, int what) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sipNumber", Util.getSharedPreferences().getString("username", ""));
        MyHttpRequestParams myHttpRequestParams = new MyHttpRequestParams("https://appservice.softphone.example/AppMobileV2/VoiceMail/ActivateVoiceMail","POST",params,null,what,true,false);
        myHttp.startRequest(myHttpRequestParams);
    }

}
