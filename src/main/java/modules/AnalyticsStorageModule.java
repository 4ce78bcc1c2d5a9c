/*
 * Dagger module that builds AnalyticsStorage with its no-argument constructor, one instance per
 * component.
 */
package modules;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AnalyticsStorageModule {

    @Provides
    @Singleton
    public AnalyticsStorage provideAnalyticsStorage() {
        return new AnalyticsStorage();
    }
}
