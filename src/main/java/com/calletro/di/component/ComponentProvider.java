/*
 * Lazily creates, and caches in a static field, a holder for two dependency graphs: the
 * analytics-storage component and the application component. The application component needs
 * AppContext to already hold an Application. Construction also hands the two HTTP clients from the
 * application graph to ConnectionManager.init, so the first getInstance call must come after
 * AppContext is set.
 */
package com.calletro.di.component;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.calletro.util.AppContext;
import com.calletro.util.server.ConnectionManager;

import modules.ApplicationModule;

public class ComponentProvider {
    public static ComponentProvider instance;
    public final AnalyticsStorageComponent analyticsStorageComponent;
    public final ApplicationComponent applicationComponent;

    public static ComponentProvider getInstance() {
        if (instance == null) {
            synchronized (ComponentProvider.class) {
                if (instance == null) {
                    instance = new ComponentProvider();
                }
            }
        }
        return instance;
    }

    public ComponentProvider() {
        this.analyticsStorageComponent = DaggerAnalyticsStorageComponent.builder().build();

        Context c = AppContext.get();
        if (c == null) {
            Log.e("ComponentProvider", "CustomApplication.getAppContext is null");
            throw new IllegalArgumentException("CustomApplication.getAppContext is null");
        }

        // Both checks throw out of the constructor, so a failed attempt leaves instance null, and
        // the next getInstance call tries again.
        if (!(c instanceof Application)) {
            Log.e("ComponentProvider", "CustomApplication.getAppContext is not subclass of Application");
            throw new IllegalArgumentException("CustomApplication.getAppContext is not subclass of Application");
        }

        this.applicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule((Application) c))
                .build();

        ConnectionManager.init(applicationComponent.getCalletro2Client(), applicationComponent.getGeneralHttpClient());
    }

    public AnalyticsStorageComponent getAnalyticsStorageComponent() {
        return analyticsStorageComponent;
    }

    public ApplicationComponent getApplicationComponent() {
        return applicationComponent;
    }
}
