package com.xiaomi.gamecenter.sdk.pbformat;

/** Stand-in for the game center SDK's protobuf JSON printer: protobuf-java-format's does the work. */
public class JsonFormat extends com.googlecode.protobuf.format.JsonFormat {
}
