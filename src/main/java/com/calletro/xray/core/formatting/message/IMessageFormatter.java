/*
 * Produces a string from a message, a map and variable arguments.
 */
package com.calletro.xray.core.formatting.message;

import java.util.Map;

public interface IMessageFormatter {
    String format(String message, Map<String, Object> map, Object... args);
}
