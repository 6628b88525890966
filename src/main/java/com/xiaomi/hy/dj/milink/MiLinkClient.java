/*
 * Process-wide MiLink client, created eagerly, that checks the channel's connection and sends
 * protobuf messages as command packets.
 */
package com.xiaomi.hy.dj.milink;

import com.google.protobuf.MessageLite;
import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.client.MiLinkChannel;

public class MiLinkClient {
    private static final MiLinkClient sInstance = new MiLinkClient();

    public static MiLinkClient getInstance() {
        return sInstance;
    }

    public boolean isConnected() {
        return MiLinkChannel.isConnected();
    }

    /**
     * The message's serialized bytes become the packet data; whatever the channel returns or
     * throws goes straight back to the caller.
     */
    public PacketData sendRequest(String command, MessageLite message) throws Exception {
        PacketData packet = new PacketData();
        packet.setCommand(command);
        packet.setData(message.toByteArray());
        return MiLinkChannel.send(packet);
    }
}
