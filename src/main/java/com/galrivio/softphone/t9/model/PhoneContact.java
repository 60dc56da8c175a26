/*
 * Holds one contact's name, numbers and pinyin spellings, together with match state that search
 * code sets and PhoneContactAdapter reads to color the matched text. Natural ordering puts
 * contacts with higher call counts first, then sorts by full spelling ignoring case. Parcelling
 * writes and reads only seven strings, in the order contactId, name, phoneNumber, pinYinAll,
 * pinYinSimple, numberAll, numberSimple; every other field comes back at its default after
 * unparcelling.
 */
package com.galrivio.softphone.t9.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galrivio.softphone.entity.listViewItemsHoler;

import java.util.List;

/**
 * 联系人实体信息
 *
 */
public class PhoneContact extends listViewItemsHoler implements Comparable<PhoneContact>, Parcelable {
	private String name;
	private String contactId;
	private String firstLetter;
	private String simple_spell;
	private String firstLetters;
	private String pinYinAll;
	private String phoneNumber;
	private String pinYinSimple;
	private String numberAll;
	private String numberSimple;
	private String firstLettersPosition;
	private List<String> originalNumber;
	private List<String> fullLettersTrans;
	private List<String> phoneType;
	private int countryCode;
	private int nationCode;
	private String fullLettersNumber;

	private int matchType; // 匹配类型0:无匹配1:号码匹配2:全拼匹配3:简拼匹配
	/**
	 * matchStart and matchEnd are offsets into the text that matchType names: the number label for
	 * number, the full spelling for pinyinAll.
	 */
	private int matchStart; // begin
	private int matchEnd; // end
	private Integer[] positions; // 转换成pinyin是统计单个字符各文字拼音所占的长度位置 split("%")
	private Integer[] firstLetterLength; // 首字母所占拼音的长度的位置split("%")
	/**
	 * The adapter reads one entry for each typed character and colors the single character at that
	 * offset.
	 */
	private Integer[] indexPosition; // 转换成简拼是统计输入的子字符串所占文字长度的位置
	private int index; // 记录中文处理前的位置 所有操作均基于此索引进行

	/**
	 * A second match slot; when it equals pinyinAllAndNumber, the adapter also colors the number
	 * using matchStarts and matchEnds.
	 */
	private int matchTypes; // 匹配类型0:无匹配1:号码匹配2:全拼匹配3:简拼匹配
	private int matchStarts; // begin
	private int matchEnds; // end
	private String contactType;
	/**
	 * Kept as text and compared first by length, then by content, so "10" ranks above "9".
	 */
	private String callCount;
	private int callLogCallsID;
	private String fullSpell;
	private String phoneId;
	private List<String> phoneLabel;
	private List<String> numberLabel;

	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public List<String> getPhoneLabel() {
		return phoneLabel;
	}

	public void setPhoneLabel(List<String> phoneLabel) {
		this.phoneLabel = phoneLabel;
	}

	public List<String> getNumberLabel() {
		return numberLabel;
	}

	public void setNumberLabel(List<String> numberLabel) {
		this.numberLabel = numberLabel;
	}

	public String getFullLettersNumber() {
		return fullLettersNumber;
	}

	public void setFullLettersNumber(String fullLettersNumber) {
		this.fullLettersNumber = fullLettersNumber;
	}

	public String getContactId() {
		return contactId;
	}

	public int getMatchType() {
		return matchType;
	}

	public void setMatchType(int matchType) {
		this.matchType = matchType;
	}

	public int getMatchStart() {
		return matchStart;
	}

	public void setMatchStart(int matchStart) {
		this.matchStart = matchStart;
	}

	public int getMatchEnd() {
		return matchEnd;
	}

	public void setMatchEnd(int matchEnd) {
		this.matchEnd = matchEnd;
	}

	public int getMatchTypes() {
		return matchTypes;
	}

	public void setMatchTypes(int matchTypes) {
		this.matchTypes = matchTypes;
	}

	public int getMatchStarts() {
		return matchStarts;
	}

	public void setMatchStarts(int matchStarts) {
		this.matchStarts = matchStarts;
	}

	public int getMatchEnds() {
		return matchEnds;
	}

	public void setMatchEnds(int matchEnds) {
		this.matchEnds = matchEnds;
	}

	public String getPinYinAll() {
		return pinYinAll;
	}

	/**
	 * All fields stay null or zero until set.
	 */
	public PhoneContact() {

	}

	/**
	 * Falls back to "#" when no simple spelling is set.
	 */
	public String getSimpleSpell() {
		if (simple_spell != null) {
			return simple_spell;
		}
		return "#";
	}

	public void setSimpleSpell(String simple_spell) {
		this.simple_spell = simple_spell;
	}

	public void setPinYinAll(String pinYinAll) {
		this.pinYinAll = pinYinAll;
	}

	public String getPinYinSimple() {
		return pinYinSimple;
	}

	public void setPinYinSimple(String pinYinSimple) {
		this.pinYinSimple = pinYinSimple;
	}

	public String getNumberAll() {
		return numberAll;
	}

	public void setNumberAll(String numberAll) {
		this.numberAll = numberAll;
	}

	public String getNumberSimple() {
		return numberSimple;
	}

	public void setNumberSimple(String numberSimple) {
		this.numberSimple = numberSimple;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	/**
	 * Sets exactly the seven fields that writeToParcel writes.
	 */
	public PhoneContact(String contactId, String name, String phone_number, String pinYinAll, String pinYinSimple,
			String numberAll, String numberSimple) {
		this.contactId = contactId;
		this.name = name;
		this.phoneNumber = phone_number;
		this.pinYinAll = pinYinAll;
		this.pinYinSimple = pinYinSimple;
		this.numberAll = numberAll;
		this.numberSimple = numberSimple;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the same field as getFirstLetters, which only setFirstLetters assigns.
	 */
	@Override
	public String getFirstLetter() {
		return firstLetter;
	}

	public String getFirstLetters() {
		return firstLetter;
	}

	public void setFirstLetters(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public String getFirstLettersPosition() {
		return firstLettersPosition;
	}

	public void setFirstLettersPosition(String firstLettersPosition) {
		this.firstLettersPosition = firstLettersPosition;
	}

	public List<String> getOriginalNumber() {
		return originalNumber;
	}

	public void setOriginalNumber(List<String> originalNumber) {
		this.originalNumber = originalNumber;
	}

	public List<String> getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(List<String> phoneType) {
		this.phoneType = phoneType;
	}

	public int getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(int countryCode) {
		this.countryCode = countryCode;
	}

	public int getNationCode() {
		return nationCode;
	}

	public void setNationCode(int nationCode) {
		this.nationCode = nationCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public List<String> getFullLettersTrans() {
		return fullLettersTrans;
	}

	public Integer[] getFirstLetterLength() {
		return firstLetterLength;
	}

	public void setFirstLetterLength(Integer[] firstLetterLength) {
		this.firstLetterLength = firstLetterLength;
	}

	public void setFullLettersTrans(List<String> fullLettersTrans) {
		this.fullLettersTrans = fullLettersTrans;
	}

	/**
	 * Falls back to a single space, so sorting and display never receive null.
	 */
	public String getFullSpell() {
		if (fullSpell != null) {
			return fullSpell;
		}
		return " ";
	}

	public void setFullSpell(String fullSpell) {
		this.fullSpell = fullSpell;
	}

	public Integer[] getPositions() {
		return positions;
	}

	public void setPositions(Integer[] positions) {
		this.positions = positions;
	}

	public Integer[] getIndexPosition() {
		return indexPosition;
	}

	public void setIndexPosition(Integer[] indexPosition) {
		this.indexPosition = indexPosition;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getContactType() {
		return contactType;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	public String getCallCount() {
		return callCount;
	}

	public void setCallCount(String callCount) {
		this.callCount = callCount;
	}

	public int getCallLogCallsID() {
		return callLogCallsID;
	}

	public void setCallLogCallsID(int callLogCallsID) {
		this.callLogCallsID = callLogCallsID;
	}

	/**
	 * Rebuilds a contact through the Parcel constructor.
	 */
	public static final Parcelable.Creator<PhoneContact> CREATOR = new Parcelable.Creator<PhoneContact>() {
		public PhoneContact createFromParcel(Parcel in) {
			return new PhoneContact(in);
		}

		public PhoneContact[] newArray(int size) {
			return new PhoneContact[size];
		}
	};

	/**
	 * Reads must follow the same order as writeToParcel, because each readString fills the next
	 * constructor parameter.
	 */
	public PhoneContact(Parcel in) {
		this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
				in.readString());
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Lists, match state, callCount and fullSpell aren't written, and flags isn't used.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(contactId);
		out.writeString(name);
		out.writeString(phoneNumber);
		out.writeString(pinYinAll);
		out.writeString(pinYinSimple);
		out.writeString(numberAll);
		out.writeString(numberSimple);
	}

	/**
	 * Equal call counts, with two nulls counting as equal, fall back to full spelling ignoring
	 * case. Otherwise the arguments are swapped so higher counts sort first: this "5" against
	 * other "12" gives compareCounts("12", "5") = 1, so this sorts after. A contact with a count
	 * sorts before one with a null count.
	 */
	@Override
	public int compareTo(PhoneContact arg0) {
		String fullSpell = arg0.getFullSpell();
		String count = arg0.getCallCount();
		if (this.callCount == null ? count == null : this.callCount.equals(count)) {
			return getFullSpell().compareToIgnoreCase(fullSpell);
		}
		return compareCounts(count, this.callCount);
	}

	/**
	 * Comparing lengths first ranks digit strings without leading zeros by numeric value: "9"
	 * against "10" gives 1 - 2 = -1. A null a returns -1 and a null b returns 1.
	 */
	private static int compareCounts(String a, String b) {
		if (a == null || b == null) {
			return a == null ? -1 : 1;
		}
		if (a.length() != b.length()) {
			return a.length() - b.length();
		}
		return a.compareToIgnoreCase(b);
	}

}
