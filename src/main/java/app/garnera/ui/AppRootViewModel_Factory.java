/*
 * Creates AppRootViewModel from AppPrefs, AuthRepository and AuthEventBus. get reads each from its
 * own provider, in that order, on every call. The two create overloads differ only in whether the
 * providers are javax.inject or Dagger types. newInstance builds the view model from explicit
 * arguments.
 */
package app.garnera.ui;

import app.garnera.data.AppPrefs;
import app.garnera.data.AuthEventBus;
import app.garnera.shared.repository.AuthRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class AppRootViewModel_Factory implements Factory<AppRootViewModel> {
  private final Provider<AppPrefs> prefsProvider;

  private final Provider<AuthRepository> authRepoProvider;

  private final Provider<AuthEventBus> busProvider;

  public AppRootViewModel_Factory(Provider<AppPrefs> prefsProvider,
      Provider<AuthRepository> authRepoProvider, Provider<AuthEventBus> busProvider) {
    this.prefsProvider = prefsProvider;
    this.authRepoProvider = authRepoProvider;
    this.busProvider = busProvider;
  }

  @Override
  public AppRootViewModel get() {
    // Builds a new view model on each call. Whether its dependencies are shared with others
    // depends only on what the providers return.
    return newInstance(prefsProvider.get(), authRepoProvider.get(), busProvider.get());
  }

  public static AppRootViewModel_Factory create(javax.inject.Provider<AppPrefs> prefsProvider,
      javax.inject.Provider<AuthRepository> authRepoProvider,
      javax.inject.Provider<AuthEventBus> busProvider) {
    // Each javax.inject provider is adapted separately, keeping the order prefs, auth repository,
    // bus.
    return new AppRootViewModel_Factory(Providers.asDaggerProvider(prefsProvider), Providers.asDaggerProvider(authRepoProvider), Providers.asDaggerProvider(busProvider));
  }

  public static AppRootViewModel_Factory create(Provider<AppPrefs> prefsProvider,
      Provider<AuthRepository> authRepoProvider, Provider<AuthEventBus> busProvider) {
    return new AppRootViewModel_Factory(prefsProvider, authRepoProvider, busProvider);
  }

  public static AppRootViewModel newInstance(AppPrefs prefs, AuthRepository authRepo,
      AuthEventBus bus) {
    // Argument order must match AppRootViewModel's constructor.
    return new AppRootViewModel(prefs, authRepo, bus);
  }
}
