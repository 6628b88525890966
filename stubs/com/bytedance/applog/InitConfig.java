package com.bytedance.applog;

/** Stand-in for AppLog's init settings: it holds what the app sets. */
public class InitConfig {
    final String mAppId;
    final String mChannel;
    int mUriConfig;
    boolean mEnablePlay;
    boolean mAutoStart;

    public InitConfig(String appId, String channel) {
        mAppId = appId;
        mChannel = channel;
    }

    public void setUriConfig(int uriConfig) {
        mUriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        mEnablePlay = enablePlay;
    }

    public void setAutoStart(boolean autoStart) {
        mAutoStart = autoStart;
    }
}
