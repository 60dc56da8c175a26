/*
 * Static helpers that split, classify, complete, check and format phone numbers, using per-market
 * rules from DBMoboCallRuleTool and the "country_code" and "nation_code" shared preferences.
 * phoneNumberSplit is the central step: SIP-prefixed numbers skip rule checking, and all others go
 * to CheckNUM with the stored country's market name, with US and Canada results reduced to code
 * "1". getStandardNumber and splitAndRecognizeCityPhoneNumber fall back to
 * intelligentCompletePhoneNumber when splitting returns null. The latter then runs getPhoneDetail
 * to find a Chinese city prefix and turns its status strings into a display area name.
 * phoneNumberFormat builds a per-country display string, posts it to a Handler and returns it, or
 * otherwise labels a TextView.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.check_phone_number.CheckNUM;
import com.galrivio.softphone.check_phone_number.ResultElement;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.db.DBMoboCallRuleTool;
import com.galrivio.softphone.entity.AutoMatchNumTableEntry;
import com.galrivio.softphone.entity.CityName_Num;
import com.galrivio.softphone.entity.Country;
import com.galrivio.softphone.entity.Phone;
import com.galrivio.softphone.models.SpliteAreaCodeResult;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.utils.DialerLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PhoneNumberCommon {
    /**
     * Categories produced by getPhoneNumberType; phoneNumberSplit only tests for sipNum, by
     * comparing toString values.
     */
    enum PhoneNumberType {
        sipNum,specialNum,banCallNum,otherNum
    }
    /**
     * Checks the fixed SIP prefixes first, then walks the market's rule strings in list order, and
     * the first rule that matches decides the result. For each rule an exact match wins, then a
     * "*" rule, then a "-" rule; otNum is returned when nothing matches. Example "*" rules: "400*"
     * splits to ["400"] because split drops the trailing empty part, so it is a prefix test.
     * "95*5" splits to ["95","5"], so it needs prefix "95" and a total length of 5.
     */
    public static PhoneNumberType getPhoneNumberType(Context context, String phoneNumberNO0){
        // This runs before any database lookup, so numbers with these prefixes can never be
        // reported as banned or special.
        if(phoneNumberNO0.startsWith("698") || phoneNumberNO0.startsWith("899"))//SIP号码
            return PhoneNumberType.sipNum;

        DialerLog.e("temp--->",Util.getSharedPreferences().getString("account_marketName",""));
        // Only the first two characters of the market name are used, and only when it has at
        // least two characters. A shorter name yields "" here.
        String markName = Util.getSharedPreferences().getString("account_marketName","").length() >= 2? Util.getSharedPreferences().getString("account_marketName","").substring(0,2): "";
        // The rule list is keyed by the two-character market prefix, or by "" when the stored
        // market name is shorter than two characters.
        ArrayList<String> numberTypeFromCountry = DBMoboCallRuleTool.getInstance(context).getNumberType(markName);

        for (String nowNumberType:numberTypeFromCountry){
            if(nowNumberType.equals(phoneNumberNO0))
                return PhoneNumberType.banCallNum;//等于具体电话号码的也算禁用号码

            if(nowNumberType.contains("*")){//带*的规则
                String[] splitStars = nowNumberType.split("[*]");
                if(splitStars.length == 1){//只匹配前缀
                    // replace removes every "*", so "400*" becomes the prefix "400".
                    if(phoneNumberNO0.startsWith(nowNumberType.replace("*","")))
                        return PhoneNumberType.banCallNum;
                }else {//匹配前缀和号码长度
                    // Only splitStars[1] is read, so "a*5*x" behaves like "a*5". A non-numeric
                    // part after the star makes parseInt throw NumberFormatException.
                    if(phoneNumberNO0.startsWith(splitStars[0]) && phoneNumberNO0.length() == Integer.parseInt(splitStars[1]))
                        return PhoneNumberType.banCallNum;
                }
            }

            if(nowNumberType.contains("-")){
                // A "-" rule is compared after dropping its last character. For example "110-"
                // matches only the exact number "110".
                String nowNumWithoutLs = nowNumberType.substring(0,nowNumberType.length()-1);
                if(nowNumWithoutLs.equals(phoneNumberNO0))
                    return PhoneNumberType.specialNum;
            }
        }

        return PhoneNumberType.otherNum;
    }

    /**
     * Looks for a fuzzy match in the auto-match table. Only an entry called at least twice
     * produces a successful Phone; it carries the entry's stored number and codes. In every other
     * path the original number is kept and success is false. A Chinese pattern match gives code
     * "86" with an empty nation code. With no entry, the codes come from preferences. An entry
     * with fewer than two calls still supplies its country and nation codes through the shared
     * tail at the end.
     */
    public static Phone intelligentCompletePhoneNumber(Context context, String orignalNumber) {
        Phone phone = new Phone();
        AutoMatchNumTableEntry registCountryCode = DBAdapter.getInstance(context).getFuzzyMatchCountryCodeFromAutoMatchTable(orignalNumber);
        if (registCountryCode != null && (registCountryCode.getCallCount() >= 2)) {
            phone.setSuccess(true);
            phone.setPhoneNumber(registCountryCode.getPhoneNumber());
        } else {
            // The China test runs before the null-entry test, so a number that matches the Chinese
            // pattern gets "86" even when a low-count entry exists.
            if (PhoneNumberCommon.VerifyPhoneNumber(orignalNumber, "86") == 1) {
                phone.setCountryCode("86");
                phone.setNationCode("");
                phone.setPhoneNumber(orignalNumber);
                phone.setSuccess(false);
                return phone;
            } else if (registCountryCode == null) {
                phone.setCountryCode(Util.getSharedPreferences().getString("country_code", ""));
                phone.setNationCode(Util.getSharedPreferences().getString("nation_code", ""));
                phone.setPhoneNumber(orignalNumber);
                phone.setSuccess(false);
                return phone;
            }
            phone.setPhoneNumber(orignalNumber);
            phone.setSuccess(false);
        }
        phone.setCountryCode(registCountryCode.getCountryCode());
        phone.setNationCode(registCountryCode.getNationCode());
        return phone;
    }
    /**
     * Splits both callNumber and realNumber. A formatted string is produced only when the real
     * number's split digits differ from curentNumber, which is the split form of callNumber or
     * callNumber itself when splitting fails. Each formatted string is posted as msg.obj and
     * returned at once. When nothing is formatted, the TextView, if given, shows the country name
     * or an error, and the method returns "".
     */
    public static String phoneNumberFormat(final String callNumber, final String realNumber, final Handler handler, Context context, TextView textView) {
        final String curentNumber;
        Phone phone = PhoneNumberCommon.phoneNumberSplit(context,callNumber);
        if (phone != null)
            curentNumber = phone.getPhoneNumber();
        else
            curentNumber = callNumber;
        Phone phoneRealNumber = PhoneNumberCommon.phoneNumberSplit(context,realNumber);
        String phoneResult = "";
        // The Message is created once and sent at most once, because every sendMessage call is
        // followed directly by a return.
        final Message msg = new Message();
        if (phoneRealNumber != null) {
            String displayNumber = "";
            String countryCode = "";
            // Builds the prefix. Numbers starting with "011" or "00" are kept whole. Any other
            // leading "0" moves into parentheses and is stripped from displayNumber. For example,
            // code 44 and number "0201234" give countryCode "+44 (0) " and displayNumber "201234".
            if (phoneRealNumber.getPhoneNumber().startsWith("011")) {
                countryCode = "+" + phoneRealNumber.getCountryCode() + " ";
                displayNumber = phoneRealNumber.getPhoneNumber();
            } else if (phoneRealNumber.getPhoneNumber().startsWith("00")) {
                countryCode = "+" + phoneRealNumber.getCountryCode() + " ";
                displayNumber = phoneRealNumber.getPhoneNumber();
            } else if (phoneRealNumber.getPhoneNumber().startsWith("0")) {
                //有0的话，去掉0
                countryCode = "+" + phoneRealNumber.getCountryCode() + " (" + phoneRealNumber.getPhoneNumber().substring(0, 1) + ") ";
                displayNumber = deleteSubZero(phoneRealNumber.getPhoneNumber());
            } else {
                countryCode = "+" + phoneRealNumber.getCountryCode() + " ";
                displayNumber = phoneRealNumber.getPhoneNumber();
            }
            // For China, the class string from Util.isPhoneNumberValid chooses the grouping. "1"
            // gives 3-4-rest, so "13812345678" becomes "+86 138-1234-5678". "2" gives 2-rest, and
            // "3" or "4" give 3-rest. Any other class falls through to the checks below.
            if (phoneRealNumber.getCountryCode().equals("86")) {
                //中国号码
                if (!phoneRealNumber.getPhoneNumber().equals(curentNumber)) {
                    if (Util.isPhoneNumberValid(displayNumber, phoneRealNumber.getCountryCode()).equals("1")) {
                        phoneResult = countryCode + displayNumber.substring(0, 3) + "-" + displayNumber.substring(3, 7) + "-" + displayNumber.substring(7, displayNumber.length());
                        msg.obj = phoneResult;
                        handler.sendMessage(msg);
                        return phoneResult;
                    } else if (Util.isPhoneNumberValid(displayNumber, phoneRealNumber.getCountryCode()).equals("2")) {
                        //20-345345
                        phoneResult = countryCode + displayNumber.substring(0, 2) + "-" + displayNumber.substring(2, displayNumber.length());
                        msg.obj = phoneResult;
                        handler.sendMessage(msg);
                        return phoneResult;
                    } else if (Util.isPhoneNumberValid(displayNumber, phoneRealNumber.getCountryCode()).equals("3") || Util.isPhoneNumberValid(displayNumber,phoneRealNumber.getCountryCode()).equals("4")) {
                        //208-34534
                        phoneResult = countryCode + displayNumber.substring(0, 3) + "-" + displayNumber.substring(3, displayNumber.length());
                        msg.obj = phoneResult;
                        handler.sendMessage(msg);
                        return phoneResult;
                    }
                }


            }
            // Singapore uses the raw split number and puts a hyphen after the code instead of
            // countryCode's space. For example, "64235345" becomes "+65-6423-5345".
            if (phoneRealNumber.getCountryCode().equals("65") && !phoneRealNumber.getPhoneNumber().equals(curentNumber) && Util.isPhoneNumberValid(phoneRealNumber.getPhoneNumber(), phoneRealNumber.getCountryCode()).equals("1")) {
                //新加坡
                //+65-6423-5345
                phoneResult = "+" + phoneRealNumber.getCountryCode() + "-" + phoneRealNumber.getPhoneNumber().substring(0, 4) + "-" + phoneRealNumber.getPhoneNumber().substring(4, phoneRealNumber.getPhoneNumber().length());
                msg.obj = phoneResult;
                handler.sendMessage(msg);
                return phoneResult;


            }
            // Australia uses the countryCode prefix with its space. For example, "0652552115"
            // becomes countryCode "+61 (0) " and displayNumber "652552115", which gives "+61 (0)
            // 6-5255-2115".
            if (phoneRealNumber.getCountryCode().equals("61") && !phoneRealNumber.getPhoneNumber().equals(curentNumber) && Util.isPhoneNumberValid(displayNumber, phoneRealNumber.getCountryCode()).equals("1")) {
                //+61-6-5255-2115
                phoneResult = countryCode + displayNumber.substring(0, 1) + "-" + displayNumber.substring(1, 5) + "-" + displayNumber.substring(5, displayNumber.length());
                msg.obj = phoneResult;
                handler.sendMessage(msg);
                return phoneResult;


            }
            // For code "1", "3555555555" becomes "+1 (355) 555-5555". The last substring ends at
            // displayNumber's length.
            if (phoneRealNumber.getCountryCode().equals("1") && Util.isPhoneNumberValid(phoneRealNumber.getPhoneNumber(), phoneRealNumber.getCountryCode()).equals("1") && !phoneRealNumber.getPhoneNumber().equals(curentNumber)) {
                //+1 (355) 555-5555
                phoneResult = "+" + phoneRealNumber.getCountryCode() + " (" + phoneRealNumber.getPhoneNumber().substring(0, 3) + ") " + phoneRealNumber.getPhoneNumber().substring(3, 6) + "-" + phoneRealNumber.getPhoneNumber().substring(6, displayNumber.length());
                msg.obj = phoneResult;
                handler.sendMessage(msg);
                return phoneResult;
            }

            //其他情况
            if (!phoneRealNumber.getPhoneNumber().equals(curentNumber) && (phoneRealNumber.getPhoneNumber().length() == 2 || phoneRealNumber.getPhoneNumber().length() > 10)) {
                if(phoneRealNumber.getPhoneNumber().startsWith("950") &&!realNumber.startsWith("+")){
                    phoneResult =phoneRealNumber.getPhoneNumber();
                }else{
                    phoneResult = "+" + phoneRealNumber.getCountryCode() + phoneRealNumber.getPhoneNumber();
                }
                msg.obj = phoneResult;
                handler.sendMessage(msg);
                return phoneResult;
            }
            // Reached only when no formatted string was produced, so phoneResult is still "" and
            // no message is posted.
            if (textView == null)
                return "";
            if (!phoneRealNumber.getCountryCode().equals("")) {
                textView.setText(Util.getCountryName(context, phoneRealNumber.getCountryCode(), phoneRealNumber.getNationCode()));
                textView.setTextColor(UIControl.createColorSelector(context, "common_threecolor", ""));
            } else {
                textView.setText(context.getString(R.string.rate_query_number_error));
                textView.setTextColor(UIControl.createColorSelector(context, "common_sixcolor", ""));
            }

        } else {
            if (textView == null)
                return "";
            textView.setText(context.getString(R.string.rate_query_number_error));
            textView.setTextColor(UIControl.createColorSelector(context, "common_sixcolor", ""));
        }
        return phoneResult;
    }
    /**
     * 用该国家的全部正则表达式来匹配输入的号码
     *
     * @param context
     * @param strPhone
     * @return
     */
    public static boolean phoneNumberVerify(Context context, String strPhone,String countryCode) {
        // A number passes only if it fully matches every regular expression stored for the
        // country. An empty rule list therefore returns true. Each pattern is compiled again on
        // every call.
        ArrayList<String> verifyResults = DBMoboCallRuleTool.getInstance(context).getRegularExpress(countryCode);

        for (String verifyResult:verifyResults) {
            Pattern pattern = Pattern.compile(verifyResult);
            boolean isRightPhone = pattern.matcher(strPhone).matches();
            if (!isRightPhone)
                return false;
        }
        return true;
    }
    public static String removeIntialZeroByCountry(Context context, String countryCode, String number0) {
        // Leading zeros are stripped only when the stored rule is exactly "removeZero". A null or
        // any other value returns number0 unchanged.
        String operateZero = DBMoboCallRuleTool.getInstance(context).getOperateZeroFromCountry(countryCode);
        if (null != operateZero) {
            if (operateZero.equals("removeZero")) {
                return deleteSubZero(number0);
            }
        }
        return number0;
    }
    public static String deleteSubZero(String str) {
        // Removes every leading zero, not just one. For example, "0010" becomes "10" and "000"
        // becomes "".
        String nogezero = str.replaceAll("^(0+)", "");
        return nogezero;
    }

    /**
     * Each R.array.country_code entry has the form "code,name", and an entry with no comma throws
     * at split(",")[1]. The entries "1CAN" and "1USA" are both reduced to code "1", with ids "CA"
     * and "US" so they stay distinct. Every other entry keeps its code and gets an empty id.
     */
    public static List<Country> getCountryCodeList(Context mContext) {
        List<Country> listCountry = new ArrayList<Country>();
        String[] country_code = mContext.getResources()
                .getStringArray(R.array.country_code);
        //美国和加拿大号码1 特殊处理
        for (int i = 0; i < country_code.length; i++) {
            String countryId = "";
            String countryCode = "";
            String countryName = "";
            if (country_code[i].split(",")[0].equals("1CAN")) {
                countryCode = country_code[i].split(",")[0].substring(0, 1);
                countryName = country_code[i].split(",")[1];
                countryId = "CA";
            } else if (country_code[i].split(",")[0].equals("1USA")) {
                countryCode = country_code[i].split(",")[0].substring(0, 1);
                countryName = country_code[i].split(",")[1];
                countryId = "US";
            } else {
                countryCode = country_code[i].split(",")[0];
                countryName = country_code[i].split(",")[1];
                countryId = "";
            }
            Country country = new Country(countryName, countryCode, countryId);
            listCountry.add(country);
        }
        return listCountry;
    }
    /**
     * 矫正电话号码
     *
     * @param countryCode
     * @param strPhone
     * @return
     */
    public static String correctPhoneNumber(String countryCode, String strPhone) {
        // Returns strPhone with the countryCode prefix removed, or null when the prefix is
        // missing. For example, "6564235345" with "65" gives "64235345". For "65", any input of 8
        // characters or fewer gives null even if it has the prefix.
        if (!strPhone.startsWith(countryCode)) {
            return null;
        } else {
            if (countryCode.equals("65") && strPhone.length() <= 8) {
                return null;
            }
            strPhone = strPhone.substring(countryCode.length(),
                    strPhone.length());
            return strPhone;
        }
    }
    public static String[] getLocalCountryPrefixs(Context context, String countryCode) {
        return DBMoboCallRuleTool.getInstance(context).getLocalCountryPrefixs(countryCode);
    }

    /**
     * Returns null when CheckNUM finds no match, which callers treat as a signal to try
     * completion. The stored code "1" is first narrowed to "1USA" when nation_code is "USA" and to
     * "1CAN" otherwise, so that the right market is checked.
     */
    public static Phone phoneNumberSplit(Context context, String strPhone) {
        //判断是sip号码还是某个国家的电话号码
        Phone phone;
        // SIP numbers bypass CheckNUM. They get an empty country and nation code, success true,
        // and a fixed area label from resources.
        if (PhoneNumberCommon.getPhoneNumberType(context,strPhone).toString().equals(PhoneNumberType.sipNum.toString())) {
            phone = new Phone("", strPhone, "", true);
            phone.isSuccess = true;
            phone.areaName = context.getString(R.string.confirm_txtspecial_number);
            return phone;
        }
        String countryCode = Util.getSharedPreferences().getString("country_code", "");
        String nationCode = Util.getSharedPreferences().getString("nation_code", "");
        if (countryCode.equals("1")) {//确定是美国号码还是加拿大？1
            if (nationCode.equals("USA")) {
                countryCode = "1USA";
            } else {
                countryCode = "1CAN";//默认加拿大
            }
        }

        ResultElement result = null;
        if (null == (result = CheckNUM.checkNumber(context, strPhone,
                Util.getMarketName(countryCode)))) {
            return null;
        }

        String resultPhone = result.getResultPhoneNUM();
        String newCountryCode = result.getCountryCode();
        String countryId = result.getCountryID();
        String nationId = "";
        // Maps CheckNUM's country id to the same "1CAN"/"1USA" form as the stored code, so the
        // comparison below can tell the US from Canada.
        if ("CAN".equals(countryId)) {
            newCountryCode = "1CAN";
            nationId = "CA";
        } else if ("USA".equals(countryId)) {
            newCountryCode = "1USA";
            nationId = "US";
        }

        boolean isChangeSureButton = false;

        // The comparison runs before the collapse below. For example, stored "1" with nation "USA"
        // and a number resolved as Canadian gives "1CAN" versus "1USA", so the flag is true while
        // the returned code is still "1" with nation "CA".
        if (!newCountryCode.equals(countryCode)) {
            isChangeSureButton = true;
        }
        if (newCountryCode.equals("1CAN") || newCountryCode.equals("1USA")) {//确定是美国号码还是加拿大？1
            newCountryCode = "1";
        }
        Phone phoneObj = new Phone(newCountryCode, resultPhone, nationId, isChangeSureButton);
        phoneObj.setSuccess(true);
        return phoneObj;
    }



    /**
     * 获取电话号码的基础信息
     *
     * @param mContext    上下文
     * @param countryCode 国家码
     * @param strPhone    电话号码
     * @param chooseNum   是否选择的是联系人列表
     * @return
     */
    public static SpliteAreaCodeResult getPhoneDetail(Context mContext, String countryCode, String strPhone, boolean chooseNum) {
        ArrayList<CityName_Num> city;
        // The city code and name list is read from the database on every call.
        city = readStor(mContext);
        String areaName = "";
        String areaCode = "";
        String newPhone = "";
        SpliteAreaCodeResult saResult = new SpliteAreaCodeResult();
        saResult.setPhoneNumber(strPhone);
        /** 只有国内号码才有本地号码，其他号码无此功能 */
        if (countryCode.equalsIgnoreCase("86")) {
            if (strPhone.length() < 3) {
                saResult.setSuccedd(false);
                saResult.setAreaName("0x01");
                return saResult;
            }
            int isPhoneSpecial = PhoneNumberCommon.VerifyPhoneNumber(strPhone,
                    "86");

            if (isPhoneSpecial != 1) {
                // Numbers chosen from contacts get a leading "0" so that city codes, which are
                // matched as prefixes, can match them.
                if (chooseNum && !strPhone.substring(0, 1).equals("0")) {
                    strPhone = "0" + strPhone;
                }
                // The first city code in list order that prefixes the number decides the result.
                // Fewer than 3 digits after it gives failure. More than 5 gives success, for
                // example "01012345678" with "010" leaves 8. From 3 to 5, success depends on
                // Util.isSpecialNumber for the remainder.
                for (CityName_Num cityname_cum : city) {
                    if (strPhone.startsWith(cityname_cum.getCode())) {
                        if ((strPhone.length() - cityname_cum.getCode().length()) >= 3) {
                            if (strPhone.length() - cityname_cum.getCode().length() > 5) {

                                saResult.setSuccedd(true);
                                areaName = cityname_cum.getCityname_ch();
                                areaCode = cityname_cum.getCode();
                                strPhone = areaCode + strPhone.substring(areaCode.length());
                                saResult.setAreaName(areaName);
                                saResult.setAreaCode(areaCode);
                                saResult.setPhoneNumber(strPhone);
                                return saResult;
                            } else {
                                if (Util.isSpecialNumber(mContext, strPhone.substring(cityname_cum.getCode().length()))) {

                                    saResult.setSuccedd(true);
                                    areaName = cityname_cum.getCityname_ch();
                                    areaCode = cityname_cum.getCode();
                                    strPhone = areaCode + strPhone.substring(areaCode.length());
                                    saResult.setAreaName(areaName);
                                    saResult.setAreaCode(areaCode);
                                    saResult.setPhoneNumber(strPhone);
                                    return saResult;
                                } else {
                                    saResult.setSuccedd(false);
                                    areaName = cityname_cum.getCityname_ch();
                                    areaCode = cityname_cum.getCode();
                                    saResult.setAreaName(areaName);
                                    saResult.setAreaCode(areaCode);
                                    return saResult;
                                }
                            }

                        } else {
                            saResult.setSuccedd(false);
                            areaName = cityname_cum.getCityname_ch();
                            areaCode = cityname_cum.getCode();
                            saResult.setAreaName(areaName);
                            saResult.setAreaCode(areaCode);
                            return saResult;

                        }
                    }
                }

                // 前面补0后能否匹配到区号
                boolean flag = false;
                // With no prefix match, a number without a leading zero is tried again with "0"
                // added, and the flag only records whether any city code would then match. A
                // number that already starts with "0" and is longer than 8 characters ends as a
                // successful "0x03".
                if (!strPhone.substring(0, 1).equals("0")) {
                    newPhone = "0" + strPhone;
                    for (CityName_Num cityname_cum : city)
                        if (newPhone.startsWith(cityname_cum.getCode()))
                            flag = true;
                } else {
                    if (strPhone.length() > 8) {
                        // 未找到且 没有前面要带0
                        saResult.setSuccedd(true);
                        saResult.setAreaName("0x03");

                        return saResult;
                    }
                }
                // The same "0x03" outcome applies when adding "0" still finds no city code and the
                // number is longer than 8.
                if (!flag && strPhone.length() > 8) {
                    // 未找到且地区码不存在
                    saResult.setSuccedd(true);
                    saResult.setAreaName("0x03");
                    return saResult;
                }

                // Short numbers with no city prefix fall back to the stored home city code. If it
                // is empty, the result is a failed "0x01".
                String cityNum = Util.getSharedPreferences().getString("ChinaCityNumber", "");
                if (cityNum.equals("")) {
                    saResult.setSuccedd(false);
                    saResult.setAreaName("0x01");
                    return saResult;
                } else {
                    // "0x01" stays as the area name if no city code equals the stored one. The
                    // loop has no break, so if codes repeat, the last matching city is the one
                    // kept.
                    saResult.setAreaName("0x01");

                    for (CityName_Num cityname_cum : city) {
                        if (cityname_cum.getCode().equals(cityNum)) {
                            areaName = cityname_cum.getCityname_ch();
                            areaCode = cityname_cum.getCode();
                            saResult.setAreaCode(areaCode);
                            saResult.setAreaName(areaName);
                            saResult.setPhoneNumber(areaCode + strPhone);
                        }
                    }
                    // With a stored city, success is false for contact-chosen numbers and true
                    // otherwise, and the number becomes the city code plus strPhone.
                    if (chooseNum) {
                        saResult.setSuccedd(false);
                    } else {
                        saResult.setSuccedd(true);
                    }
                }
            } else {

                saResult.setSuccedd(true);
                areaName = "0x00";
                saResult.setAreaName(areaName);
                return saResult;
            }
        } else {
            saResult.setSuccedd(true);
            areaName = "0x02";
            saResult.setAreaName(areaName);
            return saResult;
        }
        return saResult;
    }

    public static Phone getStandardNumber(Context context, String strPhone) {
        // A non-null split result is returned as it is, whether or not its country code is empty.
        // Only a null split falls back to completion.
        Phone phone = PhoneNumberCommon.phoneNumberSplit(context, strPhone);

        //拆分失败时自动补全号码
        if (phone == null) {
            phone = PhoneNumberCommon.intelligentCompletePhoneNumber(context, strPhone);
            return phone;
        } else {
            //国家码为空（如SIP号码）
            if (phone.getCountryCode().equals("")) {
                return phone;
            }
            return phone;
        }
    }
    /**
     * 将电话号码各部分分隔提取，检测是否为本地号码，并返回该号码所在归属地城市名称 并对是否拨打本地号码进行设置
     * <p/>
     * "0x00" = 确定是手机号码"0x01" = 表示没找到匹配城市需要匹配其他情况
     * "0x03" = 固话,没找到对应城市,侧边栏显示来电人号码，不显示常驻地 "0x02" =固话,非中国号码 侧边栏显示来电人号码，常驻地 实际号码
     */
    public static Phone splitAndRecognizeCityPhoneNumber(Context context, String strPhone) {
        // Runs split, then completion on null, then getPhoneDetail with chooseNum true. SIP
        // results, which have an empty code, and any unsuccessful Phone are returned before the
        // area lookup. Completion results are unsuccessful except for the auto-match case, so most
        // of them return at the isSuccess check.
        Phone phone = PhoneNumberCommon.phoneNumberSplit(context, strPhone);

        //拆分失败时自动补全号码
        if (phone == null) {
            phone = PhoneNumberCommon.intelligentCompletePhoneNumber(context, strPhone);
        }else {
            //国家码为空（如SIP号码）
            if (phone.getCountryCode().equals("")) {
                return phone;
            }
        }
        //检测失败直接返回
        if(!phone.isSuccess())
            return phone;

        //识别归属地
        SpliteAreaCodeResult saResult = PhoneNumberCommon.getPhoneDetail(context, phone.getCountryCode(), phone.getPhoneNumber(), true);
        // The area lookup's success replaces the split result's success, so a number that split
        // correctly can still come back unsuccessful.
        phone.isSuccess = saResult.isSuccedd();

        // Maps getPhoneDetail's status strings to display text. "0x00" uses the mobile label, and
        // "0x03" and "0x02" give an empty name. Anything else, including a literal "0x01", is used
        // as the area name.
        if (saResult.getAreaName().equals("0x00")) {
            phone.areaName = context.getString(R.string.confirm_txtphone);
        } else if (saResult.getAreaName().equals("0x03")) {//固话
            phone.areaName = "";
        } else if (saResult.getAreaName().equals("0x02")) {//非中国号码，按照国家检测的电话号码
            phone.areaName = "";
        } else {
            phone.areaName = saResult.getAreaName();
        }
        return phone;
    }
    /**
     * 886 numbers split after one digit, so "212345678" becomes "886-2-12345678". 82 numbers split
     * after two digits, so "1012345678" becomes "82-10-12345678". A didNumber shorter than the
     * split point throws StringIndexOutOfBoundsException.
     */
    public static String didNumberFormatter(int didCountryCode, String didNumber){
        String didFormatNumber = "";
        switch (didCountryCode){
            case 886:
                didFormatNumber = didCountryCode+"-" + didNumber.substring(0,1)+
                        "-" +didNumber.substring(1);
                break;
            case 82:
                didFormatNumber = didCountryCode+"-" + didNumber.substring(0,2) +
                        "-" +didNumber.substring(2);
                break;
            default:
                didFormatNumber = didCountryCode+"-" +didNumber;
                break;
        }
        return didFormatNumber;
    }

    /**
     * 读取城市名称
     *
     * @return 城市名称对象列表
     */
    public static ArrayList<CityName_Num> readStor(Context context) {
        ArrayList<CityName_Num> citynumList = new ArrayList<CityName_Num>();
        // Returns the city code and name list from the rule database directly.
        return DBMoboCallRuleTool.getInstance(context).getCityCodeAndCityName();
    }

    /**
     * 按国家码对电话号码进行规则匹配
     *
     * @param str
     * @param areaId 国家码
     * @return 0 表示不匹配，
     * 1 表示匹配中国(86)规则，2 表示匹配美国/加拿大(1)规则，3 表示匹配澳大利亚(61)规则，4 表示匹配新加坡(65)规则
     */
    public static int VerifyPhoneNumber(String str, String areaId) {
        // Supports only "86", "1", "61" and "65". A null or any other areaId returns 0, and a
        // failed match also returns 0. Each supported code compiles its pattern on every call and
        // needs a whole-string match, so callers can compare the result against one specific code,
        // such as 1 for China.
        if ((areaId != null) && (areaId.equals("86"))) {
            Pattern pattern = Pattern
                    .compile(RegularExpression.cn_regular_expression);
            boolean result = pattern.matcher(str).matches();
            return result ? 1 : 0;
        } else if ((areaId != null) && (areaId.equals("1"))) {
            Pattern pattern = Pattern.compile(RegularExpression.us_ca_regular_expression);
            boolean result = pattern.matcher(str).matches();
            return result ? 2 : 0;
        } else if ((areaId != null) && (areaId.equals("61"))) {
            Pattern pattern = Pattern
                    .compile(RegularExpression.au_regular_expression);
            boolean result = pattern.matcher(str).matches();
            return result ? 3 : 0;
        } else if ((areaId != null) && (areaId.equals("65"))) {
            Pattern pattern = Pattern
                    .compile(RegularExpression.sg_regular_expression);
            boolean result = pattern.matcher(str).matches();
            return result ? 4 : 0;
        } else {
            return 0;
        }
    }
}
