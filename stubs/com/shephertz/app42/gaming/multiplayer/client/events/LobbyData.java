// Stand-in for the AppWarp client's lobby description. The stand-in server has no lobby, so the
// lobby notices that carry it are never sent; the type exists for the listener's signatures.
package com.shephertz.app42.gaming.multiplayer.client.events;

/**
 * Empty in this stub, unlike AppWarp's LobbyData, which carries the lobby's id and name.
 */
public class LobbyData {
}
