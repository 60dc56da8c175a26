package com.galrivio.softphone.entity;

/**
 * A unit the converter can show, kept as a Gson list in the preference "UnitList". status is 0
 * when not shown, 1 when shown, 2 when shown and the name holds "_"; icon is a drawable id.
 */
public class UnitList {
	private String unitName;
	private int icon;
	private int status;

	public UnitList(String unitName, int icon, int status) {
		this.unitName = unitName;
		this.icon = icon;
		this.status = status;
	}

	public String getUnitName() {
		return unitName;
	}

	public int getIcon() {
		return icon;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
