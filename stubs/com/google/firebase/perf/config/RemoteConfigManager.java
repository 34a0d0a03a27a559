// Stand-in: the performance monitoring SDK's RemoteConfigManager is not served here. Only what app.di calls:
// getInstance(), one instance a process.
package com.google.firebase.perf.config;

public class RemoteConfigManager {
  private static RemoteConfigManager instance;

  public static synchronized RemoteConfigManager getInstance() {
    if (instance == null) {
      instance = new RemoteConfigManager();
    }
    return instance;
  }
}
