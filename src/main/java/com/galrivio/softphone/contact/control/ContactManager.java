/*
 * Loads contacts through ContactSearch at most once while a result is held: a call that finds the
 * cache empty queries and keeps the result, and calls made while the cache is non-empty get a new
 * empty list instead.
 */
package com.galrivio.softphone.contact.control;

import android.content.Context;

import com.galrivio.softphone.contact.model.PhoneContactReceiver;

import java.util.ArrayList;
import java.util.List;

public class ContactManager {
    private Context context;
    private List<PhoneContactReceiver> phoneContactReceivers = new ArrayList<PhoneContactReceiver>();

    public ContactManager(Context context) {
        this.context = context;
    }

    public List<PhoneContactReceiver> getUploadContacts() {
        if (phoneContactReceivers != null && phoneContactReceivers.size() == 0)
            phoneContactReceivers = ContactSearch.getContacts(context);
        else
            return new ArrayList<PhoneContactReceiver>();
        return phoneContactReceivers;
    }
}
