/*
 * Returns the result of NetworkModule.provideNetworkRequestListener, which builds a new listener
 * with a fixed name on each call. This factory keeps no listener, and a null would throw.
 */
package modules;

import com.calletro.util.NetworkRequestListener;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkRequestListenerFactory implements Factory<NetworkRequestListener> {
  private final NetworkModule module;

  public NetworkRequestListenerFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public NetworkRequestListener get() {
    return Preconditions.checkNotNullFromProvides(module.provideNetworkRequestListener());
  }

  public static NetworkRequestListenerFactory create(NetworkModule module) {
    return new NetworkRequestListenerFactory(module);
  }
}
