/*
 * Collects the app's shared constants and small helpers in one static class: string keys and
 * limits, server endpoint URLs formed by appending a path to URL_BASE or URL_BASE1, storage paths
 * under the app's external files directory, a shared thread pool and a few process-wide flags. The
 * typed get and put helpers all open the same private SharedPreferences file and return a fixed
 * default for a missing key. isNetAvailable asks the system connectivity service for the active
 * network. The paths and the pool are built when the class initializes, and that step dereferences
 * MyApplication.baseContext, so that context must be set before any non-constant member here is
 * first touched.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galrivio.softphone.ui.MyApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every member is static, so the non-final fields below act as globals shared by all code in the
 * process; nothing is held per instance.
 */
public class Config {
    public static final String APP_NAME = "VoxLine";

    public static final String speedial_LOCAL_COUNTRY_CODE = "speedial_local_country_code";

    public static final String speedial_LOCAL_NATION_CODE = "speedial_local_nation_code";

    public static final String speedial_LOCAL_NUMBER = "speedial_local_number";

    public static final String NATION_CODE = "nation_code";

    public static final String LOCAL_NUMBER_STR = "local_number";

    public static final String SRV_NUMBER_STR = "srv_number";

    public static final String VOICEMAIL_NUMBER = "voiceMailNumber";

    public static final String FRURRY_KEY = "YOUR_FLURRY_API_KEY";

    public static final String NETWORK_3G_ENABLE = "network_3g_enable";

    public static final String MIXED_3G_ENABLE = "mixed_3g_enable";

    public static final String WIFI_3G_ENABLE = "wifi_3g_enable";

    public static final String PUSH_TYPE = "pushType";

    public static final String PUSH_TYPE_VOICEMAIL = "pushVoiceMail";

    public static final String PUSH_TYPE_ADVERTISING = "pushAdvertising";

    /**
     * Returns true only when the system reports an active network whose isAvailable() is true. It
     * tests availability rather than isConnected(), so a network that can be reached but is still
     * connecting already counts. The lookup needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetAvailable(Context mContext) {
        // 判断是否有网络连接
        ConnectivityManager mConnectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, for example with all
        // radios off, and the null test below maps that case to false.
        NetworkInfo ni = mConnectivity.getActiveNetworkInfo();
        // 判断是否有网络连接
        if (ni == null || !ni.isAvailable()) {
            return false;
        }
        return true;
    }

    public static final String BIG = "big";

    public static final String SMALL = "small";

    public static final String CACITY_EN = "cacity_en";

    public static final String CACITY = "cacity";

    public final static String BB = "BB";

    public static final String MOBO = "MOBO";

    /**
     * Voice mail
     */
    public static final String UPDATE_CALL_LOG = "update_call_log";

    /**
     * Distinct from MAX_VOICEMAIL_AMOUNT, which is 100; the two limits are separate constants, so
     * changing one leaves the other untouched.
     */
    public static final int MaxVoiceMial = 50;

    /**
     * BB VDIDList
     */
    public static final String MCNNUMBER = "mcnNumber";

    public static final String MBACCOUNTID = "mbaccountid";

    /**
     * Like most endpoints below, this is URL_BASE plus a path. URL_BASE is declared further down,
     * but because it is a static final String set from a literal, the qualified reference
     * Config.URL_BASE is a compile-time constant and is folded in here. If URL_BASE were ever
     * computed at run time, these forward references would read it while still null and yield
     * strings beginning with null.
     */
    public static final String VERIFYMVNONUMBER = Config.URL_BASE
            + "NoLogin/VerifyMVNONumber";

    /**
     * Uses the same method name as APPLYRANDOMCODE_NOVERIFY but under the Mercury/ prefix instead
     * of NoLogin/, so the two constants are different URLs and are not interchangeable.
     */
    public static final String APPLYRANDOMCODE = Config.URL_BASE
            + "Mercury/ApplyRandomCode";

    public static final String VERIFYRANDOMCODE = Config.URL_BASE
            + "NoLogin/VerifyRandomCode";

    // 上传日志
    public static final String LOG_URL = Config.URL_BASE + "NoLogin/AddMobileLog";

    // 重新发送密码
    public static final String RESENTAPPUSERPASSWORD = Config.URL_BASE
            + "NoLogin/ReSentAppUserPassword";

    /*** 邀请申请 */
    public static final String INVITATION_NEED = Config.URL_BASE
            + "NoLogin/ApplySoftPhoneTestUser";

    /*** 用户真实信息上传 */
    public static final String UPDATEREALNAMEINFO = Config.URL_BASE
            + "NoLogin/UpdateRealNameInfo";

    // 获取版本
    public static final String GETVERSIONV2 = Config.URL_BASE
            + "NoLogin/GetVersion";

    // 获取用户所有信息
    public static final String CHECKUSERLOGIN = Config.URL_BASE
            + "Mercury/CheckUserLogin";

    // 注册时的客户申请随机密码
    public static final String APPLYRANDOMCODE_NOVERIFY = Config.URL_BASE
            + "NoLogin/ApplyRandomCode";

    /**
     * Most endpoint constants carry no query part, so any parameters for these calls are supplied
     * outside this class; the few constants further down whose query strings are fixed in the
     * literal are the exception.
     */
    public static final String GETSIPNUMERBYPHONES = Config.URL_BASE
            + "Mercury/GetUserContactsAndSipNumberV2";

    // 上传联系人
    public static final String UPLOADCONTACTS = Config.URL_BASE
            + "Mercury/UploadUserContactsV2";

    public static final String APPLYCODE = Config.URL_BASE
            + "NoLogin/ApplyCode";

    public static final String CODETYPE = "codeType";

    public static final String HOST = "host";

    public static final String IP = "ip";

    public static final String ALLVDIDTOSIPNUMBER = Config.URL_BASE
            + "Mercury/AllVdidToSipNumber";

    // 获取免费分钟数
    public static final String GETFREEMINUTE = Config.URL_BASE
            + "Phone/GetFreeMinuteV3";

    public static final String GETRULELIST = Config.URL_BASE
            + "NoLogin/GetRuleList";

    public static final String GETFREFIXLIST = Config.URL_BASE
            + "NoLogin/GetPrefixList";

    public static final String GETCURRENCY = Config.URL_BASE
            + "NoLogin/GetCurrency";

    public static final String GETUSERBILLINGINFO = Config.URL_BASE
            + "Mercury/GetUserBillingInfo";

    public static final String GetACCOUNTDETAILINFO = Config.URL_BASE
            + "Mercury/GetAccountDetailInfo";

    public static final String SENDSMS = Config.URL_BASE + "Mercury/SendSMSV2";

    public static final String GetAPPVDIDINFOANDSDINFO = Config.URL_BASE
            + "Mercury/GetAppVDIDInfoAndSDInfo";

    public static final String RECEIVESMSBYSENDER = Config.URL_BASE
            + "Mercury/ReceiveSMSBySender";

    public static final String RECEIVESMS = Config.URL_BASE
            + "Mercury/ReceiveSMSV3";

    public static final String RECEIVESMSTODETSIL = Config.URL_BASE
            + "Mercury/ReceiveSMSByOrder";

    // 获取服务器上收到的语音信箱
    public static final String RECEIVEVOICEMAIL = Config.URL_BASE
            + "Mercury/ReceiveVoiceMail";

    // 标记已读
    public static final String VoiceMailMarkRead = Config.URL_BASE
            + "Mercury/VoiceMailMarkRead";

    // 删除 服务器上语音信箱的数据
    public static final String VoiceMailDelete = Config.URL_BASE
            + "Mercury/DeleteVoiceMailMsg";

    // 获取服务器上所有的的语音信箱文件
    public static final String GET_VOICE_MAIL_LIST_URL = Config.URL_BASE
            + "VoiceMail/GetVoiceMailList";

    // 获取服务器上语音信箱文件
    public static final String GET_VOICE_MAIL_FILE_URL = Config.URL_BASE
            + "VoiceMail/GetVoiceMailFile";

    // 标记 已经通知过的 信息
    public static final String UPDATE_VOICE_MAIL_FILE_URL = Config.URL_BASE
            + "VoiceMail/UpdateVoiceMailFile";

    // 生成Referral URL
    public static final String CREATEREFERRALURL = Config.URL_BASE
            + "Mercury/CreateReferralUrl";

    public static final String KEY_VERSION_RULE_V = "RuleVersion";

    public static final String KEY_VERSION_PREFIX_V = "PrefixVersion";

    // 播打电话时 更改路由的URL
    public static final String CHANGEVDIDROUTE = Config.URL_BASE
            + "NoLogin/ChangeVDIDRoute";

    // 播打电话时 更改路由的URL
    public static final String MERCURYCHANGEVDIDROUTE = Config.URL_BASE
            + "Mercury/ChangeVDIDRoute";

    // ChangeVDIDRouteList
    public static final String CHANGEVDIDROUTELIST = Config.URL_BASE
            + "Mercury/ChangeVDIDRouteList";

    // 通过验证id来获取moboid和bbid
    public static final String VERIFYUSERGUID = Config.URL_BASE
            + "NoLogin/VerifyUserGuid";

    // 获取moboId信息
    public static final String GET_MOBO_VDID_URL = Config.URL_BASE
            + "NoLogin/GetMoboVDIDInfoV2";

    // 获取VDID信息
    public static final String GETAPPVDIDINFO = Config.URL_BASE
            + "NoLogin/GetAppVDIDInfo";

    public static final String SENTAPPUSERPASSWORDV5 = Config.URL_BASE
            + "NoLogin/SentAppUserPasswordV5";

    public static final String CHECKPHONEDATAVERSION = Config.URL_BASE
            + "NoLogin/CheckPhoneDataVersion";

    public static final String RATEQUERY = Config.URL_BASE
            + "NoLogin/GetRateByPhone";

    public static final String WEATHER = Config.URL_BASE
            + "NoLogin/GetWeatherByPhone";

    /**
     * BATCH_BIND_SPEEDDIAL sits under Mercury/ while BIND_SPEED_NUMBER_URL below sits under
     * NoLogin/, so similar-sounding bind calls do not share a prefix.
     */
    public static final String BATCH_BIND_SPEEDDIAL = Config.URL_BASE
            + "Mercury/BatchBindSpeedDial";

    public static final String BIND_SPEED_NUMBER_URL = Config.URL_BASE
            + "NoLogin/BindMobileSpeed";

    public static final String GET_PHONECALLLOG_BY_PHONE = Config.URL_BASE
            + "NoLogin/GetPhoneCallLogByPhone";

    // BB 绑定 vdid
    public static final String BB_BIND_VDID = Config.URL_BASE
            + "Mercury/BBBindVDID";

    // 获取通过capi guid 获取bb账户信息
    public static final String VERIFYUSERGUID2 = Config.URL_BASE
            + "Mercury/VerifyUserGuidAndGetUserInfo";

    // 验证用户密码
    public static final String VERIFYUSERPASSWORD = Config.URL_BASE
            + "NoLogin/VerifyUserPassword";

    // 验证用户密码并申请验证码
    public static final String VERIFYUSERPASSWORDANDAPPLYCODE = Config.URL_BASE
            + "NoLogin/VerifyUserPasswordAndApplyCode";

    // 验证用户身份 创建用户
    public static final String VERIFYUSERPASSWORDANDCREATEUSER = Config.URL_BASE
            + "NoLogin/VerifyUserPasswordAndCreateUser";

    // 验证用户身份 创建用户
    public static final String VERIFYUSERPASSWORDANDCREATEUSERV2 = Config.URL_BASE
            + "NoLogin/VerifyUserPasswordAndCreateUserV2";

    // 验证用户并绑定手机号
    public static final String VERIFYUSERTOMAPPHONE = Config.URL_BASE
            + "NoLogin/VerifyUserToMapPhone";

    // 验证用户密码并绑定手机号
    public static final String VERIFYUSERPASSWORDANDMAPPHONE = Config.URL_BASE
            + "NoLogin/VerifyUserPasswordAndMapPhone";

    public static final String GETAPPCONFIG = Config.URL_BASE
            + "NoLogin/GetAppConfig";

    // 上传sip日志
    public static final String UPLOAD_SIP_LOGS = "https://test.voxline-ops.example/DSS/NoLogin/SendMail";

    // 获取dealer和客户sip信息
    public static final String GET_USERINDENTITY_URL = Config.URL_BASE
            + "Common/GetUserIdentityByApp";

    // 更改 ui,数据库，的url
    public static final String CHANGEDATABASE = Config.URL_BASE
            + "Nologin/GetAppConfig";

    /*** 获取bbId信息( bb vdid list) */
    public static final String GET_BB_VDID_URL = Config.URL_BASE
            + "NoLogin/GetBBVDIDAndPSTNInfo";

    public static final String GET_BBUSER_VDID_URL = Config.URL_BASE
            + "NoLogin/GetBBVDIDInfoV2";

    // 修改 vdidNickName指定代拨号码
    public static final String BIND_SPEED_DIAL_URL = Config.URL_BASE
            + "Mercury/BindSpeedDial";

    public static final String BIND_ASSIGN_SPEED_URL_V2 = Config.URL_BASE
            + "Mercury/BindAssignSpeedDialV2";

    // 查询dealer可用余额
    public static final String GET_DEALER_BALANCE = Config.URL_BASE
            + "Mercury/GetDealerBalance";

    /*** 解除绑定 bb vdid */
    public static final String BB_UNBIND_VDID = Config.URL_BASE
            + "Mercury/BBUnBindVDID";

    // 检查话费版本
    public static final String GET_UPDATE = Config.URL_BASE
            + "Mercury/CheckCallRateVersion";

    // 推送消息更新按钮状态
    public static final String UPDATE_PUSH_TEXTAD_STATUS = Config.URL_BASE
            + "Mercury/UpdatePushTextADStatus";

    /*** sip帐号登录 */
    public static final String BIND_VDID = Config.URL_BASE
            + "Mercury/BindVDID";

    /*** 接听获取，sipinfo */
    public static final String SELECT_VDID = Config.URL_BASE
            + "Mercury/SelectVDID";

    /*** sip帐号解除绑定 */
    public static final String UNBIND_VDID = Config.URL_BASE
            + "Mercury/UnBindVDID";

    public static final String UPDATE_PUSH_URL = Config.URL_BASE
            + "Mercury/UpdateAppDeviceInfo";

    // 清除设备推送token
    public static final String cleanDeviceToken = Config.URL_BASE
            + "NoLogin/CleanDeviceToken";

    // 充值
    public static final String DEALER_RECHARGE_BY_PHONE = Config.URL_BASE
            + "Mercury/DealerRechargebyPhone";

    // LITE DEALER 登录
    public static final String DEALER_Url1 = Config.URL_BASE1
            + "_oAuth/GetAuthUrl";

    /**
     * Unlike DEALER_Url1 and DEALER_Url3, which are built on URL_BASE1, this one is a complete
     * literal, so changing URL_BASE1 does not move it.
     */
    public static final String DEALER_Url2 = "https://test.voxline-ops.example/oAuthProvider/login/Authentication";

    /**
     * The query string is fixed in the constant as LoginType=dealer and RedirectType=app.
     * Login_Url3 uses the same callback path with LoginType=customer but on URL_BASE, so the two
     * differ in both base and login type.
     */
    public static final String DEALER_Url3 = Config.URL_BASE1
            + "_oAuth/callback?LoginType=dealer&RedirectType=app";

    // 获取用户登录信息最新版本 接口
    public static final String GETLITEBYAPPV2 = Config.URL_BASE
            + "Mercury/GetLiteByAppV2";


    // 修改回拨号码
    public static final String phoneNuber = Config.URL_BASE
            + "Mercury/SetUserInvmapPhone";


    /**
     * Ends with an empty hash= parameter, so a hash value has to be appended to this string; sid
     * is fixed in the literal. urlCaptcha below is the same path with no query at all.
     */
    public static final String Login_urlCaptcha = "https://api.voxline.example/oAuthProvider/login/Code?sid=2011&hash=";

    public static final String urlCaptcha = "https://api.voxline.example/oAuthProvider/login/Code";

    /**
     * Same _oAuth/GetAuthUrl path as DEALER_Url1, but built on URL_BASE instead of URL_BASE1, so
     * customer and dealer logins start at different bases.
     */
    public static final String Login_Url1 = Config.URL_BASE
            + "_oAuth/GetAuthUrl";

    /**
     * A complete literal like DEALER_Url2; neither base constant affects it.
     */
    public static final String Login_Url2 = "https://api.voxline.example/oAuthProvider/login/Authentication";

    public static final String Login_Url3 = Config.URL_BASE
            + "_oAuth/callback?LoginType=customer&RedirectType=app";

    /*** 申请mvno code */
    public final static String APPLYMOBOACCOUNT = Config.URL_BASE
            + "NoLogin/ApplyMoboAccount";

    /*** 老接口， 申请mvno code */
    public final static String APPLYCODEFOROLDUSER = Config.URL_BASE
            + "NoLogin/ApplyCodeForOldUser";

    // 激活，或关闭语音信箱
    public static final String ACTIVEVOICMAIL = Config.URL_BASE
            + "VoiceMail/ActivateVoiceMail";

    // 激活，或关闭语音信箱
    public static final String CANCELVOICMAIL = Config.URL_BASE
            + "VoiceMail/CancelVoiceMail";

    /**
     * Base for most endpoints above. It must stay a static final String initialized from a literal
     * so those earlier references remain compile-time constants. It ends with a slash because
     * every appended path starts without one, e.g. base plus "NoLogin/GetVersion" gives
     * base/NoLogin/GetVersion.
     */
    public static final String URL_BASE = "https://api.voxline.example/AppMobileV2/";

    /**
     * Second base, used in this class only by DEALER_Url1 and DEALER_Url3; it follows the same
     * trailing-slash rule as URL_BASE.
     */
    public static final String URL_BASE1 = "https://test.voxline-ops.example/DSS/";

    public static final String NEWVOICEMAIL_COUNT = "newVoiceMailCount";

    public static final int MAX_VOICEMAIL_AMOUNT = 100;

    public static final String NEWUSER = "newUser";

    /**
     * Every SharedPreferences helper below opens the file by this one name in MODE_PRIVATE, so all
     * typed values share a single key space. A key written with one type must be read back with
     * the same type, since SharedPreferences throws ClassCastException on a mismatch.
     */
    private static final String SETTINGS_NAME = "setting";

    /**
     * ISBB, GUID, SIMCODE and SIMCHANGE are not final, so an assignment anywhere changes the text
     * every later reader sees for the rest of the process.
     */
    public static String ISBB = "isBB";

    public static String GUID = "guid";

    public static String SIMCODE = "SimCode";

    public static String SIMCHANGE = "SimChange";

    /**
     * Computed once during class initialization by dereferencing MyApplication.baseContext, so
     * that field must already be set when Config is first initialized. The result ends with a
     * slash, letting subfolder names such as voiceMail/ be appended directly.
     */
    public static final String BasePath = MyApplication.baseContext.getExternalFilesDir(null).getAbsolutePath()+"/SoftPhone/com.galrivio.data/";

    /**
     * Must stay declared after BasePath. Because BasePath is computed at run time and static
     * initializers run in textual order, moving this line above it would read BasePath as null and
     * produce a path starting with null.
     */
    public static final String VoiceMailPath = Config.BasePath + "voiceMail/";

    public static final String USERNAME = "username";

    public static final String PASSWORD = "password";

    public static final String COUNTRY_CODE = "country_code";

    /**
     * One cached pool for the whole process: it creates threads on demand, reuses idle ones and
     * lets them end after a period of disuse. It has no fixed thread limit, so every task
     * submitted while the others are busy adds a thread.
     */
    public static ExecutorService pool = Executors.newCachedThreadPool();

    /**
     * Process-wide flags with their start values; as plain static fields, any code may set them
     * and every later reader sees the change.
     */
    public static boolean ISCALL = false;

    //判断在哪个界面
    public static boolean ISPOPUSHOW = true;

    public static boolean ISBACKSHOW = false;

    //记录各种手机型号对应语言信息
    public static String LANGUAGE = "system_language";
    /**
     * Returns an empty string when the key is absent, so a stored empty string and a missing key
     * cannot be told apart.
     */
    public static String getString(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                Config.SETTINGS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    // 以下是SharePreferences工作
    public static void putString(Context context, String key, String value) {
        // Opens the shared settings file, edits one key and commits. commit() writes to disk
        // synchronously on the calling thread, so the value is persisted by the time this method
        // returns.
        SharedPreferences preferences = context.getSharedPreferences(
                Config.SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Same pattern as putString: one synchronous commit per call, so writing several keys costs
     * one disk write each.
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(
                Config.SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                Config.SETTINGS_NAME, Context.MODE_PRIVATE);
        // Returns -1 for a missing key, so callers cannot distinguish an absent value from a
        // stored -1.
        return preferences.getInt(key, -1);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(
                Config.SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLong(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                Config.SETTINGS_NAME, Context.MODE_PRIVATE);
        // A missing key yields 10000000 rather than 0, so a stored 10000000 looks the same as no
        // value at all.
        return preferences.getLong(key, 10000000);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(
                Config.SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                Config.SETTINGS_NAME, Context.MODE_PRIVATE);
        // Returns false for a missing key, so an unset flag reads the same as one explicitly
        // turned off.
        return preferences.getBoolean(key, false);
    }

}
