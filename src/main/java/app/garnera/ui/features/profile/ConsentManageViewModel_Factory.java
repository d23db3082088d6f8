/*
 * Builds ConsentManageViewModel objects for Dagger. The factory holds a provider for the prefs and
 * one for the GDPR repository. Each get() reads both providers and hands the values to
 * newInstance, which calls the constructor. The javax.inject overload of create wraps its
 * arguments with Providers.asDaggerProvider. The other overload passes its arguments through
 * unchanged.
 */
package app.garnera.ui.features.profile;

import app.garnera.data.AppPrefs;
import app.garnera.shared.repository.GdprRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ConsentManageViewModel_Factory implements Factory<ConsentManageViewModel> {
  private final Provider<AppPrefs> prefsProvider;

  private final Provider<GdprRepository> gdprRepoProvider;

  public ConsentManageViewModel_Factory(Provider<AppPrefs> prefsProvider,
      Provider<GdprRepository> gdprRepoProvider) {
    this.prefsProvider = prefsProvider;
    this.gdprRepoProvider = gdprRepoProvider;
  }

  @Override
  public ConsentManageViewModel get() {
    // The prefs are read before the repository, which matches the constructor's parameter order. A
    // new view model is returned on each call.
    return newInstance(prefsProvider.get(), gdprRepoProvider.get());
  }

  public static ConsentManageViewModel_Factory create(
      javax.inject.Provider<AppPrefs> prefsProvider,
      javax.inject.Provider<GdprRepository> gdprRepoProvider) {
    return new ConsentManageViewModel_Factory(Providers.asDaggerProvider(prefsProvider), Providers.asDaggerProvider(gdprRepoProvider));
  }

  public static ConsentManageViewModel_Factory create(Provider<AppPrefs> prefsProvider,
      Provider<GdprRepository> gdprRepoProvider) {
    return new ConsentManageViewModel_Factory(prefsProvider, gdprRepoProvider);
  }

  /**
   * Static, so the view model can be built directly from existing dependencies without providers.
   */
  public static ConsentManageViewModel newInstance(AppPrefs prefs, GdprRepository gdprRepo) {
    return new ConsentManageViewModel(prefs, gdprRepo);
  }
}
