// Stand-in for the App42 cloud user service (user accounts with key/value profile attributes).
// The accounts live in this process only; the app's sign-in screens are missing, so a start or
// a test registers the players with createUser. Safe to use from any thread.
package com.shephertz.app42.paas.sdk.android.user;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The in-process user store: user name to profile attributes (both keys and values are text).
 */
public final class UserService {

	/**
	 * The map is static, so every caller in the process shares one store, and all accounts are
	 * lost when the process ends, whereas the App42 service keeps them on its servers.
	 */
	private static final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();

	private UserService() {
	}

	/**
	 * Registers a user with the given attributes (copied; null means none).
	 *
	 * @throws IllegalArgumentException when the name is taken
	 */
	public static synchronized User createUser(String userName, Map<String, String> attributes) {
		if (users.containsKey(userName)) {
			throw new IllegalArgumentException("User exists: " + userName);
		}
		Map<String, String> stored = new LinkedHashMap<String, String>();
		if (attributes != null) {
			stored.putAll(attributes);
		}
		users.put(userName, stored);
		return new User(userName, stored);
	}

	/** The user's current record, or null when there is no such user. */
	public static synchronized User getUser(String userName) {
		Map<String, String> stored = users.get(userName);
		return stored == null ? null : new User(userName, stored);
	}

	/** One attribute of a user, or null when the user or the attribute is missing. */
	public static synchronized String getAttribute(String userName, String key) {
		Map<String, String> stored = users.get(userName);
		return stored == null ? null : stored.get(key);
	}

	/**
	 * Sets one attribute of a user.
	 *
	 * @return false when there is no such user
	 */
	public static synchronized boolean setAttribute(String userName, String key, String value) {
		Map<String, String> stored = users.get(userName);
		if (stored == null) {
			return false;
		}
		stored.put(key, value);
		return true;
	}
}
