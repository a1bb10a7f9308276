// Stand-in for the AppWarp client's listener of server notices (what other users did).
package com.shephertz.app42.gaming.multiplayer.client.listener;

import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LobbyData;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;
import com.shephertz.app42.gaming.multiplayer.client.events.UpdateEvent;

public interface NotifyListener {

	/** Not sent by the stand-in server (room notices go to a room's subscribers; a new room has none). */
	void onRoomCreated(RoomData data);

	/** Sent to the subscribers of a deleted room. */
	void onRoomDestroyed(RoomData data);

	/** Sent to the subscribers of the room, except the one who joined. */
	void onUserJoinedRoom(RoomData data, String userName);

	/** Sent to the subscribers of the room, except the one who left. */
	void onUserLeftRoom(RoomData data, String userName);

	/** Not sent: the stand-in server has no lobby. */
	void onUserJoinedLobby(LobbyData data, String userName);

	/** Not sent: the stand-in server has no lobby. */
	void onUserLeftLobby(LobbyData data, String userName);

	/** Sent to every subscriber of the sender's room, the sender too. */
	void onChatReceived(ChatEvent event);

	/** Sent to every subscriber of the sender's room, the sender too. */
	void onUpdatePeersReceived(UpdateEvent event);
}
