/*
 * Represents one call-log entry with both standard call-log fields and SIP-side fields, and can be
 * sorted, compared and passed through an Android Parcel. Identity is the call-log id alone: equals
 * and hashCode use only callLogCallsID, and compareTo uses it to decide whether to compare names
 * or dates. Parceling writes the fields in a fixed order in writeToParcel and reads them back
 * through the Parcel constructor, which forwards to the full constructor in that same order, so
 * those three places must stay in step.
 */
package com.galrivio.softphone.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CallLogBean implements Comparable<CallLogBean>, Parcelable {

	/**
	 * Android uses this creator to rebuild instances from a Parcel; createFromParcel delegates to
	 * the Parcel constructor, and newArray only allocates an array of nulls of the given size.
	 */
	public static final Parcelable.Creator<CallLogBean> CREATOR = new Parcelable.Creator<CallLogBean>() {
		@Override
		public CallLogBean createFromParcel(Parcel source) {
			return new CallLogBean(source);
		}
		
		@Override
		public CallLogBean[] newArray(int size) {
			return new CallLogBean[size];
		}
	};
	
	/**
	 * 回拨号码
	 */
	private String originalNumber;
	/**
	 * The entry's identity: two beans with the same value are equal and share a hash code even if
	 * every other field differs.
	 */
	private int callLogCallsID;
	private String phoneID;
	private String callLogCallsCachedName;
	private String callLogCallsCachedNumberLabel;
    private int callLogCallsCachedNumberType;
    /**
     * Stored as a long, but compareTo turns it into a decimal string before comparing.
     */
    private long callLogCallsDate;
    private int callLogCallsDuration;
    private int callLogCallsNew;
    private String callLogCallsNumber;
    private int callLogCallsType;
    private int callType;
    private int sipManagerCalllogProfileIdField;
    private int sipManagerCalllogStatusCodeField;
    private String sipManagerCalllogStatusTextField;
    private int sipManagerIsDelete;
    private int sipManagerPhoneCallId;
    private String sipManagerCalllogInfo;
    private String sipManagerContactID;
    /**
     * An int, unlike callLogCallsDate, and it is parceled with writeInt in the slot the
     * constructor expects.
     */
    private int sipManagerCallDate;//SipManagerCalllogCallDateField
    
    private String countryCode; // 国籍 标识
    private String splitNumber;

    public String getOriginalNumber() {
		return originalNumber;
	}

	public void setOriginalNumber(String originalNumber) {
		this.originalNumber = originalNumber;
	}

	public int getCallLogCallsID() {
		return callLogCallsID;
	}

	public void setCallLogCallsID(int callLogCallsID) {
		this.callLogCallsID = callLogCallsID;
	}

	public String getPhoneID() {
		return phoneID;
	}

	public void setPhoneID(String phoneID) {
		this.phoneID = phoneID;
	}

	public String getCallLogCallsCachedName() {
		return callLogCallsCachedName;
	}

	public void setCallLogCallsCachedName(String callLogCallsCachedName) {
		this.callLogCallsCachedName = callLogCallsCachedName;
	}

	public String getCallLogCallsCachedNumberLabel() {
		return callLogCallsCachedNumberLabel;
	}

	public void setCallLogCallsCachedNumberLabel(
			String callLogCallsCachedNumberLabel) {
		this.callLogCallsCachedNumberLabel = callLogCallsCachedNumberLabel;
	}

	public int getCallLogCallsCachedNumberType() {
		return callLogCallsCachedNumberType;
	}

	public void setCallLogCallsCachedNumberType(int callLogCallsCachedNumberType) {
		this.callLogCallsCachedNumberType = callLogCallsCachedNumberType;
	}

	public long getCallLogCallsDate() {
		return callLogCallsDate;
	}

	public void setCallLogCallsDate(long callLogCallsDate) {
		this.callLogCallsDate = callLogCallsDate;
	}

	public int getCallLogCallsDuration() {
		return callLogCallsDuration;
	}

	public void setCallLogCallsDuration(int callLogCallsDuration) {
		this.callLogCallsDuration = callLogCallsDuration;
	}

	public int getCallLogCallsNew() {
		return callLogCallsNew;
	}

	public void setCallLogCallsNew(int callLogCallsNew) {
		this.callLogCallsNew = callLogCallsNew;
	}

	public String getCallLogCallsNumber() {
		return callLogCallsNumber;
	}

	public void setCallLogCallsNumber(String callLogCallsNumber) {
		this.callLogCallsNumber = callLogCallsNumber;
	}

	public int getCallLogCallsType() {
		return callLogCallsType;
	}

	public void setCallLogCallsType(int callLogCallsType) {
		this.callLogCallsType = callLogCallsType;
	}

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public int getSipManagerCalllogProfileIDField() {
		return sipManagerCalllogProfileIdField;
	}

	public void setSipManagerCalllogProfileIDField(
			int sipManagerCalllogProfileIDField) {
		this.sipManagerCalllogProfileIdField = sipManagerCalllogProfileIDField;
	}

	public int getSipManagerCalllogStatusCodeField() {
		return sipManagerCalllogStatusCodeField;
	}

	public void setSipManagerCalllogStatusCodeField(
			int sipManagerCalllogStatusCodeField) {
		this.sipManagerCalllogStatusCodeField = sipManagerCalllogStatusCodeField;
	}

	public String getSipManagerCalllogStatusTextField() {
		return sipManagerCalllogStatusTextField;
	}

	public void setSipManagerCalllogStatusTextField(
			String sipManagerCalllogStatusTextField) {
		this.sipManagerCalllogStatusTextField = sipManagerCalllogStatusTextField;
	}

	public int getSipManagerIsDelete() {
		return sipManagerIsDelete;
	}

	public void setSipManagerIsDelete(int sipManagerIsDelete) {
		this.sipManagerIsDelete = sipManagerIsDelete;
	}

	public int getSipManagerPhoneCallID() {
		return sipManagerPhoneCallId;
	}

	public void setSipManagerPhoneCallID(int sipManagerPhoneCallID) {
		this.sipManagerPhoneCallId = sipManagerPhoneCallID;
	}

	public String getSipManagerCallogInfo() {
		return sipManagerCalllogInfo;
	}

	public void setSipManagerCalllogInfo(String sipManagerCallogInfo) {
		this.sipManagerCalllogInfo = sipManagerCallogInfo;
	}

	public String getSipManagerContactID() {
		return sipManagerContactID;
	}

	public void setSipManagerContactID(String sipManagerContactID) {
		this.sipManagerContactID = sipManagerContactID;
	}

	public int getSipManagerCallDate() {
		return sipManagerCallDate;
	}

	public void setSipManagerCallDate(int sipManagerCallDate) {
		this.sipManagerCallDate = sipManagerCallDate;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	public String getSplitNumber() {
		return splitNumber;
	}

	public void setSplitNumber(String splitNumber) {
		this.splitNumber = splitNumber;
	}

	/**
	 * Orders entries by comparing the other object's values against this one's, which reverses the
	 * natural order. When ids match it compares cached names ignoring case; otherwise it compares
	 * the dates as decimal text. Example: this date 100 and other date 200 give "200" against
	 * "100", a positive result, so this entry sorts after the other one.
	 */
	@Override
	public int compareTo(CallLogBean obj) {
		String newId = String.valueOf(obj.getCallLogCallsID());
		String newName = obj.getCallLogCallsCachedName();

		String newDate = String.valueOf(obj.getCallLogCallsDate());
		// Ids are compared as strings here, which for ints gives the same equality as comparing
		// the numbers.
		if (newId.equals(String.valueOf(this.callLogCallsID)))
			return newName.compareToIgnoreCase(this.callLogCallsCachedName);
		// The comparison goes character by character: dates with equal digit counts follow numeric
		// order, while "1000" against "900" gives a negative result because '1' precedes '9'.
		return newDate.compareToIgnoreCase(String.valueOf(this.callLogCallsDate));
	}
	
	/**
	 * Two beans are equal only if they have exactly the same runtime class and the same
	 * callLogCallsID; null gives false.
	 */
	@Override
	public boolean equals(Object o) {
		if(o==null){
			return false;
		}

		// Using getClass rather than instanceof means a subclass instance never equals a plain
		// CallLogBean.
		if(getClass() == o.getClass()){
			CallLogBean m = (CallLogBean) o;
			return getCallLogCallsID() == m.getCallLogCallsID();
		}
		return false;
	}

	/**
	 * Returning the id keeps hashCode consistent with equals, so hash-based sets and maps hold at
	 * most one bean per id.
	 */
	@Override
	public int hashCode() {
		return getCallLogCallsID();
	}

	/**
	 * Returning 0 tells Android the parceled content holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes twenty-two values in a fixed order. CallLogBean(Parcel) reads them back by position,
	 * so adding, removing or reordering a write here without the same change there shifts every
	 * later value into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.callLogCallsID);
		dest.writeString(this.phoneID);
		dest.writeString(this.callLogCallsCachedName);
		dest.writeString(this.callLogCallsCachedNumberLabel);
		dest.writeInt(this.callLogCallsCachedNumberType);
		dest.writeLong(this.callLogCallsDate);
		dest.writeInt(this.callLogCallsDuration);
		dest.writeInt(this.callLogCallsNew);
		dest.writeString(this.callLogCallsNumber);
		dest.writeInt(this.callLogCallsType);
	
		dest.writeInt(this.callType);
		// originalNumber is written after callType, matching its place as the twelfth constructor
		// parameter.
		dest.writeString(this.originalNumber);
		dest.writeInt(this.sipManagerCalllogProfileIdField);
		dest.writeInt(this.sipManagerCalllogStatusCodeField);
		dest.writeString(this.sipManagerCalllogStatusTextField);
		dest.writeInt(this.sipManagerIsDelete);
		dest.writeInt(this.sipManagerPhoneCallId);
		dest.writeString(this.sipManagerCalllogInfo);
		
		dest.writeString(this.sipManagerContactID);
		dest.writeInt(this.sipManagerCallDate); //SipManagerCalllogCallDateField

		dest.writeString(this.countryCode);
		dest.writeString(this.splitNumber);
	
	}
	
	/**
	 * Java evaluates the arguments left to right, so each read takes the next value in the order
	 * writeToParcel wrote it; the read types (int, String, long) must match the write types slot
	 * for slot.
	 */
	public CallLogBean(Parcel in) {
		this(
			in.readInt(),
			in.readString(),
			in.readString(),
			in.readString(),
			in.readInt(),
			in.readLong(),
			in.readInt(),
			in.readInt(),
			in.readString(),
			in.readInt(),
		
			in.readInt(),
			in.readString(),
			in.readInt(),
			in.readInt(),
			in.readString(),
			in.readInt(),
			in.readInt(),
			in.readString(),

			in.readString(),
			in.readInt(),
			in.readString(),
			in.readString()
			);
	}
	

	/**
	 * Leaves every field at its default (0 or null) so callers can fill the bean through setters.
	 */
	public CallLogBean() {
		
	}


	/**
	 * Assigns each argument to the field of the same name; its parameter order is the order the
	 * Parcel constructor relies on.
	 */
	public CallLogBean(int callLogCallsID, String phoneID, String callLogCallsCachedName,
			String callLogCallsCachedNumberLabel, int callLogCallsCachedNumberType, long callLogCallsDate,
			int callLogCallsDuration, int callLogCallsNew, String callLogCallsNumber, int callLogCallsType,
			int callType, String originalNumber, int sipManagerCalllogProfileIdField, int sipManagerCalllogStatusCodeField,
			String sipManagerCalllogStatusTextField, int sipManagerIsDelete, int sipManagerPhoneCallId,
			String sipManagerCalllogInfo, String sipManagerContactID, int sipManagerCallDate, String countryCode, 
			String splitNumber) {
		  this.callLogCallsID = callLogCallsID;
		  this.phoneID =phoneID;
		  this.callLogCallsCachedName =callLogCallsCachedName;
		  this.callLogCallsCachedNumberLabel =callLogCallsCachedNumberLabel;
		  this.callLogCallsCachedNumberType =callLogCallsCachedNumberType;
		  this.callLogCallsDate =callLogCallsDate;
		  this.callLogCallsDuration =callLogCallsDuration;
		  this.callLogCallsNew =callLogCallsNew;
		  this.callLogCallsNumber =callLogCallsNumber;
		  this.callLogCallsType =callLogCallsType;
		
		  this.callType =callType;
		  this.originalNumber =originalNumber;
		  this.sipManagerCalllogProfileIdField =sipManagerCalllogProfileIdField;
		  this.sipManagerCalllogStatusCodeField =sipManagerCalllogStatusCodeField;
		  this.sipManagerCalllogStatusTextField =sipManagerCalllogStatusTextField;
		  this. sipManagerIsDelete =sipManagerIsDelete;
		  this.sipManagerPhoneCallId =sipManagerPhoneCallId;
		  this.sipManagerCalllogInfo =sipManagerCalllogInfo;
		  this.sipManagerContactID =sipManagerContactID;
		  this.sipManagerCallDate =sipManagerCallDate;
		  this.countryCode = countryCode;
		  this.splitNumber = splitNumber;
	}

}
