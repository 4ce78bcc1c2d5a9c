/*
 * Supplies an OkHttpWrapper: get() takes an OkHttpClient from clientProvider and hands it to
 * NetworkModule.provideCalletro2Client, which wraps it.
 */
package modules;

import com.calletro.util.server.OkHttpWrapper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class Calletro2ClientFactory implements Factory<OkHttpWrapper> {
  private final NetworkModule module;
  private final Provider<OkHttpClient> clientProvider;

  public Calletro2ClientFactory(NetworkModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public OkHttpWrapper get() {
    // Each call runs the provider and the module method again, so this factory caches nothing. A
    // null from the module throws NullPointerException instead of being returned.
    return Preconditions.checkNotNullFromProvides(module.provideCalletro2Client(clientProvider.get()));
  }

  public static Calletro2ClientFactory create(NetworkModule module, Provider<OkHttpClient> clientProvider) {
    return new Calletro2ClientFactory(module, clientProvider);
  }
}
