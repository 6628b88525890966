package com.xiaomi.hy.dj.config;

public class URLConfig {
    /** Where the init request is posted; a run or test points it at its server. */
    public static String LOGIN_URL_INIT = "http://localhost:8080/account/init";
}
