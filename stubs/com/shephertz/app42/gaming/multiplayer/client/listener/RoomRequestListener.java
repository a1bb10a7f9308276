// Stand-in for the AppWarp client's listener of answers to room requests.
package com.shephertz.app42.gaming.multiplayer.client.listener;

import com.shephertz.app42.gaming.multiplayer.client.events.LiveRoomInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;

public interface RoomRequestListener {

	void onJoinRoomDone(RoomEvent event);

	void onLeaveRoomDone(RoomEvent event);

	void onSubscribeRoomDone(RoomEvent event);

	/** Answers an unsubscribe, which nothing in this project requests. */
	void onUnSubscribeRoomDone(RoomEvent event);

	void onGetLiveRoomInfoDone(LiveRoomInfoEvent event);

	void onSetCustomRoomDataDone(LiveRoomInfoEvent event);
}
