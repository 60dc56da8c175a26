package com.galrivio.softphone.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galrivio.softphone.utils.DialerLog;

/**
 * Vertical LinearLayoutManager of the message and voicemail lists. Those lists grow by paging and
 * announce the new rows with a fixed count (FragmentMessage adds a page and notifies 10 rows), so
 * a layout pass can find the adapter out of step with the notified changes; the
 * IndexOutOfBoundsException RecyclerView throws then is logged and the pass skipped instead of
 * ending the app.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

	public CustomLinearLayoutManager(Context context) {
		super(context);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler,
			RecyclerView.State state) {
		try {
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			DialerLog.e("CustomLinearLayoutManager", "inconsistent adapter: " + e.getMessage());
		}
	}
}
