package model;

import com.calletro.xray.core.LogLevel;

/**
 * A log level setting; no level means that logging is off.
 */
public class LogLevelOption {
    private LogLevel level;

    /**
     * Leaves level null, which means logging is off.
     */
    public LogLevelOption() {
    }

    public LogLevelOption(LogLevel level) {
        this.level = level;
    }

    public LogLevel getLevel() {
        return level;
    }
}
