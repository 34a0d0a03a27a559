/*
 * Supplies the SessionManager that PerfModule gets from SessionManager.getInstance() as a
 * javax.inject Provider. Both get() and the static provideSessionManager check the result and
 * throw NullPointerException on null.
 */
package app.di;

import dagger.internal.Preconditions;
import com.google.firebase.perf.session.SessionManager;
import javax.inject.Provider;

public final class SessionManagerProvider implements Provider<SessionManager> {
  private final PerfModule module;

  public SessionManagerProvider(PerfModule module) {
    this.module = module;
  }

  public static SessionManagerProvider create(PerfModule module) {
    return new SessionManagerProvider(module);
  }

  public static SessionManager provideSessionManager(PerfModule module) {
    return Preconditions.checkNotNull(module.getSessionManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SessionManager get() {
    return provideSessionManager(module);
  }
}
