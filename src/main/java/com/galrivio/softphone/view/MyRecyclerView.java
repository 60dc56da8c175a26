/*
 * A RecyclerView that hands every touch event to a registered onTouchUtil before the normal
 * scrolling handling, so the host screen can react to list drags.
 */
package com.galrivio.softphone.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 
 *List控件上下滑动的回调
 *
 */
public class MyRecyclerView extends RecyclerView {

	public onTouchUtil util = null;

	public MyRecyclerView(Context context) {
		super(context);
	}

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A util must be set by setOnTouchUtil before touches arrive. The default handling still
		// decides whether the event is consumed.
		util.handlerOnTouch(ev);
		return super.onTouchEvent(ev);
	}

	/**
	 * 给主页给Listview设置touch事件
	 * 
	 * @param util
	 */
	public void setOnTouchUtil(onTouchUtil util) {
		this.util = util;
	}

	public interface onTouchUtil {
		void handlerOnTouch(MotionEvent ev);
	}
}
