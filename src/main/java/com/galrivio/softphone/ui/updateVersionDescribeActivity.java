/*
 * Shows a one-page update notice in a ViewPager whose only page is the inflated clickView, with
 * its indicator images, checkboxes and labels hidden. Pressing the page's button opens a wait
 * dialog and reapplies a language chosen from the current locale. It then saves the app's version
 * code in the "versioncode" preferences and finishes the activity. The dialog is kept in a field
 * so that onDestroy can dismiss it if it is still showing.
 */
package com.galrivio.softphone.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.util.GuideAdapter;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.Locale;

public class updateVersionDescribeActivity extends BaseActivity {
    private ViewPager vp;
    private Button btn;
    private ArrayList<View> list;
    private ImageView img01;
    private ImageView img02;
    private ImageView img03;
    private ImageView img04;
    private CheckBox cb01;
    private CheckBox cb02;
    private boolean cb1Choose;
    private boolean cb2Choose;
    private TextView tv01;
    private TextView tv02;
    /**
     * Null until the button is clicked.
     */
    MyProgressDialog dialog;
    /**
     * Captured in init so that the click handler can read config.locale and pass both objects to
     * LanguageActivity.changeLanguage.
     */
    Resources res;
    Configuration config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        init();
    }

    /**
     * Must run after setContentView, because the guide_01 to guide_04 images are looked up in the
     * activity's layout. The button, checkboxes and labels come from the separately inflated
     * clickView.
     */
    public void init() {
        res = getResources();
        config = res.getConfiguration();
        vp = (ViewPager) findViewById(R.id.guide_viewpager);
        list = new ArrayList<>();
        getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(this);
        View vp03View = inflater.inflate(R.layout.activity_guide_vp03, null);
        View clickView = inflater.inflate(R.layout.activity_guide_vp_click, null);
        ((ImageView) vp03View.findViewById(R.id.welcome3)).setBackgroundResource(R.drawable.bg_calling);
        clickView.setBackgroundResource(R.drawable.img_update_1);
        img01 = (ImageView) findViewById(R.id.guide_01);
        img02 = (ImageView) findViewById(R.id.guide_02);
        img03 = (ImageView) findViewById(R.id.guide_03);
        img04 = (ImageView) findViewById(R.id.guide_04);
        btn = (Button) clickView.findViewById(R.id.vp_btn);
        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_all_green));
        btn.setTextColor(getResources().getColor(R.color.white));
        // The list handed to the adapter holds a single page, clickView, so these page indicators
        // are hidden.
        img01.setVisibility(View.GONE);
        img02.setVisibility(View.GONE);
        img03.setVisibility(View.GONE);
        img04.setVisibility(View.GONE);
        cb01 = (CheckBox) clickView.findViewById(R.id.noothercall);
        // INVISIBLE rather than GONE keeps the space of the checkboxes and their labels in the
        // page layout, so the remaining views keep their positions.
        cb01.setVisibility(View.INVISIBLE);
        cb02 = (CheckBox) clickView.findViewById(R.id.iagree);
        cb02.setVisibility(View.INVISIBLE);
        tv01 = (TextView) clickView.findViewById(R.id.noothercall_text);
        tv01.setVisibility(View.INVISIBLE);
        tv02 = (TextView) clickView.findViewById(R.id.iagree_text);
        tv02.setVisibility(View.INVISIBLE);
        list.add(clickView);
        GuideAdapter adapter = new GuideAdapter(list);
        vp.setAdapter(adapter);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = Util.showWaitDialog(updateVersionDescribeActivity.this, true);
                // Locale.equals compares language, country and variant. For example, zh_CN maps to
                // "ch", zh_TW to "cht" and ko_KR to "ko". A bare "zh" locale with no country, or
                // fr_FR, falls through to "en".
                if (config.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                    LanguageActivity.changeLanguage(updateVersionDescribeActivity.this, res, config, "ch",
                            new Handler());
                } else if (config.locale.equals(Locale.TRADITIONAL_CHINESE)) {
                    LanguageActivity.changeLanguage(updateVersionDescribeActivity.this, res, config, "cht",
                            new Handler());
                } else if (config.locale.equals(Locale.KOREA)) {
                    LanguageActivity.changeLanguage(updateVersionDescribeActivity.this, res, config, "ko",
                            new Handler());
                } else {
                    LanguageActivity.changeLanguage(updateVersionDescribeActivity.this, res, config, "en",
                            new Handler());
                }
                // Stores the running app's version code under "vcode". commit writes it
                // synchronously, so the value is saved before finish closes the activity.
                SharedPreferences sp_count = getSharedPreferences("versioncode", Context.MODE_PRIVATE);
                Editor edit = sp_count.edit();
                edit.putInt("vcode", Util.getVersionCode(updateVersionDescribeActivity.this));
                edit.commit();

                finish();
            }
        });

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Index 0 darkens img03 and index 1 darkens img04, with the other image set white.
                // Any other index leaves both unchanged.
                if (arg0 == 0) {
                    img03.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_black));
                    img04.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_white));
                } else if (arg0 == 1) {
                    img03.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_white));
                    img04.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomtab_bot_black));
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the activity is destroyed before the button was
        // ever pressed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
