/*
 * Supplies the EventDispatcher held by PerfModule as a javax.inject Provider. get() defers to the
 * static provideEventDispatcher, which throws NullPointerException if the module holds null.
 */
package app.di;

import dagger.internal.Preconditions;
import events.EventDispatcher;
import javax.inject.Provider;

public final class EventDispatcherProvider implements Provider<EventDispatcher> {
  private final PerfModule module;

  public EventDispatcherProvider(PerfModule module) {
    this.module = module;
  }

  public static EventDispatcherProvider create(PerfModule module) {
    return new EventDispatcherProvider(module);
  }

  public static EventDispatcher provideEventDispatcher(PerfModule module) {
    return Preconditions.checkNotNull(module.getEventDispatcher(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public EventDispatcher get() {
    return provideEventDispatcher(module);
  }
}
