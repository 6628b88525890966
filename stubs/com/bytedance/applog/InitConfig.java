package com.bytedance.applog;

/** Stand-in for AppLog's init settings: it keeps the app id and channel that AppLog logs. */
public class InitConfig {
    final String mAppId;
    final String mChannel;

    public InitConfig(String appId, String channel) {
        mAppId = appId;
        mChannel = channel;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setEnablePlay(boolean enablePlay) {
    }

    public void setAutoStart(boolean autoStart) {
    }
}
