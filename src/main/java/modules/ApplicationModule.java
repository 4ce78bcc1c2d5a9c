/*
 * Dagger module that exposes the Application it was built with, both as Application and as
 * Context.
 */
package modules;

import android.app.Application;
import android.content.Context;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class ApplicationModule {
    private final Application application;

    public ApplicationModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public Application provideApplication() {
        return application;
    }

    /**
     * The Context binding is the application itself, so it outlives any activity.
     */
    @Provides
    @Singleton
    public Context provideContext() {
        return application;
    }
}
