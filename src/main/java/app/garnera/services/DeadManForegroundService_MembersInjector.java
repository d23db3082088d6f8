/*
 * Fills the prefs field of an existing DeadManForegroundService. injectMembers takes one AppPrefs
 * from the provider on each call and hands it to the static injectPrefs. Other code can also call
 * injectPrefs directly with an AppPrefs of its own.
 */
package app.garnera.services;

import app.garnera.data.AppPrefs;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class DeadManForegroundService_MembersInjector implements MembersInjector<DeadManForegroundService> {
  private final Provider<AppPrefs> prefsProvider;

  public DeadManForegroundService_MembersInjector(Provider<AppPrefs> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<DeadManForegroundService> create(Provider<AppPrefs> prefsProvider) {
    return new DeadManForegroundService_MembersInjector(prefsProvider);
  }

  /**
   * Wraps a javax.inject provider as a Dagger Provider, so both kinds of caller reach the same
   * constructor.
   */
  public static MembersInjector<DeadManForegroundService> create(javax.inject.Provider<AppPrefs> prefsProvider) {
    return new DeadManForegroundService_MembersInjector(Providers.asDaggerProvider(prefsProvider));
  }

  @Override
  public void injectMembers(DeadManForegroundService instance) {
    injectPrefs(instance, prefsProvider.get());
  }

  public static void injectPrefs(DeadManForegroundService instance, AppPrefs prefs) {
    // Assigns the field directly, so prefs cannot be private to the service, and each call
    // overwrites any earlier value.
    instance.prefs = prefs;
  }
}
