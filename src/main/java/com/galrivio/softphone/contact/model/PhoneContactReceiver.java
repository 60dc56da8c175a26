/*
 * Holds one contact phone record as a flat set of values, set through a long constructor or
 * through setters, with no logic beyond storing and returning them. The all-arguments constructor
 * copies each argument into a field, and several are renamed on the way: id becomes index,
 * contactId2 becomes receiverContactId, contactName2 becomes receiverName, the String callcount
 * becomes callCount, and the int callCount becomes receiverCallCount. A second group of fields
 * mirrors Contact's, except that firstPos, selectFirstPos and numberTypes are String arrays here,
 * where Contact uses int arrays. getFirstLetter overrides the parent and returns a value that only
 * setFirstLetter writes.
 */
package com.galrivio.softphone.contact.model;

import com.galrivio.softphone.entity.listViewItemsHoler;

import java.util.ArrayList;
import java.util.List;

/*
 * contain the information about the contact's phone  */
public class PhoneContactReceiver extends listViewItemsHoler {

	private String phoneId;				// the id of the contact phone
	private String pheNumber;			// the contact phone number
	private String orgNumber;			// the number saved in the phone
	private String pheLabel;			// the phone number label in the contact information
	private String pheType;				// the phone number type in the contact information
	
	private String countString;			
	private int[] numberType;			// the type of the number		
	/**
	 * int[] offsets, separate from the String[] firstPos field further down.
	 */
	private int[] firstPosition;		

	private String contactId;
	private String name;
	/**
	 * These lists start empty only for the no-argument constructor; the full constructor replaces
	 * them with its arguments, which may be null.
	 */
	private List<String> phoneType= new ArrayList<String>();
	private List<String> phoneLabel=new ArrayList<String>();
	private List<String> numberLabel=new ArrayList<String>();
	private String firstLetters;
	private String fullSpell;
	private String simple_spell;
	private String firstLettersPosition;
	/**
	 * Has no initializer, so it stays null until the constructor or setFullLettersTrans sets it.
	 */
	private List<String> fullLettersTrans;
	private Integer[] firstLetterLength;
	private List<String> originalNumber=new ArrayList<String>();
	/**
	 * The first three match fields come from the constructor's FullFirst parameters; the
	 * plural-named three come from its Last parameters.
	 */
	private int matchType;
	private int matchStart;
	private int matchEnd;
	private int matchTypes;
	private int matchStarts;
	private int matchEnds;
	private String pinYinAll;
	private String pinYinSimple;
	private String numberAll;
	private String numberSimple;
	private String contactType;
	private String fullLettersNumber;
	private Integer[] positions;
	
	private Integer[] indexPosition;
	/**
	 * Set from the constructor's id parameter and by setIndex; it is unrelated to _id.
	 */
	private int index;
	private int callLogCallsID;// the id in the callLog
	private int countryCode;
	private int nationCode;
	private List<String> phoneNumber=new ArrayList<String>();
	/**
	 * A String count, separate from the int receiverCallCount, and unlike Contact, which keeps its
	 * call count as an int.
	 */
	private String callCount;
	private int _id;
	/**
	 * The fields from here down mirror Contact's members under receiver-prefixed or matching
	 * names; when values are moved between the two classes, the array element types must be
	 * converted where they differ.
	 */
	private String receiverContactId;
	private String rawContactId;
	private String receiverName;
	private String[] telnum;
	private String pyname;
	private String pynameSign;
	private String group;
	private String sortKey;
	private String formattedNumber;
	private String [] nameGroup;
	private boolean hasName;
	private int selectType;
	private int receiverCallCount;
	/**
	 * Holds String elements, where Contact.getFirstPos returns int[].
	 */
	private String[] firstPos;
	private String[] selectFirstPos;
	
	private String[] numberLabels;
	private String[] numberTypes;
	private String phoneAccountName;
	/**
	 * Has no initializer, so it is null after the no-argument constructor, unlike Contact, which
	 * defaults it to "".
	 */
	private String free;
	
	
	
	/**
	 * Every field without an initializer keeps the Java default of null, 0 or false; only the five
	 * initialized lists start out empty.
	 */
	public PhoneContactReceiver(){

	}
	/**
	 * Every argument is stored by reference, so lists and arrays are shared with the caller, and
	 * later changes on either side show in both places.
	 */
	public PhoneContactReceiver(String contactId, String contactName,
			List<String> numberType, List<String> phoneLabel,
			List<String> numberLabel, String pinYinNumberAll,
			String firstLetters, String fullSpell, String simple_spell,
			String firstLettersPosition, List<String> fullLettersTrans,
			Integer[] firstLettersLength, List<String> originalNumber,
			int matchTypeFullFirst,int matchStartFullFirst,int matchEndFullFirst, int matchLastType, int matchLastStart,
			int matchLastEnd,String pinYinAll, String pinYinSimple, String numberAll,
			String numberSimple, String contactType,
			String fullLettersNumber,Integer[] positions,Integer[] indexPosition, int id,int callLogCallsID,int countryCode,int nationCode,List<String> phoneNumber,String callcount,int _id,
			String contactId2,String rawContactId,
			String contactName2,String[] telnum,String pyname,String pynameSign,String
			group,String sortKey,String formattedNumber,String[] nameGroup,boolean hasName,int selectType,
			int callCount,String[] firstPos,String[] selectFirstPos,String[] numberLabels,String[] numberTypes,String phoneAccountName,String free) {
		// Runs the parent's no-argument constructor before any field is assigned.
		super();
		this.contactId = contactId;
		this.name = contactName;
		// The numberType argument is a List<String> stored in phoneType, not in the int[]
		// numberType field.
		this.phoneType = numberType;
		this.phoneLabel = phoneLabel;
		this.numberLabel = numberLabel;
		this.firstLetters = firstLetters;
		this.fullSpell = fullSpell;
		this.simple_spell = simple_spell;
		this.firstLettersPosition = firstLettersPosition;
		this.fullLettersTrans = fullLettersTrans;
		this.firstLetterLength = firstLettersLength;
		this.originalNumber = originalNumber;
		this.matchType = matchTypeFullFirst;
		this.matchStart = matchStartFullFirst;
		this.matchEnd = matchEndFullFirst;
		// The Last parameters go to the plural-named fields, so matchTypes and matchType hold
		// different results.
		this.matchTypes = matchLastType; 
		this.matchStarts = matchLastStart;
		this.matchEnds = matchLastEnd;
		this.pinYinAll = pinYinAll;
		this.pinYinSimple = pinYinSimple;
		this.numberAll = numberAll;
		this.numberSimple = numberSimple;
		this.contactType = contactType;
		this.fullLettersNumber = fullLettersNumber;
		this.positions = positions;
		this.indexPosition = indexPosition;
		// The id argument is stored in index, not in _id, which comes from its own parameter.
		this.index = id;
		this.callLogCallsID=callLogCallsID;
	this.countryCode=countryCode;
	 this.nationCode=nationCode;
	 this.phoneNumber=phoneNumber;
	  // The String callcount fills callCount, while the int callCount parameter fills
	  // receiverCallCount further down.
	  this.callCount=callcount;
	  this._id=_id;
	  // The second contact id and name go to separate receiver fields; contactId and name keep the
	  // first pair of arguments.
	  this.receiverContactId=contactId2;
	  this.rawContactId=rawContactId;
	  this.receiverName=contactName2;
	  this.telnum=telnum;
	  this.pyname=pyname;
	  this.pynameSign=pynameSign;
	  this.group=group;
	  this.sortKey=sortKey;
	  this.formattedNumber=formattedNumber;
	  this.nameGroup=nameGroup;
	  this.hasName=hasName;
	  this.selectType=selectType;
	  this.receiverCallCount=callCount;
	  this.firstPos=firstPos;
	  this.selectFirstPos=selectFirstPos;
	  this.numberLabels=numberLabels;
	  this.numberTypes=numberTypes;
	  this.phoneAccountName=phoneAccountName;
	  this.free=free;
	  
	}

	// getter and setter for the class members
	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public String getPheNumber() {
		return pheNumber;
	}

	public void setPheNumber(String pheNumber) {
		this.pheNumber = pheNumber;
	}

	public String getOrgNumber() {
		return orgNumber;
	}

	public void setOrgNumber(String orgNumber) {
		this.orgNumber = orgNumber;
	}

	public String getPheLabel() {
		return pheLabel;
	}

	public void setPheLabel(String pheLabel) {
		this.pheLabel = pheLabel;
	}

	public String getPheType() {
		return pheType;
	}

	public void setPheType(String pheType) {
		this.pheType = pheType;
	}

	public String getCountString() {
		return countString;
	}

	public void setCountString(String countString) {
		this.countString = countString;
	}

	/**
	 * Returns the int[] numberType, not the String[] numberTypes with its similar name.
	 */
	public int[] getNumberType() {
		return numberType;
	}

	public void setNumberType(int[] numberType) {
		this.numberType = numberType;
	}

	public int[] getFirstPosition() {
		return firstPosition;
	}

	public void setFirstPosition(int[] firstPosition) {
		this.firstPosition = firstPosition;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns the list supplied through the constructor's numberType parameter, or an empty list
	 * after the no-argument constructor.
	 */
	public List<String> getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(List<String> phoneType) {
		this.phoneType = phoneType;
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
	

	public String getFirstLetters() {
		return firstLetters;
	}

	public void setFirstLetters(String firstLetters) {
		this.firstLetters = firstLetters;
	}

	public String getFullSpell() {
		return fullSpell;
	}

	public void setFullSpell(String fullSpell) {
		this.fullSpell = fullSpell;
	}

	public String getSimple_spell() {
		return simple_spell;
	}

	public void setSimple_spell(String simple_spell) {
		this.simple_spell = simple_spell;
	}

	public String getFirstLettersPosition() {
		return firstLettersPosition;
	}

	public void setFirstLettersPosition(String firstLettersPosition) {
		this.firstLettersPosition = firstLettersPosition;
	}

	/**
	 * Returns null unless this was set, because the field has no initializer.
	 */
	public List<String> getFullLettersTrans() {
		return fullLettersTrans;
	}

	public void setFullLettersTrans(List<String> fullLettersTrans) {
		this.fullLettersTrans = fullLettersTrans;
	}

	public Integer[] getFirstLetterLength() {
		return firstLetterLength;
	}

	public void setFirstLetterLength(Integer[] firstLetterLength) {
		this.firstLetterLength = firstLetterLength;
	}


	public List<String> getOriginalNumber() {
		return originalNumber;
	}

	public void setOriginalNumber(List<String> originalNumber) {
		this.originalNumber = originalNumber;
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

	public String getContactType() {
		return contactType;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	public String getFullLettersNumber() {
		return fullLettersNumber;
	}

	public void setFullLettersNumber(String fullLettersNumber) {
		this.fullLettersNumber = fullLettersNumber;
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

	/**
	 * Despite the parameter name, this writes index, not _id.
	 */
	public void setIndex(int id) {
		this.index = id;
	}

	public int getCallLogCallsID() {
		return callLogCallsID;
	}
	public void setCallLogCallsID(int callLogCallsID) {
		this.callLogCallsID = callLogCallsID;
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

	/**
	 * The same list instance that was passed in, so changes made through it reach the caller's
	 * copy.
	 */
	public List<String> getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(List<String> phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getCallCount() {
		return callCount;
	}

	/**
	 * Takes a String; the int count is set through setReceiverCallCount instead.
	 */
	public void setCallCount(String callCount) {
		this.callCount = callCount;
	}

	/**
	 * Returns _id, which is independent of getIndex.
	 */
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getReceiverContactId() {
		return receiverContactId;
	}

	public void setReceiverContactId(String receiverContactId) {
		this.receiverContactId = receiverContactId;
	}

	public String getRawContactId() {
		return rawContactId;
	}

	public void setRawContactId(String rawContactId) {
		this.rawContactId = rawContactId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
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

	public String getPynameSign() {
		return pynameSign;
	}

	public void setPynameSign(String pynameSign) {
		this.pynameSign = pynameSign;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getFormattedNumber() {
		return formattedNumber;
	}

	public void setFormattedNumber(String formattedNumber) {
		this.formattedNumber = formattedNumber;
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

	public int getSelectType() {
		return selectType;
	}

	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}

	public int getReceiverCallCount() {
		return receiverCallCount;
	}

	/**
	 * Writes receiverCallCount, the int counterpart of the String callCount.
	 */
	public void setReceiverCallCount(int callCount) {
		this.receiverCallCount = callCount;
	}
	
	/**
	 * String elements here; callers moving offsets to or from Contact must convert them to and
	 * from int.
	 */
	public String[] getFirstPos() {
		return firstPos;
	}

	public void setFirstPos(String[] firstPos) {
		this.firstPos = firstPos;
	}

	public String[] getSelectFirstPos() {
		return selectFirstPos;
	}

	public void setSelectFirstPos(String[] selectFirstPos) {
		this.selectFirstPos = selectFirstPos;
	}

	public String[] getNumberLabels() {
		return numberLabels;
	}

	public void setNumberLabels(String[] numberLabels) {
		this.numberLabels = numberLabels;
	}

	/**
	 * Returns the String[] numberTypes, not the int[] numberType used by getNumberType.
	 */
	public String[] getNumberTypes() {
		return numberTypes;
	}

	public void setNumberTypes(String[] numberTypes) {
		this.numberTypes = numberTypes;
	}

	public String getPhoneAccountName() {
		return phoneAccountName;
	}

	public void setPhoneAccountName(String phoneAccountName) {
		this.phoneAccountName = phoneAccountName;
	}

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}
	/**
	 * The only writer of firstLetter; neither constructor sets it.
	 */
	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	/**
	 * Returns null until setFirstLetter has been called.
	 */
	@Override
	public String getFirstLetter() {
		return firstLetter;
	}

	private String firstLetter;
}
