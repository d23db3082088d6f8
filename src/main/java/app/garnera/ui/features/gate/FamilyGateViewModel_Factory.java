/*
 * Builds FamilyGateViewModel objects for Dagger from a single AppPrefs provider. A factory comes
 * from either create overload. Each get() asks the provider for prefs and passes it to
 * newInstance, which calls the constructor.
 */
package app.garnera.ui.features.gate;

import app.garnera.data.AppPrefs;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class FamilyGateViewModel_Factory implements Factory<FamilyGateViewModel> {
  private final Provider<AppPrefs> prefsProvider;

  public FamilyGateViewModel_Factory(Provider<AppPrefs> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public FamilyGateViewModel get() {
    // The provider is queried on every call and nothing is cached here, so each call yields a new
    // view model.
    return newInstance(prefsProvider.get());
  }

  public static FamilyGateViewModel_Factory create(
      javax.inject.Provider<AppPrefs> prefsProvider) {
    // Adapts a javax.inject provider with Providers.asDaggerProvider so the field holds Dagger's
    // Provider type.
    return new FamilyGateViewModel_Factory(Providers.asDaggerProvider(prefsProvider));
  }

  public static FamilyGateViewModel_Factory create(Provider<AppPrefs> prefsProvider) {
    return new FamilyGateViewModel_Factory(prefsProvider);
  }

  public static FamilyGateViewModel newInstance(AppPrefs prefs) {
    return new FamilyGateViewModel(prefs);
  }
}
