/*
 * Supplies PerfModule's ConfigResolver as a javax.inject Provider. get() and the static
 * provideConfigResolver both call the module getter, and a null result throws NullPointerException
 * with the given message.
 */
package app.di;

import dagger.internal.Preconditions;
import com.google.firebase.perf.config.ConfigResolver;
import javax.inject.Provider;

public final class ConfigResolverProvider implements Provider<ConfigResolver> {
  private final PerfModule module;

  public ConfigResolverProvider(PerfModule module) {
    this.module = module;
  }

  public static ConfigResolverProvider create(PerfModule module) {
    return new ConfigResolverProvider(module);
  }

  public static ConfigResolver provideConfigResolver(PerfModule module) {
    return Preconditions.checkNotNull(module.getConfigResolver(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ConfigResolver get() {
    return provideConfigResolver(module);
  }
}
