// Stand-in for the AppWarp client's connect answer: only the result code
// (0 success, 4 bad request, 5 connection error).
package com.shephertz.app42.gaming.multiplayer.client.events;

public class ConnectEvent {

	private final int result;

	public ConnectEvent(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}
}
