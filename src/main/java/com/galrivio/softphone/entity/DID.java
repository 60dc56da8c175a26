package com.galrivio.softphone.entity;

import java.io.Serializable;

/**
 * 类型所属：italkbbsoftphone的DID实体类。 相关说明：
 */
public class DID implements Serializable {
	/**
	 * Fixed serialVersionUID keeps serialized DID objects readable after field changes; changing
	 * it makes older serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = -802401108295988164L;
	private String countrycode;
	private String nationcode;
	/**
	 * This field has the same name as the class, so setDID assigns it through this.DID.
	 */
	private String DID;
	/**
	 * The expiry time is kept as a plain string, and nothing here parses or checks its format.
	 */
	private String Moduledate;
	private String numberType;
	/**
	 * jumpto and transfervoicemail are stored and returned as given, with no validation.
	 */
	private String jumpto;
	private String transfervoicemail;

	/**
	 * 功能描述:设置国家代码
	 * 
	 * @param countrycode
	 *            国家代码
	 */
	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}

	/**
	 * 功能描述:获取国家代码
	 * 
	 * @return 国家代码
	 */

	public String getCountrycode() {
		return countrycode;
	}
	/**
	 * 功能描述:设置国家码
	 * 
	 * @param nationcode
	 *            国家码
	 */
	public void setNationcode(String nationcode) {
		this.nationcode = nationcode;
	}

	/**
	 * 功能描述:获取国家码
	 * 
	 * @return 国家码
	 */
	public String getNationcode() {
		return nationcode;
	}

	/**
	 * 功能描述:设置DID号码
	 * 
	 * @param DID
	 *            DID号码
	 */
	public void setDID(String DID) {
		this.DID = DID;
	}

	/**
	 * 功能描述:获取DID号码
	 * 
	 * @return DID号码
	 */
	public String getDID() {
		return DID;
	}

	/**
	 * 功能描述:获取号码到期时间
	 * 
	 * @return 号码到期时间
	 */
	public String getModuledate() {
		return Moduledate;
	}

	/**
	 * 功能描述:设置DID号码的到期时间
	 * 
	 * @param moduledate
	 *            DID号码的到期时间
	 */
	public void setModuledate(String moduledate) {
		Moduledate = moduledate;
	}

	/**
	 * 功能描述:获取号码类型
	 * 
	 * @return 号码类型
	 */
	public String getNumberType() {
		return numberType;
	}

	/**
	 * 功能描述:设置DID号码的号码类型
	 * 
	 * @param numberType
	 *            号码类型
	 */
	public void setNumberType(String numberType) {
		this.numberType = numberType;
	}

	/**
	 * 功能描述:设置Jumpto
	 * 
	 * @param jumpto
	 *            号码的Jumpto
	 */
	public void setJumpto(String jumpto) {
		this.jumpto = jumpto;
	}

	/**
	 * 功能描述:获取号码的Jumpto
	 * 
	 * @return 号码的Jumpto
	 */
	public String getJumpto() {
		return jumpto;
	}

	/**
	 * 功能描述:设置Transfervoicemail
	 * 
	 * @param transfervoicemail
	 *            号码的Transfervoicemail
	 */
	public void setTransfervoicemail(String transfervoicemail) {
		this.transfervoicemail = transfervoicemail;
	}

	/**
	 * 功能描述:获取号码的Transfervoicemail
	 * 
	 * @return 号码的Transfervoicemail
	 */
	public String getTransfervoicemail() {
		return transfervoicemail;
	}
}
