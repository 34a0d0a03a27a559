/*
 * Checks the provider classes for PerfModule. Each provider's get returns the instance the module
 * holds, and the three SDK providers return the process-wide getInstance objects. A null passed to
 * the module surfaces as a NullPointerException with a fixed message.
 */
package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import events.EventDispatcher;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Supplier;
import org.junit.Test;
import settings.Settings;

public class PerfModuleTest {
  private final EventDispatcher dispatcher = new EventDispatcher();
  private final Settings settings = new Settings();
  /**
   * Two separate no-op lambdas, so assertSame can tell which executor each provider returns.
   */
  private final Executor first = command -> {};
  private final Executor second = command -> {};

  @Test
  public void providersGiveWhatTheModuleHolds() {
    PerfModule module = new PerfModule(dispatcher, settings, first, second);
    assertSame(ConfigResolver.getInstance(), ConfigResolverProvider.create(module).get());
    assertSame(RemoteConfigManager.getInstance(), RemoteConfigManagerProvider.create(module).get());
    assertSame(SessionManager.getInstance(), SessionManagerProvider.create(module).get());
    assertSame(dispatcher, EventDispatcherProvider.create(module).get());
    assertSame(settings, SettingsProvider.create(module).get());
    assertSame(first, ExecutorProvider.create(module).get());
    assertSame(second, SecondExecutorProvider.create(module).get());
    // The static provideSecondExecutor gives the same executor as the provider's get.
    assertSame(second, SecondExecutorProvider.provideSecondExecutor(module));
  }

  /**
   * Only the four providers backed by constructor arguments are tried, since the three singleton
   * providers do not read them. Each get must throw with this message instead of returning null.
   */
  @Test
  public void aNullFailsWithTheMessage() {
    PerfModule module = new PerfModule(null, null, null, null);
    List<Supplier<Object>> providers = List.of(
        () -> EventDispatcherProvider.create(module).get(),
        () -> SettingsProvider.create(module).get(),
        () -> ExecutorProvider.create(module).get(),
        () -> SecondExecutorProvider.create(module).get());
    for (Supplier<Object> provider : providers) {
      NullPointerException e = assertThrows(NullPointerException.class, provider::get);
      assertEquals("Cannot return null from a non-@Nullable @Provides method", e.getMessage());
    }
  }
}
