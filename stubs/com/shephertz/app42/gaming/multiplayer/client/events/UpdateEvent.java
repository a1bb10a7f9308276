// Stand-in for the AppWarp client's peer update notice: the bytes a room member sent.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class UpdateEvent {

	private final byte[] update;

	public UpdateEvent(byte[] update) {
		this.update = update;
	}

	public byte[] getUpdate() {
		return update;
	}
}
