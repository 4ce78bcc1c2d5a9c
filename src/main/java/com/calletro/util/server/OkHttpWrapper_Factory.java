/*
 * Creates OkHttpWrapper instances for Dagger from an injected OkHttpClient. get asks the provider
 * for a client on every call and wraps it in a new OkHttpWrapper, so nothing is cached here.
 * newOkHttpWrapper does the same from a client passed in directly.
 */
package com.calletro.util.server;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class OkHttpWrapper_Factory implements Factory<OkHttpWrapper> {
  private final Provider<OkHttpClient> clientProvider;

  public OkHttpWrapper_Factory(Provider<OkHttpClient> okHttpClientProvider) {
    this.clientProvider = okHttpClientProvider;
  }

  @Override
  public OkHttpWrapper get() {
    return provideInstance(clientProvider);
  }

  public static OkHttpWrapper_Factory create(Provider<OkHttpClient> okHttpClientProvider) {
    return new OkHttpWrapper_Factory(okHttpClientProvider);
  }

  public static OkHttpWrapper newOkHttpWrapper(OkHttpClient client) {
    return new OkHttpWrapper(client);
  }

  public static OkHttpWrapper provideInstance(Provider<OkHttpClient> okHttpClientProvider) {
    return new OkHttpWrapper(okHttpClientProvider.get());
  }
}
