/*
 * Package-private holder for one local_area_rule row, filled by SubProcesses.checkLocalAreaRule
 * from its cursor. format_kind, from 0 to 3, selects which test the rule applies, and min_length
 * and max_length are inclusive bounds on the number's length.
 */
package com.galrivio.softphone.check_phone_number;

class local_area_rule_item {

	private String country_code;
	private int format_kind;
	private int _id;
	private int min_length;
	private int max_length;
	private String prefix;
	/**
	 * When non-empty under format kind 3, the number must equal it exactly; when empty, the prefix
	 * and length test applies.
	 */
	private String special_num;

	/**
	 * The arguments start with id and end with country_code, which is not the order the fields are
	 * declared in, so callers must follow this order.
	 */
	public local_area_rule_item(int id, int format_kind,
			String prefix, int min_length, int max_length,
			String special_num, String country_code) {
		this._id = id;
		this.format_kind = format_kind;
		this.prefix = prefix;
		this.min_length = min_length;
		this.max_length = max_length;
		this.special_num = special_num;
		this.country_code = country_code;
	}

	public int get_id() {
		return this._id;
	}

	public void set_id(int id) {
		this._id = id;
	}

	public int getFormat_kind() {
		return this.format_kind;
	}

	public void setFormat_kind(int format_kind) {
		this.format_kind = format_kind;
	}

	public String getPrefix() {
		return this.prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public int getMin_length() {
		return this.min_length;
	}

	public void setMin_length(int min_length) {
		this.min_length = min_length;
	}

	public int getMax_length() {
		return this.max_length;
	}

	public void setMax_length(int max_length) {
		this.max_length = max_length;
	}

	public String getSpecial_num() {
		return this.special_num;
	}

	public void setSpecial_num(String special_num) {
		this.special_num = special_num;
	}

	public String getCountry_code() {
		return this.country_code;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}
}
