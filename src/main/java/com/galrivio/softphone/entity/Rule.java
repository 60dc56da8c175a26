/*
 * Holds one number-format rule for a country, with format kind, prefix, minimum and maximum
 * length, special number, id and delete flag all as strings, and parses lists of rules from a JSON
 * array text through resloveRule.
 */
package com.galrivio.softphone.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rule {
	private String _id;
	private String format_kind;
	private String prefix;
	/**
	 * Lengths are kept as text, so a caller comparing them must parse them; a non-numeric value is
	 * not rejected here.
	 */
	private String min_length;
	private String max_length;
	private String special_number;
	private String country_code;
	private String isDel;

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

	public String getFormat_kind() {
		return format_kind;
	}

	public void setFormat_kind(String format_kind) {
		this.format_kind = format_kind;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getMin_length() {
		return min_length;
	}

	public void setMin_length(String min_length) {
		this.min_length = min_length;
	}

	public String getMax_length() {
		return max_length;
	}

	public void setMax_length(String max_length) {
		this.max_length = max_length;
	}

	public String getSpecial_number() {
		return special_number;
	}

	public void setSpecial_number(String special_number) {
		this.special_number = special_number;
	}

	public String getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	/**
	 * Reads each element's F, P, MIN, MAX, SN, CODE, ISDEL and ID keys in that order; the first
	 * JSONException, from malformed text or a missing key, ends the loop, keeping earlier rules
	 * and dropping the failing one. For example three objects where the second lacks SN yield a
	 * one-element list, and malformed input yields an empty list, never null.
	 */
	public static List<Rule> resloveRule(String input){
		List<Rule> rulelist = new ArrayList<Rule>();
		try {
			JSONArray jsonArray = new JSONArray(input);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				Rule entity = new Rule();
				entity.setFormat_kind(obj.getString("F"));    
				entity.setPrefix(obj.getString("P"));    
				entity.setMin_length(obj.getString("MIN"));    
				entity.setMax_length(obj.getString("MAX"));    
				entity.setSpecial_number(obj.getString("SN"));    
				entity.setCountry_code(obj.getString("CODE"));    
				entity.setIsDel(obj.getString("ISDEL"));    
				entity.set_id(obj.getString("ID"));    
				rulelist.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rulelist;
	}
}
