package com.mi.milink.sdk.client;

import com.mi.milink.sdk.aidl.PacketData;

/**
 * Stand-in for the MiLink SDK's client channel: no MiLink server is here, so it is connected only
 * while a run or a test attaches a server that answers packets.
 */
public class MiLinkChannel {
    public interface Server {
        PacketData answer(PacketData request) throws Exception;
    }

    private static Server sServer;

    public static void attach(Server server) {
        sServer = server;
    }

    public static boolean isConnected() {
        return sServer != null;
    }

    public static PacketData send(PacketData request) throws Exception {
        return sServer.answer(request);
    }
}
