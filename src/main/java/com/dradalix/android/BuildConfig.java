package com.dradalix.android;

import com.dradalix.android.model.enums.AppType;

/**
 * Automatic generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.example.citypos.counter";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "counter";
    public static final int VERSION_CODE = 150;
    public static final String VERSION_NAME = "2.11.0";
    public static final String ApiBaseUrl = "https://menu.example/api/";

    public static final AppType Type = AppType.Counter;
}
