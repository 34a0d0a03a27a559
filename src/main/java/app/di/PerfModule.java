/*
 * Holds the event dispatcher, settings and two executors passed to its constructor and returns
 * them unchanged through package-private getters. The provider classes in this package call these
 * getters. Three getters instead return ConfigResolver, RemoteConfigManager and SessionManager
 * from their getInstance methods.
 */
package app.di;

import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import events.EventDispatcher;
import java.util.concurrent.Executor;
import settings.Settings;

/**
 * Dependency injection module that supplies the performance monitoring dependencies.
 */
public class PerfModule {
  private final EventDispatcher eventDispatcher;
  private final Settings settings;
  private final Executor executor;
  private final Executor secondExecutor;

  /**
   * Stores arguments without checks; a null is only reported when the matching provider's get() or
   * provide method runs.
   */
  public PerfModule(EventDispatcher eventDispatcher, Settings settings, Executor executor,
             Executor secondExecutor) {
    this.eventDispatcher = eventDispatcher;
    this.settings = settings;
    this.executor = executor;
    this.secondExecutor = secondExecutor;
  }

  /**
   * Read on each call rather than stored, unlike the constructor-supplied values.
   */
  ConfigResolver getConfigResolver() {
    return ConfigResolver.getInstance();
  }

  EventDispatcher getEventDispatcher() {
    return eventDispatcher;
  }

  Settings getSettings() {
    return settings;
  }

  Executor getExecutor() {
    return executor;
  }

  RemoteConfigManager getRemoteConfigManager() {
    return RemoteConfigManager.getInstance();
  }

  SessionManager getSessionManager() {
    return SessionManager.getInstance();
  }

  Executor getSecondExecutor() {
    return secondExecutor;
  }
}
