/*
 * Supplies the GeneralOkHttpWrapper: get() takes an OkHttpClient from clientProvider and lets
 * NetworkModule.provideGeneralHttpClient wrap it.
 */
package modules;

import com.calletro.util.server.GeneralOkHttpWrapper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class GeneralHttpClientFactory implements Factory<GeneralOkHttpWrapper> {
  private final NetworkModule module;
  private final Provider<OkHttpClient> clientProvider;

  public GeneralHttpClientFactory(NetworkModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public GeneralOkHttpWrapper get() {
    // The module wraps whatever client clientProvider returns. Each get() builds a new wrapper,
    // and a null wrapper throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideGeneralHttpClient(clientProvider.get()));
  }

  public static GeneralHttpClientFactory create(NetworkModule module, Provider<OkHttpClient> clientProvider) {
    return new GeneralHttpClientFactory(module, clientProvider);
  }
}
