/*
 * Shows the About screen: init applies skin backgrounds and text colors to the views in
 * about_layout and wires three buttons. Back finishes the activity, the check-update button opens
 * this package's store listing, and the guide button starts GuideActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. onDestroy hands three skinned views back to UIControl.clearCache.
 */
package com.galrivio.softphone.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.ui.BaseActivity;
import com.galrivio.softphone.ui.GuideActivity;
import com.galrivio.softphone.ui.MyApplication;

public class FragmentVersionActivity extends BaseActivity {

	private TextView version,title;
	private ImageView back, line, about_bar, banben_img;
	private RelativeLayout titlebg;
	private LinearLayout versionlayout;
	private TextView version_content;
	private TextView versin_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		init();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only these three views are passed to clearCache.
		UIControl.clearCache(versionlayout, titlebg, back);
	}
	private void init() {

		versionlayout=(LinearLayout) this.findViewById(R.id.versionlayout);
		UIControl.setViewBackGroundRes(versionlayout,
				"bg_public_white.webp", null, null);

		titlebg = (RelativeLayout) this.findViewById(R.id.top_layout);
		UIControl.setViewBackGroundRes(titlebg, "bg_navbar.webp", null,
				null);

		back = (ImageView) this.findViewById(R.id.mine_return);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentVersionActivity.this.finish();

			}
		});

		UIControl.setViewBackGroundRes(back, "back_view.xml",
				"btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");

		title=(TextView) this.findViewById(R.id.title);
		title.setText(R.string.setting_about);
		title.setTextColor(UIControl.createColorSelector(this,
				"common_navbar_title", ""));
		Button guide=(Button)this.findViewById(R.id.about_guide);
		Button checkupdate=(Button)this.findViewById(R.id.checkupdate);
		checkupdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The store link is built from this app's own package name, taken from
				// MyApplication.baseContext, so it follows whatever package the build uses.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MyApplication.baseContext.getPackageName()));
				FragmentVersionActivity.this.startActivity(intent);
			}
		});
		UIControl.setViewBackGroundRes(checkupdate,
				"btn_all_green.xml", "btn_public_mouseout_1.webp",
				"btn_public_mouseover_1.webp");
		guide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(FragmentVersionActivity.this,GuideActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP means that if GuideActivity is already in the task, the
				// activities above it are closed instead of a second copy being stacked on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				FragmentVersionActivity.this.startActivity(intent);
				
			}
		});

		line = (ImageView) this.findViewById(R.id.line);
		UIControl.setViewBackGroundRes(line,
				"line_pop_gray.webp", null, null);
		about_bar = (ImageView) this.findViewById(R.id.about_bar);
		UIControl.setViewBackGroundRes(about_bar,
				"img_update.webp", null, null);
		banben_img = (ImageView) this.findViewById(R.id.banben_img);
		UIControl.setViewBackGroundRes(banben_img,
				"icon_update.webp", null, null);

		version = (TextView) this.findViewById(R.id.version);
		// The version caption uses common_twocolor and the version name uses common_threecolor,
		// matching the label and value colors on the More screen.
		version.setTextColor(UIControl.createColorSelector(this,
				"common_twocolor", ""));
		versin_name = (TextView) this.findViewById(R.id.versin_name);
		versin_name.setTextColor(UIControl.createColorSelector(this,
				"common_threecolor", ""));
		version_content = (TextView) this.findViewById(R.id.version_content);
		version_content.setTextColor(UIControl.createColorSelector(this,
				"common_twocolor", ""));
		
	}

}
