/*
 * Runs the screen shown after a phone number is bound. It reads the phone, country code and pin
 * from the launching intent, and the nation code from the serialized "entry" extra. Both buttons
 * first map the phone to the account through a POST in bindIfd, and MyHttp reports back through
 * the IMyHttp callbacks. On success bind_flag is set, and jumpToExChange decides whether the next
 * step is a login through Login_AllOauth or opening CouponsActivity. Failures become message codes
 * that the handler turns into toasts.
 */
package com.galrivio.softphone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.UserLoadFirstEntry;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.Login_AllOauth;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.PromotionUtil;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.CustomToast;
import com.galrivio.softphone.view.MyProgressDialog;

import java.util.HashMap;

/**
 * 绑定国内手机号码绑定间接提供服务后，绑定成功展示界面
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, IMyHttp {

    Button btn_bind;
    private TextView phonenumber;
    private TextView bindPhoneSuccessNote;
    /**
     * Every message first closes the wait dialog. Codes 289 and 290 map to specific error texts,
     * and any other code, including 291, shows the generic failure text. The handler is also given
     * to Login_AllOauth.authentication.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case 290:
                    CustomToast.makeText(BindPhoneActivity.this,
                            R.string.cssaccountverify_login_error_3, Toast.LENGTH_SHORT, 0)
                            .show();
                    break;
                case 289:
                    CustomToast.makeText(BindPhoneActivity.this,
                            R.string.password_error, Toast.LENGTH_SHORT, 0).show();
                    break;
                default:
                    CustomToast.makeText(BindPhoneActivity.this,
                            R.string.myaccount_failed, Toast.LENGTH_SHORT, 0).show();
            }
        }
    };
    private MyHttp myHttp;
    private final int VERIFYUSERPASSWORDANDMAPPHONE = 1;
    private String phone_nationCode;
    private MyProgressDialog dialog;
    /**
     * Set once the mapping request succeeds, so later taps skip the request and go straight to
     * login or coupons.
     */
    private boolean bind_flag = false;
    /**
     * Records which button started the current request, so requestSuccess knows where to continue.
     */
    private boolean jumpToExChange = false;
    Button btnBindExchange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);
        initView();
        myHttp = new MyHttp(this, this, handler);
        UserLoadFirstEntry lastEntity = (UserLoadFirstEntry) getIntent().getSerializableExtra("entry");
        // Needs the "entry" extra to be present with phone data, or this line throws.
        phone_nationCode = lastEntity.getData().getPhone().getNationCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            //页面中间的绑定按钮
            case R.id.btn_bind:
                // Shows a wait dialog, then either maps the phone first or, if it is already
                // mapped, logs in directly.
                dialog = Util.showWaitDialog(this, true);
                String pin = this.getIntent().getStringExtra("pin");
                bindPhoneToBB(pin);
                jumpToExChange = false;
                break;
            //交换按钮
            case R.id.btn_bind_exchange:
                // Only an unmapped phone sends the request; once bind_flag is set, this button
                // opens coupons at once and shows no dialog.
                if (!bind_flag) {
                    dialog = Util.showWaitDialog(this, true);
                    pin = this.getIntent().getStringExtra("pin");
                    bindIfd(pin);
                } else {
                    jumpToCoupons();
                }
                jumpToExChange = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void requestSuccess(RequestResult result) {
        // Marked before branching, so a retry after a failed login does not map the phone again.
        bind_flag = true;
        if (!jumpToExChange) {
            String phone_pin = this.getIntent().getStringExtra("pin");
            new Login_AllOauth(this, this.getIntent().getStringExtra("country_code"),
                    phone_nationCode).authentication(handler, this
                    .getIntent().getStringExtra("phone"), phone_pin, "", true);
        } else {
            jumpToCoupons();
        }
    }

    @Override
    public void requestFailed(RequestResult result) {

        jumpToExChange = false;
        // Server codes map to handler messages: 101 gives 289 (password error), 102 gives 290, and
        // anything else gives 291 (generic failure). jumpToExChange is reset beforehand, so a
        // later success started by the bind button goes to login.
        switch (result.errorCode) {
            case 101:
                handler.sendEmptyMessage(289);
                break;
            case 102:
                handler.sendEmptyMessage(290);
                break;
            default:
                handler.sendEmptyMessage(291);
                break;
        }
    }

    @Override
    public void requestException(Exception e) {
        jumpToExChange = false;
        handler.sendEmptyMessage(291);
    }

    /**
     * 初始化控件相关
     */
    public void initView() {
        phonenumber = (TextView) this.findViewById(R.id.phonenumber);
        bindPhoneSuccessNote = (TextView) this.findViewById(R.id.bindphone_success_note);
        // With country_code "1" and phone "5550100", the formatted success title receives "+1
        // 5550100".
        bindPhoneSuccessNote.setText(String.format(getResources().getString(R.string.bindphone_success_title),
                "+" + getIntent().getStringExtra("country_code") + " " + getIntent().getStringExtra("phone")));
        phonenumber.setText(R.string.bindphone_success_head);
        btn_bind = (Button) this.findViewById(R.id.btn_bind);
        btn_bind.setOnClickListener(this);
        btn_bind.setBackgroundResource(R.drawable.open_service_check);
        btnBindExchange = (Button) this.findViewById(R.id.btn_bind_exchange);
        btnBindExchange.setOnClickListener(this);
        // The exchange button is hidden whenever PromotionUtil.morePrmotion() returns false.
        if(!PromotionUtil.morePrmotion()) {
            btnBindExchange.setVisibility(View.GONE);
        }
    }

    private void bindPhoneToBB(String partPin) {
        if(!bind_flag){
            bindIfd(partPin);
        }else{
            new Login_AllOauth(this, this.getIntent().getStringExtra("country_code"),
                    phone_nationCode).authentication(handler, this
                    .getIntent().getStringExtra("phone"), partPin, "", true);
        }

    }

    public void bindIfd(String pin) {

        String phone = this.getIntent().getStringExtra("phone");
        HashMap<String, String> temp = new HashMap<>();
        // The phone parameter is a hand-built object-style string with NationCode, countryCode and
        // phoneNumber keys, and the values are inserted as they are.
        temp.put("phone", "{ NationCode:\"" + phone_nationCode + "\",countryCode:\""
                + getIntent().getStringExtra("country_code") + "\",phoneNumber:\"" + phone + "\"}");

        temp.put("pin", pin);
        // Account IDs come from shared preferences and are sent as empty strings when not stored.
        temp.put("accountId", Util.getSharedPreferences().getString("AccountID", ""));
        temp.put("mbAccountId", Util.getSharedPreferences().getString("MBAccountID", ""));
        MyHttpRequestParams myparams = new MyHttpRequestParams(
                "https://appservice.example/AppMobileV2/NoLogin/VerifyUserPasswordAndMapPhone", "POST",
                temp, null, VERIFYUSERPASSWORDANDMAPPHONE, false, false, false);
        myHttp.startRequest(myparams);
    }

     private void jumpToCoupons(){
         // Forwards the phone, country code, pin and nation code together with page 3; this screen
         // is not finished and stays on the back stack.
         Intent intent = new Intent(this, CouponsActivity.class);
         intent.putExtra("phoneNumber", this.getIntent().getStringExtra("phone"));
         intent.putExtra("countryCode", this.getIntent().getStringExtra("country_code"));
         intent.putExtra("pin", this.getIntent().getStringExtra("pin"));
         intent.putExtra("nationCode", phone_nationCode);
         intent.putExtra("page", 3);
         this.startActivity(intent);
     }
}
