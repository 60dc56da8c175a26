/*
 * Holds one call-rate entry that JSONUtil.fromJson fills from each element of the server's
 * CALLRATES array: an area id, a rate string and extension data.
 */
package com.galrivio.softphone.ratequery.model;

public class RateQuery {

	private String AREAID;
	private String RATE;

	private ExtensionDatas EXTENSIONDATA;

	public ExtensionDatas getEXTENSIONDATA() {
		return EXTENSIONDATA;
	}

	public void setEXTENSIONDATA(ExtensionDatas extensionData) {
		this.EXTENSIONDATA = extensionData;
	}

	public String getAREAID() {
		return AREAID;
	}

	public void setAREAID(String areaId) {
		this.AREAID = areaId;
	}

	public String getRATE() {
		return RATE;
	}

	public void setRATE(String rate) {
		this.RATE = rate;
	}

	

}
