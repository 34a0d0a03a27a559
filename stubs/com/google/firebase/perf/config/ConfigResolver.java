// Stand-in: the performance monitoring SDK's ConfigResolver is not served here. Only what app.di calls:
// getInstance(), one instance a process.
package com.google.firebase.perf.config;

public class ConfigResolver {
  private static ConfigResolver instance;

  public static synchronized ConfigResolver getInstance() {
    if (instance == null) {
      instance = new ConfigResolver();
    }
    return instance;
  }
}
