/*
 * Holds four call-quality figures for one call as Strings and formats them into a single line for
 * display or logging.
 */
package com.galrivio.softphone.entity;

/**
 * 拨打电话 流量统计 保存
 */
public class CallLogInfoTest {
	/**
	 * The four fields are package-private, so code in the same package can read or set them
	 * without the accessors.
	 */
	String totalRX ; //接收
	String totalTX ; // 发送
	String loss; //丢包
	String maxJitter;//延迟
	
	public CallLogInfoTest(){}
	
	
	
	public CallLogInfoTest(String totalRX, String totalTX, String loss,
			String maxJitter) {
		this.totalRX = totalRX;
		this.totalTX = totalTX;
		this.loss = loss;
		this.maxJitter = maxJitter;
	}



	public String getTotalRX() {
		return totalRX;
	}
	public void setTotalRX(String totalRX) {
		this.totalRX = totalRX;
	}
	public String getTotalTX() {
		return totalTX;
	}
	public void setTotalTX(String totalTX) {
		this.totalTX = totalTX;
	}
	public String getLoss() {
		return loss;
	}
	public void setLoss(String loss) {
		this.loss = loss;
	}
	public String getMaxJitter() {
		return maxJitter;
	}
	public void setMaxJitter(String maxJitter) {
		this.maxJitter = maxJitter;
	}



	/**
	 * Produces one line such as "RX:10  TX:20  loss:0  jitter:5", with two spaces between items; a
	 * field that was never set prints as "null".
	 */
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("RX:");
		s.append(this.totalRX);
		s.append("  TX:");
		s.append(this.totalTX);
		s.append("  loss:");
		s.append(this.loss);
		s.append("  jitter:");
		s.append(this.maxJitter);
		return s.toString();
	}
	
	
}
