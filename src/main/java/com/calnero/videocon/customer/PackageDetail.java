package com.calnero.videocon.customer;

import java.util.ArrayList;

/**
 * One entry of the Packages array, with its long-term plans in ltrList. Every value is kept as the
 * text produced by CustomerResponseParser.
 */
public class PackageDetail {

	private String categoryId;
	private String categoryName;
	/**
	 * When CustomerResponseParser builds this, ltrList is never null. It is empty if the package
	 * had no LTRList array.
	 */
	private ArrayList<CategoryDetail> ltrList;
	private String packageId;
	private String packageName;
	private String price;

	/**
	 * @param categoryId
	 *            the categoryId to set
	 */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * @return the categoryName
	 */
	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * @param categoryName
	 *            the categoryName to set
	 */
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * @return the ltrList
	 */
	public ArrayList<CategoryDetail> getLtrList() {
		return ltrList;
	}

	/**
	 * @param ltrList
	 *            the ltrList to set
	 */
	public void setLtrList(ArrayList<CategoryDetail> ltrList) {
		this.ltrList = ltrList;
	}

	/**
	 * @param packageId
	 *            the packageId to set
	 */
	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * @param packageName
	 *            the packageName to set
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * @param price
	 *            the price to set
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	@Override
	public String toString() {
		return "PackageDetail [categoryId=" + categoryId + ", categoryName="
				+ categoryName + ", ltrList=" + ltrList + ", packageId="
				+ packageId + ", packageName=" + packageName + ", price="
				+ price + "]";
	}

}
