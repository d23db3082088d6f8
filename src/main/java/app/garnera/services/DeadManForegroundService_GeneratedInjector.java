/*
 * Declares the method through which a DeadManForegroundService instance receives its injected
 * dependencies.
 */
package app.garnera.services;

public interface DeadManForegroundService_GeneratedInjector {
  void injectDeadManForegroundService(DeadManForegroundService deadManForegroundService);
}
