/*
 * Takes log lines by tag and message at five levels. Overloads add a map of extra arguments, a
 * throwable, or both; the throwable overloads exist only for errors.
 */
package com.calletro.util.logging;

import java.util.Map;

/**
 * The logger behind the APLogger facade.
 */
public interface IAPLogger {

    void debug(String tag, String message);

    void error(String tag, String message);

    void info(String tag, String message);

    void verbose(String tag, String message);

    void warn(String tag, String message);

    /**
     * The args map carries key/value data logged along with the message.
     */
    void debug(String tag, String message, Map<String, Object> args);

    void error(String tag, String message, Throwable throwable);

    void info(String tag, String message, Map<String, Object> args);

    void verbose(String tag, String message, Map<String, Object> args);

    void warn(String tag, String message, Map<String, Object> args);

    void error(String tag, String message, Map<String, Object> args);

    /**
     * The fullest error form takes the message, the throwable and the extra data together.
     */
    void error(String tag, String message, Throwable throwable, Map<String, Object> args);
}
