// Stand-in for the App42 cloud SDK's user record (com.shephertz.app42.paas.sdk.android.user.User).
// A snapshot of one user of the in-process UserService: the name and the profile attributes.
package com.shephertz.app42.paas.sdk.android.user;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One user as the user service returned it. Later changes in the service do not show here.
 */
public class User {

	private final String userName;
	private final Map<String, String> attributes;

	public User(String userName, Map<String, String> attributes) {
		this.userName = userName;
		this.attributes = Collections.unmodifiableMap(new LinkedHashMap<String, String>(attributes));
	}

	public String getUserName() {
		return userName;
	}

	/** The profile attributes, key to value, in the order they were first set. */
	public Map<String, String> getAttributes() {
		return attributes;
	}
}
