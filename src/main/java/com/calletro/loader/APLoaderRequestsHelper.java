package com.calletro.loader;

import com.calletro.util.AppData;

public class APLoaderRequestsHelper {

    /**
     * Query parameter name of an API field: "sig" gives "api[sig]".
     */
    public static String prepareAPIKey(String key) {
        // A null key gives "api[null]"; the key is not escaped.
        return "api[" + key + "]";
    }

    /**
     * The store the app ships in, as the API names it (google_play, amazon, samsung_store).
     */
    public static String getStoreValue() {
        // name() gives the enum constant's identifier exactly, so renaming a constant changes the
        // value sent.
        return AppData.getApplicationStore().getZappStore().name();
    }
}
