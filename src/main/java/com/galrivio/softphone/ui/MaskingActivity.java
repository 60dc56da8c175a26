/*
 * Shows a full-screen overlay of keypad guide images, one per tap. mask_page 0 starts the
 * sequence; any other value, including the default of 10 when the extra is missing, draws nothing.
 * Each tap on the layout increases Click_num and redraws. Images 0 to 2 are chosen by the saved
 * language, and image 1 also by market. When the count passes the last image, keypad_mask is
 * stored as false and the activity closes.
 */
package com.galrivio.softphone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.galrivio.softphone.R;
import com.galrivio.softphone.util.Util;

public class MaskingActivity extends BaseActivity implements
        View.OnClickListener {
    LinearLayout mask_layout;

    /**
     * Index of the image on screen; starts at 0 and grows by one per tap.
     */
    int Click_num = 0;
    int mask_page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mask);
        initView();
        Intent intent = getIntent();
        // Read after initView so that initMask can draw on mask_layout.
        mask_page = intent.getIntExtra("mask_page", 10);
        initMask();
    }

    public void initView() {
        mask_layout = (LinearLayout) findViewById(R.id.mask_layout);
        mask_layout.setOnClickListener(this);
    }

    public void initMask() {
        // With any other mask_page, taps only increase the counter and the activity is never
        // finished here.
        if (mask_page == 0) {
            initImageByLanguage(Click_num);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mask_layout:
                Click_num++;
                initMask();
                break;
            default:
                break;
        }
    }

    // 根据语言展示
    public void initImageByLanguage(int number) {
        // ch and cht pick their own image sets; any other value, including an empty one, uses the
        // default set.
        String language = Util.getSharedPreferences_sim().getString(
                "changelanguage", "");
        switch (number) {
            case 0:
                if (language.equals("ch")) {
                    mask_layout
                            .setBackgroundResource(R.drawable.keypad_mask_ch_1);
                } else if (language.equals("cht")) {
                    mask_layout
                            .setBackgroundResource(R.drawable.keypad_mask_cht_1);
                } else {
                    mask_layout.setBackgroundResource(R.drawable.keypad_mask_1);
                }
                break;
            case 1:
                if (language.equals("ch")) {
                    // A market name containing sg selects the alternate second image.
                    if (Util.getSharedPreferences().getString(
                            "account_marketName", "").contains("sg")) {
                        mask_layout
                                .setBackgroundResource(R.drawable.keypad_mask_ch_4);
                    } else {
                        mask_layout
                                .setBackgroundResource(R.drawable.keypad_mask_ch_2);
                    }
                } else if (language.equals("cht")) {
                    mask_layout
                            .setBackgroundResource(R.drawable.keypad_mask_cht_2);
                } else {
                    if (Util.getSharedPreferences().getString(
                            "account_marketName", "").contains("sg")) {
                        mask_layout
                                .setBackgroundResource(R.drawable.keypad_mask_4);
                    } else {
                        mask_layout
                                .setBackgroundResource(R.drawable.keypad_mask_2);
                    }
                }
                break;
            case 2:
                if (language.equals("ch")) {
                    mask_layout
                            .setBackgroundResource(R.drawable.keypad_mask_ch_3);
                } else if (language.equals("cht")) {
                    mask_layout
                            .setBackgroundResource(R.drawable.keypad_mask_cht_3);
                } else {
                    mask_layout.setBackgroundResource(R.drawable.keypad_mask_3);
                }
                break;

            // Reached on the fourth tap, when Click_num is 3: clears the keypad_mask flag in the
            // SIM preferences and closes the overlay.
            default:
                Util.getSharedPreferences_sim().edit()
                        .putBoolean("keypad_mask", false).commit();
                finish();
                break;
        }

    }
}
