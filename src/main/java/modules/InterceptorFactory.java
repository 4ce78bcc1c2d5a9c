/*
 * Supplies the request interceptor: get() fetches a RequestSigner and passes it to
 * NetworkModule.provideInterceptor, whose lambda asks that signer about every request.
 */
package modules;

import com.calletro.util.server.RequestSigner;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.Interceptor;

public final class InterceptorFactory implements Factory<Interceptor> {
  private final NetworkModule module;
  private final Provider<RequestSigner> signerProvider;

  public InterceptorFactory(NetworkModule module, Provider<RequestSigner> signerProvider) {
    this.module = module;
    this.signerProvider = signerProvider;
  }

  @Override
  public Interceptor get() {
    // The signer is resolved once per get() and captured by the returned interceptor, so that
    // interceptor keeps using this signer for every request it handles.
    return Preconditions.checkNotNullFromProvides(module.provideInterceptor(signerProvider.get()));
  }

  public static InterceptorFactory create(NetworkModule module, Provider<RequestSigner> signerProvider) {
    return new InterceptorFactory(module, signerProvider);
  }
}
