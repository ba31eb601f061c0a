package com.eltera.buzzi.zipcode;

/**
 * One place of the zip code list shipped with the app (assets/zipcodes.csv).
 */
public class ZipCode {
	private String zipCode;
	private String city;
	private String state;
	/** Standard offset from GMT as "+HH:MM" or "-HH:MM", as the sun forecast call takes it. */
	private String timeZone;

	public ZipCode(String zipCode, String city, String state, String timeZone) {
		this.zipCode = zipCode;
		this.city = city;
		this.state = state;
		this.timeZone = timeZone;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getTimeZone() {
		return timeZone;
	}
}
