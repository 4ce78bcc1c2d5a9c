/*
 * Contract for a receiver of named events with map parameters and of application restart requests.
 */
package com.calletro.ui.quickbrick.listeners;

import com.facebook.react.bridge.ReadableMap;

public interface QuickBrickCommunicationListener {
    void quickBrickEvent(String eventName, ReadableMap params);
    void restartApplication();
}
