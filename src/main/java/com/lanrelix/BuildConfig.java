package com.lanrelix;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.lanrelix";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "mobileGoogle";
    public static final String FLAVOR_platform = "mobile";
    public static final String FLAVOR_vendor = "google";
    public static final int VERSION_CODE = 10;
    public static final String VERSION_NAME = "1.1";
    public static final com.calletro.util.AppData.ApplicationStore STORE = com.calletro.util.AppData.ApplicationStore.android;
}
