/*
 * Holds the result of a message query: an error list and a receive list of Message entries, a
 * total kept as text that is not derived from either list, and UtcTime and UtcCount strings.
 */
package com.galrivio.softphone.entity;

import java.util.List;

/**
 * 类型所属：italkbbsoftphone的查询短信的返回值封装类。 相关说明：
 */
public class ReturnAllMessage {
	/**
	 * Both lists hold ReturnAllMessage.Message, a non-static inner class, so each entry needs an
	 * enclosing ReturnAllMessage and is a different type from ReturnMessage.Message even though
	 * the fields match.
	 */
	private List<Message> ErrorList;
	private List<Message> ReceiveList;
	private String Total;
	/**
	 * UtcTime and UtcCount start at "0", so their getters return "0" rather than null until a
	 * setter runs.
	 */
	private String UtcTime = "0";
	private String UtcCount = "0";
	public List<Message> getErrorList() {
		return ErrorList;
	}
	public List<Message> getReceiveList() {
		return ReceiveList;
	}
	public String getTotal() {
		return Total;
	}
	public void setErrorList(List<Message> errorList) {
		ErrorList = errorList;
	}
	public void setReceiveList(List<Message> receiveList) {
		ReceiveList = receiveList;
	}
	public void setTotal(String total) {
		Total = total;
	}
	public String getUtcTime() {
		return UtcTime;
	}
	public void setUtcCount(String nextCount) {
		UtcCount = nextCount;
	}
	public String getUtcCount() {
		return UtcCount;
	}
	public void setUtcTime(String updatetime) {
		UtcTime = updatetime;
	}

	// 聊天对象
	public class Message {

		public String getDate() {
			return Date;
		}
		public String getCategory() {
			return Category;
		}
		public String getContent() {
			return Content;
		}
		public String getPhone() {
			return Phone;
		}
		public String getSmsId() {
			return SmsId;
		}
		public void setCategory(String category) {
			Category = category;
		}
		public void setContent(String content) {
			Content = content;
		}
		public void setDate(String date) {
			Date = date;
		}
		public void setPhone(String phone) {
			Phone = phone;
		}
		public void setSmsId(String smsId) {
			SmsId = smsId;
		}
		private String Date;
		private String Category;
		private String Content;
		private String Phone;
		private String SmsId;

		/**
		 * @param countryCode 要设置的 countryCode.
		 */
		public void setCountryCode(String countryCode) {
			CountryCode = countryCode;
		}
		public String getCountryCode() {
			return CountryCode;
		}

		/**
		 * Null until setCountryCode runs; nothing here derives it from Phone.
		 */
		private String CountryCode;

	}
	

}
