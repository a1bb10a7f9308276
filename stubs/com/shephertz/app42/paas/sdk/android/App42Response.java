// Stand-in for the App42 cloud SDK's generic service response (com.shephertz.app42.paas.sdk.android.App42Response).
// Only what this project's code names: a success flag and the response body.
package com.shephertz.app42.paas.sdk.android;

/**
 * The answer of a user-service request: whether it succeeded and its body as text.
 */
public class App42Response {

	private final boolean success;
	private final String strResponse;

	public App42Response(boolean success, String strResponse) {
		this.success = success;
		this.strResponse = strResponse;
	}

	public boolean isResponseSuccess() {
		return success;
	}

	public String getStrResponse() {
		return strResponse;
	}

	@Override
	public String toString() {
		return strResponse;
	}
}
