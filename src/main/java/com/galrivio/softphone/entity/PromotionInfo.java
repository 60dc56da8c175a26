package com.galrivio.softphone.entity;

/**
 * 类型所属：italkbbsoftphone的的推广信息实体类。 相关说明：
 */
public class PromotionInfo {

	/**
	 * @return Data
	 */
	public PromotionData getData() {
		return Data;
	}

	/**
	 * @param data 要设置的 data.
	 */
	public void setData(PromotionData data) {
		Data = data;
	}

	private PromotionData Data;

	/**
	 * @return ErrorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode 要设置的 errorCode.
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @return Message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message 要设置的 message.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * errorCode is 0 until set.
	 */
	private int errorCode;
	private String message;
	/**
	 * isSuccess is a Boolean, so getSuccess returns null until setSuccess is called, and unboxing
	 * that null throws.
	 */
	private Boolean isSuccess;

	public void setSuccess(boolean success) {
		isSuccess = success;
	}

	public Boolean getSuccess() {
		return isSuccess;
	}

	/**
	 * PromotionData, CodeInfo and UserInfo are inner, non-static classes. Creating one needs an
	 * enclosing PromotionInfo instance.
	 */
	public class PromotionData {
		/**
		 * @return CodeInfo
		 */
		public CodeInfo getCodeInfo() {
			return CodeInfo;
		}

		/**
		 * @param codeInfo 要设置的 codeInfo.
		 */
		public void setCodeInfo(CodeInfo codeInfo) {
			CodeInfo = codeInfo;
		}

		/**
		 * @return UserInfo
		 */
		public UserInfo getUserInfo() {
			return UserInfo;
		}

		/**
		 * @param userInfo 要设置的 userInfo.
		 */
		public void setUserInfo(UserInfo userInfo) {
			UserInfo = userInfo;
		}

		private CodeInfo CodeInfo;
		private UserInfo UserInfo;

	}

	public class CodeInfo {
		/**
		 * @return Amount
		 */
		public String getAmount() {
			return Amount;
		}

		/**
		 * @param amount 要设置的 amount.
		 */
		public void setAmount(String amount) {
			Amount = amount;
		}

		/**
		 * @return CodeType
		 */
		public String getCodeType() {
			return CodeType;
		}

		/**
		 * @param codeType 要设置的 codeType.
		 */
		public void setCodeType(String codeType) {
			CodeType = codeType;
		}

		/**
		 * Amount is a string here. Any numeric use must parse it.
		 */
		private String Amount;
		private String CodeType;
	}

	public class UserInfo {
		/**
		 * @return Acctid
		 */
		public String getAcctid() {
			return Acctid;
		}

		/**
		 * @param acctid 要设置的 acctid.
		 */
		public void setAcctid(String acctid) {
			Acctid = acctid;
		}

		/**
		 * @return MCNNumber
		 */
		public String getMCNNumber() {
			return MCNNumber;
		}

		public Boolean getNew() {
			return isNew;
		}

		public void setNew(Boolean aNew) {
			isNew = aNew;
		}

		/**
		 * @param MCNNumber 要设置的 MCNNumber.
		 */
		public void setMCNNumber(String MCNNumber) {
			this.MCNNumber = MCNNumber;
		}

		/**
		 * @return symbol
		 */
		public String getSymbol() {
			return symbol;
		}

		/**
		 * @param symbol 要设置的 symbol.
		 */
		public void setSymbol(String symbol) {
			this.symbol = symbol;
		}

		private String Acctid;
		/**
		 * isNew is a Boolean, so getNew returns null until setNew is called.
		 */
		private Boolean isNew;
		private String MCNNumber;
		private String symbol;
	}
}
