/*
 * Supplies PerfModule's first Executor, not the second one, as a javax.inject Provider. Each get()
 * rechecks it for null and throws NullPointerException if it is missing.
 */
package app.di;

import dagger.internal.Preconditions;
import java.util.concurrent.Executor;
import javax.inject.Provider;

public final class ExecutorProvider implements Provider<Executor> {
  private final PerfModule module;

  public ExecutorProvider(PerfModule module) {
    this.module = module;
  }

  public static ExecutorProvider create(PerfModule module) {
    return new ExecutorProvider(module);
  }

  public static Executor provideExecutor(PerfModule module) {
    return Preconditions.checkNotNull(module.getExecutor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Executor get() {
    return provideExecutor(module);
  }
}
