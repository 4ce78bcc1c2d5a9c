package com.calletro.identityservice;

import android.content.Context;

import com.calletro.util.AppContext;
import com.calletro.util.PreferenceUtil;

import java.util.UUID;

/**
 * One random id per install, kept in the preferences; null until setUUID has made it.
 */
public class UUIDUtil {
    private static final String UUID_KEY = "uuid";

    public static String getUUID() {
        return getUUID(AppContext.get());
    }

    public static String getUUID(Context context) {
        // The null default makes a missing id read as null rather than as an empty string.
        return PreferenceUtil.getInstance(context).getStringPref(UUID_KEY, null);
    }

    /**
     * Keeps an id already made, so the id stays the same for the install.
     */
    public static void setUUID() {
        if (getUUID() == null) {
            PreferenceUtil.getInstance().setStringPref(UUID_KEY, UUID.randomUUID().toString());
        }
    }
}
