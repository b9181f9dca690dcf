/*
 * Callbacks that report incoming one-to-one and group messages, room membership and room creation,
 * connection state, roster changes, received files and presence updates.
 */
package com.lanvanix.sdk.model.xmpp;

import com.lanvanix.sdk.Lanvanix;

import org.jivesoftware.smack.packet.Message;

/**
 * Receives what PlusXMPP hears on the XMPP connection.
 */
public interface PlusXMPPListener {

    void chatMessageReceived(Message message);

    void mucMessageReceived(String packetId, String roomId, String sender, String message);

    void userJoinedRoom(String roomId, String user);

    void userLeftRoom(String roomId, String user);

    void mucRemoteRoomCreated(String roomId, String roomName, String owner);

    void connectionBeingRetried();

    void connectionEstablished();

    void connectionTerminated();

    void contactAdded(String user, String name, String[] groups);

    void contactUpdated(String user, String name, String[] groups);

    void contactDeleted(String user);

    /**
     * The file arrives as a boxed Byte array, not as byte[].
     */
    void fileReceived(String user, String fileName, Byte[] data);

    /**
     * Type and mode use the Lanvanix enums, and status is the presence status text.
     */
    void presenceChanged(String user, Lanvanix.PresenceType type, Lanvanix.PresenceMode mode, String status);
}
