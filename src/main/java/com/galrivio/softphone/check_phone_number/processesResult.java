package com.galrivio.softphone.check_phone_number;

/**
 * Result of one step of the number check: whether the step matched, and the number it leaves
 * (stripped of the matched prefix, or unchanged).
 */
class processesResult {
	private boolean trueOrNot;
	private String resultNUM;

	public processesResult(boolean trueOrNot, String resultNUM) {
		this.trueOrNot = trueOrNot;
		this.resultNUM = resultNUM;
	}

	public boolean isTrueOrNot() {
		return this.trueOrNot;
	}

	public String getResultNUM() {
		return this.resultNUM;
	}
}
