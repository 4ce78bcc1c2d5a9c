/*
 * Decides whether a sink accepts an event of a given category, subsystem and level.
 */
package com.calletro.xray.core.routing;

public interface ISinkFilter {
    boolean accept(String category, String subsystem, int level);
}
