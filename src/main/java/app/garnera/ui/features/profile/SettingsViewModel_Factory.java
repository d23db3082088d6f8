/*
 * Builds SettingsViewModel objects for Dagger from four dependencies: the app prefs, the auth
 * repository, the profile repository and the auth event bus. One provider is stored for each
 * dependency. Each get() reads all four and passes them to newInstance, which calls the
 * constructor. The prefs come first here, unlike in ProfileViewModel_Factory, so the two
 * factories' parameter lists are not interchangeable. The javax.inject create overload wraps each
 * provider with Providers.asDaggerProvider.
 */
package app.garnera.ui.features.profile;

import app.garnera.data.AppPrefs;
import app.garnera.data.AuthEventBus;
import app.garnera.shared.repository.AuthRepository;
import app.garnera.shared.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<AppPrefs> prefsProvider;

  private final Provider<AuthRepository> authRepoProvider;

  private final Provider<ProfileRepository> profileRepoProvider;

  /**
   * Supplies the AuthEventBus, which is read on every get() along with the other three providers.
   */
  private final Provider<AuthEventBus> busProvider;

  public SettingsViewModel_Factory(Provider<AppPrefs> prefsProvider,
      Provider<AuthRepository> authRepoProvider, Provider<ProfileRepository> profileRepoProvider,
      Provider<AuthEventBus> busProvider) {
    this.prefsProvider = prefsProvider;
    this.authRepoProvider = authRepoProvider;
    this.profileRepoProvider = profileRepoProvider;
    this.busProvider = busProvider;
  }

  @Override
  public SettingsViewModel get() {
    // The providers are read in constructor order: prefs, auth repository, profile repository,
    // bus. The four types differ, so a swapped argument is a compile error. Each call returns a
    // new view model.
    return newInstance(prefsProvider.get(), authRepoProvider.get(), profileRepoProvider.get(), busProvider.get());
  }

  public static SettingsViewModel_Factory create(javax.inject.Provider<AppPrefs> prefsProvider,
      javax.inject.Provider<AuthRepository> authRepoProvider,
      javax.inject.Provider<ProfileRepository> profileRepoProvider,
      javax.inject.Provider<AuthEventBus> busProvider) {
    // Each provider is wrapped separately. The resulting factory behaves the same as one built
    // with the Dagger-provider overload.
    return new SettingsViewModel_Factory(Providers.asDaggerProvider(prefsProvider), Providers.asDaggerProvider(authRepoProvider), Providers.asDaggerProvider(profileRepoProvider), Providers.asDaggerProvider(busProvider));
  }

  public static SettingsViewModel_Factory create(Provider<AppPrefs> prefsProvider,
      Provider<AuthRepository> authRepoProvider, Provider<ProfileRepository> profileRepoProvider,
      Provider<AuthEventBus> busProvider) {
    return new SettingsViewModel_Factory(prefsProvider, authRepoProvider, profileRepoProvider, busProvider);
  }

  /**
   * Static, so the dependencies can be passed directly in constructor order without going through
   * providers.
   */
  public static SettingsViewModel newInstance(AppPrefs prefs, AuthRepository authRepo,
      ProfileRepository profileRepo, AuthEventBus bus) {
    return new SettingsViewModel(prefs, authRepo, profileRepo, bus);
  }
}
