/*
 * Builds one game table per instance for the tests. It registers each seat's user with
 * UserService, with the profile counters at "0", creates the room with WarpClient, and opens a
 * game screen from an intent shaped as the lobby would send it. Device is a WarpClient that
 * connects, joins and subscribes like a player's app, and records the updates, chats, leaves and
 * room destruction it is told of. The static counter gives every table unique user and room names,
 * so tables in the same run do not collide. idle and waitFor drive the Robolectric main looper,
 * where callbacks posted from other threads run.
 */
package com.gallerio.gameofonethousand;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveRoomInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LobbyData;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.UpdateEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import com.shephertz.app42.paas.sdk.android.user.UserService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part that the missing lobby and sign-in screens would do: registers the players in
 * the App42 stand-in, creates the room on the AppWarp stand-in and opens the game screen, plus
 * the other players' devices, each a WarpClient as their app would use it.
 */
public class Table {
	/**
	 * This counter is shared by every Table in the class loader. It rises once per table and is
	 * never reset.
	 */
	private static int tables;
	public final String roomId;
	public final String[] players;
	public ActivityController<? extends Activity> controller;

	public Table(int seats) {
		tables++;
		players = new String[seats];
		for (int i = 0; i < seats; i++) {
			// For example, the third table gives seat 0 "gracz3a" and seat 1 "gracz3b".
			players[i] = "gracz" + tables + (char) ('a' + i);
			Map<String, String> profile = new LinkedHashMap<String, String>();
			profile.put("Avatar", "avatar" + (i + 1));
			// The counters are stored as the string "0", the form the tests compare attribute()
			// results with.
			for (String key : new String[] { "GamesWin", "GamesLost", "GamesSurrended", "GamesKicked", "GamesKicks" }) {
				profile.put(key, "0");
			}
			profile.put("BannedUsers", "[]");
			UserService.createUser(players[i], profile);
		}
		// The first player is the room's owner, and the seat count is passed as the room's size.
		roomId = new WarpClient().createRoom("stol" + tables, players[0], seats);
	}

	/** The profile as the sign-in screen hands it on: Name plus the stored attributes. */
	public static String profile(String user) throws Exception {
		// Serializes the stored attributes plus Name as one JSON string, the form the screen takes
		// in intentProfile.
		return new JSONObject(UserService.getUser(user).getAttributes()).put("Name", user).toString();
	}

	public static String attribute(String user, String key) {
		return UserService.getAttribute(user, key);
	}

	/** Opens the game screen for a player, as the lobby would start it. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T open(Class<T> screen, String user) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("intentUserName", user)
				.putExtra("intentRoomId", roomId).putExtra("intentProfile", profile(user));
		// setup runs create, start, postCreate, resume and visible. idle then runs whatever the
		// screen posted while doing so.
		controller = Robolectric.buildActivity(screen, intent).setup();
		idle();
		return (T) controller.get();
	}

	/** Another player's device: connects, joins and subscribes as their app would. */
	public Device join(String user) {
		// The order is connect, then join, then subscribe. Notifications such as updates and
		// leaves reach the device only once it is subscribed.
		Device device = new Device(user);
		device.connectWithUserName(user);
		device.joinRoom(roomId);
		device.subscribeRoom(roomId);
		idle();
		return device;
	}

	/** The game object as the room holds it now, read as the host. */
	public JSONObject game() throws Exception {
		// Each call makes a new connected "host" client that never joins the room, so reading the
		// game changes no seat.
		Device host = new Device("host");
		host.connectWithUserName("host");
		return host.game();
	}

	/** Ends the screen so that its threads and listeners leave the next test alone. */
	public void close() throws Exception {
		// Screens already destroyed, for example by a test's own end, are skipped. Otherwise the
		// same finish, pause, sleep, idle, stop and destroy order as a test's end is used.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.get().finish();
			controller.pause();
			Thread.sleep(250);
			idle();
			controller.stop().destroy();
		}
		// Reachability is reset on every close, so a test that made the server unreachable does
		// not affect the next one.
		WarpClient.setServerReachable(true);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for answers that come from other threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives the condition 10 s. The looper is idled before each check and the loop waits 20 ms
		// between tries. Running out throws AssertionError so the test fails.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Registers itself as both room listener and notification listener when constructed. The lists
	 * keep events in arrival order. The empty callbacks only meet the interfaces.
	 */
	public class Device extends WarpClient implements RoomRequestListener, NotifyListener {
		public final String user;
		/**
		 * Filled by onGetLiveRoomInfoDone. game() reads it right after getLiveRoomInfo, so it
		 * relies on that callback having run by the time the request returns.
		 */
		public String customData;
		/**
		 * Only the first byte of each update is kept, which the tests compare with trigger values.
		 */
		public final List<Byte> updates = new ArrayList<Byte>();
		public final List<String> chats = new ArrayList<String>();
		public final List<String> left = new ArrayList<String>();
		/**
		 * Set when the room is destroyed and never reset.
		 */
		public boolean destroyed;

		Device(String user) {
			this.user = user;
			addRoomRequestListener(this);
			addNotificationListener(this);
		}

		/** The game object as the room holds it now. */
		public JSONObject game() throws Exception {
			getLiveRoomInfo(roomId);
			return new JSONObject(customData);
		}

		/** Writes the game object and tells the peers, as the players' apps do after a move. */
		public void put(JSONObject game) {
			// The write goes before the trigger, so peers that re-read on the update see the new
			// game. idle lets the screen handle it.
			setCustomRoomData(roomId, game.toString());
			sendUpdatePeers(Constants.UpdateTriggerNormal);
			idle();
		}

		public void onGetLiveRoomInfoDone(LiveRoomInfoEvent event) {
			customData = event.getCustomData();
		}

		public void onUpdatePeersReceived(UpdateEvent event) {
			updates.add(event.getUpdate()[0]);
		}

		public void onChatReceived(ChatEvent event) {
			chats.add(event.getMessage());
		}

		public void onUserLeftRoom(RoomData data, String user) {
			left.add(user);
		}

		public void onRoomDestroyed(RoomData data) {
			destroyed = true;
		}

		public void onJoinRoomDone(RoomEvent event) {
		}

		public void onLeaveRoomDone(RoomEvent event) {
		}

		public void onSubscribeRoomDone(RoomEvent event) {
		}

		public void onUnSubscribeRoomDone(RoomEvent event) {
		}

		public void onSetCustomRoomDataDone(LiveRoomInfoEvent event) {
		}

		public void onRoomCreated(RoomData data) {
		}

		public void onUserJoinedRoom(RoomData data, String user) {
		}

		public void onUserJoinedLobby(LobbyData data, String user) {
		}

		public void onUserLeftLobby(LobbyData data, String user) {
		}
	}
}
