/*
 * Builds a vertical strip of tag labels and reports which tag the finger is over. initialization()
 * adds one equally weighted IndexView per string to the inflated layout_index container. After
 * each layout pass, resetIndex() stores every view's vertical center in pixels as its index. The
 * touch listener on layout_index_touch maps the touch y to the view whose center band contains it.
 * Registered OnIndexBar callbacks get every touch together with that view, and onIndexChange only
 * when the resolved center differs from the stored one. initialization() must run before the first
 * layout or touch, because both read indexViews.
 */
package com.galrivio.softphone.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrivio.softphone.R;

import java.util.ArrayList;

public class IndexBar extends LinearLayout {
	/** 需要排序的方向 */
	public final int ORIENTATION = LinearLayout.VERTICAL;

	private Context mContext = null;
	private LinearLayout layoutIndex = null;
	private RelativeLayout layoutIndexTouch = null;

	/**
	 * IndexView数组，每个IndexView就是IndexBar中的每一个tag<br>
	 * 没有立即new数组的原因是我们不知道需要设置多少个IndexView
	 */
	private IndexView[] indexViews = null;

	/**
	 * 当前所在的IndexView
	 */
	private int currentIndexView = 0;

	/**
	 * Created lazily by registerCallback. Null means nobody registered, and both dispatch methods
	 * check for that before looping.
	 */
	private ArrayList<OnIndexBar> mCallbackList = null;

	/**
	 * Duplicates are not filtered, so a callback registered twice is invoked twice per event.
	 */
	public boolean registerCallback(OnIndexBar cb) {
		if (mCallbackList == null) {
			mCallbackList = new ArrayList<OnIndexBar>();
		}

		return this.mCallbackList.add(cb);
	}

	/**
	 * ArrayList.remove drops only the first matching registration.
	 */
	public boolean unregisterCallback(OnIndexBar cb) {
		return mCallbackList != null ? mCallbackList.remove(cb)
				: false;
	}

	private void onIndexBarTouch(IndexView view, MotionEvent event) {
		if (mCallbackList != null) {
			final int size = mCallbackList.size();
			for (int i = 0; i < size; i++) {
				mCallbackList.get(i).onIndexBarTouch(view, event);
			}
		}
	}

	private void onIndexChange(IndexView view) {
		if (mCallbackList != null) {
			final int size = mCallbackList.size();
			for (int i = 0; i < size; i++) {
				mCallbackList.get(i).onIndexChange(view);
			}
		}
	}

	/**
	 * 事件监听接口。<br>
	 * 如果需要监听IndexView的touch事件，调用IndexBar类里面注册接口registerCallback()来实现。
	 */
	public interface OnIndexBar {

		/**
		 * 在整个IndexBar的touch事件里面，onTouch方法无效<br>
		 * 需要改用该方法实现
		 */
		public void onIndexBarTouch(IndexView view, MotionEvent event);

		public void onIndexChange(IndexView view);
	}

	public IndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// The bar's own children exist only after this inflate, so setupViews must follow it to
		// find layout_index and layout_index_touch.
		setContentView(R.layout.indexbar);
		setupViews();
	}

	/**
	 * Inflates without a parent and adds the result filling this bar. The cast means the context
	 * must be an Activity.
	 */
	public void setContentView(int layoutResID) {
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout layout = (RelativeLayout) ((Activity) mContext)
				.getLayoutInflater().inflate(layoutResID, null);
		this.addView(layout, layoutparams);
	}

	/**
	 * 初始化界面资源
	 */
	private void setupViews() {
		layoutIndex = (LinearLayout) findViewById(R.id.layout_index);
		layoutIndex.setOrientation(ORIENTATION);
		layoutIndexTouch = (RelativeLayout) findViewById(R.id.layout_index_touch);
		// Touches are received by this inner layout rather than by IndexBar itself, which is why
		// callers use OnIndexBar instead of a touch listener on the bar.
		layoutIndexTouch.setOnTouchListener(layoutIndexTouchListener);
	}

	private OnTouchListener layoutIndexTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Coordinates are relative to layout_index_touch. Only y affects the lookup.
			IndexView newIndexView = getIndexView(x, y);

			if (newIndexView == null) {
				// When y lies outside every band, for example while dragging past the top or
				// bottom, the last selected view is reused so callbacks still get the event.
				// currentIndexView holds a center y, not an array position.
				newIndexView = getIndexView(currentIndexView);
			}

			if (newIndexView != null) {
				// 把事件传到回调函数
				onIndexBarTouch(newIndexView, event);

				// 有回调函数发现当前TextView发生了改变
				int index = newIndexView.getIndex();
				// currentIndexView starts at 0, while any view with positive height has a center
				// of at least 1, so the first touch on a tag always reports a change.
				if (index != currentIndexView) {
					onIndexChange(newIndexView);
					currentIndexView = index;
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
			}
			// Returning true consumes the gesture, so MOVE and UP events keep arriving here.
			return true;
		}
	};

	/**
	 * Searches for the view whose stored center equals the given value and returns null when none
	 * matches.
	 */
	private IndexView getIndexView(int index) {
		IndexView newIndexView = null;
		int size = indexViews.length;

		for (int i = 0; i < size; i++) {
			IndexView view = indexViews[i];
			if (view.getIndex() == index) {
				newIndexView = view;
				break;
			}
		}
		return newIndexView;
	}

	private IndexView getIndexView(float x, float y) {
		IndexView newIndexView = null;
		int size = indexViews.length;

		for (int i = 0; i < size; i++) {
			IndexView view = indexViews[i];
			// Each band is [center - h/2, center + h/2). With three 40px tags (centers 20, 60,
			// 100), y=45 falls in [40, 80) and selects the second tag, and y=120 matches none.
			if (view.getIndex() - view.getHeight() / 2 <= y
					&& y < view.getIndex() + view.getHeight() / 2) {
				newIndexView = view;
				break;
			}
		}
		return newIndexView;
	}

	public void initialization(String[] indexs) {
		int length = indexs.length;
		indexViews = new IndexView[length];
		for (int i = 0; i < length; i++) {
			IndexView indexView = new IndexView(mContext, indexs[i]);
			LayoutParams layoutparams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// With weight 1 every tag gets an equal share of the container height, but heights are
			// known only after layout, which is why centers are computed in resetIndex.
			layoutparams.weight = 1;
			layoutIndex.addView(indexView, layoutparams);
			indexViews[i] = indexView;
		}
	}

	/**
	 * Returns the pixel center of the last selected tag, not its position in the array.
	 */
	public int getCurrentIndexView() {
		return currentIndexView;
	}

	public IndexView[] getIndexViews() {
		return indexViews;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Recomputing after every layout keeps the stored centers in step with size changes.
		resetIndex();
	}

	/**
	 * Running sum of heights minus half the current height. For heights 40, 40 and 40, the sums
	 * are 40, 80 and 120, and the centers are 20, 60 and 100.
	 */
	public void resetIndex() {
		int index = 0;
		int length = indexViews.length;
		for (int i = 0; i < length; i++) {
			index += indexViews[i].getHeight();
			indexViews[i].setIndex(index - indexViews[i].getHeight() / 2);
		}
	}
}
