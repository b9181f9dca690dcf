/*
 * Carries one plan offer as three strings (duration, free days and amount), which the constructor
 * fixes and getters read back, with no setters. It implements Serializable so instances can go
 * through Java serialization.
 */
package com.calnero.videocon.customer;

import java.io.Serializable;

public class BrowsePlanBean implements Serializable {
	
	public BrowsePlanBean(String duration, String freeDays, String amount) {
		this.duration = duration;
		this.freeDays = freeDays;
		this.amount = amount;
	}

private String planId;
	
	private String duration;
	
	private String freeDays;
	
	private String amount;
	
	public String getPlanId() {
		return planId;
	}

	public String getDuration() {
		return duration;
	}

	public String getFreeDays() {
		return freeDays;
	}

	public String getAmount() {
		return amount;
	}

	@Override
	public String toString() {
		// Calls super.toString(), which is Object's class-name-and-hash form rather than this
		// method, so there is no recursion.
		return "BrowsePlanBean [planId=" + planId + ", duration=" + duration
				+ ", freeDays=" + freeDays + ", amount=" + amount
				+ ", getPlanId()=" + getPlanId() + ", getDuration()="
				+ getDuration() + ", getFreeDays()=" + getFreeDays()
				+ ", getAmount()=" + getAmount() + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}

}
