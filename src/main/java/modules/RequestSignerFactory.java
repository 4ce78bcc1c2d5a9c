/*
 * Supplies a RequestSigner by calling NetworkModule.provideRequestSigner, which makes a new
 * RequestSignerImpl on every call. This factory itself keeps no instance.
 */
package modules;

import com.calletro.util.server.RequestSigner;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RequestSignerFactory implements Factory<RequestSigner> {
  private final NetworkModule module;

  public RequestSignerFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public RequestSigner get() {
    return Preconditions.checkNotNullFromProvides(module.provideRequestSigner());
  }

  public static RequestSignerFactory create(NetworkModule module) {
    return new RequestSignerFactory(module);
  }
}
