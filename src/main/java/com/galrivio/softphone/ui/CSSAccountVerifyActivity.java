/*
 * Verifies an account name and password against a remote service and, on success, stores the
 * returned account details and opens BindPhoneActivity. onCreate builds and skins the views
 * through setSkin, which also calls activeBtn to gate the verify button on field lengths, then
 * creates MyHttp with this activity as its IMyHttp callback. A click on the verify button posts
 * the two fields tagged with verifyAccount, and MyHttp reports back through requestSuccess,
 * requestFailed or requestException, the last two of which show an error toast. The phone,
 * country_code, entry and pin extras this activity was started with are forwarded unchanged to the
 * next screen.
 */
package com.galrivio.softphone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.CustomToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CSS账号验证界面
 *
 */
public class CSSAccountVerifyActivity extends BaseActivity implements
        View.OnClickListener, IMyHttp {
    /**
     * Request helper built in onCreate with this activity as both context and callback; onClick
     * hands it the verify request.
     */
    private MyHttp myHttp;
    /**
     * Tag sent with the verify request; requestSuccess only acts on a result whose TAG equals 1.
     */
    public static final int verifyAccount = 1;
    /**
     * Created when the activity object is constructed and handed to MyHttp in onCreate.
     */
    private Handler handler = new Handler();
    private EditText css_accountcontent;
    private EditText css_pwdcontent;
    private Button btn_verify;
    /**
     * True while the account field holds more than minLength characters; only the account field's
     * watcher in activeBtn sets it, so it starts false even if the field already has text.
     */
    boolean editText_flag = false;
    /**
     * True while the password field is non-empty; only the password field's watcher sets it.
     */
    boolean editText2_flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cssaccountverify);
        // setSkin has to follow setContentView because it looks its views up in that layout, and
        // it also fills the fields and button that onClick reads.
        setSkin();

        myHttp = new MyHttp(this, this, handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the verify button to UIControl's cache clearing once the activity is destroyed.
        UIControl.clearCache(btn_verify);
    }

    /* 设置皮肤效果*/
    public void setSkin() {
        RelativeLayout title_rl = (RelativeLayout) findViewById(R.id.title_rl);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(R.string.cssaccountverify_title);
        TextView css_account = (TextView) findViewById(R.id.css_account);
        TextView css_pwd = (TextView) findViewById(R.id.css_pwd);
        RelativeLayout css_relativelayout = (RelativeLayout) findViewById(R.id.css_relativelayout);
        css_accountcontent = (EditText) findViewById(R.id.css_accountcontent);
        css_pwdcontent = (EditText) findViewById(R.id.css_pwdcontent);
        btn_verify = (Button) findViewById(R.id.btn_verify);
        btn_verify.setOnClickListener(this);

        UIControl.setViewBackGroundRes(css_relativelayout,
                "bg_public_white.webp", null, null);
        UIControl.setViewBackGroundRes(title_rl, "bg_navbar.webp", null, null);
        UIControl.setViewBackGroundRes(css_pwd, "icon_pwd_mouseout.webp",
                null, null);
        UIControl.setViewBackGroundRes(css_account,
                "icon_account_mouseout.webp", null, null);
        UIControl.setViewBackGroundRes(
                back,
                "back_view.xml",
                "btn_top_left_mouseout_1.webp",
                "btn_top_left_mouseover_1.webp");

        title_name.setTextColor(UIControl.createColorSelector(this,
                "common_navbar_title", ""));
        css_accountcontent.setTextColor(UIControl.createColorSelector(this,
                "common_threecolor", ""));
        css_pwdcontent.setTextColor(UIControl.createColorSelector(this,
                "common_threecolor", ""));
        // Starts the button text in the disabled colour; activeBtn on the next line replaces it at
        // once if both fields already qualify.
        btn_verify.setTextColor(getResources().getColor(R.color.common_threecolor));
        // With minLength 8 the account needs at least 9 characters: 8 characters keep the button
        // disabled and a 9th enables it, provided the password is not empty.
        activeBtn(css_accountcontent, css_pwdcontent, btn_verify, 8);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_verify: /* 验证账户 */
                // Checks only that both fields are non-empty, not the 9-character account rule,
                // and shows an error toast instead of sending otherwise.
                if(css_accountcontent.getText().toString().length()>0 && css_pwdcontent.getText().toString().length()>0){
                    HashMap<String, Object> parasMap = new HashMap<String, Object>();
                    parasMap.put("userName",css_accountcontent.getText().toString());
                    parasMap.put("password",css_pwdcontent.getText().toString());
                    // Sends userName and password as a POST tagged verifyAccount, so the reply
                    // reaches the verifyAccount branch of requestSuccess.
                    MyHttpRequestParams params = new MyHttpRequestParams("https://appservice.example/AppMobileV2/NoLogin/VerifyUserToMapPhone", "POST", parasMap, null, verifyAccount,
                            true, false, false);
                    myHttp.startRequest(params);
                }else{
                    try {
                        // Toast creation is wrapped so a failure there is only logged and cannot
                        // break the click handler.
                        CustomToast.makeText(this, R.string.cssaccountverify_login_error_1, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
        }
    }

    @Override
    public void requestSuccess(RequestResult requestResult) {
            JSONObject jt;
            // A result with any other tag is ignored.
            if(requestResult.TAG== verifyAccount){        /* 验证账号*/
                try {
                    // If Data, Market, AccountID, MBAccountID or IP is missing, a JSONException is
                    // thrown. It is logged and the generic error message is shown, so nothing is
                    // saved and no navigation happens.
                    jt = new JSONObject(requestResult.data).getJSONObject("Data");
                    String Market = jt.getString("Market");
                    String AccountID = jt.getString("AccountID");
                    String MBAccountID = jt.getString("MBAccountID");
                    String ip = jt.getString("IP");

                    // commit writes synchronously, so all four values are stored before
                    // BindPhoneActivity is started; the IP value goes under the lowercase key ip.
                    Util.getSharedPreferences().edit().putString("Market",Market).putString("AccountID",AccountID)
                            .putString("MBAccountID",MBAccountID).putString("ip",ip).commit();
                    Intent it=new Intent(this,BindPhoneActivity.class);
                    // Extras come from the intent that opened this screen; getStringExtra returns
                    // null for a missing one, and that null is copied as is.
                    it.putExtra("phone", getIntent().getStringExtra("phone"));
                    it.putExtra("country_code", getIntent().getStringExtra("country_code"));
                    Bundle bundle=new Bundle();
                    // entry is a Serializable and travels in its own Bundle, merged into the
                    // intent by putExtras.
                    bundle.putSerializable("entry", getIntent().getSerializableExtra("entry"));
                    it.putExtras(bundle);
                    it.putExtra("pin", getIntent().getStringExtra("pin"));
                    // This activity is not finished here, so going back from BindPhoneActivity
                    // returns to this screen.
                    startActivity(it);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply gets the same generic error toast as a transport failure.
                    requestException(e);
                }
            }
    }

    @Override
    public void requestFailed(RequestResult requestResult) {
            // Codes 102 and 104 each get a dedicated message; every other code gets the same
            // generic message that requestException shows.
            switch (requestResult.errorCode) {
                case 102:
                    try {
                        CustomToast.makeText(this, R.string.cssaccountverify_login_error_4,Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 104:
                    try {
                        CustomToast.makeText(this, R.string.cssaccountverify_login_error_3,Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    try {
                        CustomToast.makeText(this, R.string.cssaccountverify_login_error_2,Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
    }

    @Override
    public void requestException(Exception ex) {
        try {
            // Shown for request exceptions and for the JSONException path of requestSuccess.
            CustomToast.makeText(this, R.string.cssaccountverify_login_error_2,Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //根据两个输入框文本长度来使button可用
    public void activeBtn(EditText editText, final EditText editText2, final Button button, final int minLength) {
        // Sets the starting clickable state and look from the current text, then attaches watchers
        // so later edits keep it in step; the first field must be longer than minLength, the
        // second merely non-empty.
        button.setClickable(false);
        if (editText.getText().toString().length() > minLength
                && editText2.getText().toString().length() > 0) {
            button.setClickable(true);
            //设置enable效果
            btn_verify.setTextColor(UIControl.createColorSelector(this, "common_btn_one_titlecolor", ""));
            UIControl.setViewBackGroundRes(button,
                    "btn_blue.xml",
                    "rate_btn_mouseout.webp",
                    "rate_btn_mouseover.webp");

        } else {
            button.setClickable(false);
            //设置disable效果
            btn_verify.setTextColor(getResources().getColor(R.color.common_threecolor));
            button.setBackgroundResource(R.drawable.open_service_check);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each edit of the account field recomputes its flag and enables the button only
                // if the password flag is already set; typing the 9th character with a password
                // present enables it, deleting back to 8 disables it.
                if (s.length() > minLength) {
                    editText_flag = true;
                    if (editText2_flag) {
                        button.setClickable(true);
                        //设置enable效果
                        btn_verify.setTextColor(UIControl.createColorSelector(CSSAccountVerifyActivity.this, "common_btn_one_titlecolor", ""));
                        UIControl.setViewBackGroundRes(button,
                                "btn_blue.xml",
                                "rate_btn_mouseout.webp",
                                "rate_btn_mouseover.webp");
                    } else {
                        button.setClickable(false);
                        //设置disable效果
                        btn_verify.setTextColor(getResources().getColor(R.color.common_threecolor));
                        button.setBackgroundResource(R.drawable.open_service_check);
                    }
                } else {
                    editText_flag = false;
                    button.setClickable(false);
                    //设置disable效果
                    btn_verify.setTextColor(getResources().getColor(R.color.common_threecolor));
                    button.setBackgroundResource(R.drawable.open_service_check);
                }
            }

            // Only onTextChanged drives the button state; the other two callbacks do nothing.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same as the account watcher: a non-empty password enables the button only if the
                // account flag is already true.
                if (s.length() > 0) {
                    editText2_flag = true;
                    if (editText_flag) {
                        button.setClickable(true);
                        //设置enable效果
                        btn_verify.setTextColor(UIControl.createColorSelector(CSSAccountVerifyActivity.this, "common_btn_one_titlecolor", ""));
                        UIControl.setViewBackGroundRes(button,
                                "btn_blue.xml",
                                "rate_btn_mouseout.webp",
                                "rate_btn_mouseover.webp");
                    } else {
                        button.setClickable(false);
                        //设置disable效果
                        btn_verify.setTextColor(getResources().getColor(R.color.common_threecolor));
                        button.setBackgroundResource(R.drawable.open_service_check);
                    }
                } else {
                    editText2_flag = false;
                    button.setClickable(false);
                    //设置disable效果
                    btn_verify.setTextColor(getResources().getColor(R.color.common_threecolor));
                    button.setBackgroundResource(R.drawable.open_service_check);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
}
