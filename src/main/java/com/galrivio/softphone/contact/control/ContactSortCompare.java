/*
 * Orders contacts by full spell, upper-cased on both sides so case is ignored, using String's
 * code-unit comparison; a null full spell throws.
 */
package com.galrivio.softphone.contact.control;

import com.galrivio.softphone.contact.model.PhoneContactReceiver;

import java.util.Comparator;

class ContactSortCompare implements Comparator<PhoneContactReceiver> {
    @Override
    public int compare(PhoneContactReceiver first, PhoneContactReceiver second) {
        String fs1 = first.getFullSpell().toUpperCase();
        String fs2 = second.getFullSpell().toUpperCase();
        return fs1.compareTo(fs2);
    }
}
