/*
 * Orders contacts by comparing their pinYinAll strings with case-sensitive String.compareTo; a
 * null pinYinAll on either side throws.
 */
package com.galrivio.softphone.t9.control;

import com.galrivio.softphone.t9.model.PhoneContact;

import java.util.Comparator;

class ContactSortCompare implements Comparator<PhoneContact> {
	@Override
	public int compare(PhoneContact PhoneContact1, PhoneContact PhoneContact2) {
		return PhoneContact1.getPinYinAll().compareTo(PhoneContact2.getPinYinAll());
	}
}
