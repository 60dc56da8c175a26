package com.galrivio.softphone.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager for a RecyclerView inside a ScrollView: the list measures all its
 * rows (LinearLayoutManager auto-measures a wrap_content list) and leaves vertical scrolling to
 * the ScrollView.
 */
public class AutoLinearManger extends LinearLayoutManager {

	public AutoLinearManger(Context context) {
		super(context, VERTICAL, false);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}
