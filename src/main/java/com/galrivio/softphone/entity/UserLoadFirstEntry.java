package com.galrivio.softphone.entity;

import java.io.Serializable;

/**
 * Answer of SentAppUserPasswordV5, parsed with Gson. It travels in Bundles ("entry"), so every
 * part is Serializable. message carries the client's IP address.
 */
public class UserLoadFirstEntry implements Serializable {
	private String message;
	private Data Data;

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return Data;
	}

	public static class Data implements Serializable {
		private Phone Phone;
		private boolean AdvanceCode;
		private Code Code;

		public Phone getPhone() {
			return Phone;
		}

		public boolean getAdvanceCode() {
			return AdvanceCode;
		}

		public Code getCode() {
			return Code;
		}
	}

	/**
	 * The account the phone number belongs to; IsInUse is above 0 for an existing user.
	 */
	public static class Phone implements Serializable {
		private String NationCode;
		private String Acctid;
		private int IsInUse;

		public String getNationCode() {
			return NationCode;
		}

		public String getAcctid() {
			return Acctid;
		}

		public int getIsInUse() {
			return IsInUse;
		}
	}
}
