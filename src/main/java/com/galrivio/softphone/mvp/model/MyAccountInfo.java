/*
 * Serves as both the account data shape and the logic that reads it: the nested types carry base
 * account, phone, usage, package and other-account values, and the interface methods derive
 * display decisions from them. Every data-reading interface method goes through the instance
 * stored by setMyAccountInfo, not through this object's own AccountBaseInfo, usageDetail or
 * otherAccountList fields, so that setter must run before them. Decisions key mostly on the
 * business string (BB, MB, MCN, MB+) with exact equals, and on the market string with substring
 * contains. The only state these methods write is basicPhoneType, which getBasicPhones sets and
 * getBasicPhoneType reads, so the two must be called in that order.
 */
package com.galrivio.softphone.mvp.model;

import android.content.Context;

import com.galrivio.softphone.R;

import java.util.ArrayList;
import java.util.List;

public class MyAccountInfo implements IMyAccountInfo {

    /**
     * No code in this class assigns AccountBaseInfo, otherAccountList or usageDetail, and the
     * interface methods never read them on this instance; they are read on the delegate through
     * its getters.
     */
    private AccountBaseInfo AccountBaseInfo;
    private List<otherAccountList> otherAccountList;
    /**
     * Source for every interface method that reads account data; it is null until setMyAccountInfo
     * is called.
     */
    private MyAccountInfo myAccountInfo;
    private usageDetail usageDetail;

    public MyAccountInfo.AccountBaseInfo getAccountBaseInfo() {
        return AccountBaseInfo;
    }

    public List<MyAccountInfo.otherAccountList> getOtherAccountList() {
        return otherAccountList;
    }

    public MyAccountInfo getMyAccountInfo() {
        return myAccountInfo;
    }

    public MyAccountInfo.usageDetail getUsageDetail() {
        return usageDetail;
    }

    /**
     * Replaces the delegate outright without resetting basicPhoneType, so getBasicPhoneType keeps
     * reporting the previous delegate's type until getBasicPhones runs again.
     */
    public void setMyAccountInfo(MyAccountInfo myAccountInfo) {
        this.myAccountInfo = myAccountInfo;
    }

    /**
     * Written only as a side effect of getBasicPhones. It stays null until that call finds a
     * number, and it is set back to null when a later call returns an empty list.
     */
    private String basicPhoneType;

    @Override
    public boolean getBalanceVisible() {
        // True only for the exact, case-sensitive business "MB", so "MB+" or "mb" give false; the
        // delegate's business must be non-null.
        if (myAccountInfo.getAccountBaseInfo().getBusiness().equals("MB")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean usageDetailVisible() {
        // Substring test: any market containing "SG", such as "SG" or "SGP", hides usage detail,
        // and every other market shows it.
        if (myAccountInfo.getAccountBaseInfo().getMarket().contains("SG")) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String getPhoneTitleText(android.content.Context context) {
        String type = myAccountInfo.getAccountBaseInfo().getCountryCode();
        String typeNation = myAccountInfo.getAccountBaseInfo().getNationCode();
        // Checked before the switch, so BB accounts get title_1 without the country or nation code
        // ever being compared, even when those are null.
        if(myAccountInfo.getAccountBaseInfo().getBusiness().equals("BB")){
            return context.getString(R.string.myaccount_phone_title_1);
        }
        // For other businesses the String switch needs a non-null country code. Code "1" splits on
        // nation code, "US" giving title_2 and any other nation title_3, and every other country
        // code gives title_4. Example: business "MCN", country "1", nation "CA" returns title_3.
        switch (type) {
            case "1":
                if (typeNation.equals("US")) {
                    return context.getString(R.string.myaccount_phone_title_2);
                } else {
                    return context.getString(R.string.myaccount_phone_title_3);
                }
            default:
                return context.getString(R.string.myaccount_phone_title_4);
        }
    }

    @Override
    public MyAccountInfo.AccountBaseInfo getBasicInfo() {
        return myAccountInfo.getAccountBaseInfo();
    }

    @Override
    public List<Object> getBasicPhones() {
        List<Object> basicPhones = new ArrayList<>();
        // The China number takes precedence, so DIDs are ignored even when that list has entries.
        // The private field is read directly, which Java permits between types nested in the same
        // outer class.
        if(myAccountInfo.getAccountBaseInfo().ChinaNumber!= null){
            basicPhones.add(myAccountInfo.getAccountBaseInfo().ChinaNumber);
            basicPhoneType = "China Number";
            return basicPhones;
        }
        // Reached only without a China number, so the DIDs list must then be non-null. Example:
        // two DIDs give a two-element list in list order and type "DID".
        if(myAccountInfo.getAccountBaseInfo().getDIDs().size()>0){
            basicPhones.addAll(myAccountInfo.getAccountBaseInfo().getDIDs());
            basicPhoneType = "DID";
            return basicPhones;
        }
        basicPhoneType = null;
        return basicPhones;
    }

    @Override
    public String getBasicPhoneType() {
        return basicPhoneType;
    }

    @Override
    public int getUsageTitle() {
        if (myAccountInfo.getAccountBaseInfo().getBusiness().equals("BB")) {
            return 1;
        }

        if (myAccountInfo.getAccountBaseInfo().getBusiness().equals("MB")) {
            return 4;
        }
        if (myAccountInfo.getAccountBaseInfo().getBusiness().equals("MCN") || myAccountInfo.getAccountBaseInfo().getBusiness().equals("MB+")) {
            if (myAccountInfo.getAccountBaseInfo().getMarket().contains("CA")) {
                return 2;
            } else {
                return 3;
            }
        }
        return 0;
    }

    @Override
    public String getShareBussiness(android.content.Context context, String business) {
        if (business.equals("BB")) {
            return context.getString(R.string.myaccount_bussiness_1);
        } else if (business.equals("MB")) {
            return context.getString(R.string.myaccount_bussiness_2);
        }
        return context.getString(R.string.myaccount_bussiness_3);
    }

    @Override
    public MyAccountInfo.usageDetail getUsageInfo() {
        return myAccountInfo.getUsageDetail();
    }

    @Override
    public boolean hasPackage() {
        return myAccountInfo.getUsageDetail().getHasPackage();
    }

    @Override
    public boolean showInChinaAddition() {
        // Returns false only when all three usage strings are exactly "0.00", "0" and "0". The
        // test is textual, so used data of "0.0" or "0.000" counts as usage and returns true. &&
        // stops at the first mismatch, so a later field is read only when the earlier ones match.
        if (myAccountInfo.getUsageDetail().getUsedData().equals("0.00") && myAccountInfo.getUsageDetail().getUsedSMS().equals("0") && myAccountInfo.getUsageDetail().getUsedLocalVoice().equals("0")) {
            return false;
        }
        return true;
    }

    @Override
    public MyAccountInfo.CurrentPackageInfo getPackageConent() {
        return myAccountInfo.getUsageDetail().getCurrentPackageInfo();
    }

    @Override
    public List<Object> getOtherAccount() {
        List<Object> otherAccounts = new ArrayList<>();
        otherAccounts.addAll(myAccountInfo.getOtherAccountList());
        return otherAccounts;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing MyAccountInfo (outer.new
     * AccountBaseInfo()). Holds the values the outer methods branch on: Business, Market,
     * CountryCode, NationCode, ChinaNumber and DIDs.
     */
    public class AccountBaseInfo {
        private String Balance;

        private String PhoneNumber;
        private String UserName;

        private String AccountId;

        private String Market;

        private String BillingDate;
        private String Business;

        /**
         * Null means the account has no China number, and getBasicPhones then falls back to DIDs.
         */
        private ChinaNumber ChinaNumber;

        private String Plan;

        /**
         * An int, so it reads 0 when never set.
         */
        private int Isholder;

        /**
         * Must be non-null whenever ChinaNumber is null, because getBasicPhones reads its size.
         */
        private List<DIDs> DIDs;

        /**
         * getPhoneTitleText compares this with "1"; NationCode matters there only when CountryCode
         * is "1".
         */
        private String CountryCode;
        private String NationCode;

        public String getCountryCode() {
            return CountryCode;
        }

        public String getNationCode() {
            return NationCode;
        }

        public void setCountryCode(String countryCode) {
            CountryCode = countryCode;
        }

        public void setNationCode(String nationCode) {
            NationCode = nationCode;
        }

        public MyAccountInfo.ChinaNumber getChinaNumber() {
            return ChinaNumber;
        }

        public int getIsholder() {
            return Isholder;
        }

        public List<MyAccountInfo.DIDs> getDIDs() {
            return DIDs;
        }

        public String getAccountId() {
            return AccountId;
        }

        public String getBalance() {
            return Balance;
        }

        public String getBillingDate() {
            return BillingDate;
        }

        public String getBusiness() {
            return Business;
        }

        public String getMarket() {
            return Market;
        }

        public String getPhoneNumber() {
            return PhoneNumber;
        }

        public String getPlan() {
            return Plan;
        }

        public String getUserName() {
            return UserName;
        }

        public void setAccountId(String accountId) {
            AccountId = accountId;
        }

        public void setBalance(String balance) {
            Balance = balance;
        }

        public void setBillingDate(String billingDate) {
            BillingDate = billingDate;
        }

        public void setBusiness(String business) {
            Business = business;
        }

        public void setChinaNumber(MyAccountInfo.ChinaNumber chinaNumber) {
            ChinaNumber = chinaNumber;
        }

        public void setDIDs(List<MyAccountInfo.DIDs> DIDs) {
            this.DIDs = DIDs;
        }

        public void setIsholder(int isholder) {
            Isholder = isholder;
        }

        public void setMarket(String market) {
            Market = market;
        }

        public void setPhoneNumber(String phoneNumber) {
            PhoneNumber = phoneNumber;
        }

        public void setPlan(String plan) {
            Plan = plan;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }

    }

    /**
     * Same fields as DIDs; getBasicPhones returns one of these as a single-element list, after
     * which getBasicPhoneType reports "China Number".
     */
    public class ChinaNumber {
        private String jumpto;
        private String NationCode;
        private String CountryCode;
        private String Click;
        private String PhoneNumber;

        public String getCountryCode() {
            return CountryCode;
        }

        public String getJumpto() {
            return jumpto;
        }

        public String getNationCode() {
            return NationCode;
        }

        public void setCountryCode(String countryCode) {
            CountryCode = countryCode;
        }

        public void setJumpto(String jumpto) {
            this.jumpto = jumpto;
        }

        public void setNationCode(String nationCode) {
            NationCode = nationCode;
        }

        public void setPhoneNumber(String phoneNumber) {
            PhoneNumber = phoneNumber;
        }


        public String getPhoneNumber() {
            return PhoneNumber;
        }

        public String getClick() {
            return Click;
        }

        public void setClick(String click) {
            Click = click;
        }
    }

    /**
     * Each instance is one entry of the DIDs list; getBasicPhones returns them all, in list order,
     * when there is no China number.
     */
    public class DIDs {
        private String jumpto;
        private String CountryCode;
        private String Click;
        private String PhoneNumber;
        private String NationCode;


        public String getNationCode() {
            return NationCode;
        }

        public String getJumpto() {
            return jumpto;
        }

        public String getCountryCode() {
            return CountryCode;
        }

        public void setNationCode(String nationCode) {
            NationCode = nationCode;
        }

        public void setJumpto(String jumpto) {
            this.jumpto = jumpto;
        }

        public void setCountryCode(String countryCode) {
            CountryCode = countryCode;
        }

        public String getPhoneNumber() {
            return PhoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            PhoneNumber = phoneNumber;
        }


        public String getClick() {
            return Click;
        }

        public void setClick(String click) {
            Click = click;
        }

    }


    /**
     * Usage figures are kept as strings, so showInChinaAddition compares them as text, not
     * numbers.
     */
    public class usageDetail {

        private String LocalVoice;
        private String UsedData;
        private String InternationVoiceOVER;
        private String SMS;
        private String LeftSMS;

        private String UsedInternationalVoice;
        private String LeftInternationVoice;
        private String InternationalVoice;
        private String Data;
        private String ShareWith;
        private String LeftData;
        private String UsedSMS;
        private String LeftLocalVoice;
        private String UsedLocalVoice;
        private String SharedInernationalVoice;


        /**
         * Boxed Booleans, so both are null until set; the outer hasPackage method unboxes
         * hasPackage.
         */
        private Boolean hasPackage;
        private Boolean IsIncludePackage;
        private CurrentPackageInfo CurrentPackageInfo;

        public String getSharedInernationalVoice() {
            return SharedInernationalVoice;
        }

        public String getShareWith() {
            return ShareWith;
        }

        public void setSharedInernationalVoice(String sharedInernationalVoice) {
            SharedInernationalVoice = sharedInernationalVoice;
        }

        public void setShareWith(String shareWith) {
            ShareWith = shareWith;
        }


        public String getUsedSMS() {
            return UsedSMS;
        }

        /**
         * Overloaded with setHasPackage(boolean) below: a primitive argument binds to that one and
         * a Boolean to this one, and both write the same field.
         */
        public void setHasPackage(Boolean hasPackage) {
            this.hasPackage = hasPackage;
        }

        /**
         * Paired with setIncludePackage(boolean) the same way; both write IsIncludePackage.
         */
        public void setIncludePackage(Boolean isIncludePackage) {
            IsIncludePackage = isIncludePackage;
        }

        public Boolean getHasPackage() {
            return hasPackage;
        }

        public Boolean getIncludePackage() {
            return IsIncludePackage;
        }

        public String getUsedInternationalVoice() {
            return UsedInternationalVoice;
        }

        public String getUsedData() {
            return UsedData;
        }

        public String getSMS() {
            return SMS;
        }

        public String getLeftSMS() {
            return LeftSMS;
        }

        public String getLeftInternationVoice() {
            return LeftInternationVoice;
        }

        public String getLeftData() {
            return LeftData;
        }

        public String getInternationalVoice() {
            return InternationalVoice;
        }

        public String getData() {
            return Data;
        }

        public CurrentPackageInfo getCurrentPackageInfo() {
            return CurrentPackageInfo;
        }

        public String getInternationVoiceOVER() {
            return InternationVoiceOVER;
        }

        public String getLeftLocalVoice() {
            return LeftLocalVoice;
        }

        public String getLocalVoice() {
            return LocalVoice;
        }

        public String getUsedLocalVoice() {
            return UsedLocalVoice;
        }


        public void setUsedSMS(String usedSMS) {
            UsedSMS = usedSMS;
        }

        public void setUsedInternationalVoice(String usedInternationalVoice) {
            UsedInternationalVoice = usedInternationalVoice;
        }

        public void setSMS(String SMS) {
            this.SMS = SMS;
        }

        public void setUsedData(String usedData) {
            UsedData = usedData;
        }

        public void setLeftSMS(String leftSMS) {
            LeftSMS = leftSMS;
        }

        public void setLeftInternationVoice(String leftInternationVoice) {
            LeftInternationVoice = leftInternationVoice;
        }

        public void setInternationalVoice(String internationalVoice) {
            InternationalVoice = internationalVoice;
        }

        public void setLeftData(String leftData) {
            LeftData = leftData;
        }

        public void setData(String data) {
            Data = data;
        }

        public void setCurrentPackageInfo(CurrentPackageInfo currentPackageInfo) {
            CurrentPackageInfo = currentPackageInfo;
        }

        public void setIncludePackage(boolean includePackage) {
            IsIncludePackage = includePackage;
        }

        public void setInternationVoiceOVER(String InternationVoiceOVER) {
            this.InternationVoiceOVER = InternationVoiceOVER;
        }

        public void setHasPackage(boolean hasPackage) {
            this.hasPackage = hasPackage;
        }

        public void setLeftLocalVoice(String leftLocalVoice) {
            LeftLocalVoice = leftLocalVoice;
        }

        public void setLocalVoice(String localVoice) {
            LocalVoice = localVoice;
        }

        public void setUsedLocalVoice(String usedLocalVoice) {
            UsedLocalVoice = usedLocalVoice;
        }
    }

    /**
     * Returned as-is by getPackageConent; unlike usageDetail it carries a CycleDate and
     * PackageName but no international-voice or sharing figures.
     */
    public class CurrentPackageInfo {
        private String LeftLocalVoice;
        private String UsedData;
        private String LocalVoice;
        private String Data;
        private String LeftData;
        private String SMS;
        private String CycleDate;
        private String UsedSMS;
        private String PackageName;
        private String LeftSMS;
        private String UsedLocalVoice;


        public String getCycleDate() {
            return CycleDate;
        }

        public String getData() {
            return Data;
        }

        public String getLeftData() {
            return LeftData;
        }

        public String getLeftSMS() {
            return LeftSMS;
        }

        public String getPackageName() {
            return PackageName;
        }

        public String getSMS() {
            return SMS;
        }

        public String getUsedData() {
            return UsedData;
        }

        public String getUsedSMS() {
            return UsedSMS;
        }

        public void setCycleDate(String cycleDate) {
            CycleDate = cycleDate;
        }

        public void setData(String data) {
            Data = data;
        }

        public void setLeftData(String leftData) {
            LeftData = leftData;
        }

        public void setLeftSMS(String leftSMS) {
            LeftSMS = leftSMS;
        }

        public void setPackageName(String packageName) {
            PackageName = packageName;
        }

        public void setSMS(String SMS) {
            this.SMS = SMS;
        }

        public void setUsedData(String usedData) {
            UsedData = usedData;
        }

        public void setUsedSMS(String usedSMS) {
            UsedSMS = usedSMS;
        }

        public String getUsedLocalVoice() {
            return UsedLocalVoice;
        }

        public String getLocalVoice() {
            return LocalVoice;
        }

        public String getLeftLocalVoice() {
            return LeftLocalVoice;
        }

        public void setUsedLocalVoice(String usedLocalVoice) {
            UsedLocalVoice = usedLocalVoice;
        }

        public void setLocalVoice(String localVoice) {
            LocalVoice = localVoice;
        }

        public void setLeftLocalVoice(String leftLocalVoice) {
            LeftLocalVoice = leftLocalVoice;
        }
    }

    /**
     * Pairs a phone number with an account id; getOtherAccount hands these objects out in a copied
     * list.
     */
    public class otherAccountList {
        private String PhoneNumber;
        private String AccountId;

        public String getPhoneNumber() {
            return PhoneNumber;
        }

        public String getAccountId() {
            return AccountId;
        }

        public void setPhoneNumber(String phoneNumber) {
            PhoneNumber = phoneNumber;
        }

        public void setAccountId(String accountId) {
            AccountId = accountId;
        }
    }
}
