/*
 * Supplies PerfModule's second Executor, kept apart from the one ExecutorProvider returns, as a
 * javax.inject Provider. Each get() reads it again and throws NullPointerException if it is null.
 */
package app.di;

import dagger.internal.Preconditions;
import java.util.concurrent.Executor;
import javax.inject.Provider;

public final class SecondExecutorProvider implements Provider<Executor> {
  private final PerfModule module;

  public SecondExecutorProvider(PerfModule module) {
    this.module = module;
  }

  public static SecondExecutorProvider create(PerfModule module) {
    return new SecondExecutorProvider(module);
  }

  public static Executor provideSecondExecutor(PerfModule module) {
    return Preconditions.checkNotNull(module.getSecondExecutor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Executor get() {
    return provideSecondExecutor(module);
  }
}
