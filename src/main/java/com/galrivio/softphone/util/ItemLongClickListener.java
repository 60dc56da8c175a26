package com.galrivio.softphone.util;

import android.view.View;

/**
 * Long press on a message bubble in MessageDetailsAdapter.
 */
public interface ItemLongClickListener {
	void onItemLongClick(View view, int index);
}
