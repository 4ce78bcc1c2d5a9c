package com.calletro.app;

/**
 * Configuration changed at run time, persisted along with AppData; holds the dirty flag AppData
 * checks before persisting.
 */
public class APDynamicConfiguration {
    private static final APDynamicConfiguration instance = new APDynamicConfiguration();
    /**
     * Static, so the instance and the static accessors share one flag.
     */
    private static boolean dirty = false;

    public static APDynamicConfiguration getInstance() {
        return instance;
    }

    /**
     * Starts clean: nothing has changed yet.
     */
    public void initialize() {
        // Clears the shared static flag, which affects every caller.
        dirty = false;
    }

    public static boolean isDirty() {
        return dirty;
    }

    public static void setDirty(boolean isDirty) {
        dirty = isDirty;
    }
}
