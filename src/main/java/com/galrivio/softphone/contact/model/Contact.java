/*
 * Builds one contact's list entry from a display name and its phone numbers, and works out all the
 * spelling and index data once, at construction. For a named contact, the constructor splits the
 * name through ToPinYin.getNameGroup and keeps each segment that ToPinYin.getNameNum can format.
 * From the kept segments it fills the parallel arrays nameGroup and firstPos, a capitalized
 * spelling used as the sort key, and a string of the first character of each formatted segment;
 * getAlpha2 supplies the section letter. A contact with no name uses its first number for all of
 * these values, and the rest of the class is plain accessors.
 */
package com.galrivio.softphone.contact.model;

import com.galrivio.softphone.entity.listViewItemsHoler;
import com.galrivio.softphone.util.ToPinYin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * getFirstLetter overrides the parent's method, so a list that goes through listViewItemsHoler
 * reads the section letter computed in this class.
 */
public class Contact extends listViewItemsHoler implements Serializable {
	private static final long serialVersionUID = 7456370437879932208L;

	/**
	 * Holds the last element from ToPinYin.getNameGroup, which the segment loop never processes;
	 * for a contact with no name it holds the first number.
	 */
	private String pynameSign;

	/**
	 * Section heading: the result of getAlpha2 for a named contact, the first number for a contact
	 * with no name, or "" if getAlpha2 throws.
	 */
	private String firstLetter;

	@Override
	public String getFirstLetter() {
		return firstLetter;
	}

	public Contact() {

	}

	/**
	 * Precondition: telnum must be non-null and hold at least one element, because telnum[0] is
	 * read on both branches. numTypes and numLabels are stored as given, without checks.
	 */
	public Contact(String id, String rawContactId, String name, String[] telnum, String pyname, int[] numTypes,
				   String[] numLabels) {
		free = "";
		// With no name, every derived value is the first number: nameGroup holds just that number
		// and firstPos is {0}, so a search still has one entry that starts at offset 0.
		if (name == null) {
			hasName = false;
			this.pyname = telnum[0];
			this.pynameSign = telnum[0];
			formattedNumber = telnum[0];
			nameGroup = new String[1];
			nameGroup[0] = telnum[0];
			firstPos = new int[1];
			firstPos[0] = 0;
			firstLetter = telnum[0];
		} else {
			hasName = true;
			this.pyname = "";
			formattedNumber = "";
			firstLetter = "";
			// getNameGroup must return at least one element, because the last element becomes
			// pynameSign; an empty list would throw.
			List<String> tmpPynames = ToPinYin.getNameGroup(name);
			List<String> tmpFormatNames = new ArrayList<String>();
			List<String> tmpKeptNames = new ArrayList<String>();
			StringBuffer sb = new StringBuffer();
			// The loop stops before the last element. A segment whose getNameNum result is null is
			// dropped from every derived value, so tmpFormatNames and tmpKeptNames stay
			// index-aligned.
			for (int i = 0; i < tmpPynames.size() - 1; i++) {
				String str = tmpPynames.get(i);
				String formatStr = ToPinYin.getNameNum(str);
				if (formatStr != null) {
					tmpFormatNames.add(formatStr);
					tmpKeptNames.add(str);
					// charAt(0) and substring(0, 1) assume that both the segment and its formatted
					// form are non-empty.
					formattedNumber += formatStr.substring(0, 1);
					sb.append(Character.toUpperCase(str.charAt(0))).append(str.substring(1));
				}
			}
			// If getAlpha2 throws, the stack trace is printed and firstLetter keeps the "" set
			// above.
			try {
				this.firstLetter = getAlpha2(name);
			} catch (BadHanyuPinyinOutputFormatCombination e) {

				e.printStackTrace();
			}
			this.pyname = sb.toString();
			this.pynameSign = tmpPynames.get(tmpPynames.size() - 1);
			// Example: formatted segments "ab" and "c", from kept segments of length 5 and 3, give
			// nameGroup {"abc", "c"} and firstPos {0, 5}. With no kept segments, both arrays are
			// empty.
			int len = tmpFormatNames.size();
			this.nameGroup = new String[len];
			this.firstPos= new int[len];
			if (0 != len) {
				nameGroup[len - 1] = tmpFormatNames.get(len - 1);
				// Filling from the end lets each entry reuse the next one, so nameGroup[i] is the
				// concatenation of formatted segments i through the last.
				for (int i = len - 2; i >= 0; i--) {
					nameGroup[i] = tmpFormatNames.get(i) + nameGroup[i + 1];
				}
				firstPos[0] = 0;
				// firstPos[i] is where kept segment i starts inside pyname, because capitalizing
				// the first character does not change a segment's length.
				for (int i = 1; i < len; i++) {
					firstPos[i] = tmpKeptNames.get(i - 1).length() + firstPos[i - 1];
				}
			}
		}
		contactId = id;
		this.rawContactId = rawContactId;
		this.name = name;
		group = "";
		// The sort key is the capitalized spelling, or the first number when there is no name.
		sortKey = this.pyname;
		// If the first number is null, an empty array is stored, so callers see zero numbers
		// instead of a null entry.
		if (telnum[0] == null) {
			this.telnum = new String[0];
		} else {
			this.telnum = telnum;
		}
		numberLabels = numLabels;
		numberTypes = numTypes;
	}

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}
	/**
	 * Returns a one-character heading, with "#" for null, blank or unclassified input. The
	 * constructor passes the raw display name here, not a spelling.
	 */
	public static String getAlpha2(String pyname) throws BadHanyuPinyinOutputFormatCombination {
		String head = "#";
		if (pyname== null){
			return head;
		}
		if (pyname.equals("")||pyname.trim().length()<=0){
			return head;
		}
		// For a character outside the Basic Multilingual Plane, character is the full code point
		// but cheaderName is only its first surrogate. That surrogate matches neither pattern
		// below, so such a letter gets "#".
		int character=pyname.trim().codePointAt(0);
		char cheaderName=pyname.trim().charAt(0);
		if (Character.isLetter(character)) {
			if (!isLetter(character)) {
				final String chars = "" + cheaderName;
				// A single character in this range is converted by convertFirstPolyphones and
				// upper-cased; a '1' result is turned into "#".
				if (Pattern.matches("[\\u4e00-\\u9fa5]", chars)) {
					head = ""+ Character.toUpperCase(ToPinYin.convertFirstPolyphones(cheaderName));
					if (head == null || head.equals("1")) {
						head = "#";
					}
				} else if (Pattern.matches("[\\uac00-\\ud7ff]", "" + cheaderName)) {//韩语
							// Each branch tests a half-open range [low, high) and assigns the
							// letter written in it. For example, 45300 falls in [45208, 45796) and
							// gets the second letter. Anything from 54616 up to the end of the
							// matched range takes the final branch.
							if (cheaderName >= 44032 && cheaderName < 45208) {
								head = "ㄱ";
							} else if (cheaderName >= 45208 && cheaderName < 45796) {
								head = "ㄴ";
							} else if (cheaderName >= 45796 && cheaderName < 46972) {
								head = "ㄷ";
							} else if (cheaderName >= 46972 && cheaderName < 47560) {
								head = "ㄹ";
							} else if (cheaderName >= 47560 && cheaderName < 48148) {
								head = "ㅁ";
							} else if (cheaderName >= 48148 && cheaderName < 49324) {
								head = "ㅂ";
							} else if (cheaderName >= 49324 && cheaderName < 50500) {
								head = "ㅅ";
							} else if (cheaderName >= 50500 && cheaderName < 51088) {
								head = "ㅇ";
							} else if (cheaderName >= 51088 && cheaderName < 52264) {
								head = "ㅈ";
							} else if (cheaderName >= 52264 && cheaderName < 52852) {
								head = "ㅊ";
							} else if (cheaderName >= 52852 && cheaderName < 53440) {
								head = "ㅋ";
							} else if (cheaderName >= 53440 && cheaderName < 54028) {
								head = "ㅌ";
							} else if (cheaderName >= 54028 && cheaderName < 54616) {
								head = "ㅍ";
							} else {
								head = "ㅎ";
							}
				} else {
					head = "#";
				}
			} else {
				// isLetter has already confirmed an ASCII letter, so this match always succeeds.
				// Upper-casing uses the default locale, where under Turkish 'i' becomes a dotted
				// capital.
				Pattern pattern = Pattern.compile("^[A-Za-z]+$");
				if (pattern.matcher("" + cheaderName).matches()) {
					head = ("" + cheaderName).toUpperCase(Locale.getDefault());
				} else {
					head = "#";
				}
			}
		} else {
			head = "#";
		}
		return head;
	}
	/**
	 * Only ASCII letters count here; other alphabetic characters go to the script-specific
	 * branches.
	 */
	private static boolean isLetter(int ch) {
		return  ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z';
	}
	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String[] getNameGroup() {
		return nameGroup;
	}

	public void setNameGroup(String[] nameGroup) {
		this.nameGroup = nameGroup;
	}

	public boolean isHasName() {
		return hasName;
	}

	public void setHasName(boolean hasName) {
		this.hasName = hasName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getTelnum() {
		return telnum;
	}

	public void setTelnum(String[] telnum) {
		this.telnum = telnum;
	}

	public String getPyname() {
		return pyname;
	}

	public void setPyname(String pyname) {
		this.pyname = pyname;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getFormattedNumber() {
		return formattedNumber;
	}

	public void setFormattedNumber(String formattedNumber) {
		this.formattedNumber = formattedNumber;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public int getSelectType() {
		return selectType;
	}

	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}

	public int getCallCount() {
		return callCount;
	}

	public void setCallCount(int callCount) {
		this.callCount = callCount;
	}

	public int[] getFirstPos() {
		return firstPos;
	}

	public void setFirstPos(int[] firstPos) {
		this.firstPos = firstPos;
	}

	public int[] getSelectFirstPos() {
		return selectFirstPos;
	}

	public void setSelectFirstPos(int[] selectFirstPos) {
		this.selectFirstPos = selectFirstPos;
	}

	public String[] getNumberLabels() {
		return numberLabels;
	}

	public void setNumberLabels(String[] numberLabels) {
		this.numberLabels = numberLabels;
	}

	public int[] getNumberTypes() {
		return numberTypes;
	}

	public void setNumberTypes(int[] numberTypes) {
		this.numberTypes = numberTypes;
	}

	public String getRawContactId() {
		return rawContactId;
	}

	public void setRawContactId(String rawContactId) {
		this.rawContactId = rawContactId;
	}

	public String getPynameSign() {
		return pynameSign;
	}

	public void setPynameSign(String pynameSign) {
		this.pynameSign = pynameSign;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	private String contactId;
	private String rawContactId;
	private String name;
	/**
	 * nameGroup and firstPos always have the same length, with one entry per kept name segment.
	 */
	private String[] nameGroup;
	private boolean hasName;
	private String[] telnum;
	private String pyname;
	private String group;
	/**
	 * One character per kept segment, taken from its formatted form; "" when a named contact has
	 * no kept segments.
	 */
	private String formattedNumber;
	private String sortKey;
	private int[] numberTypes;// 号码的种类
	private String[] numberLabels;// 号码的标签
	private int selectType;
	private int callCount = 0;
	private int[] firstPos;
	private int[] selectFirstPos;
	/**
	 * Defaults to "", and the constructor sets "" again, so getFree never returns null unless
	 * setFree passes null.
	 */
	private String free = "";

}
