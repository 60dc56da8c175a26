package com.galrivio.softphone.view;

import android.content.Context;
import android.util.AttributeSet;

import com.galrivio.softphone.contact.view.ContactsLettersListView;

/**
 * The A-Z side index of the country list: the same view as the contacts' index, under the name
 * the country screen uses (its OnTouchingLetterChangedListener is the inherited one).
 */
public class contactsLetterListView extends ContactsLettersListView {

	public contactsLetterListView(Context context) {
		super(context);
	}

	public contactsLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public contactsLetterListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
}
