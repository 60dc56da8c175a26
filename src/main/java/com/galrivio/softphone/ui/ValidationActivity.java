/*
 * Walks a phone user through entering the PIN that was sent to them, then either logs an existing
 * account in or verifies a new account. It also runs a 15-second countdown before a link appears
 * to have the PIN sent again by SMS or by call. `init` reads the intent extras, binds the views
 * and starts the countdown. `next` sends the PIN, and the `IMyHttp` callbacks react to the replies
 * by tag: moving on to `NewUserVerifyActivity`, restarting the countdown, or showing an error
 * toast. One `Handler`, `handler`, drives the countdown text and is also handed to `MyHttp`,
 * `Login_AllOauth` and the captcha image loader.
 */
package com.galrivio.softphone.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DID_SpeedDialDBTool;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.UserLoadFirstEntry;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.IntentSpan;
import com.galrivio.softphone.util.Login_AllOauth;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.CustomToast;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ValidationActivity extends BaseActivity implements IMyHttp,
        OnClickListener {

    /**
     * Tags label requests passed to `MyHttp` and come back in `RequestResult.TAG`, so the
     * callbacks can tell a PIN check apart from a request to resend the PIN.
     */
    private final int VERIFYUSERPASSWORD_TAG = 13;
    public static final int SENTAPPUSERPASSWORD_TAG = 5;

    /**
     * Comes from the "entry" extra; its phone `getIsInUse()` value decides in `next` whether to
     * log in or to verify a new user.
     */
    private UserLoadFirstEntry ulfe;
    private String local_number;
    private String countryCode;
    private String nationCode;
    private String usertype;
    private Resources res;
    private Configuration config;

    private RelativeLayout title;
    private ImageView backImg;

    private TextView txt_validation;
    private TextView login_pwd_explain;
    private TextView verifycode_introduce;
    private TextView login_pwd_limittime;
    private EditText et_pwd;
    private EditText et_verification;
    private ImageView img_verification;
    private LinearLayout layout_verificationcode;
    Button btn_next;
    private MyHttp myHttp;
    private LinearLayout linearLayout_verify;
    private LinearLayout pin_layout;
    private static TelephonyManager telManager;
    private DID_SpeedDialDBTool didNumber;

    private PopupWindow popupWindow;

    /**
     * The `Timer` lives as long as the activity, while `timerTask` is replaced for each countdown,
     * because a `TimerTask` cannot be scheduled twice; `onDestroy` cancels the timer and sets it
     * to null.
     */
    private Timer time = new Timer();
    private TimerTask timerTask;
    /**
     * Seconds left in the countdown; the timer thread decrements it and the UI thread resets it to
     * 15 once it drops below zero.
     */
    private int i = 15;

    private Handler handler;
    /**
     * Shows the toast for a failed request: `what` 289 (0x121, sent for a rejected PIN check)
     * gives the password error, and any other value gives the generic failure with a smile icon.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 289) {
                CustomToast.makeText(ValidationActivity.this,
                        R.string.password_error, Toast.LENGTH_SHORT, 0).show();
            } else {
                CustomToast.makeText(ValidationActivity.this,
                        R.string.myaccount_failed, Toast.LENGTH_SHORT,
                        R.drawable.icon_smile).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature must be requested before `setContentView`, or the window rejects
        // the request.
        setContentView(R.layout.activity_validation);

        // `init` must run before `setSkin` and `initPopuWindow`, because they style the views that
        // `init` looks up; `setSkin` itself looks up `pin_layout`.
        init();
        setSkin();
        initPopuWindow();
        img_verification.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A random number is appended as the hash so that each tap asks for a new image
                // URL and gets a fresh captcha.
                MyHttp.displayIMG("https://appservice.softphone.example/oAuthProvider/login/Code?sid=2011&hash="
                        + Util.getRandomNum(), img_verification, handler);
            }
        });

        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void init() {
        // 获取参数
        ulfe = (UserLoadFirstEntry) this.getIntent().getSerializableExtra(
                "entry");
        // Without an entry, the phone, country code and nation code stay null.
        if (ulfe != null) {
            local_number = getIntent().getStringExtra("phone");
            countryCode = getIntent().getStringExtra("country_code");
            nationCode = ulfe.getData().getPhone().getNationCode();
            usertype = "";
        }

        res = getResources();
        config = res.getConfiguration();
        didNumber = new DID_SpeedDialDBTool(this);
        backImg = (ImageView) findViewById(R.id.validation_back);

        title = (RelativeLayout) findViewById(R.id.title);
        txt_validation = (TextView) findViewById(R.id.txt_validation);
        txt_validation.setText(R.string.title_validation);
        login_pwd_explain = (TextView) findViewById(R.id.login_pwd_explain);
        login_pwd_explain.setText(R.string.login_pwd_explain);
        Button btn_refreshcode = (Button) findViewById(R.id.btn_refreshcode);
        verifycode_introduce = (TextView) findViewById(R.id.verifycode_introduce);
        btn_refreshcode.setOnClickListener(this);
        linearLayout_verify = (LinearLayout) findViewById(R.id.linearlayout_verify);

        et_pwd = (EditText) findViewById(R.id.et_pwd);
        layout_verificationcode = (LinearLayout) findViewById(R.id.layout_verificationcode);
        et_verification = (EditText) findViewById(R.id.et_verification);
        img_verification = (ImageView) findViewById(R.id.img_verification);

        login_pwd_limittime = (TextView) findViewById(R.id.login_pwd_limittime);
        // Shows the starting value, 15, straight away, since the first tick only arrives after one
        // second.
        login_pwd_limittime.setText(Html.fromHtml(String.format(
                getString(R.string.login_pwd_limittime), 15)));
        login_pwd_limittime.setMovementMethod(LinkMovementMethod.getInstance());
        login_pwd_limittime.setHighlightColor(3855);

        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setText(R.string.verify_btn);
        Util.activeBtn(et_pwd, btn_next, 3, true);

        telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Runs on the main thread, so the `TimerTask` can update the countdown text only by
        // posting messages here.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Tracing from `i` = 15: the tick at 1 s shows 14, the tick at 15 s shows 0, and
                // the tick at 16 s sends -1, which resets `i`, cancels the task and swaps the text
                // for the clickable resend link.
                if (msg.what < 0) { // 倒计时结束之后
                    i = 15;
                    timerTask.cancel();
                    login_pwd_limittime.setText(handleClickText());
                } else {
                    login_pwd_limittime.setText(Html.fromHtml(String.format(
                            getString(R.string.login_pwd_limittime), msg.what)));
                }
                // The title, explanation and button texts are set again on every message, whatever
                // branch ran above.
                txt_validation.setText(R.string.title_validation);
                login_pwd_explain.setText(R.string.login_pwd_explain);
                btn_next.setText(R.string.verify_btn);
                return false;
            }
        });
        // `timeMeter` has to build a new task before `schedule` runs; the first tick comes after
        // one second, then one every second.
        timeMeter();
        time.schedule(timerTask, 1000, 1000);
        // Created after `handler` exists, since it is given that handler.
        myHttp = new MyHttp(this, this, handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the stored "jumpPage" value whenever this screen is destroyed.
        Util.getSharedPreferences().edit().putString("jumpPage", "").commit();
        popupWindow = null;
        // Cancelling stops pending ticks, and the null tells `requestSuccess` not to schedule a
        // new countdown on a dead timer.
        time.cancel();
        time = null;
        UIControl.clearCache(linearLayout_verify, title, backImg, btn_next,
                pin_layout);
    }

    /**
     * Checks connectivity and PIN length before sending anything.
     */
    public void next(View v) {
        if (!Util.isConnectInternet()) {
            Util.networkToast(getApplicationContext());
            return;
        }

        String text = et_pwd.getText().toString();
        // A PIN must have at least four characters: "123" is rejected, "1234" goes on.
        if (text.equals("") || text.length() <= 3) {
            CustomToast.makeText(this, R.string.pwd_error, Toast.LENGTH_SHORT, 0)
                    .show();
            return;
        }

        // 登录
        if (ulfe.getData().getPhone().getIsInUse() > 0) {
            // For a phone already in use, the PIN is sent as a password through `Login_AllOauth`,
            // which reports back through `handler`.
            Login_AllOauth loginOauth = new Login_AllOauth(this, countryCode,
                    nationCode);
            loginOauth.authentication(handler, local_number, et_pwd.getText()
                    .toString(), "", true);
        } else { // 验证新用户
            // For a new user, the PIN is posted to the verify endpoint, tagged
            // `VERIFYUSERPASSWORD_TAG` so `requestSuccess` can move on.
            HashMap<String, String> params = new HashMap<String, String>();
            // The phone parameter is a hand-built object literal that embeds the number and
            // country code in one string.
            params.put(
                    "phone",
                    "{ phoneNumber:\"" + local_number + "\",CountryCode:\""
                            + countryCode + "\"}");
            params.put("pin", et_pwd.getText().toString());

            MyHttpRequestParams myHttpRequestParams = new MyHttpRequestParams(
                    "https://appservice.softphone.example/AppMobileV2/NoLogin/VerifyUserPassword",
                    "POST", params, null, VERIFYUSERPASSWORD_TAG, true,
                    true);

            myHttp.startRequest(myHttpRequestParams);
        }
    }

    @Override
    public void requestSuccess(RequestResult result) {
        // Only the two tags set in this class are handled; any other tag is ignored.
        switch (result.TAG) {
        case VERIFYUSERPASSWORD_TAG:
            // Passes the same entry, phone, country code and typed PIN on to the new-user step,
            // then finishes so Back does not return here.
            Intent intent = new Intent(ValidationActivity.this,
                    NewUserVerifyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("entry", ulfe);
            intent.putExtras(bundle);
            intent.putExtra("phone", local_number);
            intent.putExtra("country_code", countryCode);
            intent.putExtra("pin", et_pwd.getText().toString());
            startActivity(intent);
            finish();
            break;

        case SENTAPPUSERPASSWORD_TAG:
            // A reply that arrives after `onDestroy` finds `time` null, so the resend is ignored
            // instead of being scheduled on a cancelled timer.
            if (time == null) {
                break;
            }
            timeMeter();
            time.schedule(timerTask, 1000, 1000);
            break;
        }
    }

    @Override
    public void requestFailed(RequestResult result) {
        // 0x121 equals the 289 checked in `myHandler`, so a failed PIN check shows the password
        // error and every other failure shows the generic one.
        if (result.TAG == VERIFYUSERPASSWORD_TAG) {
            myHandler.sendEmptyMessage(0x121);
        } else {
            myHandler.sendEmptyMessage(0x122);
        }
    }

    @Override
    public void requestException(Exception e) {
    }

    /**
     * Only builds the task; callers schedule it. Each run decrements `i` on the timer thread and
     * posts the new value as `msg.what`.
     */
    public void timeMeter() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                i--;
                Message message = new Message();
                message.what = i;
                handler.sendMessage(message);
            }
        };
    }

    /**
     * Builds the resend text and makes part of it clickable, so a tap opens the SMS/call popup.
     */
    private SpannableString handleClickText() {

        String text = getString(R.string.login_pwd_send);
        // 使部分字符串可点击，点击后弹出发送密码的选项
        int start = 0;
        int end = 0;
        // When the text contains the two-character marker for one locale, the span starts two
        // characters after the marker and ends two characters past a second marker.
        if (text.contains("다시")) {
            start = text.indexOf("다시") + 2;
            end = text.indexOf("받기") + 2;
        } else {
            // Otherwise the span starts at "Request", or else at the CJK marker, and ends one
            // character before the end of the text, so the last character is not clickable.
            start = text.indexOf("Request");
            if (start == -1) {
                start = text.indexOf("再");
            }
            end = text.length() - 1;
        }

        SpannableString style = new SpannableString(text);
        // `IntentSpan` wraps the listener; with `LinkMovementMethod` set in `init`, taps on this
        // range reach it.
        style.setSpan(new IntentSpan(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard first, so the popup anchored at the bottom is not
                // covered by it.
                InputMethodManager manager = ((InputMethodManager) ValidationActivity.this
                        .getSystemService(INPUT_METHOD_SERVICE));
                if (manager != null) {
                    manager.hideSoftInputFromWindow(
                            getWindow().getDecorView().getWindowToken(), 0);
                }
                popupWindow.showAtLocation(linearLayout_verify, Gravity.BOTTOM,
                        0, 0);
            }
        }), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return style;

    }

    /**
     * Builds the bottom popup once from `contact_popwindow`: option 1 asks for the PIN by SMS,
     * option 2 asks for it by a call, and Cancel closes the popup. All three route to this
     * activity's `onClick`.
     */
    private void initPopuWindow() {
        LayoutInflater inflater = getLayoutInflater();
        View pickPhoneChoice = inflater.inflate(R.layout.contact_popwindow,
                null);
        pickPhoneChoice.setFocusableInTouchMode(true);
        LinearLayout popuBg = (LinearLayout) pickPhoneChoice
                .findViewById(R.id.bottom_popu);
        RelativeLayout homeTab = (RelativeLayout) pickPhoneChoice
                .findViewById(R.id.contact_option1);
        homeTab.setOnClickListener(this);
        ImageView homeImg = (ImageView) pickPhoneChoice
                .findViewById(R.id.contact_option1_image);
        TextView homeText = (TextView) pickPhoneChoice
                .findViewById(R.id.contact_option1_text);
        homeText.setText(R.string.send_pwd_sms);
        RelativeLayout contTab = (RelativeLayout) pickPhoneChoice
                .findViewById(R.id.contact_option2);
        contTab.setOnClickListener(this);
        ImageView contImg = (ImageView) pickPhoneChoice
                .findViewById(R.id.contact_option2_image);
        TextView contText = (TextView) pickPhoneChoice
                .findViewById(R.id.contact_option2_text);
        contText.setText(R.string.send_pwd_tel);
        Button contactCancel = (Button) pickPhoneChoice
                .findViewById(R.id.contact_cancel);
        contactCancel.setOnClickListener(this);

        // 设置皮肤
        UIControl.setViewBackGroundRes(popuBg, "bg_pop_gray.webp", null, null);
        UIControl.setViewBackGroundRes(homeImg, "icon_btn_sms.webp", null, null);
        UIControl.setViewBackGroundRes(contImg, "icon_btn_dial.webp", null,
                null);
        UIControl.setViewBackGroundRes(homeTab, "btn_all_green.xml",
                "btn_public_mouseout_1.webp", "btn_public_mouseover_1.webp");
        UIControl.setViewBackGroundRes(contTab, "btn_all_green.xml",
                "btn_public_mouseout_1.webp", "btn_public_mouseover_1.webp");
        UIControl.setViewBackGroundRes(contactCancel, "btn_all_gray.xml",
                "btn_public_mouseout_2.webp", "btn_public_mouseover_2.webp");
        // 设置字体颜色
        homeText.setTextColor(UIControl.createColorSelector(this,
                "common_btn_one_titlecolor", ""));
        contText.setTextColor(UIControl.createColorSelector(this,
                "common_btn_one_titlecolor", ""));
        contactCancel.setTextColor(UIControl.createColorSelector(this,
                "common_btn_two_titlecolor", ""));

        // 新建option弹出窗口
        popupWindow = new PopupWindow(pickPhoneChoice, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, false);
        // A focusable, outside-touchable popup with a background drawable is dismissed by an
        // outside tap or by Back.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000008));
    }

    @Override
    public void onClick(View v) {
        // Serves the popup options and the refresh-code button; each case falls through to
        // dismissing the popup.
        switch (v.getId()) {
        case R.id.contact_option1:
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(
                    "phone",
                    "{ phoneNumber:\"" + local_number + "\",CountryCode:\""
                            + countryCode + "\"}");
            // The current locale is sent so that the PIN message can be localized; both options
            // post the same body except for `sendType`.
            params.put("language", config.locale.toString());
            params.put("sendType", "sms");

            MyHttpRequestParams myHttpRequestParams = new MyHttpRequestParams(
                    "https://appservice.softphone.example/AppMobileV2/NoLogin/SentAppUserPasswordV5",
                    "POST", params, null, SENTAPPUSERPASSWORD_TAG,
                    true, true);
            myHttp.startRequest(myHttpRequestParams);

            break;

        case R.id.contact_option2:
            // Uses the same tag as the SMS option, so a successful call request also restarts the
            // countdown in `requestSuccess`.
            HashMap<String, String> callbacks_params = new HashMap<String, String>();
            callbacks_params.put(
                    "phone",
                    "{ phoneNumber:\"" + local_number + "\",CountryCode:\""
                            + countryCode + "\"}");
            callbacks_params.put("language", config.locale.toString());
            callbacks_params.put("sendType", "callback");

            MyHttpRequestParams callbacks_myHttpRequestParams = new MyHttpRequestParams(
                    "https://appservice.softphone.example/AppMobileV2/NoLogin/SentAppUserPasswordV5",
                    "POST", callbacks_params, null,
                    SENTAPPUSERPASSWORD_TAG, true, true);
            myHttp.startRequest(callbacks_myHttpRequestParams);
            break;

        // Loads a new captcha image with a random hash, the same way a tap on the image does.
        case R.id.btn_refreshcode:
            MyHttp.displayIMG("https://appservice.softphone.example/oAuthProvider/login/Code?sid=2011&hash="
                    + Util.getRandomNum(), img_verification, handler);
            break;

        default:
            break;
        }
        // Runs for every click, even refresh-code and Cancel, so the popup is always closed
        // afterwards.
        popupWindow.dismiss();
    }

    /**
     * Applies the skin images and text color selectors by resource name through `UIControl`; it
     * relies on views already bound by `init`.
     */
    public void setSkin() {
        // This is the only place `pin_layout` is looked up; `onDestroy` later passes it to
        // `UIControl.clearCache`.
        pin_layout = (LinearLayout) findViewById(R.id.pin_layout);
        // 设置整体的背景
        UIControl.setViewBackGroundRes(linearLayout_verify,
                "bg_public_white.webp", null, null);
        UIControl.setViewBackGroundRes(title, "bg_navbar.webp", null, null);
        UIControl.setViewBackGroundRes(backImg, "back_view.xml",
                "btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");

        // 验证按钮
        UIControl.setViewBackGroundRes(btn_next, "btn_public_disabled_1.webp",
                null, null);
        //密码区域背景
        UIControl.setViewBackGroundRes(pin_layout,"bg_row_info_mouseout_1.webp",null,null);

        // 设置字体颜色
        txt_validation.setTextColor(UIControl.createColorSelector(this,
                "common_navbar_title", ""));
        login_pwd_explain.setTextColor(UIControl.createColorSelector(this,
                "common_twocolor", ""));
        // 设置控件文字颜色
        et_pwd.setTextColor(UIControl.createColorSelector(this,
                "common_twocolor", ""));
        verifycode_introduce.setTextColor(UIControl.createColorSelector(this,
                "common_onecolor", ""));
        login_pwd_limittime.setTextColor(UIControl.createColorSelector(this,
                "common_onecolor", ""));
        btn_next.setTextColor(UIControl.createColorSelector(this,
                "common_btn_one_titlecolor", ""));
    }

}
