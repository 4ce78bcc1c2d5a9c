/*
 * Member injection for BaseAnalyticsAgent: puts the given storage in the agent's storage field.
 */
package com.calletro.analytics;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

public final class BaseAnalyticsAgent_MembersInjector {
    public static void injectStorage(BaseAnalyticsAgent instance, AnalyticsStorage storage) {
        instance.storage = storage;
    }
}
