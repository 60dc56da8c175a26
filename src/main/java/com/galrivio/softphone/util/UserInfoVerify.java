/*
 * Static checks for user-entered name, email and card text, each returning true when the input
 * passes.
 */
package com.galrivio.softphone.util;

import java.util.regex.Pattern;

public class UserInfoVerify {

    /**
     * 验证姓名是否合法，仅限中英文
     */
    public static boolean verifyName(String name) {
        // Requires one or more ASCII letters or CJK ideographs. Inner spaces and digits fail.
        Pattern mPattern = Pattern.compile("^[a-zA-Z\\u4E00-\\u9FA5]+$");
        return mPattern.matcher(name.trim()).matches();
    }

    /**
     * 验证邮箱是否合法
     */
    public static boolean verifyEmail(String mail) {
        String str = "^[a-zA-Z0-9.%+_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
        return Pattern.matches(str, mail.trim());
    }

    /**
     * 验证信用卡号长度是否为16位
     */
    public static boolean verifyCredit(String credit) {
        // Counts characters only, so any 16 characters pass, digits or not.
        if (credit.length() == 16) {
            return true;
        } else {
            return false;
        }
    }
}
