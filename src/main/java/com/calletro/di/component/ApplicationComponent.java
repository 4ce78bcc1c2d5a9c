/*
 * Singleton-scoped Dagger component over the application and network modules that exposes the
 * Application, a Context and two HTTP client wrappers to code outside the graph.
 */
package com.calletro.di.component;

import android.app.Application;
import android.content.Context;

import com.calletro.util.server.GeneralOkHttpWrapper;
import com.calletro.util.server.OkHttpWrapper;

import javax.inject.Singleton;

import dagger.Component;
import modules.ApplicationModule;
import modules.NetworkModule;

@Singleton
@Component(modules = {ApplicationModule.class, NetworkModule.class})
public interface ApplicationComponent {

    Application application();

    Context context();

    OkHttpWrapper getCalletro2Client();

    GeneralOkHttpWrapper getGeneralHttpClient();
}
