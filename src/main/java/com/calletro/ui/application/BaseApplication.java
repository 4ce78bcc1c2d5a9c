package com.calletro.ui.application;

import android.app.Application;

import com.calletro.app.CustomApplication;
import com.calletro.debugging.ConsoleCommands;
import com.calletro.di.component.ComponentProvider;
import com.calletro.plugin.xray.XRayPlugin;
import com.calletro.session.SessionStorage;
import com.calletro.storage.LocalStorage;
import com.calletro.storage.SecureSharedPreferencesRepository;
import com.calletro.storage.SharedPreferencesRepository;
import com.calletro.util.APDebugUtil;
import com.calletro.util.AppContext;
import com.calletro.util.AppData;

/**
 * Sets up the process: application context, properties (and with them the CDN host), HTTP clients, storages,
 * locale, session info, console commands and error handling.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        // This runs once per process, before any activity, and the steps below run in the order
        // written.
        super.onCreate();
        AppContext.set(this);
        AppData.loadProperties(this);
        // The result is discarded, so the call only creates the component instance.
        ComponentProvider.getInstance();
        // LocalStorage receives both a plain and a secure preferences repository.
        LocalStorage.INSTANCE.init(new SharedPreferencesRepository(this), new SecureSharedPreferencesRepository(this));
        CustomApplication.initLocale();
        SessionStorage.INSTANCE.init(this);
        XRayPlugin.init(this);
        // The result is discarded; the call only builds the command registry.
        ConsoleCommands.Companion.getRegistry();
        APDebugUtil.OnApplicationLoaded(this);
    }
}
