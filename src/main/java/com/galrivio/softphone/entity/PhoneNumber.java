package com.galrivio.softphone.entity;

/**
 * One number offered in the number chooser (PhoneNumberAdapter): its label and the number, and
 * when known the call rate and the place it rates as.
 */
public class PhoneNumber {
	public String label;
	public String number;
	public String rate;
	public String countryNameEN;

	public PhoneNumber(String label, String number) {
		this.label = label;
		this.number = number;
	}

	public PhoneNumber(String label, String number, String rate, String countryNameEN) {
		this(label, number);
		this.rate = rate;
		this.countryNameEN = countryNameEN;
	}
}
