/*
 * Declares the account-screen queries that MyAccountInfo implements: visibility flags, title text
 * and codes, phone and other-account lists typed as Object, and usage and package data, read after
 * setMyAccountInfo supplies the source object.
 */
package com.galrivio.softphone.mvp.model;

import android.content.Context;

import java.util.List;

public interface IMyAccountInfo {

    boolean getBalanceVisible();

    boolean usageDetailVisible();

    String getPhoneTitleText(Context context);

    void setMyAccountInfo(MyAccountInfo myAccountInfo);
    MyAccountInfo.AccountBaseInfo getBasicInfo();

    List<Object> getBasicPhones();

    String getBasicPhoneType();

    int getUsageTitle();

    String getShareBussiness(Context context, String s);

    MyAccountInfo.usageDetail getUsageInfo();

    boolean hasPackage();

    boolean showInChinaAddition();

    MyAccountInfo.CurrentPackageInfo getPackageConent();

    List<Object> getOtherAccount();
}
