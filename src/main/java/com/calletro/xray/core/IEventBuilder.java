package com.calletro.xray.core;

import java.util.Map;

import app.event.Event;

/**
 * Setter-style calls return the builder for chaining; message() returns nothing.
 */
public interface IEventBuilder {
    IEventBuilder putData(Map<String, ?> map);

    IEventBuilder exception(Throwable th);

    IEventBuilder setLevel(int i);

    IEventBuilder withCallStack();

    IEventBuilder expandData();

    void message(String str);

    void message(String str, Object... objArr);

    Event build();
}
