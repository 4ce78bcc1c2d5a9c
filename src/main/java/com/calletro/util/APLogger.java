/*
 * Static logging facade that forwards every call to one swappable IAPLogger. The default is
 * LogcatLogger, which writes through android.util.Log. setLogger replaces the implementation for
 * all later calls, refuses null, and reports that refusal through the logger already in place. The
 * map-argument overloads in LogcatLogger drop the map and call the plain variants.
 */
package com.calletro.util;

import android.util.Log;

import com.calletro.util.logging.IAPLogger;

import java.util.Map;

public class APLogger {

    /**
     * volatile, so a logger set on one thread is seen by callers on other threads without locking.
     */
    private static volatile IAPLogger logger = new LogcatLogger();

    public static void debug(String tag, String message) {
        getLogger().debug(tag, message);
    }

    public static void error(String tag, String message) {
        getLogger().error(tag, message);

    }

    public static IAPLogger getLogger() {
        return logger;
    }

    public static void info(String tag, String message) {
        getLogger().info(tag, message);

    }

    /**
     * A null argument leaves the current logger in place, so calls never reach a null
     * implementation.
     */
    public static void setLogger(IAPLogger iAPLogger) {
        if (iAPLogger == null) {
            APLogger.error("APLogger", "Trying to set null logger implementation");
        } else {
            logger = iAPLogger;
        }
    }

    public static void verbose(String tag, String message) {
        getLogger().verbose(tag, message);

    }

    public static void warn(String tag, String message) {
        getLogger().warn(tag, message);

    }


    /**
     * Writes each level to the matching android.util.Log method. Extra argument maps are accepted
     * only to satisfy the interface.
     */
    public static class LogcatLogger implements IAPLogger {
        @Override
        public void debug(String tag, String message) {
            Log.d(tag, message);
        }

        @Override
        public void error(String tag, String message) {
            Log.e(tag, message);
        }

        @Override
        public void info(String tag, String message) {
            Log.i(tag, message);
        }

        @Override
        public void verbose(String tag, String message) {
            Log.v(tag, message);
        }

        @Override
        public void warn(String tag, String message) {
            Log.w(tag, message);
        }

        /**
         * The args map is ignored; only the tag and message reach logcat.
         */
        @Override
        public void debug(String tag, String message, Map<String, Object> args) {
            debug(tag, message);
        }

        @Override
        public void error(String tag, String message, Throwable throwable) {
            Log.e(tag, message, throwable);
        }

        @Override
        public void info(String tag, String message, Map<String, Object> args) {
            info(tag, message);
        }

        @Override
        public void verbose(String tag, String message, Map<String, Object> args) {
            verbose(tag, message);
        }

        @Override
        public void warn(String tag, String message, Map<String, Object> args) {
            warn(tag, message);
        }

        @Override
        public void error(String tag, String message, Map<String, Object> args) {
            error(tag, message);
        }

        @Override
        public void error(String tag, String message, Throwable throwable, Map<String, Object> args) {
            error(tag, message, throwable);
        }
    }

    /**
     * Chosen by overload resolution when the caller passes an Exception. It reaches the same
     * Throwable method on the logger as the overload below.
     */
    public static void error(String tag, String message, Exception ex) {
        getLogger().error(tag, message, ex);
    }

    public static void error(String tag, String message, Throwable throwable) {
        getLogger().error(tag, message, throwable);
    }
}
