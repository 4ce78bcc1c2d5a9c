/*
 * Destination that receives each finished Event to log.
 */
package com.calletro.xray.core;

import app.event.Event;

public interface ISink {
    void log(Event event);
}
