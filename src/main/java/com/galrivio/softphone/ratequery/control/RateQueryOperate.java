/*
 * Stores call rates sent by the server and turns a stored rate into display text for a dialed
 * number. rateJson2String parses a server reply and saves its rates with insertDatatoRateQuery,
 * and keeps the rate version, combo id and show-rate flag in shared preferences. getRates
 * normalises a number and reads its rate from the database. loadRate runs getRates on Config.pool,
 * builds a string only when isShowRate is true, and passes the result back through a Handler on
 * the calling thread.
 */
package com.galrivio.softphone.ratequery.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DBMoboCallRuleTool;
import com.galrivio.softphone.entity.Phone;
import com.galrivio.softphone.ratequery.model.Rate;
import com.galrivio.softphone.ratequery.model.RateQuery;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.PhoneNumberCommon;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.utils.JSONUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateQueryOperate {
	/** 获取网络请求，插入数据到RateQuery表 */
	public static long insertDatatoRateQuery(Context context, List<RateQuery> list) {
		return DBMoboCallRuleTool.getInstance(context).insertRate(list);
	}

	/**数据库查询  */
	public static Rate getRates(Context context, String phoneNumber) {
		DBMoboCallRuleTool dbTool = DBMoboCallRuleTool.getInstance(context);
		Phone phone = PhoneNumberCommon.getStandardNumber(context, phoneNumber);
		//去掉首位为0的电话号码
		String number = PhoneNumberCommon.removeIntialZeroByCountry(context,phone.getCountryCode(),phone.getPhoneNumber());
		// A null result from the zero-stripping step keeps the normalised number as it is.
		if(number!=null){
			phone.setPhoneNumber(number);
		}
		// A rate is looked up only when normalisation reports isSuccess; otherwise the method
		// returns null.
		if (phone != null && phone.isSuccess) {
			Rate rate = dbTool.queryRate(phone.getCountryCode(), phone.getPhoneNumber());
			if (rate != null) {
				return rate;
			}
		}
		return null;
	}

	/**网络请求获取数据 */
	public static void rateJson2String(Context context, String data,String tag) {
		try {
			DialerLog.d("RateQueryOperate---data", data);
			// tag must not be null. Only a "check" reply carries ISNEEDUPDATE and ISSHOWRATE, and
			// the show flag is saved before the update test, so it is kept even when no rates
			// follow.
			if(tag.equals("check")){
				//检查是否需要更新的时候才有是否显示通话费率的标志
				JSONObject jsonObject=new JSONObject(data);
				boolean b=jsonObject.getBoolean("ISNEEDUPDATE");
				boolean show=jsonObject.getBoolean("ISSHOWRATE");
				Util.getSharedPreferences().edit().putBoolean("isShowRate", show).commit();
				if(!b){
					DialerLog.d("RateQueryOperate----", "检测更新的结果是无需更新数据");
					return;
				}
			}
			// Other tags, and check replies that ask for an update, are read as a full rate list,
			// and MESSAGE is kept as the rate version.
			JSONObject comboids=new JSONObject(data);
			JSONObject callratelist=comboids.getJSONObject("CALLRATELIST");
			int comboId=callratelist.getInt("COMBOID");
			JSONObject baseresult=callratelist.getJSONObject("BASERESULT");
			String message=baseresult.getString("MESSAGE");
			JSONArray array = callratelist.getJSONArray("CALLRATES");
			TypeToken<List<RateQuery>> tt = new TypeToken<List<RateQuery>>() {
			};
			List<RateQuery> requestData = JSONUtil.fromJson(array.toString(), tt);
			long result = insertDatatoRateQuery(context, requestData);
			DialerLog.d("RateQueryOperate----", result+"行受影响");
			// The version, comboId and the RATE_LOAD_FINISH broadcast are saved or sent only after
			// at least one row is inserted.
			if(result>0){
				DialerLog.d("RateQueryOperate----", "费率添加成功");
				Util.getSharedPreferences().edit().putString("callRateVersion", message).putInt("comboId", comboId).commit();
				context.sendBroadcast(new Intent("RATE_LOAD_FINISH"));
			}else{
				DialerLog.d("RateQueryOperate----", "费率添加失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public interface onLoadRateListener {
		public void onLoadRate(String rate, String newNumber);
	}

	public void loadRate(final String number,final onLoadRateListener listener, final Context mContext) {
		if (number == null || listener == null)
			return;
		// The handler is bound to the caller's thread, which needs a Looper, and results posted
		// from the pool thread run there.
		final Handler handler=new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				listener.onLoadRate((String)msg.obj, number);
				return false;
			}
		});
		Runnable r = new Thread() {
			@Override
			public void run() {
				Rate rate = getRates(mContext, number);
				//判断是否显示费率
				boolean showRate=Util.getSharedPreferences().getBoolean("isShowRate", false);
				String rateStr=null;
				if (rate != null&&showRate) {
					String countryName=rate.getCountryNameEN();
					// For example, a 25-character name becomes its first 20 characters plus "...",
					// and ")" is appended when those 20 characters contain "(".
					if (countryName.length() > 20) {
						countryName= rate.getCountryNameEN().substring(0, 20) + "...";
						if (countryName.contains("(")) {
							countryName =countryName+ ")";
						}
					}
					rateStr = countryName+" "
							+ Util.getSharedPreferences().getString("account_currencySymbol", "")+rate.getRate()
							+ "/"+mContext.getString(R.string.calllog_unit_min);
					sendMessage(handler,rateStr );
				} else {
					// The listener gets an empty string when no rate is stored or rate display is
					// off.
					sendMessage(handler,"");
				}
			}
		};
		Config.pool.execute(r);
	}
	private void sendMessage(Handler handler,String rate){
		 Message msg=handler.obtainMessage();
		 msg.obj=rate;
		 handler.sendMessage(msg);
	 } 
}
