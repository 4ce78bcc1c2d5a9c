/*
 * Builds the application's dependency graph of context, request signing, caching and two
 * OkHttp-based clients. initialize creates each provider from the module factories in dependency
 * order, each wrapped in DoubleCheck so that one component hands out a single object per provider.
 * The four accessor methods only read those providers. The Calletro client chain feeds signer,
 * interceptor, cache and listener into an OkHttpClient and then an OkHttpWrapper, while the
 * general client reuses the same cache and listener without the interceptor.
 */
package com.calletro.di.component;

import android.app.Application;
import android.content.Context;

import com.calletro.util.NetworkRequestListener;
import com.calletro.util.server.GeneralOkHttpWrapper;
import com.calletro.util.server.OkHttpWrapper;
import com.calletro.util.server.RequestSigner;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import modules.Calletro2ClientFactory;
import modules.Calletro2OkHttpClientFactory;
import modules.ApplicationFactory;
import modules.ApplicationModule;
import modules.CacheFactory;
import modules.ContextFactory;
import modules.GeneralHttpClientFactory;
import modules.GeneralOkHttpClientFactory;
import modules.InterceptorFactory;
import modules.NetworkModule;
import modules.NetworkRequestListenerFactory;
import modules.RequestSignerFactory;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class DaggerApplicationComponent implements ApplicationComponent {
  public Provider<Application> applicationProvider;

  public Provider<Context> contextProvider;

  public Provider<RequestSigner> requestSignerProvider;

  public Provider<Interceptor> interceptorProvider;

  public Provider<Cache> cacheProvider;

  public Provider<NetworkRequestListener> networkRequestListenerProvider;

  public Provider<OkHttpClient> calletro2OkHttpClientProvider;

  public Provider<OkHttpWrapper> calletro2ClientProvider;

  public Provider<OkHttpClient> generalOkHttpClientProvider;

  public Provider<GeneralOkHttpWrapper> generalHttpClientProvider;

  public DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  public final void initialize(final Builder builder) {
    this.applicationProvider = DoubleCheck.provider(ApplicationFactory.create(builder.applicationModule));
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.applicationModule));
    this.requestSignerProvider = DoubleCheck.provider(RequestSignerFactory.create(builder.networkModule));
    // Each provider must be assigned before any provider that takes it as an argument. Moving a
    // line above its dependency would pass a null field into a factory.
    this.interceptorProvider = DoubleCheck.provider(InterceptorFactory.create(builder.networkModule, requestSignerProvider));
    // The cache needs the Application, so it must follow applicationProvider. Both OkHttpClients
    // below share this one cached instance.
    this.cacheProvider = DoubleCheck.provider(CacheFactory.create(builder.networkModule, applicationProvider));
    this.networkRequestListenerProvider = DoubleCheck.provider(NetworkRequestListenerFactory.create(builder.networkModule));
    // Only the Calletro client gets the interceptor that wraps the request signer.
    this.calletro2OkHttpClientProvider = DoubleCheck.provider(Calletro2OkHttpClientFactory.create(builder.networkModule, interceptorProvider, cacheProvider, networkRequestListenerProvider));
    this.calletro2ClientProvider = DoubleCheck.provider(Calletro2ClientFactory.create(builder.networkModule, calletro2OkHttpClientProvider));
    this.generalOkHttpClientProvider = DoubleCheck.provider(GeneralOkHttpClientFactory.create(builder.networkModule, cacheProvider, networkRequestListenerProvider));
    this.generalHttpClientProvider = DoubleCheck.provider(GeneralHttpClientFactory.create(builder.networkModule, generalOkHttpClientProvider));
  }

  @Override
  public Application application() {
    return applicationProvider.get();
  }

  @Override
  public Context context() {
    return contextProvider.get();
  }

  @Override
  public OkHttpWrapper getCalletro2Client() {
    // DoubleCheck builds lazily, so the first call here, such as the one in ComponentProvider's
    // constructor, constructs the whole signer, interceptor, cache and client chain.
    return calletro2ClientProvider.get();
  }

  @Override
  public GeneralOkHttpWrapper getGeneralHttpClient() {
    return generalHttpClientProvider.get();
  }

  public static final class Builder {
    public ApplicationModule applicationModule;

    public NetworkModule networkModule;

    public Builder() {
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // Rejects null at once, so build's missing-module error means the module was never set.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public ApplicationComponent build() {
      // No default ApplicationModule exists because it needs an Application. ComponentProvider
      // supplies one from AppContext.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (networkModule == null) {
        // Unless the public field was assigned, the network module is always this no-argument
        // default.
        this.networkModule = new NetworkModule();
      }
      return new DaggerApplicationComponent(this);
    }
  }
}
