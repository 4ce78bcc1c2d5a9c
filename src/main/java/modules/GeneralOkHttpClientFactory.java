/*
 * Produces an OkHttpClient by passing the cache and the request listener from their providers to
 * NetworkModule.provideGeneralOkHttpClient. Unlike Calletro2OkHttpClientFactory it takes no
 * Interceptor provider, matching the module method, which adds no application interceptor.
 */
package modules;

import com.calletro.util.NetworkRequestListener;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class GeneralOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;
  private final Provider<Cache> cacheProvider;
  private final Provider<NetworkRequestListener> listenerProvider;

  public GeneralOkHttpClientFactory(NetworkModule module, Provider<Cache> cacheProvider, Provider<NetworkRequestListener> listenerProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
    this.listenerProvider = listenerProvider;
  }

  @Override
  public OkHttpClient get() {
    // The cache comes first, then the listener, as the module method declares them. Each get()
    // builds a new client from whatever the providers return at that moment.
    return Preconditions.checkNotNullFromProvides(module.provideGeneralOkHttpClient(cacheProvider.get(), listenerProvider.get()));
  }

  public static GeneralOkHttpClientFactory create(NetworkModule module, Provider<Cache> cacheProvider, Provider<NetworkRequestListener> listenerProvider) {
    return new GeneralOkHttpClientFactory(module, cacheProvider, listenerProvider);
  }
}
