package com.galrivio.softphone.entity;

/**
 * Base of the items shown in lists indexed by letter (countries, contacts); PinyinComparator
 * sorts them by getFirstLetter().
 */
public abstract class listViewItemsHoler {
	public abstract String getFirstLetter();
}
