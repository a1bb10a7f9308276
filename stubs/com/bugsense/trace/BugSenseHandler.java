// Stand-in for the BugSense crash-report service (com.bugsense.trace.BugSenseHandler): it keeps the
// extra data and writes reports to the Android log; nothing is sent anywhere.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BugSenseHandler {

	private static final String TAG = "BugSense";
	private static final Map<String, String> extraData = new LinkedHashMap<String, String>();

	private BugSenseHandler() {
	}

	/** Logs the exception together with the extra data gathered so far. */
	public static void sendException(Exception e) {
		Log.w(TAG, "exception (not sent), extra data: " + extraData(), e);
	}

	/** Keeps a key/value pair that later exception reports carry; a key set again is replaced. */
	public static void addCrashExtraData(String key, String value) {
		synchronized (extraData) {
			extraData.put(key, value);
		}
	}

	/** Ends the session: logs it and forgets the extra data. */
	public static void closeSession(Context context) {
		synchronized (extraData) {
			extraData.clear();
		}
		Log.i(TAG, "session closed (" + context + ")");
	}

	private static String extraData() {
		synchronized (extraData) {
			return extraData.toString();
		}
	}
}
