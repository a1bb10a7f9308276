// Stand-in for the AppWarp client's listener of connection answers.
package com.shephertz.app42.gaming.multiplayer.client.listener;

import com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent;

public interface ConnectionRequestListener {

	/** Answers connectWithUserName. */
	void onConnectDone(ConnectEvent event);

	/** Answers a disconnect, which nothing in this project requests. */
	void onDisconnectDone(ConnectEvent event);
}
