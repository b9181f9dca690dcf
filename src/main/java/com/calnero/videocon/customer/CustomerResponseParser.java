/*
 * Turns the JSON text of a customer-details reply into a CustomerDetail bean, and also offers a
 * helper that orders a string-to-integer map by value. parseCustomerDetail reads requeststatus
 * first. Only "1000" leads into the nested result object, from which it copies the
 * CustomerDetailLight fields, the two RTN numbers and each package with its plan list; each plan
 * name is reformatted by formatDuration. Any other status copies the top-level message as an error
 * instead. JSON and runtime failures are caught: the bean is marked with status "99" and keeps
 * whatever fields were already set.
 */
package com.calnero.videocon.customer;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerResponseParser {

	/**
	 * Payload in the shape parseCustomerDetail reads: a top-level requeststatus, plus a result
	 * object holding CustomerDetailLight, CustomerRTN with two numbers, and a Packages array whose
	 * entries each carry an LTRList of plans.
	 */
	private static String SAMPLE_RESPONSE = "{\"GetCustomerDetailsByCustomerIDWithResponseIDResult\":"
			+ "{\"CustomerDetailLight\":"
			+ "{\"Balance\":-25.26,"
			+ "\"BigCity\":\"THRISSUR\","
			+ "\"Class\":\"Residential\","
			+ "\"DateofBirth\":\"16-Jan-1918\","
			+ "\"DisconnectionDate\":\"06-Feb-2015\","
			+ "\"Exception\":null,"
			+ "\"FirstName\":\"TESTING\","
			+ "\"Id\":1893417,"
			+ "\"IsException\":null,"
			+ "\"Language\":\"Gujarati\","
			+ "\"MiddleName\":\"\","
			+ "\"NextRechargeDate\":\"06-Feb-2015\","
			+ "\"PostalCode\":\"600001\","
			+ "\"ResponseID\":null,"
			+ "\"SmallCity\":\"THRISSUR\","
			+ "\"Status\":\"Active\","
			+ "\"Street\":\"MAIN ROAD\","
			+ "\"SurtName\":\"D\","
			+ "\"Title\":null,"
			+ "\"Type\":\"Normal\"},"
			+ "\"CustomerID\":\"1893417\","
			+ "\"CustomerRTN\":{"
			+ "\"RTN1\":\"9000000001\","
			+ "\"RTN2\":\"9000000002\"},"
			+ "\"Message\":\"Success.\","
			+ "\"Packages\":[{\"CategoryID\":5,"
			+ "\"CategoryName\":\"Mirror\","
			+ "\"LTRList\":[{\"FreeDays\":\"4\",\"Name\":\"3MONTHS\",\"Price\":\"450\"},"
			+ "{\"FreeDays\":\"14\",\"Name\":\"6MONTHS\",\"Price\":\"900\"},"
			+ "{\"FreeDays\":\"30\",\"Name\":\"12MONTHS\",\"Price\":\"1800\"},"
			+ "{\"FreeDays\":\"75\",\"Name\":\"24MONTHS\",\"Price\":\"3600\"},"
			+ "{\"FreeDays\":\"200\",\"Name\":\"60MONTHS\",\"Price\":\"9000\"}],"
			+ "\"PackageID\":19,"
			+ "\"PackageName\":\"MIRROR SOUTH SILVER\","
			+ "\"Price\":150},"
			+ "{\"CategoryID\":1,\"CategoryName\":\"Basic Package\","
			+ "\"LTRList\":[{\"FreeDays\":\"4\",\"Name\":\"3MONTHS\",\"Price\":\"540\"},"
			+ "{\"FreeDays\":\"14\",\"Name\":\"6MONTHS\",\"Price\":\"1080\"},"
			+ "{\"FreeDays\":\"30\",\"Name\":\"12MONTHS\",\"Price\":\"2160\"},"
			+ "{\"FreeDays\":\"75\",\"Name\":\"24MONTHS\",\"Price\":\"4320\"},"
			+ "{\"FreeDays\":\"200\",\"Name\":\"60MONTHS\",\"Price\":\"10800\"}],"
			+ "\"PackageID\":182,"
			+ "\"PackageName\":\"SOUTH SILVER\",\"Price\":200}],"
			+ "\"PincodeDetails\":null,"
			+ "\"RechargeDetails\":null,\"RequestID\":\"201503021254\",\"ResponseCode\":0,"
			+ "\"ResponseID\":\"e831214d-3010-4f35-a53e-bf8ebdac0f2a\"},"
			+ "\"requeststatus\":\"1000\"}";

	/**
	 * Always returns a bean, never null; callers must check getRequeststatus to tell success
	 * ("1000"), a server-side error status, or a local parse failure ("99").
	 */
	public static CustomerDetail parseCustomerDetail(String response) {

		CustomerDetail custDetail = new CustomerDetail();

		// Logs the whole raw reply under the "d2h" tag before parsing.
		Log.d("d2h", "response : " + response);

		try {
			JSONObject json = new JSONObject(response);
			if(json != null){
			// Compares the status as text, so a numeric 1000 and a string "1000" both take the
			// success path.
			if (json.get("requeststatus").toString().equals("1000")) {
				
				// get throws JSONException when the key is absent, which sends control to the "99"
				// handler before any field is set.
				Object stats = json
						.getJSONObject(
								"GetCustomerDetailsByCustomerIDWithResponseIDResult")
						.get("CustomerDetailLight");
				
				// The status is only recorded once the result object and CustomerDetailLight have
				// been found.
				custDetail.setRequeststatus(json.get("requeststatus").toString());

				// A JSON null here arrives as JSONObject.NULL, so the instanceof test skips all
				// detail fields instead of failing.
				if (stats instanceof JSONObject) {
					JSONObject de = (JSONObject) stats;

					// getString coerces numbers to text (Balance -25.26 becomes "-25.26"), and a
					// JSON null such as Exception in the sample comes back as the text "null"; a
					// missing key throws and ends parsing with "99".
					custDetail.setBalance(de.getString("Balance"));
					custDetail.setBigCity(de.getString("BigCity"));
					custDetail.setClassType(de.getString("Class"));
					custDetail.setDateOfBirth(de.getString("DateofBirth"));
					custDetail.setDisconnectionDate(de.getString(
							"DisconnectionDate"));
					custDetail.setException(de.getString("Exception"));
					custDetail.setFirstName(de.getString("FirstName"));
					custDetail.setId(de.getString("Id"));
					custDetail.setIsException(de.getString("IsException"));
					custDetail.setLanguage(de.getString("Language"));
					custDetail.setMiddleName(de.getString("MiddleName"));
					custDetail.setNextRechargeDate(de
							.getString("NextRechargeDate"));
					custDetail.setPostalCode(de.getString("PostalCode"));
					custDetail.setResponseId(de.getString("ResponseID"));
					custDetail.setSmallCity(de.getString("SmallCity"));
					custDetail.setStatus(de.getString("Status"));
					custDetail.setStreet(de.getString("Street"));
					custDetail.setSurtName(de.getString("SurtName"));
					custDetail.setTitle(de.getString("Title"));
					custDetail.setType(de.getString("Type"));
				}
				
				// Concatenating with "" stringifies whatever type the value has, so a numeric or
				// null CustomerID still yields text.
				custDetail.setCustomerId(""
						+ json.getJSONObject(
								"GetCustomerDetailsByCustomerIDWithResponseIDResult")
								.get("CustomerID"));
				
				
				Object customerRTN = json
						.getJSONObject(
								"GetCustomerDetailsByCustomerIDWithResponseIDResult")
						.get("CustomerRTN");
				ArrayList<String> listRTN = new ArrayList<String>();

				// Both RTN1 and RTN2 are required and stored in that order; when CustomerRTN is
				// not an object, the RTN list is never set on the bean.
				if (customerRTN instanceof JSONObject) {
					JSONObject RTN = (JSONObject) customerRTN;
					listRTN.add(RTN.get("RTN1").toString());
					listRTN.add(RTN.get("RTN2").toString());
					custDetail.setCustomerRTN(listRTN);
				}
				
				
				
				Object packageDetail = json
						.getJSONObject(
								"GetCustomerDetailsByCustomerIDWithResponseIDResult")
						.get("Packages");
				ArrayList<PackageDetail> packageList = new ArrayList<PackageDetail>();


				
				// When Packages is null or not an array, setPackages is never called.
				if (packageDetail instanceof JSONArray) {

					JSONArray packageArray = json
							.getJSONObject(
									"GetCustomerDetailsByCustomerIDWithResponseIDResult")
							.getJSONArray("Packages");
					for (int i = 0; i < packageArray.length(); i++) {
						PackageDetail packageBean = new PackageDetail();
						// each package gets its own list of plans
						ArrayList<CategoryDetail> ltrList = new ArrayList<CategoryDetail>();
						// The cast assumes every array entry is an object; any other entry throws
						// ClassCastException, caught below as a generic failure.
						JSONObject packageInfo = (JSONObject) packageArray
								.get(i);
						packageBean.setCategoryId(packageInfo.get("CategoryID")
								.toString());
						packageBean.setCategoryName(packageInfo.get(
								"CategoryName").toString());

						Object ltrDetail = packageInfo.get("LTRList");
						JSONArray ltrArray;

						// A missing-but-null or non-array LTRList still leaves the package with an
						// empty plan list, set at the next step.
						if (ltrDetail instanceof JSONArray) {
							ltrArray = (JSONArray) packageInfo.get("LTRList");
							for (int j = 0; j < ltrArray.length(); j++) {
								JSONObject ltrInfo = (JSONObject) ltrArray
										.get(j);
								CategoryDetail catDetailBean = new CategoryDetail();
								catDetailBean.setFreeDays(ltrInfo.getString(
										"FreeDays").toString());
								// Plan names are normalised for display, e.g. "12MONTHS" becomes
								// "12 MONTHS".
								catDetailBean.setName(formatDuration(ltrInfo.getString("Name").toString() ));
								catDetailBean.setPrice(ltrInfo.getString(
										"Price").toString());
								ltrList.add(catDetailBean);
							}
						}
						packageBean.setLtrList(ltrList);

						packageBean.setPackageId(packageInfo.get("PackageID")
								.toString());
						packageBean.setPackageName(packageInfo.get(
								"PackageName").toString());
						packageBean.setPrice(packageInfo.get("Price")
								.toString());
						packageList.add(packageBean);

					}
					custDetail.setPackages(packageList);
				}
					

				custDetail.setMessage(""
						+ json.getJSONObject(
								"GetCustomerDetailsByCustomerIDWithResponseIDResult")
								.get("Message"));
				custDetail.setPincodeDetails(""
						+ json.getJSONObject(
								"GetCustomerDetailsByCustomerIDWithResponseIDResult")
								.get("PincodeDetails"));
				custDetail.setRechargeDetails(""
						+ json.getJSONObject(
								"GetCustomerDetailsByCustomerIDWithResponseIDResult")
								.get("RechargeDetails"));
				custDetail.setRequestId(""
						+ json.getJSONObject(
								"GetCustomerDetailsByCustomerIDWithResponseIDResult")
								.get("RequestID"));
				custDetail.setResponseCode(""
						+ json.getJSONObject(
								"GetCustomerDetailsByCustomerIDWithResponseIDResult")
								.get("ResponseCode"));
				// This overwrites the ResponseID taken from CustomerDetailLight earlier, so the
				// result-level value is the one the bean keeps.
				custDetail.setResponseId(""
						+ json.getJSONObject(
								"GetCustomerDetailsByCustomerIDWithResponseIDResult")
								.get("ResponseID"));

			}
			else{
				// When "message" is absent, get throws and the catch below replaces this status
				// with "99".
				custDetail.setRequeststatus(json.get("requeststatus").toString());
				custDetail.setErrorMessage(json.get("message").toString());
			}
			
			}else{
				custDetail.setRequeststatus("99");
				custDetail.setErrorMessage(json.get("message").toString());
			}
			
		} catch (JSONException e) {
			// Also reached for malformed text, since the JSONObject constructor throws on input
			// that is not a JSON object.
			e.printStackTrace();
			custDetail.setRequeststatus("99");
			System.out.println("not a valid response");
		} catch (Exception e) {
			custDetail.setRequeststatus("99");
			e.printStackTrace();
		}
		return custDetail;
	}

	// Sort the given hashmap by values
	public static HashMap sortByValue(Map<String, Integer> hmap) {
		// Copies the entries into a list so they can be sorted; an empty map yields an empty
		// result.
		List list = new LinkedList(hmap.entrySet());
		// sort list based on comparator
		Collections.sort(list, new Comparator() {
			// Ascending by value; Collections.sort is stable, so entries with equal values keep
			// the input map's iteration order.
			public int compare(Object o1, Object o2) {
				return ((Comparable) ((Map.Entry) (o1)).getValue())
						.compareTo(((Map.Entry) (o2)).getValue());
			}
		});

		// put sorted list into map again
		// LinkedHashMap make sure order in which keys were inserted
		HashMap<String, Integer> sortedHashMap = new LinkedHashMap<String, Integer>();
		// The LinkedHashMap keeps insertion order, so iteration follows the sort: {a=3, b=1} comes
		// back as b=1, a=3.
		for (Iterator it = list.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// Each value round-trips through toString and parseInt, which is lossless for the
			// Integer values this map holds.
			sortedHashMap.put(entry.getKey().toString(), Integer.parseInt(entry
					.getValue().toString()));
		}
		return sortedHashMap;
	}
	
	/**
	 * Splits on the literal "MONTHS" and rebuilds the count with a space before the unit.
	 */
	private static String formatDuration(String duration){
		final String SEPERATOR = " ";
		final String SPLIT="MONTHS";
		// Trailing empty pieces are dropped by split, so "3MONTHS" gives ["3"] and the result is
		// "3 MONTHS".
		String[] temp = duration.split(SPLIT);
		System.out.println("temp.length " + temp.length);
		// Only an input of exactly "MONTHS" leaves no pieces and returns ""; an empty input gives
		// one empty piece and returns " MONTHS".
		return  temp.length > 0 ? temp[0]+SEPERATOR+SPLIT : "";
	}
}
