/*
 * Turns an Event into a string for output.
 */
package com.calletro.xray.core.formatting.event;

import app.event.Event;

public interface IEventFormatter {
    String format(Event event);
}
