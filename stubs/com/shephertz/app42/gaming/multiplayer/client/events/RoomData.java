// Stand-in for the AppWarp client's room description: id, name, owner and number of seats.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class RoomData {

	private final String id;
	private final String name;
	private final String owner;
	private final int maxUsers;

	public RoomData(String id, String name, String owner, int maxUsers) {
		this.id = id;
		this.name = name;
		this.owner = owner;
		this.maxUsers = maxUsers;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRoomOwner() {
		return owner;
	}

	public int getMaxUsers() {
		return maxUsers;
	}
}
