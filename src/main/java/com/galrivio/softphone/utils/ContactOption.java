package com.galrivio.softphone.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Opens the system contacts app to add or edit a contact, and deletes a contact.
 */
public class ContactOption {
	private Context mContext;

	public ContactOption(Context context) {
		this.mContext = context;
	}

	/** New contact holding this number. */
	public void addContent(String number) {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		mContext.startActivity(intent);
	}

	/** Picks an existing contact and adds this number to it. */
	public void addToExistContact(String number) {
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		mContext.startActivity(intent);
	}

	/** New empty contact. */
	public void addContact() {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		mContext.startActivity(intent);
	}

	public void editContact(String contactId) {
		Intent intent = new Intent(Intent.ACTION_EDIT, contactUri(contactId));
		mContext.startActivity(intent);
	}

	public void deleteContact(String contactId) {
		mContext.getContentResolver().delete(contactUri(contactId), null, null);
	}

	private Uri contactUri(String contactId) {
		return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
				Long.parseLong(contactId));
	}
}
