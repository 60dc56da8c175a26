/*
 * Shows the result screen after a number is acquired. initView fills three text lines from intent
 * extras, and a bottom share panel slides in and out. Tapping share shows the panel and enables
 * its buttons, while cancel plays the exit animation and disables them when it ends. SMS and email
 * sharing each log a "vDID_share" event. Both the done button and the back key start
 * SettingActivity and then MyAccountActivity.
 */
package com.galrivio.softphone.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.util.Flurry;
import com.galrivio.softphone.util.ShareByDeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class BuyVDIDSuccess extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private TextView content1;
    private TextView content2;
    private TextView content3;
    private RelativeLayout share;
    private ImageButton smsShare;
    private ImageButton emailShare;
    private Button cancle;

    private LinearLayout shareLayout;

    private Animation mPushIn;
    private Animation mPushOut;
    private String countryName;
    private String selectNumber;
    private String nationCode;

    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.number_acquired);
        initView();
    }

    public void initView() {
        Intent intent = this.getIntent();
        selectNumber = intent.getStringExtra("selectNumber");
        countryName = intent.getStringExtra("countryName");
        type = intent.getStringExtra("type");
        nationCode = intent.getStringExtra("nationCode");
        title = (TextView) this.findViewById(R.id.title_name);
        title.setText(R.string.number_aquired_title);
        // The back arrow is hidden and the done button shown, so leaving through the title bar
        // goes through done().
        findViewById(R.id.back).setVisibility(View.GONE);
        findViewById(R.id.done).setVisibility(View.VISIBLE);
        content1 = (TextView) this.findViewById(R.id.content1);
        content2 = (TextView) this.findViewById(R.id.content2);
        content3 = (TextView) this.findViewById(R.id.content3);

        share = (RelativeLayout) this.findViewById(R.id.share);
        share.setOnClickListener(this);
        smsShare = (ImageButton) this.findViewById(R.id.sms_share);
        smsShare.setOnClickListener(this);
        emailShare = (ImageButton) this.findViewById(R.id.email_share);
        emailShare.setOnClickListener(this);
        cancle = (Button) this.findViewById(R.id.cancle_share);
        cancle.setOnClickListener(this);

        shareLayout = (LinearLayout) this.findViewById(R.id.share_layout);
        mPushIn = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        mPushOut = AnimationUtils.loadAnimation(this, R.anim.bottom_out);

        // The first line is parsed as HTML, so markup inside the string resource takes effect;
        // countryName and selectNumber fill its two placeholders.
        content1.setText(Html.fromHtml(String.format(getString(R.string.number_aquired_content2),
                countryName, selectNumber)));
        // 设置第二行的内容
        content2.setText(String.format(getString(R.string.number_aquired_content3),
                countryName,countryName));

        StringBuffer sb = new StringBuffer();

        // The drawable resource id is written into the img source as a decimal number, and
        // getImageGetterInstance parses it back to draw the icon inline.
        sb.append(getString(R.string.number_aquired_content5)).append("<img src='")
                .append(R.drawable.icon_share).append("'/>").append(String
                .format(getString(R.string.number_aquired_content4),
                        countryName));
        // 设置第三行的内容
        content3.setText(Html.fromHtml(sb.toString(), getImageGetterInstance(),
                null));
    }
    /**
     * Turns an img source back into a drawable, so the source must be an integer resource id or
     * parseInt throws. The height is fixed at 50 and the width keeps the aspect ratio: an icon of
     * 120 by 80 gives a multiple of 1.5 and bounds of 75 by 50.
     */
    public Html.ImageGetter getImageGetterInstance() {
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @SuppressWarnings("deprecation")
            public Drawable getDrawable(String source) {
                Drawable drawable;
                int resourceId = Integer.parseInt(source);
                drawable = getResources().getDrawable(resourceId);
                float multiple = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
                drawable.setBounds(0, 0, (int) (50 * multiple), 50);
                return drawable;
            }
        };
        return imgGetter;
    }

    public void back(View view) {
        finish();
    }

    /**
     * The same intent, with FLAG_ACTIVITY_CLEAR_TOP, is reused for both starts, with
     * SettingActivity launched first and MyAccountActivity last; this screen itself is not
     * finished here.
     */
    public void done(View view) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, SettingActivity.class);
        startActivity(intent);
        intent.setClass(this, MyAccountActivity.class);
        startActivity(intent);
    }

    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.share:

                // The buttons take clicks only while the panel is shown, and the cancel path turns
                // them off again.
                shareLayout.setVisibility(View.VISIBLE);
                shareLayout.startAnimation(mPushIn);

                cancle.setClickable(true);
                smsShare.setClickable(true);
                emailShare.setClickable(true);

                break;

            case R.id.cancle_share:
                shareLayout.startAnimation(mPushOut);
                // The listener is attached right after the exit animation starts. When the
                // animation ends, the panel is hidden and all three buttons stop taking clicks; v
                // is the cancel button here.
                mPushOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        shareLayout.setVisibility(View.GONE);

                        v.setClickable(false);
                        smsShare.setClickable(false);
                        emailShare.setClickable(false);
                    }
                });
                break;

            case R.id.sms_share:
                // Sharing starts with empty message text, and the logged event records the
                // channel.
                ShareByDeviceUtil.shareBySMS(this, "");
                setShareTypeFlurry("SMS");
                break;

            case R.id.email_share:
                ShareByDeviceUtil.shareByEmail(this, "", "");
                setShareTypeFlurry("email");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key runs done instead of just finishing this screen.
        done(null);
    }

    public void setShareTypeFlurry(String type){
        // The event carries the app-wide MyApplication.userNum along with the channel name.
        Map<String, String> reviewrate = new HashMap<String, String>();
        reviewrate.put("userNum", MyApplication.userNum);
        reviewrate.put("shareType", type);
        Flurry.logEvent("vDID_share", reviewrate);
    }
}
