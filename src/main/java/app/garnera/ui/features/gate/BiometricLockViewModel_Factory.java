/*
 * Builds BiometricLockViewModel objects for Dagger from an AppPrefs provider and an AuthEventBus
 * provider. Callers get a factory from either create overload. Each get() then pulls one value
 * from each provider and passes both to newInstance, which runs the constructor.
 */
package app.garnera.ui.features.gate;

import app.garnera.data.AppPrefs;
import app.garnera.data.AuthEventBus;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class BiometricLockViewModel_Factory implements Factory<BiometricLockViewModel> {
  private final Provider<AppPrefs> prefsProvider;

  private final Provider<AuthEventBus> busProvider;

  public BiometricLockViewModel_Factory(Provider<AppPrefs> prefsProvider,
      Provider<AuthEventBus> busProvider) {
    this.prefsProvider = prefsProvider;
    this.busProvider = busProvider;
  }

  @Override
  public BiometricLockViewModel get() {
    // Prefs is fetched before bus, in constructor argument order. Nothing is cached, so each call
    // returns a new view model.
    return newInstance(prefsProvider.get(), busProvider.get());
  }

  public static BiometricLockViewModel_Factory create(
      javax.inject.Provider<AppPrefs> prefsProvider,
      javax.inject.Provider<AuthEventBus> busProvider) {
    // Wraps javax.inject providers with Providers.asDaggerProvider, so the fields only ever hold
    // Dagger's own Provider type.
    return new BiometricLockViewModel_Factory(Providers.asDaggerProvider(prefsProvider), Providers.asDaggerProvider(busProvider));
  }

  public static BiometricLockViewModel_Factory create(
      Provider<AppPrefs> prefsProvider, Provider<AuthEventBus> busProvider) {
    return new BiometricLockViewModel_Factory(prefsProvider, busProvider);
  }

  /**
   * Static entry point that needs no providers, for callers that already hold both dependencies.
   */
  public static BiometricLockViewModel newInstance(AppPrefs prefs, AuthEventBus bus) {
    return new BiometricLockViewModel(prefs, bus);
  }
}
