package com.galrivio.softphone.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数设置类
 *
 */
public class MyHttpRequestParams {
    /**
     * The fields are public and mutable, so callers may set them directly instead of using a
     * constructor.
     */
    public String requstMethod; // 请求类型
    public Map<String, ?> requstParams; // 参数
    public HashMap<String, String> requstHeaders; // 请求头
    public String URL; // 服务器地址
    public int TAG; // 标志
    public boolean showDialog; // 是否显示Dialog

    /**
     * This defaults to true, which the no-argument constructor keeps. showDialog defaults to
     * false, TAG to 0, and the references to null.
     */
    public boolean showRequestFailAlert = true;// 判断是否需要吐司提示网络错误.

    /**
     * The seven-argument constructor does not set this, so it stays true there.
     */
    public boolean isToUpper = true; // 判断是否去掉大小写.

    public MyHttpRequestParams() {
    }

    /**
     * @param URL                   服务器地址
     * @param requstMethod          请求方式
     * @param requstParams          请求参数
     * @param requstHeaders         请求头
     * @param TAG                   标记
     * @param showDialog            是否显示dialog
     * @param showRequestFailAlert  是否显示网络错误提示
     */
    public MyHttpRequestParams(String URL, String requstMethod,
                               Map<String, ?> requstParams,
                               HashMap<String, String> requstHeaders, int TAG, boolean showDialog,
                               boolean showRequestFailAlert) {
        this.URL = URL;
        this.requstMethod = requstMethod;
        // Both maps are stored by reference, not copied, so later changes by the caller show
        // through.
        this.requstParams = requstParams;
        this.requstHeaders = requstHeaders;
        this.TAG = TAG;
        this.showDialog = showDialog;
        this.showRequestFailAlert = showRequestFailAlert;
    }

    /**
     * @param URL
     * @param requstMethod
     * @param requstParams
     * @param requstHeaders
     * @param TAG
     * @param showDialog
     * @param showRequestFailAlert
     * @param isToUpper            判断是否全部区分大小写
     */
    public MyHttpRequestParams(String URL, String requstMethod,
                               Map<String, ?> requstParams,
                               HashMap<String, String> requstHeaders, int TAG, boolean showDialog,
                               boolean showRequestFailAlert, boolean isToUpper) {
        this.URL = URL;
        this.requstMethod = requstMethod;
        this.requstParams = requstParams;
        this.requstHeaders = requstHeaders;
        this.TAG = TAG;
        this.showDialog = showDialog;
        this.showRequestFailAlert = showRequestFailAlert;
        // Only this constructor can set isToUpper to false at creation.
        this.isToUpper = isToUpper;
    }

}
