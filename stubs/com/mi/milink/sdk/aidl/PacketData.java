package com.mi.milink.sdk.aidl;

/** Stand-in for the MiLink SDK's packet: a command and its protobuf bytes. */
public class PacketData {
    private String mCommand;
    private byte[] mData;

    public String getCommand() {
        return mCommand;
    }

    public void setCommand(String command) {
        mCommand = command;
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }
}
