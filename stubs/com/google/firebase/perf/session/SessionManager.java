// Stand-in: the performance monitoring SDK's SessionManager is not served here. Only what app.di calls:
// getInstance(), one instance a process.
package com.google.firebase.perf.session;

public class SessionManager {
  private static SessionManager instance;

  public static synchronized SessionManager getInstance() {
    if (instance == null) {
      instance = new SessionManager();
    }
    return instance;
  }
}
