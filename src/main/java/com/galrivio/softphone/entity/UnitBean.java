package com.galrivio.softphone.entity;

/**
 * One row of the converter: an amount in the source country's unit and the same amount in the
 * target country's unit, with the unit's icon (a drawable id).
 */
public class UnitBean {
	private int unitImage;
	private String fromUnit;
	private String fromUnitName;
	private String toUnit;
	private String toUnitName;

	public int getUnitImage() {
		return unitImage;
	}

	public void setUnitImage(int unitImage) {
		this.unitImage = unitImage;
	}

	public String getFromUnit() {
		return fromUnit;
	}

	public void setFromUnit(String fromUnit) {
		this.fromUnit = fromUnit;
	}

	public String getFromUnitName() {
		return fromUnitName;
	}

	public void setFromUnitName(String fromUnitName) {
		this.fromUnitName = fromUnitName;
	}

	public String getToUnit() {
		return toUnit;
	}

	public void setToUnit(String toUnit) {
		this.toUnit = toUnit;
	}

	public String getToUnitName() {
		return toUnitName;
	}

	public void setToUnitName(String toUnitName) {
		this.toUnitName = toUnitName;
	}
}
