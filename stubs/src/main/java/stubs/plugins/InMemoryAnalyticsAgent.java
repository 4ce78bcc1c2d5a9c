package stubs.plugins;

import com.calletro.analytics.BaseAnalyticsAgent;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the outside analytics agent plug-in (an ANALYTICS plugin the plug-in manager creates
 * by class name): it keeps the events it is sent, as its mapper rules left them, in memory.
 */
public class InMemoryAnalyticsAgent extends BaseAnalyticsAgent {
    public final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    public void logEvent(String eventName, TreeMap<String, String> params) {
        received.add(eventName + " " + params);
    }

    @Override
    public void startTimedEvent(String eventName, TreeMap<String, String> params) {
        received.add("start " + eventName + " " + params);
    }

    @Override
    public void endTimedEvent(String eventName, TreeMap<String, String> params) {
        received.add("end " + eventName + " " + params);
    }
}
