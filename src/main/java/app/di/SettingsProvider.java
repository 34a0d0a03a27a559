/*
 * Supplies PerfModule's Settings instance as a javax.inject Provider. The module's stored value is
 * returned on every get(), and a null one triggers a NullPointerException with the given message.
 */
package app.di;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import settings.Settings;

public final class SettingsProvider implements Provider<Settings> {
  private final PerfModule module;

  public SettingsProvider(PerfModule module) {
    this.module = module;
  }

  public static SettingsProvider create(PerfModule module) {
    return new SettingsProvider(module);
  }

  public static Settings provideSettings(PerfModule module) {
    return Preconditions.checkNotNull(module.getSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Settings get() {
    return provideSettings(module);
  }
}
