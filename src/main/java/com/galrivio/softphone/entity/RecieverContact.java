package com.galrivio.softphone.entity;

/**
 * 类型所属：italkbbsoftphone的Contact实体类。 相关说明：
 */
public class RecieverContact {
	private String contactId;
	private String rawContactId;
	private String name;
	/**
	 * The array setters store the given arrays and the getters return them uncopied, so edits
	 * through either are shared. Nothing keeps telnum, numberLabels and numberTypes the same
	 * length.
	 */
	private String[] telnum;
	private String pyname;
	private String pynameSign;
	private String group;
	private String sortKey;
	/**
	 * formattedNumber and sortKey are stored as given. Nothing here derives them from telnum or
	 * name.
	 */
	private String formattedNumber;
	private String[] nameGroup;
	/**
	 * hasName is false until set. It is not derived from name.
	 */
	private boolean hasName;
	/**
	 * Nothing enforces the 0, 1 or 2 range given in the trailing comment. The value defaults to 0.
	 */
	private int selectType;// 0:未选中1:选中一个2:选中多个
	/**
	 * _id is 0 until set.
	 */
	private int _id;
	private String[] numberLabels;
	/**
	 * Positions are stored as strings and are not parsed here.
	 */
	private String[] firstPos;// 每一个名字的第一个位置的坐标x,y
	private String[] selectFirstPos;
	private String[] numberTypes;
	/**
	 * free and countString are strings and are not parsed here.
	 */
	private String free;
	private String countString;
	private String phoneAccountName;
	/** 序号:0 好友1 陌生人:2 **/
    private String phoneId;
	/**
	 * @return phoneId
	 */
	public String getPhoneId() {
		// phoneId is a String even though the comment on its field lists numeric codes. No check
		// limits it to those values.
		return this.phoneId;
	}

	/**
	 * @param phoneId
	 *            要设置的 phoneId.
	 */
	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}
	/**
	 * @return countString
	 */
	public String getCountString() {
		return this.countString;
	}

	/**
	 * @param countString
	 *            要设置的 countString.
	 */
	public void setCountString(String countString) {
		this.countString = countString;
	}
	/**
	 * @return free
	 */
	public String getFree() {
		return this.free;
	}

	/**
	 * @param free
	 *            要设置的 Free.
	 */
	public void setFree(String free) {
		this.free = free;
	}

	/**
	 * @return _id
	 */
	public int get_id() {
		return _id;
	}

	/**
	 * @param id
	 *            要设置的 id.
	 */
	public void set_id(int id) {
		_id = id;
	}

	/**
	 * @return contactId
	 */
	public String getContactId() {
		return contactId;
	}

	/**
	 * @param contactId
	 *            要设置的 contactId.
	 */
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	/**
	 * @return rawContactId
	 */
	public String getRawContactId() {
		return rawContactId;
	}

	/**
	 * @param rawContactId
	 *            要设置的 rawContactId.
	 */
	public void setRawContactId(String rawContactId) {
		this.rawContactId = rawContactId;
	}

	/**
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            要设置的 name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return telnum
	 */
	public String[] getTelnum() {
		return telnum;
	}

	/**
	 * @param telnum
	 *            要设置的 telnum.
	 */
	public void setTelnum(String[] telnum) {
		this.telnum = telnum;
	}

	/**
	 * @return pyname
	 */
	public String getPyname() {
		return pyname;
	}

	/**
	 * @param pyname
	 *            要设置的 pyname.
	 */
	public void setPyname(String pyname) {
		this.pyname = pyname;
	}

	public String getPynameSign() {
		return pynameSign;
	}

	/**
	 * @param pynameSign
	 *            要设置的 pynameSign.
	 */
	public void setPynameSign(String pynameSign) {
		this.pynameSign = pynameSign;
	}

	/**
	 * @return group
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * @param group
	 *            要设置的 group.
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * @return sortKey
	 */
	public String getSortKey() {
		return sortKey;
	}

	/**
	 * @param sortKey
	 *            要设置的 sortKey.
	 */
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * @return formattedNumber
	 */
	public String getFormattedNumber() {
		return formattedNumber;
	}

	/**
	 * @param formattedNumber
	 *            要设置的 formattedNumber.
	 */
	public void setFormattedNumber(String formattedNumber) {
		this.formattedNumber = formattedNumber;
	}

	/**
	 * @return nameGroup
	 */
	public String[] getNameGroup() {
		return nameGroup;
	}

	/**
	 * @param nameGroup
	 *            要设置的 nameGroup.
	 */
	public void setNameGroup(String[] nameGroup) {
		this.nameGroup = nameGroup;
	}

	/**
	 * @return hasName
	 */
	public boolean isHasName() {
		return hasName;
	}

	/**
	 * @param hasName
	 *            要设置的 hasName.
	 */
	public void setHasName(boolean hasName) {
		this.hasName = hasName;
	}

	/**
	 * @return selectType
	 */
	public int getSelectType() {
		return selectType;
	}

	/**
	 * @param selectType
	 *            要设置的 selectType.
	 */
	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}

	/**
	 * callCount starts at 0, the same as the int default.
	 */
	private int callCount = 0;

	public int getCallCount() {
		return callCount;
	}

	public void setCallCount(int callCount) {
		this.callCount = callCount;
	}

	/**
	 * @return numberLabels
	 */
	public String[] getNumberLabels() {
		return numberLabels;
	}

	/**
	 * @param numberLabels
	 *            要设置的 numberLabels.
	 */
	public void setNumberLabels(String[] numberLabels) {
		this.numberLabels = numberLabels;
	}

	/**
	 * @return firstPos
	 */
	public String[] getFirstPos() {
		return firstPos;
	}

	/**
	 * @param firstPos
	 *            要设置的 firstPos.
	 */
	public void setFirstPos(String[] firstPos) {
		this.firstPos = firstPos;
	}

	/**
	 * @return selectFirstPos
	 */
	public String[] getSelectFirstPos() {
		return selectFirstPos;
	}

	/**
	 * @param selectFirstPos
	 *            要设置的 selectFirstPos.
	 */
	public void setSelectFirstPos(String[] selectFirstPos) {
		this.selectFirstPos = selectFirstPos;
	}

	/**
	 * @return numberTypes
	 */

	public String[] getNumberTypes() {
		return numberTypes;
	}

	/**
	 * @param numberTypes
	 *            要设置的 numberTypes.
	 */

	public void setNumberTypes(String[] numberTypes) {
		this.numberTypes = numberTypes;
	}

	public String getPhoneAccountName() {
		return phoneAccountName;
	}

	public void setPhoneAccountName(String phoneAccountName) {
		this.phoneAccountName = phoneAccountName;
	}
}
