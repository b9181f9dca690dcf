/*
 * Gathers one customer's personal and address details, account state, subscribed packages and the
 * identifiers and status of a service request into a single mutable object. Every setter stores
 * its argument as given, with no parsing or checks, and dates, amounts and flags are all plain
 * strings. Only six values can be read back through getters: balance, next recharge date, customer
 * id, packages, request status and error message. The rest appear only in toString, which prints
 * every field.
 */
package com.calnero.videocon.customer;

import java.util.ArrayList;

public class CustomerDetail {

	/**
	 * Kept as text, so a caller must parse it before any arithmetic; an absent value stays null.
	 */
	private String balance;
	
	private String bigCity;
	
	private String classType;
	
	private String dateOfBirth;
	
	private String disconnectionDate;
	
	private String exception;
	
	private String firstName;
	
	private String id;
	
	/**
	 * A string flag rather than a boolean, so whatever text is set is kept and printed as is,
	 * separate from the exception text field above.
	 */
	private String isException;
	
	private String language;
	
	private String middleName;
	
	private String nextRechargeDate;
	
	private String postalCode;
	
	private String smallCity;
	
	/**
	 * Set-only; the readable request state lives in requeststatus, a separate field.
	 */
	private String status;
	
	private String street;
	
	private String surtName;
	
	private String title;
	
	private String type;
	
	private String customerId;
	
	/**
	 * Stored by reference through setCustomerRTN and never copied here; with no getter, its
	 * contents surface only through toString.
	 */
	private ArrayList<String> customerRTN;
	
	private String message;
	
	/**
	 * setPackages keeps the caller's list object and getPackages hands back that same object, so
	 * edits made through either side are shared; if it is never set it stays null.
	 */
	private ArrayList<PackageDetail> packages;
	
	private String pincodeDetails;
	
	private String rechargeDetails;
	
	private String requestId;
	
	private String responseCode;
	
	private String responseId;
	
	private String requeststatus;
	
	private String errorMessage;

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setCustomerRTN(ArrayList<String> customerRTN) {
		this.customerRTN = customerRTN;
	}

	public void setBigCity(String bigCity) {
		this.bigCity = bigCity;
	}

	public String getNextRechargeDate() {
		return nextRechargeDate;
	}

	/**
	 * Accepts null, after which getPackages returns null, so callers must check before iterating.
	 */
	public void setPackages(ArrayList<PackageDetail> packages) {
		this.packages = packages;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public ArrayList<PackageDetail> getPackages() {
		return packages;
	}

	public void setDisconnectionDate(String disconnectionDate) {
		this.disconnectionDate = disconnectionDate;
	}

	public String getRequeststatus() {
		return requeststatus;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsException(String isException) {
		this.isException = isException;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public void setNextRechargeDate(String nextRechargeDate) {
		this.nextRechargeDate = nextRechargeDate;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setSmallCity(String smallCity) {
		this.smallCity = smallCity;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setSurtName(String surtName) {
		this.surtName = surtName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPincodeDetails(String pincodeDetails) {
		this.pincodeDetails = pincodeDetails;
	}

	public void setRechargeDetails(String rechargeDetails) {
		this.rechargeDetails = rechargeDetails;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseId(String responseId) {
		this.responseId = responseId;
	}

	public void setRequeststatus(String requeststatus) {
		this.requeststatus = requeststatus;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		// Lists print through ArrayList.toString, which calls each element's toString, and null
		// fields print as the word null; the message field is labelled Message in the output.
		return "CustomerDetail [balance=" + balance + ", bigCity=" + bigCity
				+ ", classType=" + classType + ", dateOfBirth=" + dateOfBirth
				+ ", disconnectionDate=" + disconnectionDate + ", exception="
				+ exception + ", firstName=" + firstName + ", id=" + id
				+ ", isException=" + isException + ", language=" + language
				+ ", middleName=" + middleName + ", nextRechargeDate="
				+ nextRechargeDate + ", postalCode=" + postalCode
				+ ", smallCity=" + smallCity + ", status=" + status
				+ ", street=" + street + ", surtName=" + surtName + ", title="
				+ title + ", type=" + type + ", customerId=" + customerId
				+ ", customerRTN=" + customerRTN + ", Message=" + message
				+ ", packages=" + packages + ", pincodeDetails="
				+ pincodeDetails + ", rechargeDetails=" + rechargeDetails
				+ ", requestId=" + requestId + ", responseCode=" + responseCode
				+ ", responseId=" + responseId + ", requeststatus="
				+ requeststatus + ", errorMessage=" + errorMessage + "]";
	}
	
}
