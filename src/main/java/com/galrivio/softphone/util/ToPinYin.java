package com.galrivio.softphone.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Spells contact names for the T9 and letter searches.
 * <p>
 * A name is cut into parts: each Chinese character is one part (its first pinyin reading, ü
 * written v), a run of ASCII letters is one part (split again where a small letter is followed
 * by a capital, so "JohnSmith" gives "john" and "smith"), and a run of digits is one part.
 * Anything else only separates parts. In a spelling every part starts with its head: a capital
 * letter, or the first digit of a digit part; the other letters are small. So "张三" spells
 * "ZhangSan" and its heads are at 0 and 5. Digits stand for themselves on the keypad.
 */
public class ToPinYin {

	private static final String CHINESE = "[\\u4e00-\\u9fa5]";

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * The parts of a name, each in small letters or digits. Digits that would follow a digit
	 * part join it, as a spelling cannot show a head between two digit parts.
	 */
	private static List<String> parts(String name) {
		List<String> parts = new ArrayList<String>();
		StringBuilder word = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean letter = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
			boolean digit = c >= '0' && c <= '9';
			if (word.length() > 0) {
				char last = word.charAt(word.length() - 1);
				boolean lastDigit = last >= '0' && last <= '9';
				boolean sameRun = (letter && !lastDigit && !(Character.isLowerCase(last) && Character.isUpperCase(c)))
						|| (digit && lastDigit);
				if (!sameRun) {
					addPart(parts, word.toString().toLowerCase(Locale.ENGLISH));
					word.setLength(0);
				}
			}
			if (letter || digit) {
				word.append(c);
			} else if (String.valueOf(c).matches(CHINESE)) {
				String pinyin = firstPinyin(c);
				if (pinyin != null) {
					addPart(parts, pinyin);
				}
			}
		}
		if (word.length() > 0) {
			addPart(parts, word.toString().toLowerCase(Locale.ENGLISH));
		}
		return parts;
	}

	private static void addPart(List<String> parts, String part) {
		int last = parts.size() - 1;
		if (last >= 0 && isNumeric(part) && Character.isDigit(parts.get(last).charAt(0))) {
			parts.set(last, parts.get(last) + part);
		} else {
			parts.add(part);
		}
	}

	private static String firstPinyin(char c) {
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (pinyins != null && pinyins.length > 0) {
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String head(String part) {
		return Character.toUpperCase(part.charAt(0)) + part.substring(1);
	}

	private static String spell(String name, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts(name)) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(head(part));
		}
		return sb.toString();
	}

	/** Whole spelling, parts separated by spaces: "张三" gives "Zhang San". */
	public static String converterToSpellWithHeader(String name) {
		return spell(name, " ");
	}

	/** Whole spelling, parts joined: "张三" gives "ZhangSan". */
	public static String converterToSpellWithHeaders(String name) {
		return spell(name, "");
	}

	/** First letters in small letters: "张三" gives "zs". */
	public static String converterToFirstSpell(String name) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts(name)) {
			sb.append(part.charAt(0));
		}
		return sb.toString();
	}

	/** First letters in capitals: "张三" gives "ZS". */
	public static String converterToFirstSpellLetter(String name) {
		return converterToFirstSpell(name).toUpperCase(Locale.ENGLISH);
	}

	/**
	 * Keypad digits of the first letters of a name of two or more parts ("John Smith" gives
	 * "57"); null for a name of one part or none.
	 */
	public static String splitEnglishStringName(String name) {
		List<String> parts = parts(name);
		if (parts.size() < 2) {
			return null;
		}
		return getNameNum(converterToFirstSpell(name));
	}

	/**
	 * Keeps ASCII letters, digits and Chinese characters; anything else becomes a space, so the
	 * parts of the name stay as they were.
	 */
	public static String handleSuperSpecialSybol(String str) {
		return str.replaceAll("[^A-Za-z0-9\\u4e00-\\u9fa5]", " ");
	}

	/** Drops symbols and punctuation: keeps letters of any script, digits and spaces. */
	public static String handleSpecialSymbol(String str) {
		return str.replaceAll("[^\\p{L}\\p{Nd} ]", "");
	}

	/** True when the text holds a Chinese character. */
	public static boolean isChineseByREG(String str) {
		return str.matches(".*" + CHINESE + ".*");
	}

	/** True when the text is digits only. */
	public static boolean isNumeric(String str) {
		return str.matches("[0-9]+");
	}

	/**
	 * Keypad digits of letters and digits ("zhang" gives "94264"); null when the text holds
	 * anything else.
	 */
	public static String getNameNum(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = Character.toLowerCase(str.charAt(i));
			if (c >= '0' && c <= '9') {
				sb.append(c);
			} else if (c >= 'a' && c <= 'z') {
				sb.append("22233344455566677778889999".charAt(c - 'a'));
			} else {
				return null;
			}
		}
		return sb.toString();
	}

	/** Positions of the heads in a spelling, spaces not counted. */
	public static Integer[] getArrayPositions(String spell) {
		String s = spell.replace(" ", "");
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean digit = c >= '0' && c <= '9';
			if (Character.isUpperCase(c) || (digit && (i == 0 || !Character.isDigit(s.charAt(i - 1))))) {
				positions.add(i);
			}
		}
		return positions.toArray(new Integer[positions.size()]);
	}

	/** The head positions as text: "ZhangSan" gives "0,5". */
	public static String getPositions(String spell) {
		StringBuilder sb = new StringBuilder();
		for (Integer position : getArrayPositions(spell)) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(position);
		}
		return sb.toString();
	}

	/**
	 * Keypad digits of the spelling from each head to the end: "ZhangSan" gives "94264726" and
	 * "726".
	 */
	public static List<String> getFullLettersTrans(String spell) {
		String s = spell.replace(" ", "");
		List<String> trans = new ArrayList<String>();
		for (Integer position : getArrayPositions(s)) {
			trans.add(getNameNum(s.substring(position).toLowerCase(Locale.ENGLISH)));
		}
		return trans;
	}

	/**
	 * For each entry of getFullLettersTrans, the number of parts (first letters) it spans:
	 * "张三" gives 2 and 1.
	 */
	public static Integer[] getFistLetterLength(String name) {
		int count = parts(name).size();
		Integer[] lengths = new Integer[count];
		for (int i = 0; i < count; i++) {
			lengths[i] = count - i;
		}
		return lengths;
	}

	/**
	 * The parts of a name ("zhang", "san"), followed by one more element: its first letters
	 * ("zs").
	 */
	public static List<String> getNameGroup(String name) {
		List<String> group = parts(name);
		group.add(converterToFirstSpell(name));
		return group;
	}

	/** First letter of the first pinyin reading of a Chinese character; '1' when it has none. */
	public static char convertFirstPolyphones(char c) {
		String pinyin = firstPinyin(c);
		return pinyin == null ? '1' : pinyin.charAt(0);
	}
}
