/*
 * Fetches account details over HTTP and keeps them in one model that the getters below read from.
 * The request callback parses the "Data" field of the JSON reply with Gson and copies the result
 * into that model. It then tells the caller's Handler the outcome with message 288 on success or
 * 289 on any failure. Getters called before a successful load read the model built in the
 * constructor.
 */
package com.galrivio.softphone.mvp.presenter;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.mvp.model.IMyAccountInfo;
import com.galrivio.softphone.mvp.model.MyAccountInfo;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.RequestResult;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyAccountPresenter {
	/**
	 * Shared model. The callback updates it in place through setMyAccountInfo and never swaps the
	 * reference, so every getter sees the latest loaded data.
	 */
	private IMyAccountInfo mMyAccountInfo;
	private Context mContext;
	
	public MyAccountPresenter(Context mContext){
		this.mContext = mContext;
		mMyAccountInfo = new MyAccountInfo();
	}
	
	public boolean getBalanceVisible(){
		return mMyAccountInfo.getBalanceVisible();
	}
	
	public int getUsageTitle(){
		return mMyAccountInfo.getUsageTitle();
	}
	
	
	/**
	 * Asynchronous. Callers should wait for message 288 on mHandler before reading the getters.
	 */
	public void getMyAccountDetails(final Handler mHandler, HashMap<String, Object> getAccountDetailPostParams){
		new MyHttp(mContext, new IMyHttp() {
			
			@Override
			public void requestSuccess(RequestResult result) {
				MyAccountInfo info = new MyAccountInfo();
				try {
					JSONObject responseObj = new JSONObject(result.data);
					// Throws if the reply lacks "Data", so the catch block handles that case and
					// reports 289.
					String responseDataStr = responseObj.getString("Data");
					// The anonymous subclass keeps the generic type information that Gson needs at
					// runtime.
					Type type = new TypeToken<MyAccountInfo>() {}.getType();
		            Gson gson = new Gson();
					info = gson.fromJson(responseDataStr, type);
					// The model is updated before the message is sent, so a handler reacting to
					// 288 reads the fresh data.
					mMyAccountInfo.setMyAccountInfo(info);
					// 288: account details loaded
					mHandler.sendEmptyMessage(288);
				}catch(Exception e) {
					e.printStackTrace();
					// 289: account details request failed
					mHandler.sendEmptyMessage(289);
				}
			}
			
			@Override
			public void requestFailed(RequestResult result) {
				// 289: account details request failed
				mHandler.sendEmptyMessage(289);
			}
			
			@Override
			public void requestException(Exception e) {
				// Transport exceptions send the same 289 as failed requests, so the handler cannot
				// tell them apart.
				mHandler.sendEmptyMessage(289);
			}
		}, mHandler).startRequest(new MyHttpRequestParams("https://appservice.provider.example/AppMobileV2/Mercury/GetAccountDetailInfo", "POST", getAccountDetailPostParams, null, 1, true,false,false));
	}
	
	public String getPhoneTitleText() {
		return mMyAccountInfo.getPhoneTitleText(mContext);
	}
	
	public MyAccountInfo.AccountBaseInfo getBasicInfo(){
		return mMyAccountInfo.getBasicInfo();
	}
	
	public List<Object> getBasicPones(){
		return mMyAccountInfo.getBasicPhones();
	}
	
	public MyAccountInfo.usageDetail getUsageDetails(){
		return mMyAccountInfo.getUsageInfo();
	}
	
	public String getShareBussiness(String type){
		return mMyAccountInfo.getShareBussiness(mContext, type);
	}
	public boolean hasPackage() {
		return mMyAccountInfo.hasPackage();
	}
	public boolean showInChinaAddition(){
		return mMyAccountInfo.showInChinaAddition();
	}
	public MyAccountInfo.CurrentPackageInfo getPackageConent(){
		return mMyAccountInfo.getPackageConent();
	}
	public List<Object> getOtherAccount(){
		return mMyAccountInfo.getOtherAccount();
	}
	public String getBasicPhoneType(){
		return mMyAccountInfo.getBasicPhoneType();
	}
	/**
	 * Like the other getters, this only delegates to the shared model.
	 */
	public boolean usageDetailVisible(){
		return mMyAccountInfo.usageDetailVisible();
	}
}
