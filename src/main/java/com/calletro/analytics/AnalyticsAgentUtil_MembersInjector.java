/*
 * Member injection for AnalyticsAgentUtil: copies the given storage into its public
 * analyticsStorage field.
 */
package com.calletro.analytics;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

public final class AnalyticsAgentUtil_MembersInjector {
    public static void injectAnalyticsStorage(AnalyticsAgentUtil instance, AnalyticsStorage analyticsStorage) {
        instance.analyticsStorage = analyticsStorage;
    }
}
