package com.calletro.xray.core;

/**
 * Event levels, from the most verbose up; level is the number events carry and also the position
 * in the settings spinners.
 */
public enum LogLevel {
    verbose(0),
    debug(1),
    info(2),
    warning(3),
    error(4);

    /**
     * A larger level is more severe; for example, warning (3) is above info (2).
     */
    public final int level;

    LogLevel(int level) {
        this.level = level;
    }
}
