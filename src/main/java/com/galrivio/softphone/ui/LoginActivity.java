/*
 * Runs the login screen, where the user picks a country, types a phone number and asks the server
 * to send a password by SMS. init reads the launching intent: coming back from SelectLoginCountry
 * it takes the code, name, flag and typed number from extras; otherwise getcountry derives the
 * country from the SIM and sets country_code and country_codeorign as side effects. The login
 * button checks the number with PhoneNumberCommon, asks for confirmation, then posts through
 * MyHttp. Results return through requestSuccess, which opens ValidationActivity, or requestFailed,
 * which posts a code to the handler. A hint popup is shown under the number row on window focus
 * while Config.ISPOPUSHOW is true.
 */
package com.galrivio.softphone.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrivio.softphone.R;
import com.galrivio.softphone.check_phone_number.BBData;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.Phone;
import com.galrivio.softphone.entity.UserLoadFirstEntry;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.PhoneNumberCommon;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.BBDialog;
import com.galrivio.softphone.view.CustomToast;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, IMyHttp {

    private Resources res;
    private Configuration config;
    private LinearLayout login_layout;
    /**
     * Filled by getcountry from the MCC lookup; init reads only its nation code.
     */
    private Phone phone;
    private ImageView country_arrow;
    protected String from;
    private EditText local_number_validation;
    /**
     * Dialing code sent to the server and shown in the confirmation; the table codes 1USA and 1CAN
     * both collapse to 1 here.
     */
    private String country_code;
    private Button btn_getpwd;
    private LinearLayout linearlayout_country, linearlayout_number;
    private PopupWindow popupWindow;
    protected String formatNumber;
    private RelativeLayout title;
    private TextView validation_countrycode, line_rowinfo_up, country_name;
    private MyHttp myHttp;
    /**
     * Raw code as stored in the country table, e.g. 1USA, so the picker keeps the US/Canada
     * distinction that country_code loses.
     */
    private String country_codeorign;

    protected String countryName;
    /**
     * Flag drawable id received from the picker; 0 means init computes one with Util.getflag.
     */
    private int countryFlag;
    /**
     * Two-letter nation, empty when unknown; requestSuccess compares it with the nation the server
     * returns.
     */
    private String nationcode = "";

    /**
     * Maps failure codes from requestFailed to toasts; 294 (errorCode 120, the number needs an
     * invitation) opens the trial-account application with the typed number.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The what values are the codes posted by requestFailed.
            switch (msg.what) {
                case 291:
                    CustomToast
                            .makeText(LoginActivity.this, R.string.myaccount_failed, 0, R.drawable.icon_smile)
                            .show();
                    break;
                case 292:
                    CustomToast.makeText(LoginActivity.this, R.string.login_error_times, 0, 0).show();
                    break;
                case 293:
                    CustomToast.makeText(LoginActivity.this, R.string.cssaccountverify_login_error_4, 0, 0).show();
                    break;
                case 294:
                    Intent invitation = new Intent(LoginActivity.this, InvitationNeeded.class);
                    // Carries the number and code as they stand when the failure arrives, so the
                    // next screen can start from them.
                    invitation.putExtra("phone", local_number_validation.getText().toString());
                    invitation.putExtra("countryCode", country_code);
                    startActivity(invitation);
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendsms);
        // init must run first: setSkin uses country_name, local_number_validation, btn_getpwd and
        // login_layout, which init assigns, and initPopuWindow must create popupWindow before the
        // first onWindowFocusChanged.
        init();
        setSkin();
        initPopuWindow();
    }


    @TargetApi(Build.VERSION_CODES.M)
    public void init() {
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        res = getResources();
        config = res.getConfiguration();
        login_layout = (LinearLayout) findViewById(R.id.login_layout);
        linearlayout_country = (LinearLayout) findViewById(R.id.linearlayout_country);
        linearlayout_country.setOnClickListener(this);
        linearlayout_number = (LinearLayout) findViewById(R.id.linearlayout_number);
        ImageView contact_img = (ImageView) findViewById(R.id.country_image);
        country_name = (TextView) findViewById(R.id.country_name);
        local_number_validation = (EditText) findViewById(R.id.local_number_validation);
        local_number_validation.setOnClickListener(this);
        btn_getpwd = (Button) findViewById(R.id.btn_getpwd);
        btn_getpwd.setText(getResources().getString(R.string.login_btn));
        btn_getpwd.setOnClickListener(this);
        // This activity is passed as the IMyHttp callback, so responses come back to
        // requestSuccess and requestFailed.
        myHttp = new MyHttp(this, this, handler);
        formatNumber = "";
        // 国家类选择过来的
        if (null != from && from.equals("SelectLoginCountry")) {
            country_codeorign = intent.getStringExtra("country_code");
            countryName = intent.getStringExtra("country_name");
            countryFlag = intent.getIntExtra("country_flag", 0);
            String phone = intent.getStringExtra("phone");
            // Example: 1USA gives country_code 1 and nationcode US, 1CAN gives 1 and CA, 86 gives
            // 86 and CN, and 44 gives 44 with an empty nationcode.
            if (country_codeorign != null) {
                if (country_codeorign.equals("1USA")) {
                    country_code = "1";
                    nationcode = "US";
                } else if (country_codeorign.equals("1CAN")) {
                    country_code = "1";
                    nationcode = "CA";
                } else if (country_codeorign.equals("86")) {
                    country_code = country_codeorign;
                    nationcode = "CN";
                } else {
                    country_code = country_codeorign;
                    nationcode = "";
                }
            } else {
                country_code = "";
                nationcode = "";
            }
            country_name.setText(countryName);
            local_number_validation.setText(phone);
            local_number_validation.setSelection(local_number_validation.getText().length());
            // 0 is the default when the extra is absent, so the flag is looked up from the code
            // and nation instead.
            if (countryFlag == 0) {
                contact_img.setBackgroundResource(Util.getflag(country_code, nationcode, "small"));
            } else {
                contact_img.setBackgroundResource(countryFlag);
            }

        } else {
            // getcountry sets country_code and country_codeorign as it runs, so the flag check
            // below depends on it having been called; with no usable IMSI country_code stays null
            // and no flag is set.
            if ((getcountry() != null) && (!getcountry().equals(""))) {
                country_name.setText(getcountry());
                // This branch is reached only when getcountry returned a name, which requires a
                // non-empty IMSI, so phone has been reassigned by that call.
                nationcode = phone.getNationCode();
            } else {
                country_name.setText("");
            }
            if (null != country_code) {
                contact_img.setBackgroundResource(Util.getflag(country_code, nationcode, "small"));
            }
        }
        // Picks a sample number for the hint. Code 1 with nation CA gives 6471234567; code 1 with
        // any other nation, including an empty one, gives 7031234567; 86, 61 and 65 have their own
        // hints; every other code gets an empty hint.
        if (country_code != null && country_code.equals("1")) {
            if (nationcode.equals("CA")) {
                formatNumber = "6471234567";
            } else {
                formatNumber = "7031234567";
            }
        } else if (country_code != null && country_code.equals("86")) {
            formatNumber = "13661234567";
        } else if (country_code != null && country_code.equals("61")) {
            formatNumber = "0466001234";
        } else if (country_code != null && country_code.equals("65")) {
            formatNumber = getString(R.string.login_hint);
        } else {
            formatNumber = "";
        }
        // MainActivity2 opens this screen with an error dialog; SettingActivity1 only sets the
        // static back flag.
        if (from != null && from.equals("MainActivity2")) {
            BBDialog.Builder builder = new BBDialog.Builder(LoginActivity.this);
            builder.setMessage(R.string.verify_error_1);
            builder.setNegativeButton(R.string.ok,
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else if (from != null && from.equals("SettingActivity1")) {
            Config.ISBACKSHOW = true;
        }
        Util.activeBtn(local_number_validation, btn_getpwd, 7, true);

        // A saved SIM code turns off the hint popup, because onWindowFocusChanged reads
        // ISPOPUSHOW.
        if (!"".equals(Util.getSharedPreferences_sim().getString(Config.SIMCODE, ""))) {
            Config.ISPOPUSHOW = false;
        }

        local_number_validation.setHint(formatNumber);
        // Called last, so the contact cleanup runs only once the screen is built.
        requestPromision();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPromision() {
        // Below API 23 permissions are granted at install time, so the cleanup runs directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doNext();
            return;
        }
        String[] mPermissionList = new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
        if (checkSelfPermission(mPermissionList[0]) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(mPermissionList[1]) == PackageManager.PERMISSION_GRANTED) {
            doNext();
        } else {
            // 10005 must match the code checked in onRequestPermissionsResult.
            requestPermissions(mPermissionList, 10005);
        }
    }

    private void doNext() {
        // 事先删除之前添加的联系人数据
        getContentResolver().delete(ContactsContract.Data.CONTENT_URI, "data3='galrivio' or data3='iTalk CallBack' or data3='iTalk'", null);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10005) {
            // Both contact permissions must be granted. Otherwise the user can open the settings
            // screen or cancel, and cancelling closes this activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                doNext();
            } else {
                new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert).setTitle(getString(R.string.alert)).setCancelable(false).setMessage(getString(R.string.permission_msg_login)).setPositiveButton(getString(R.string.set_up), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                        // 105 makes onActivityResult re-run the permission check when the user
                        // returns from settings.
                        startActivityForResult(intent, 105);
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 105) {
            // If the permissions are still denied, the same dialog appears again, so the screen
            // stays blocked until they are granted or the user cancels.
            requestPromision();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.linearlayout_country:
                // Passes the raw table code, shown name, flag and typed number. init's
                // SelectLoginCountry branch reads these same extra keys when this screen is opened
                // again from the picker.
                Intent i = new Intent(this, SelectLoginCountry.class);
                i.putExtra("country_code", country_codeorign);
                i.putExtra("country_name", country_name.getText().toString());
                i.putExtra("country_flag", countryFlag);
                i.putExtra("phone", local_number_validation.getText().toString());
                startActivity(i);
                // This screen is finished, so the next login screen is a new instance built from
                // the picker's extras.
                finish();
                break;
            case R.id.local_number_validation:
                // Tapping the field clears the static flag, so the hint is not shown again on
                // later focus changes.
                Config.ISPOPUSHOW = false;
                popupWindow.dismiss();
                break;
            case R.id.btn_getpwd:
                // 再次核对本机号码号段
                if (PhoneNumberCommon.VerifyPhoneNumber(local_number_validation.getText().toString(), country_code) != 0) {
                    BBDialog.Builder builder = new BBDialog.Builder(LoginActivity.this);
                    builder.setTitleColor(UIControl.createColorSelector(this, "myalert_contentcolor", ""));
                    builder.setMessageColor(UIControl.createColorSelector(this, "myalert_titlecolor", ""));
                    builder.setTitle(R.string.login_numbercomfirm_explain);
                    // Example: code 1 and input 7031234567 show +1 7031234567.
                    builder.setMessage("+" + country_code + " " + local_number_validation.getText().toString());
                    // The positive button only closes the dialog; the negative one, labeled with
                    // the login text, sends the request.
                    builder.setPositiveButton(R.string.dialog_numberconfirm_cancle,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    builder.setNegativeButton(R.string.login_btn,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    final HashMap<String, String> params = new HashMap<>();
                                    // The value is a JSON-like string built by concatenation, e.g.
                                    // { phoneNumber:"7031234567",CountryCode:"1"}.
                                    params.put("phone", "{ phoneNumber:\"" + local_number_validation.getText().toString() + "\"" + ",CountryCode:\"" + country_code + "\"}");
                                    // zh_CN maps to zh-chs, zh_TW and zh_HK map to zh-cht, and any
                                    // other locale is sent as is, e.g. en_US.
                                    if (config.locale.toString().contains("zh_CN")) {
                                        params.put("language", "zh-chs");
                                    } else if (config.locale.toString().contains("zh_TW") || config.locale.toString().contains("zh_HK")) {
                                        params.put("language", "zh-cht");
                                    } else {
                                        params.put("language", config.locale.toString());
                                    }
                                    params.put("sendType", "sms");
                                    // The 1 here is the tag that requestSuccess checks in
                                    // result.TAG.
                                    MyHttpRequestParams httpParams = new MyHttpRequestParams(
                                            "https://appservice.voiceapp.example/AppMobileV2/NoLogin/SentAppUserPasswordV5",
                                            "POST",
                                            params,
                                            null,
                                            1,
                                            true,
                                            true,
                                            false);
                                    myHttp.startRequest(httpParams);
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                } else {
                    CustomToast.makeText(LoginActivity.this, res.getString(R.string.call_number_error), 1000, 0).show();
                }
                break;
        }
    }

    @Override
    public void requestSuccess(RequestResult result) {
        String nation = "";
        // Only responses tagged 1 are handled; any other tag is ignored.
        if (result.TAG == 1) {
            UserLoadFirstEntry entry = null;
            // A parse or lookup failure is swallowed. entry may then be null or only partly used,
            // and nation stays empty.
            try {
                Type type = new TypeToken<UserLoadFirstEntry>() {
                }.getType();
                entry = new Gson().fromJson(result.data, type);
                SharedPreferences preferences1 = Util.getSharedPreferences();
                // commit writes synchronously, so the server message, account id and advance flag
                // are stored before the next screen starts.
                preferences1.edit().putString("ip", entry.getMessage()).putString("AccountID", entry.getData().getPhone().getAcctid()).putBoolean("advanceCode", entry.getData().getAdvanceCode()).commit();
                nation = entry.getData().getPhone().getNationCode();
            } catch (Exception e) {

            }
            // 北美号码的国家与服务器返回的不一致时提示
            if (country_code.equals("1") && (nationcode.equals("") || !nation.equalsIgnoreCase(nationcode.substring(0, 2)))) {
                Util.getToastByUser(LoginActivity.this, country_code);
            } else {
                Intent i = new Intent(LoginActivity.this, ValidationActivity.class);
                Bundle bundle = new Bundle();
                // entry may be null if parsing failed above.
                bundle.putSerializable("entry", entry);
                i.putExtras(bundle);
                i.putExtra("phone", local_number_validation.getText().toString());
                i.putExtra("country_code", country_code);
                startActivity(i);
            }
        }
    }

    @Override
    public void requestFailed(RequestResult result) {
        // Maps server error 106 to 292, 110 to 293, 120 to 294, and anything else to 291. The
        // handler then shows the matching feedback on the main thread.
        if (result.errorCode == 106) {
            handler.sendEmptyMessage(292);
        } else if (result.errorCode == 110) {
            handler.sendEmptyMessage(293);
        } else if (result.errorCode == 120) {
            handler.sendEmptyMessage(294);
        } else {
            handler.sendEmptyMessage(291);
        }
    }

    @Override
    public void requestException(Exception exception) {

    }


    @SuppressWarnings("static-access")
    public String getcountry() {
        String mcc = "";
        BBData.DBOperator ope = BBData.DBOperator.getInstance(getApplicationContext());
        TelephonyManager tm = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);
        String IMSI = Util.getIMSI(this);
        int simState = tm.getSimState();
        if (IMSI != null && !IMSI.equals("")) {
            try {
                // A shorter IMSI makes substring throw; mcc then stays empty for the lookups
                // below.
                mcc = IMSI.substring(0, 3);
            } catch (Exception e) {
            }
            phone = BBData.DBOperator.getInstance(this).getPhone(mcc);
            String country_code = ope.getCountryCodeByMCC(mcc);
            // Keeps the raw code, which may be null, for the picker.
            this.country_codeorign = country_code;
            if (country_code != null) {
                String[] number_note = getResources().getStringArray(R.array.country_code);
                // Each entry is split on commas: field 0 is matched against the code and field 1
                // is returned as the name. A matching 1USA or 1CAN entry sets country_code to 1.
                for (int i = 0; i < number_note.length; i++) {
                    String s = number_note[i];
                    String[] array = s.split(",");
                    if (country_code.equals(array[0].trim())) {
                        if (country_code.equals("1USA") || country_code.equals("1CAN")) {
                            this.country_code = "1";
                        } else {
                            this.country_code = country_code;
                        }
                        return array[1].trim();
                    }
                }
            }
            return "";
        }
        return "";
    }

    /**
     * Builds the hint popup from the contact_popwindow layout, hiding both option rows and the
     * cancel button so only the icon and explanation text remain.
     */
    public void initPopuWindow() {
        LayoutInflater inflater = getLayoutInflater();
        View layout_login = inflater.inflate(R.layout.contact_popwindow, null);
        UIControl.setViewBackGroundRes(layout_login, "bg_sendsms.webp", null, null);
        layout_login.setFocusableInTouchMode(true);
        // 解释信息
        ImageView sendsms_explain_icon = (ImageView) layout_login.findViewById(R.id.sendsms_explain_icon);
        sendsms_explain_icon.setVisibility(View.VISIBLE);
        UIControl.setViewBackGroundRes(sendsms_explain_icon, "icon_sendsms.webp", null, null);
        TextView login_number_explain = (TextView) layout_login.findViewById(R.id.login_number_explain);
        login_number_explain.setText(R.string.login_number_explain);
        login_number_explain.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
        RelativeLayout contact_option1 = (RelativeLayout) layout_login.findViewById(R.id.contact_option1);
        contact_option1.setVisibility(View.GONE);
        RelativeLayout contact_option2 = (RelativeLayout) layout_login.findViewById(R.id.contact_option2);
        contact_option2.setVisibility(View.GONE);
        Button contact_cancel = (Button) layout_login.findViewById(R.id.contact_cancel);
        contact_cancel.setVisibility(View.GONE);
        // Not focusable, so typing stays in the number field; a touch outside the popup dismisses
        // it.
        popupWindow = new PopupWindow(layout_login, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);//touch 之后 dismiss
    }

    @Override  //popupWindow定位
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (Config.ISPOPUSHOW) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pop_bg);
                // The bitmap is decoded only to measure the popup width. Example: a row 600 px
                // wide and a 400 px bitmap give an offset of 100, centering the popup.
                int off = (linearlayout_number.getWidth() - bitmap.getWidth()) / 2;//popupwindow与number居中对齐
                // A background drawable is needed for setOutsideTouchable to dismiss the popup on
                // older Android releases.
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                popupWindow.showAsDropDown(linearlayout_number, off, 20);//contact:X轴偏移,Y轴偏移
                // 清除资源
                if (!bitmap.isRecycled())
                    bitmap.recycle();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed and cleared only if it is still showing.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // Hands the views skinned in setSkin to UIControl.clearCache.
        UIControl.clearCache(title, login_layout, line_rowinfo_up, validation_countrycode, country_arrow, linearlayout_country, linearlayout_number);
    }

    @SuppressWarnings("deprecation")
    public void setSkin() {
        title = (RelativeLayout) findViewById(R.id.title);
        ImageView back = (ImageView) findViewById(R.id.title_back);
        back.setVisibility(View.GONE);
        TextView tv = (TextView) findViewById(R.id.title_text);
        tv.setText(R.string.title_login);
        line_rowinfo_up = (TextView) findViewById(R.id.line_rowinfo_up);
        validation_countrycode = (TextView) findViewById(R.id.validation_countrycode);
        country_arrow = (ImageView) findViewById(R.id.country_arrow);
        UIControl.setViewBackGroundRes(login_layout, "bg_public_white.webp", null, null);
        UIControl.setViewBackGroundRes(title, "bg_navbar.webp", null, null);
        UIControl.setViewBackGroundRes(line_rowinfo_up, "line_rowinfo.webp", null, null);
        UIControl.setViewBackGroundRes(validation_countrycode, "line_rowinfo.webp", null, null);
        UIControl.setViewBackGroundRes(country_arrow, "icon_arrow.webp", null, null);
        UIControl.setViewBackGroundRes(linearlayout_country, "bg_row_info_mouseout_2.webp", null, null);
        UIControl.setViewBackGroundRes(linearlayout_number, "bg_row_info_mouseout_4.webp", null, null);
        tv.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));
        line_rowinfo_up.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
        validation_countrycode.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
        country_name.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
        local_number_validation.setTextColor(UIControl.createColorSelector(this, "common_twocolor", ""));
        btn_getpwd.setTextColor(UIControl.createColorSelector(this, "common_btn_one_titlecolor", ""));
    }
}
