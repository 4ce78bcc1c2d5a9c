/*
 * Builds an OkHttpClient through NetworkModule.provideCalletro2OkHttpClient from three injected
 * parts: the interceptor, the disk cache and the request listener. The providers are stored at
 * construction and only asked inside get(), so the parts are resolved once per get() call.
 */
package modules;

import com.calletro.util.NetworkRequestListener;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class Calletro2OkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;
  private final Provider<Interceptor> interceptorProvider;
  private final Provider<Cache> cacheProvider;
  private final Provider<NetworkRequestListener> listenerProvider;

  public Calletro2OkHttpClientFactory(NetworkModule module, Provider<Interceptor> interceptorProvider, Provider<Cache> cacheProvider, Provider<NetworkRequestListener> listenerProvider) {
    this.module = module;
    this.interceptorProvider = interceptorProvider;
    this.cacheProvider = cacheProvider;
    this.listenerProvider = listenerProvider;
  }

  @Override
  public OkHttpClient get() {
    // The providers are asked in the order the module method declares its parameters. If the
    // module returned null, checkNotNullFromProvides throws NullPointerException rather than
    // passing the null on.
    return Preconditions.checkNotNullFromProvides(module.provideCalletro2OkHttpClient(interceptorProvider.get(), cacheProvider.get(), listenerProvider.get()));
  }

  /**
   * Static shorthand for the constructor; it adds no caching or scoping of its own.
   */
  public static Calletro2OkHttpClientFactory create(NetworkModule module, Provider<Interceptor> interceptorProvider, Provider<Cache> cacheProvider, Provider<NetworkRequestListener> listenerProvider) {
    return new Calletro2OkHttpClientFactory(module, interceptorProvider, cacheProvider, listenerProvider);
  }
}
