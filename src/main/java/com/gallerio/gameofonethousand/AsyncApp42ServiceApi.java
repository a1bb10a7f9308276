/*
 * Lets callers use the static UserService without blocking. Each public request is queued on one
 * daemon worker thread, and that thread makes the blocking call. An answer is handed to post,
 * which runs the App42ServiceListener callback on the main looper. The service object and the
 * WarpClient are each made lazily, once per process, under the class lock. The worker runs tasks
 * one at a time in the order they were submitted, so a read of an attribute queued after
 * addPointsToUserAtribute sees the added value.
 */
package com.gallerio.gameofonethousand;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.paas.sdk.android.App42Response;
import com.shephertz.app42.paas.sdk.android.user.User;
import com.shephertz.app42.paas.sdk.android.user.UserService;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's access to the App42 user service and its one AppWarp client. Requests run one after
 * another on a background thread; answers reach the listener on the main thread.
 */
public class AsyncApp42ServiceApi {

	private static final String TAG = "AsyncApp42ServiceApi";

	/**
	 * Made by the first instance() call and kept for the life of the process; only read or written
	 * under the class lock.
	 */
	private static AsyncApp42ServiceApi mInstance;
	/**
	 * Shares the class lock with mInstance, so two threads asking at once still get the same
	 * client.
	 */
	private static WarpClient myWarpClient;

	/** One worker keeps the requests in call order, so read-add-write steps do not overlap. */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "App42Service");
			// A daemon thread does not keep the process alive, so requests still queued when the
			// process ends are never run.
			t.setDaemon(true);
			return t;
		}
	});

	private AsyncApp42ServiceApi() {
	}

	/** The one shared service object. */
	public static synchronized AsyncApp42ServiceApi instance() {
		if (mInstance == null) {
			mInstance = new AsyncApp42ServiceApi();
		}
		return mInstance;
	}

	/** The app's one WarpClient, made on first use. */
	public static synchronized WarpClient getMyWarpClient() {
		if (myWarpClient == null) {
			myWarpClient = new WarpClient();
		}
		return myWarpClient;
	}

	/**
	 * Adds points to a numeric attribute of the user. A missing or non-numeric value counts as 0.
	 * Nobody is told when it is done.
	 */
	public void addPointsToUserAtribute(final String userName, final String attribute, final int points) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				int value = 0;
				// The read and the write below are separate calls. They are ordered only against
				// other requests that pass through this same worker.
				String old = UserService.getAttribute(userName, attribute);
				if (old != null) {
					try {
						// trim lets " 12 " parse as 12. Example: a stored "40" plus 10 points
						// writes "50"; a stored "abc" plus 10 logs the warning and writes "10",
						// because value stays 0.
						value = Integer.parseInt(old.trim());
					} catch (NumberFormatException e) {
						Log.w(TAG, attribute + " of " + userName + " is not a number: " + old);
					}
				}
				// A false result is taken to mean an unknown user. The points are then dropped,
				// with only a log line to show it.
				if (!UserService.setAttribute(userName, attribute, String.valueOf(value + points))) {
					Log.w(TAG, "addPointsToUserAtribute: no user " + userName);
				}
			}
		});
	}

	/** Sets an attribute of the user. Nobody is told when it is done. */
	public void setUserAtribute(final String userName, final String attribute, final String value) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (!UserService.setAttribute(userName, attribute, value)) {
					Log.w(TAG, "setUserAtribute: no user " + userName);
				}
			}
		});
	}

	/**
	 * Reads the user's profile: the listener gets onGetUserAttributes with Name plus every
	 * attribute (values as text), or onUserNotFound for an unknown user.
	 */
	public void getUserAttributes(final String userName, final App42ServiceListener callBack) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker. A null user gets only onUserNotFound, and the return keeps
				// the profile callback from being posted as well.
				User user = UserService.getUser(userName);
				if (user == null) {
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onUserNotFound();
						}
					});
					return;
				}
				// Final so the posted Runnable can capture it. Attributes are put after Name, so
				// an attribute keyed "Name" would replace the user name.
				final JSONObject profile = new JSONObject();
				try {
					profile.put("Name", user.getUserName());
					for (Map.Entry<String, String> e : user.getAttributes().entrySet()) {
						profile.put(e.getKey(), e.getValue());
					}
				} catch (JSONException e) {
					// On this error the partly filled profile is still delivered by the post
					// below.
					Log.e(TAG, "getUserAttributes", e);
				}
				post(new Runnable() {
					@Override
					public void run() {
						callBack.onGetUserAttributes(profile);
					}
				});
			}
		});
	}

	private static void post(Runnable answer) {
		// Builds a new Handler on the main looper for each answer. Answers posted from the worker
		// run on the main thread in the order they were posted.
		new Handler(Looper.getMainLooper()).post(answer);
	}

	/**
	 * What the user service answers. Callbacks come on the main thread.
	 */
	public interface App42ServiceListener {
		public void onUserCreated(User response);
		public void onUserAuthenticated(App42Response response);
		public void onUserNotFound();
		public void onUserExists();
		public void onEmailExists();
		public void onGetUserAttributes(JSONObject userAttributes);
		public void onGetPlayerProfile(JSONObject playerProfile);
		public void onEmptyUserProfile();
		public void onSetUserAttributesDone();
	}
}
