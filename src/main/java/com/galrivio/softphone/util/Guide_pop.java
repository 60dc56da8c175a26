/*
 * Shows a full-screen guide popup under the given anchor view and steps through it on taps. The
 * first tap dismisses the popup, swaps its background and shows it again. The second tap only
 * dismisses it, since clicknum stops at 1.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.galrivio.softphone.R;

public class Guide_pop {
	private PopupWindow window;
	private View view;
	private View lay;
	private Context context;
	private int clicknum;// 由于图片处于同一界面，空间有限，设置一个计数器进行副层界面显示

	public Guide_pop(Context context, View lay) {
		super();
		this.context = context;
		this.lay = lay;
		clicknum = 0;
		view = LayoutInflater.from(context).inflate(R.layout.guide_popupwindow,
				null);
		// Width and height of -1 make the popup match its parent's size.
		window = new PopupWindow(view, -1, -1);
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		window.setAnimationStyle(R.style.popwindow_anim);
		popClick();
	}

	public void popShow() {
		// 显示窗口
		window.showAsDropDown(lay, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	private void popMis() {
		window.dismiss();
	}

	private void popClick() {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMis();
				if (clicknum == 0) {
					view.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.bg_loading));
					clicknum++;
					popShow();
				}
			}
		});
	}

}
