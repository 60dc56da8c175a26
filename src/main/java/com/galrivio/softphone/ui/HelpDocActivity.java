/*
 * Shows the help page in a WebView inside a skinned screen with a back button. initView applies
 * skin backgrounds through UIControl, picks the help address from the stored market name, and
 * loads it with caching off and JavaScript on. The WebViewClient keeps link navigation inside the
 * view and shows a wait dialog from page start to page finish. onDestroy dismisses any dialog
 * still showing and then clears UIControl's cache for the skinned views.
 */
package com.galrivio.softphone.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.MyProgressDialog;

public class HelpDocActivity extends BaseActivity implements OnClickListener {

    private WebView wv;

    private ImageView back;

    private TextView title;

    private RelativeLayout titlebg;

    private String url;

    private MyProgressDialog dialog;

    private LinearLayout help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpdoc_activity);
        initView();
    }

    private void initView() {
        help = (LinearLayout) findViewById(R.id.help);
        // UIControl.setViewBackGroundRes takes asset file names; the back image later gets a
        // selector file plus two state images instead of a single background.
        UIControl.setViewBackGroundRes(help, "bg_public_white.webp", null, null);
        titlebg = (RelativeLayout) findViewById(R.id.titlebg);
        UIControl.setViewBackGroundRes(titlebg, "bg_navbar.webp", null, null);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.help);
        UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp",
                "btn_top_left_mouseover_1.webp");
        title.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));
        wv = (WebView) findViewById(R.id.help_infor);
        UIControl.setViewBackGroundRes(wv, "bg_public_white.webp", null, null);
        // A stored account_marketName containing "kr" selects the fixed help page. A missing value
        // reads as "", which falls through to R.string.help_url.
        if (Util.getSharedPreferences().getString("account_marketName", "").contains("kr")) {
        	url = "http://www.help-portal.example/bb/app_terms/help/help_uskr_kr.htm";
		} else {
			url = getResources().getString(R.string.help_url);
		}
        // With LOAD_NO_CACHE, every opening fetches the page afresh instead of reusing a stored
        // copy.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the wait dialog that onPageStarted created for this load.
                dialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new wait dialog is created on every page start. The field keeps only the
                // latest one, so any earlier one is dismissed first.
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = Util.showWaitDialog(HelpDocActivity.this, true);
            }
        });
        // JavaScript is enabled before loadUrl so scripts already run on the first page.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving its window; the skin
        // cache is cleared only after teardown.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
        UIControl.clearCache(titlebg, back,help, wv);
    }

    @Override
    public void onClick(View v) {
        // Only the back image registers this listener, so the other views never reach here.
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
