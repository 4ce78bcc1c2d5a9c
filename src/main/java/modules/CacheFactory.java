/*
 * Dagger factory for the OkHttp Cache. It gets the Application from its provider and passes it to
 * NetworkModule.provideCache.
 */
package modules;

import android.app.Application;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.Cache;

public final class CacheFactory implements Factory<Cache> {
  private final NetworkModule module;
  /**
   * Resolved on each get, not when the factory is constructed.
   */
  private final Provider<Application> applicationProvider;

  public CacheFactory(NetworkModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Cache get() {
    // Each call asks the module again. A null cache throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideCache(applicationProvider.get()));
  }

  public static CacheFactory create(NetworkModule module, Provider<Application> applicationProvider) {
    return new CacheFactory(module, applicationProvider);
  }
}
