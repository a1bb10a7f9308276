/*
 * One-byte payloads that AppWarp peers send each other to say the room data changed or that a seat
 * was left or kicked; each array holds a single distinct byte.
 */
package com.gallerio.gameofonethousand;

/**
 * Update triggers sent with sendUpdatePeers. Receivers tell them apart by the first byte only,
 * so every trigger starts with a different byte.
 */
public final class Constants {

	/** The room data changed; peers reload it with getLiveRoomInfo. */
	public static final byte[] UpdateTriggerNormal = {0};
	/** The player in seat 1 (the owner) left the game. */
	public static final byte[] UpdateTriggerLeavingPlayer1 = {1};
	/** The player in seat 2 left the game. */
	public static final byte[] UpdateTriggerLeavingPlayer2 = {2};
	/** The player in seat 3 left the game. */
	public static final byte[] UpdateTriggerLeavingPlayer3 = {3};
	/** The owner kicked the player in seat 2. */
	public static final byte[] UpdateTriggerKickingPlayer2 = {4};
	/** The owner kicked the player in seat 3. */
	public static final byte[] UpdateTriggerKickingPlayer3 = {5};

	/**
	 * Private, so the class cannot be instantiated and only its static arrays are used.
	 */
	private Constants() {
	}
}
