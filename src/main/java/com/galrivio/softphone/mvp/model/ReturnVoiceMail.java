/*
 * Carries a batch of received messages along with a total and two UTC strings, all as plain
 * getters and setters with no logic.
 */
package com.galrivio.softphone.mvp.model;

import java.util.List;

public class ReturnVoiceMail {

    private List<Message> ReceiveList;
    /**
     * Kept as a string and null until set, like ReceiveList.
     */
    private String Total;
    /**
     * UtcCount and UtcTime start as "0", so their getters return "0" rather than null when never
     * set.
     */
    private String UtcCount = "0";
    private String UtcTime = "0";

    /**
     * Returns the stored list itself, so changes made by the caller alter this object's list.
     */
    public List<ReturnVoiceMail.Message> getReceiveList() {
        return ReceiveList;
    }

    public String getTotal() {
        return Total;
    }

    public void setReceiveList(List<ReturnVoiceMail.Message> receiveList) {
        ReceiveList = receiveList;
    }

    public void setTotal(String total) {
        Total = total;
    }

    public String getUtcTime() {
        return UtcTime;
    }

    public void setUtcCount(String utcCount) {
        UtcCount = utcCount;
    }

    public String getUtcCount() {
        return UtcCount;
    }

    public void setUtcTime(String utcTime) {
        UtcTime = utcTime;
    }
    /**
     * Non-static inner class, so each instance needs an enclosing ReturnVoiceMail. Every field,
     * including SmsId and Date, is a string held as given.
     */
    public class Message {
        private String Category;
        private String Content;
        private String Date;
        private String Phone;
        private String SmsId;
        private String CountryCode;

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

        public void setCountryCode(String countryCode) {
            CountryCode = countryCode;
        }

        public String getCountryCode() {
            return CountryCode;
        }
    }
}
