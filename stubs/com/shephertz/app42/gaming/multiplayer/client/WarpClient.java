// Stand-in for the AppWarp multiplayer client: one instance is one device's connection to the
// in-process WarpServer (rooms, custom room data, chat and peer updates).
package com.shephertz.app42.gaming.multiplayer.client;

import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One device's connection. Requests never block on a network: the server handles each at once and
 * the answers and notices are delivered on the calling thread before the request returns. A request
 * made from inside a callback is handled at once too, but its callbacks wait until the callbacks
 * already on their way on this thread have been delivered, as a real server's messages would.
 * Result codes: 0 success, 2 room not found, 4 bad request (room full, not in the room, empty user
 * name), 5 connection error (server unreachable or not connected).
 */
public class WarpClient {

	final CopyOnWriteArrayList<ConnectionRequestListener> connectionListeners = new CopyOnWriteArrayList<ConnectionRequestListener>();
	final CopyOnWriteArrayList<RoomRequestListener> roomListeners = new CopyOnWriteArrayList<RoomRequestListener>();
	final CopyOnWriteArrayList<NotifyListener> notifyListeners = new CopyOnWriteArrayList<NotifyListener>();

	/** Session state, guarded by the server: the connected user, and the room it is in (or null). */
	String userName;
	boolean connected;
	String roomId;

	/**
	 * AppWarp's own client is a single instance, set up with WarpClient.initialize and fetched
	 * with getInstance; here every new WarpClient is a separate connection to the shared
	 * in-process server.
	 */
	public WarpClient() {
	}

	/** Host's part: false makes the server unreachable, so every request answers result 5. */
	public static void setServerReachable(boolean reachable) {
		WarpServer.setReachable(reachable);
	}

	/**
	 * Host's part (the lobby screens that create tables are missing): creates a room and returns its
	 * id, or null while the server is unreachable. Needs no connection; no callback.
	 */
	public String createRoom(String name, String owner, int maxUsers) {
		// AppWarp creates a room asynchronously and answers onCreateRoomDone through a zone
		// request listener; this stub returns the new id directly.
		return WarpServer.createRoom(name, owner, maxUsers);
	}

	/** A listener added twice is kept once. Adding or removing one during a delivery counts from the next delivery on. */
	public void addConnectionRequestListener(ConnectionRequestListener listener) {
		connectionListeners.addIfAbsent(listener);
	}

	public void removeConnectionRequestListener(ConnectionRequestListener listener) {
		connectionListeners.remove(listener);
	}

	public void addRoomRequestListener(RoomRequestListener listener) {
		roomListeners.addIfAbsent(listener);
	}

	public void removeRoomRequestListener(RoomRequestListener listener) {
		roomListeners.remove(listener);
	}

	public void addNotificationListener(NotifyListener listener) {
		notifyListeners.addIfAbsent(listener);
	}

	public void removeNotificationListener(NotifyListener listener) {
		notifyListeners.remove(listener);
	}

	/** Answers onConnectDone. Connecting again keeps the session; another name ends the old one. */
	public void connectWithUserName(String userName) {
		WarpServer.connect(this, userName);
	}

	/** Answers onJoinRoomDone; then the room's other subscribers get onUserJoinedRoom. */
	public void joinRoom(String roomId) {
		WarpServer.joinRoom(this, roomId);
	}

	/** Answers onSubscribeRoomDone; from then on the room's notices reach this client. */
	public void subscribeRoom(String roomId) {
		WarpServer.subscribeRoom(this, roomId);
	}

	/** Answers onGetLiveRoomInfoDone with the joined users and the custom data. */
	public void getLiveRoomInfo(String roomId) {
		WarpServer.getLiveRoomInfo(this, roomId);
	}

	/** Replaces the room's custom data; answers onSetCustomRoomDataDone. */
	public void setCustomRoomData(String roomId, String customData) {
		WarpServer.setCustomRoomData(this, roomId, customData);
	}

	/** Every subscriber of the room this client is in, this one too, gets onUpdatePeersReceived. */
	public void sendUpdatePeers(byte[] update) {
		WarpServer.sendUpdatePeers(this, update);
	}

	/** Every subscriber of the room this client is in, this one too, gets onChatReceived. */
	public void sendChat(String message) {
		WarpServer.sendChat(this, message);
	}

	/** Answers onLeaveRoomDone; then the room's other subscribers get onUserLeftRoom. */
	public void leaveRoom(String roomId) {
		WarpServer.leaveRoom(this, roomId);
	}

	/** Deletes the room (no answer); its subscribers get onRoomDestroyed. */
	public void deleteRoom(String roomId) {
		WarpServer.deleteRoom(this, roomId);
	}
}
