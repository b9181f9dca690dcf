/*
 * Mutable holder for a category's free days, name and price, each kept as a string with a plain
 * getter and setter; toString prints all three, showing null for any that was never set.
 */
package com.calnero.videocon.customer;

public class CategoryDetail {
	
	

	private String freeDays; 
	private String name; 
	private String price;
	
	
	public String getFreeDays() {
		return freeDays;
	}
	public void setFreeDays(String freeDays) {
		this.freeDays = freeDays;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	@Override
	public String toString() {
		return "CategoryDetail [freeDays=" + freeDays + ", name=" + name
				+ ", price=" + price + "]";
	}
}
