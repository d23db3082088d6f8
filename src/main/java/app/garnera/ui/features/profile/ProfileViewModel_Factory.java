/*
 * Builds ProfileViewModel objects for Dagger from four dependencies: the profile repository, the
 * auth repository, the auth event bus and the app prefs. The factory keeps one provider per
 * dependency. Each get() reads all four and forwards them to newInstance, which calls the
 * constructor in the same order. The javax.inject create overload wraps each argument with
 * Providers.asDaggerProvider. The other overload stores its arguments unchanged.
 */
package app.garnera.ui.features.profile;

import app.garnera.data.AppPrefs;
import app.garnera.data.AuthEventBus;
import app.garnera.shared.repository.AuthRepository;
import app.garnera.shared.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<ProfileRepository> profileRepoProvider;

  private final Provider<AuthRepository> authRepoProvider;

  /**
   * Supplies the AuthEventBus, which is read fresh on each get() call like the other providers.
   */
  private final Provider<AuthEventBus> busProvider;

  private final Provider<AppPrefs> prefsProvider;

  public ProfileViewModel_Factory(Provider<ProfileRepository> profileRepoProvider,
      Provider<AuthRepository> authRepoProvider, Provider<AuthEventBus> busProvider,
      Provider<AppPrefs> prefsProvider) {
    this.profileRepoProvider = profileRepoProvider;
    this.authRepoProvider = authRepoProvider;
    this.busProvider = busProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ProfileViewModel get() {
    // The providers are read in constructor order: profile repository, auth repository, bus, then
    // prefs. Because the four types differ, putting the arguments in the wrong order fails to
    // compile instead of passing the wrong object. Each call returns a new view model.
    return newInstance(profileRepoProvider.get(), authRepoProvider.get(), busProvider.get(), prefsProvider.get());
  }

  public static ProfileViewModel_Factory create(
      javax.inject.Provider<ProfileRepository> profileRepoProvider,
      javax.inject.Provider<AuthRepository> authRepoProvider,
      javax.inject.Provider<AuthEventBus> busProvider,
      javax.inject.Provider<AppPrefs> prefsProvider) {
    // Each of the four providers is wrapped separately. The resulting factory behaves the same as
    // one built with the other overload.
    return new ProfileViewModel_Factory(Providers.asDaggerProvider(profileRepoProvider), Providers.asDaggerProvider(authRepoProvider), Providers.asDaggerProvider(busProvider), Providers.asDaggerProvider(prefsProvider));
  }

  public static ProfileViewModel_Factory create(
      Provider<ProfileRepository> profileRepoProvider, Provider<AuthRepository> authRepoProvider,
      Provider<AuthEventBus> busProvider, Provider<AppPrefs> prefsProvider) {
    return new ProfileViewModel_Factory(profileRepoProvider, authRepoProvider, busProvider, prefsProvider);
  }

  /**
   * Static, so the four dependencies can be passed in directly without providers, with the
   * parameters in the same order as the constructor.
   */
  public static ProfileViewModel newInstance(ProfileRepository profileRepo, AuthRepository authRepo,
      AuthEventBus bus, AppPrefs prefs) {
    return new ProfileViewModel(profileRepo, authRepo, bus, prefs);
  }
}
