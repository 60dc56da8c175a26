/*
 * Binds each cursor row to a filters_list_item row view by building a Filter from the row and
 * showing its text representation. The row's icon is then picked from the filter's action.
 */
package com.galrivio.softphone.ui.filters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.models.Filter;

public class AccountFiltersListAdapter extends ResourceCursorAdapter {
	
	public AccountFiltersListAdapter(Context context, Cursor c) {
		super(context, R.layout.filters_list_item, c, 0);

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		Filter filter = new Filter();
		filter.createFromDb(cursor);
		
		String matcher = filter.getRepresentation(context);
		
		TextView textView = (TextView) view.findViewById(R.id.line1);
		ImageView icon = (ImageView) view.findViewById(R.id.action_icon);
		
		textView.setText(matcher);
		// The same text serves as the icon's content description, so accessibility services
		// announce the filter rather than a bare image.
		icon.setContentDescription(matcher);
		
		// Only action 2 sets an image; other actions clear the icon.
		switch(filter.action) {
		case 2:
			icon.setImageResource(android.R.drawable.ic_menu_edit);
			break;
		default:
			// The drawable must be cleared explicitly because the adapter reuses row views, so a
			// recycled row would otherwise keep the edit icon of an earlier action-2 filter.
			icon.setImageDrawable(null);
			break;
		}
		
	}	

}
