/*
 * Fluent builder for an Event. The setters return the builder for chaining, while the message
 * overloads return nothing and so end a chain.
 */
package com.calletro.xray.core;

import java.util.Map;

import app.event.Event;

public interface IEventBuilder {
    IEventBuilder putData(Map<String, ?> data);

    IEventBuilder exception(Throwable exception);

    IEventBuilder setLevel(int level);

    IEventBuilder withCallStack();

    IEventBuilder expandData();

    void message(String message);

    void message(String message, Object... args);

    Event build();
}
