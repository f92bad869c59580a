package com.belritix.smartlib.model;

import java.util.Date;

/**
 * An alarm or event a Varuna transmitter reports: its message and when it happened.
 */
public class VarunaInformations {
	private Date date;
	private String message;

	public VarunaInformations() {}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
