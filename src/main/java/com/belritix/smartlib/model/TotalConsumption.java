package com.belritix.smartlib.model;

/**
 * The site's total consumption: value, price and currency, as the box gives them (text).
 */
public class TotalConsumption {
	private String value;
	private String price;
	private String currency;

	public TotalConsumption() {}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
