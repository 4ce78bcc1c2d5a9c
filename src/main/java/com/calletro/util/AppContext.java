/*
 * Keeps one process-wide application Context; get returns null until set has been called.
 */
package com.calletro.util;

import android.content.Context;

public class AppContext {

    private static Context sAppContext;

    public static Context get() {
        return sAppContext;
    }

    public static void set(Context context) {

        sAppContext = context.getApplicationContext();
    }

}
