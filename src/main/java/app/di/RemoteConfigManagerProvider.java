/*
 * Supplies the RemoteConfigManager from PerfModule, which calls RemoteConfigManager.getInstance(),
 * as a javax.inject Provider. create and the constructor only capture the module; each get() asks
 * it again and rejects null with NullPointerException.
 */
package app.di;

import dagger.internal.Preconditions;
import com.google.firebase.perf.config.RemoteConfigManager;
import javax.inject.Provider;

public final class RemoteConfigManagerProvider implements Provider<RemoteConfigManager> {
  private final PerfModule module;

  public RemoteConfigManagerProvider(PerfModule module) {
    this.module = module;
  }

  public static RemoteConfigManagerProvider create(PerfModule module) {
    return new RemoteConfigManagerProvider(module);
  }

  public static RemoteConfigManager provideRemoteConfigManager(PerfModule module) {
    return Preconditions.checkNotNull(module.getRemoteConfigManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RemoteConfigManager get() {
    return provideRemoteConfigManager(module);
  }
}
