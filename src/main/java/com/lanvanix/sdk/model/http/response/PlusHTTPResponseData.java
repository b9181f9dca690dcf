/*
 * Holds the session and account fields of a server response's data part, read only through
 * getters; nothing in this class sets them.
 */
package com.lanvanix.sdk.model.http.response;

/*
 * The "data" part of a server response: session and account details
 */
public class PlusHTTPResponseData {
	private String session_id;
	private String tego_id;
	private String password;
	private String phone_verification_code;
	/** Base64 text */
	private String name;
	private String phone;
	private String email;

	public String getSessionID() {
		return session_id;
	}

	public String getTegoID() {
		return tego_id;
	}

	/** The XMPP password */
	public String getPassword() {
		return password;
	}

	public String getPhoneVerificationCode() {
		return phone_verification_code;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public String toString() {
		// Leaves out the password and the phone verification code, and prints the name as its
		// stored Base64 text.
		return "session_id : " + session_id + ", tego_id : " + tego_id + ", name : " + name
				+ ", phone : " + phone + ", email : " + email;
	}
}
