// Stand-in for the AppWarp client's answer to a join, leave or subscribe request: the result
// code and the room (after a failure only its id is known).
package com.shephertz.app42.gaming.multiplayer.client.events;

public class RoomEvent {

	private final int result;
	private final RoomData data;

	public RoomEvent(int result, RoomData data) {
		this.result = result;
		this.data = data;
	}

	public int getResult() {
		return result;
	}

	public RoomData getData() {
		return data;
	}
}
