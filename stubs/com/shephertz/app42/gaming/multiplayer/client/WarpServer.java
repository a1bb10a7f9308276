// Stand-in for the AppWarp cloud game server: one in-process server, static and shared by every
// WarpClient in the JVM, holding the rooms and sending each request's answer and notices.
package com.shephertz.app42.gaming.multiplayer.client;

import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveRoomInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.UpdateEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The rooms and sessions change under the class lock; the messages a request causes are collected
 * meanwhile and delivered afterwards, outside the lock, through the calling thread's outbox.
 * Joining and subscribing are separate, as on a real server: leaving a room keeps the subscription
 * (a player who stepped out still hears the table, and can find it full without him), and a room's
 * subscriptions end only when it is deleted or the client connects under another name. A client is
 * in at most one room; joining another leaves the first.
 */
final class WarpServer {

	static final int SUCCESS = 0, RESOURCE_NOT_FOUND = 2, BAD_REQUEST = 4, CONNECTION_ERROR = 5;

	private static final class Room {
		final String id, name, owner;
		final int maxUsers;
		String customData;
		final List<WarpClient> joined = new ArrayList<WarpClient>();
		final List<WarpClient> subscribers = new ArrayList<WarpClient>();

		Room(String id, String name, String owner, int maxUsers) {
			this.id = id;
			this.name = name;
			this.owner = owner;
			this.maxUsers = maxUsers;
		}

		RoomData data() {
			return new RoomData(id, name, owner, maxUsers);
		}

		String[] joinedUsers() {
			String[] users = new String[joined.size()];
			for (int i = 0; i < users.length; i++) {
				users[i] = joined.get(i).userName;
			}
			return users;
		}
	}

	/** Messages waiting for delivery on one thread, and whether that thread is delivering. */
	private static final class Outbox {
		final ArrayDeque<Runnable> messages = new ArrayDeque<Runnable>();
		boolean delivering;
	}

	private static final Map<String, Room> rooms = new HashMap<String, Room>();
	private static final ThreadLocal<Outbox> outbox = ThreadLocal.withInitial(Outbox::new);
	private static volatile boolean reachable = true;
	private static int lastRoomId;

	private WarpServer() {
	}

	static void setReachable(boolean value) {
		reachable = value;
	}

	static synchronized String createRoom(String name, String owner, int maxUsers) {
		if (!reachable) {
			return null;
		}
		String id = String.valueOf(++lastRoomId);
		rooms.put(id, new Room(id, name, owner, maxUsers));
		return id;
	}

	static void connect(WarpClient c, String userName) {
		List<Runnable> out = new ArrayList<Runnable>();
		synchronized (WarpServer.class) {
			int result = !reachable ? CONNECTION_ERROR
					: (userName == null || userName.isEmpty()) ? BAD_REQUEST : SUCCESS;
			if (result == SUCCESS) {
				if (c.connected && !userName.equals(c.userName)) {
					// Another user on this connection: the old user's session ends.
					leave(c, out);
					for (Room r : rooms.values()) {
						r.subscribers.remove(c);
					}
				}
				c.userName = userName;
				c.connected = true;
			}
			final ConnectEvent event = new ConnectEvent(result);
			out.add(() -> c.connectionListeners.forEach(l -> l.onConnectDone(event)));
		}
		send(out);
	}

	static void joinRoom(WarpClient c, String roomId) {
		List<Runnable> out = new ArrayList<Runnable>();
		synchronized (WarpServer.class) {
			Room r = rooms.get(roomId);
			int result = status(c, r);
			boolean joins = result == SUCCESS && !r.joined.contains(c);
			if (joins && r.joined.size() >= r.maxUsers) {
				result = BAD_REQUEST;
				joins = false;
			}
			if (joins) {
				leave(c, out);
			}
			final RoomEvent event = new RoomEvent(result, data(r, roomId));
			out.add(() -> c.roomListeners.forEach(l -> l.onJoinRoomDone(event)));
			if (joins) {
				r.joined.add(c);
				c.roomId = roomId;
				final RoomData data = r.data();
				final String user = c.userName;
				notifySubscribers(r, c, l -> l.onUserJoinedRoom(data, user), out);
			}
		}
		send(out);
	}

	static void subscribeRoom(WarpClient c, String roomId) {
		List<Runnable> out = new ArrayList<Runnable>();
		synchronized (WarpServer.class) {
			Room r = rooms.get(roomId);
			int result = status(c, r);
			if (result == SUCCESS && !r.subscribers.contains(c)) {
				r.subscribers.add(c);
			}
			final RoomEvent event = new RoomEvent(result, data(r, roomId));
			out.add(() -> c.roomListeners.forEach(l -> l.onSubscribeRoomDone(event)));
		}
		send(out);
	}

	static void getLiveRoomInfo(WarpClient c, String roomId) {
		List<Runnable> out = new ArrayList<Runnable>();
		synchronized (WarpServer.class) {
			final LiveRoomInfoEvent event = liveRoomInfo(c, roomId, rooms.get(roomId));
			out.add(() -> c.roomListeners.forEach(l -> l.onGetLiveRoomInfoDone(event)));
		}
		send(out);
	}

	static void setCustomRoomData(WarpClient c, String roomId, String customData) {
		List<Runnable> out = new ArrayList<Runnable>();
		synchronized (WarpServer.class) {
			Room r = rooms.get(roomId);
			if (status(c, r) == SUCCESS) {
				r.customData = customData;
			}
			final LiveRoomInfoEvent event = liveRoomInfo(c, roomId, r);
			out.add(() -> c.roomListeners.forEach(l -> l.onSetCustomRoomDataDone(event)));
		}
		send(out);
	}

	static void sendUpdatePeers(WarpClient c, byte[] update) {
		List<Runnable> out = new ArrayList<Runnable>();
		synchronized (WarpServer.class) {
			Room r = currentRoom(c);
			if (r != null) {
				for (WarpClient s : r.subscribers) {
					final UpdateEvent event = new UpdateEvent(update.clone());
					out.add(() -> s.notifyListeners.forEach(l -> l.onUpdatePeersReceived(event)));
				}
			}
		}
		send(out);
	}

	static void sendChat(WarpClient c, String message) {
		List<Runnable> out = new ArrayList<Runnable>();
		synchronized (WarpServer.class) {
			Room r = currentRoom(c);
			if (r != null) {
				final ChatEvent event = new ChatEvent(c.userName, message);
				notifySubscribers(r, null, l -> l.onChatReceived(event), out);
			}
		}
		send(out);
	}

	static void leaveRoom(WarpClient c, String roomId) {
		List<Runnable> out = new ArrayList<Runnable>();
		synchronized (WarpServer.class) {
			Room r = rooms.get(roomId);
			int result = status(c, r);
			if (result == SUCCESS && !r.joined.contains(c)) {
				result = BAD_REQUEST;
			}
			final RoomEvent event = new RoomEvent(result, data(r, roomId));
			out.add(() -> c.roomListeners.forEach(l -> l.onLeaveRoomDone(event)));
			if (result == SUCCESS) {
				leave(c, out);
			}
		}
		send(out);
	}

	static void deleteRoom(WarpClient c, String roomId) {
		List<Runnable> out = new ArrayList<Runnable>();
		synchronized (WarpServer.class) {
			Room r = rooms.get(roomId);
			if (status(c, r) == SUCCESS) {
				rooms.remove(roomId);
				for (WarpClient j : r.joined) {
					j.roomId = null;
				}
				final RoomData data = r.data();
				notifySubscribers(r, null, l -> l.onRoomDestroyed(data), out);
			}
		}
		send(out);
	}

	/** 5 if the server is unreachable or the client not connected, 2 if the room is missing, else 0. */
	private static int status(WarpClient c, Room r) {
		if (!reachable || !c.connected) {
			return CONNECTION_ERROR;
		}
		return r == null ? RESOURCE_NOT_FOUND : SUCCESS;
	}

	private static RoomData data(Room r, String roomId) {
		return r != null ? r.data() : new RoomData(roomId, null, null, 0);
	}

	private static LiveRoomInfoEvent liveRoomInfo(WarpClient c, String roomId, Room r) {
		int result = status(c, r);
		return result == SUCCESS ? new LiveRoomInfoEvent(result, r.data(), r.joinedUsers(), r.customData)
				: new LiveRoomInfoEvent(result, data(r, roomId), new String[0], null);
	}

	/** The room the client is in, or null (nothing is sent then, as there is no answer to fail). */
	private static Room currentRoom(WarpClient c) {
		return reachable && c.connected && c.roomId != null ? rooms.get(c.roomId) : null;
	}

	/** Takes the client out of its room, if any; the room's other subscribers get onUserLeftRoom. */
	private static void leave(WarpClient c, List<Runnable> out) {
		Room r = c.roomId != null ? rooms.get(c.roomId) : null;
		c.roomId = null;
		if (r != null && r.joined.remove(c)) {
			final RoomData data = r.data();
			final String user = c.userName;
			notifySubscribers(r, c, l -> l.onUserLeftRoom(data, user), out);
		}
	}

	private static void notifySubscribers(Room r, WarpClient except, Consumer<NotifyListener> call,
			List<Runnable> out) {
		for (WarpClient s : r.subscribers) {
			if (s != except) {
				out.add(() -> s.notifyListeners.forEach(call));
			}
		}
	}

	/**
	 * Queues the messages on this thread's outbox and, unless a delivery is already under way further
	 * up this thread's stack, delivers until the outbox is empty. A listener's exception does not stop
	 * the other deliveries; the first one is rethrown at the end.
	 */
	private static void send(List<Runnable> out) {
		Outbox box = outbox.get();
		box.messages.addAll(out);
		if (box.delivering) {
			return;
		}
		box.delivering = true;
		Throwable first = null;
		try {
			for (Runnable message; (message = box.messages.poll()) != null;) {
				try {
					message.run();
				} catch (RuntimeException | Error e) {
					first = first != null ? first : e;
				}
			}
		} finally {
			box.delivering = false;
		}
		if (first instanceof RuntimeException) {
			throw (RuntimeException) first;
		}
		if (first != null) {
			throw (Error) first;
		}
	}
}
