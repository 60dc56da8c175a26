/*
 * Holds one phone-number-prefix row with its country code, id and delete flag, all as strings, and
 * builds lists of them from a JSON array text through reslovePreFix.
 */
package com.galrivio.softphone.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreFix {
	private String isDel;
	private String _id;
	private String phone_num_prefix;
	private String country_code;
	/**
	 * Maps each element's PH, CODE, ISDEL and ID keys to the fields; the first JSONException, from
	 * bad JSON or a missing key, stops parsing and keeps earlier rows. Two objects where the
	 * second lacks ISDEL give one entry; malformed input gives an empty list.
	 */
	public static List<PreFix> reslovePreFix(String input){
		List<PreFix> prefixlist = new ArrayList<PreFix>();
		try {
			JSONArray jsonArray = new JSONArray(input);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				PreFix entity = new PreFix();
				entity.setPhone_num_prefix(obj.getString("PH"));    
				entity.setCountry_code(obj.getString("CODE"));    
				entity.setIsDel(obj.getString("ISDEL"));    
				entity.set_id(obj.getString("ID"));    
				prefixlist.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return prefixlist;
	}
	
	public String getIsDel() {
		return isDel;
	}
	public void setIsDel(String isDel) {
		this.isDel = isDel;
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getPhone_num_prefix() {
		return phone_num_prefix;
	}
	public void setPhone_num_prefix(String phone_num_prefix) {
		this.phone_num_prefix = phone_num_prefix;
	}
	public String getCountry_code() {
		return country_code;
	}
	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}
	
}
