/*
 * Integer codes that a contact's matchType and matchTypes hold to tell the adapter which text
 * matched, plus mutable string settings for the search modes, all "1" except orderSearch "2".
 */
package com.galrivio.softphone.t9.model;

/**
 * 匹配类型
 *
 */
public class MatchType {
	public final static int none = 0; // 0:无匹配

	public final static int number = 1;// 号码匹配

	public final static int pinyinAll = 2;// 全拼匹配

	public final static int pinyinSimple = 3;// 简拼匹配

	public final static int nameAll = 4;

	public final static int pinyinAllAndNumber = 5;// 全拼与号码都匹配

	public static String simplePinYinSearch = "1";// 简拼的匹配的方式

	public static String allPinYinSearch = "1";// 全拼的匹配的方式

	public static String numberSearch = "1";// 号码的匹配的方式

	public static String orderSearch = "2";// 按序匹配

}
