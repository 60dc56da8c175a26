/*
 * A single tag cell used by IndexBar. It inflates R.layout.indexview into itself and shows the
 * constructor's tag string in tv_tag. It also carries an index that IndexBar.resetIndex() sets to
 * the cell's vertical pixel center, which the bar's hit test and selection tracking compare
 * against.
 */
package com.galrivio.softphone.view;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;

/**
 * IndexBar中的单个标签View
 * 
 */
public class IndexView extends RelativeLayout {
	private Context mContext = null;

	/** 标识需等分每个TextView的高度，该成员指的是当前TextView在整个ParentView下的index值 */
	private int index = 0;

	public TextView tvTag = null;

	public IndexView(Context context, String tag) {
		super(context);
		mContext = context;
		// Must precede setupViews, which reads the label text back through getTag().
		setTag(tag);
		setContentView(R.layout.indexview);
		setupViews();
	}

	public void setContentView(int layoutResID) {

		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The cast requires an Activity context.
		RelativeLayout layout = (RelativeLayout) ((Activity) mContext)
				.getLayoutInflater().inflate(layoutResID, null);
		this.addView(layout, layoutparams);
	}

	private void setupViews() {
		tvTag = (TextView) findViewById(R.id.tv_tag);
		tvTag.setText(getTag().toString());
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
