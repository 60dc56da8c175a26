/*
 * Describes one country as a list item: its name, a country code and a nation code, plus a section
 * letter worked out once in the constructor. getAlpha2 turns the first character of a name into an
 * uppercase Latin letter, a pinyin initial for Chinese, a Korean initial consonant for Hangul, or
 * "#" for anything else.
 */
package com.galrivio.softphone.entity;

import java.util.Locale;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 国籍区码 值 实体类
 */
public class Country  extends listViewItemsHoler{
	/** 国籍 名称*/
	private String countryName;
	/** 国籍 代码 */
	private String countryCode;
	/** 国籍区码 */
	private String nationCode;
	
	/** 第一个字母 统一到大写 */
	private String firstLetter; 
	/**
	 * Set to the country name unchanged.
	 */
	private String fullLetter;
	
	@Override
	public String getFirstLetter() {
		return firstLetter;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public String getFullLetter() {
		return fullLetter;
	}
	
	
	public Country(String countryName, String countryCode, String nationCode) {
		super();
		this.countryName = countryName;
		this.countryCode = countryCode;
		this.nationCode = nationCode;
		
		// If the pinyin lookup throws, firstLetter and fullLetter both stay null, because
		// fullLetter is assigned only after getAlpha2 returns.
		try {
			firstLetter = getAlpha2(countryName, null);
			fullLetter = countryName;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
	
	}
	
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	
	public String getCountryName() {
		return countryName;
	}
	
		
	public String getNationCode() {
		return nationCode;
	}
	
	public void setNationCode(String nationCode) {
		this.nationCode = nationCode;
	}
	
	

	/**
	 * When the second argument is non-null, it replaces the pinyin4j lookup for Chinese
	 * characters; the constructor passes null, so the library result is used.
	 */
	public static String getAlpha2(String c,String[] pinyinStrings) throws BadHanyuPinyinOutputFormatCombination{
		if (c == null) return "#";
		if(c.equals("") || c.trim().length()<=0)return "#";
		// Leading spaces are skipped, so " abc" yields "A".
		int o = c.trim().codePointAt(0);
		char oc = c.trim().charAt(0);

		// Digits, punctuation and other non-letters fall through to "#".
		if (Character.isLetter(o)) {
			if (!isLetter(o)) {
				if (Pattern.matches("[\\u4e00-\\u9fa5]", ""+oc)) { //是否有中文
					String[] list = PinyinHelper.toHanyuPinyinStringArray(oc);
					// Takes the first character of the first pinyin reading, so a character whose
					// first reading starts with b gives "B".
					return ""+Character.toUpperCase((pinyinStrings != null ? pinyinStrings : list)[0].charAt(0));
				}else if (Pattern.matches("[\\uac00-\\ud7ff]", ""+oc)) { //是否有韩文
					// Each branch covers a half-open band of consecutive code values and returns
					// the jamo written beside it; 0xac00, the lowest value tested, falls in this
					// first band and returns "ㄱ".
					if (oc >= 0xac00 && oc < 0xb098) { //ㄱ
						return "ㄱ";
					}else if (oc >= 0xb098 && oc < 0xb2e4) { //ㄴ
						return "ㄴ";
					}else if (oc >= 0xb2e4 && oc < 0xb77c) { //ㄷ
						return "ㄷ";
					}else if (oc >= 0xb77c && oc < 0xb9c8) { //ㄹ
						return "ㄹ";
					}else if (oc >= 0xb9c8 && oc < 0xbc14) { //ㅁ
						return "ㅁ";
					}else if (oc >= 0xbc14 && oc < 0xc0ac) { //ㅂ
						return "ㅂ";
					}else if (oc >= 0xc0ac && oc < 0xc544) { //ㅅ
						return "ㅅ";
					}else if (oc >= 0xc544 && oc < 0xc790) { //ㅇ
						return "ㅇ";
					}else if (oc >= 0xc790 && oc < 0xcc28) { //ㅈ
						return "ㅈ";
					}else if (oc >= 0xcc28 && oc < 0xce74) { //ㅊ
						return "ㅊ";
					}else if (oc >= 0xce74 && oc < 0xd0c0) { //ㅋ
						return "ㅋ";
					}else if (oc >= 0xd0c0 && oc < 0xd30c) { //ㅌ
						return "ㅌ";
					}else if (oc >= 0xd30c && oc < 0xd558) { //ㅍ
						return "ㅍ";
					}else{ //ㅎ
						return "ㅎ";
					}
				}else {
					return "#";
				}
			} else if (Pattern.compile("^[A-Za-z]+$").matcher("" + oc).matches()) {
				return ("" + oc).toUpperCase(Locale.getDefault());
			}else {
				return "#";
			}
		} else {
			return "#";
		}

	}
	
	/**
	 * True only for the ASCII letters a-z (97-122) and A-Z (65-90), which getAlpha2 uppercases
	 * with the default locale.
	 */
	private static boolean isLetter(int o) {
		return (o >= 97 && o <= 122) || (o >= 65 && o <= 90);
	}
}
