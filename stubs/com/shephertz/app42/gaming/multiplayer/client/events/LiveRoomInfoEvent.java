// Stand-in for the AppWarp client's live room state: result code, room, the users now in it
// (in joining order) and the room's custom data (null until someone sets it).
package com.shephertz.app42.gaming.multiplayer.client.events;

public class LiveRoomInfoEvent {

	private final int result;
	private final RoomData data;
	private final String[] joinedUsers;
	private final String customData;

	public LiveRoomInfoEvent(int result, RoomData data, String[] joinedUsers, String customData) {
		this.result = result;
		this.data = data;
		this.joinedUsers = joinedUsers;
		this.customData = customData;
	}

	public int getResult() {
		return result;
	}

	public RoomData getData() {
		return data;
	}

	/** Never null: empty after a failed request. */
	public String[] getJoinedUsers() {
		return joinedUsers;
	}

	public String getCustomData() {
		return customData;
	}
}
