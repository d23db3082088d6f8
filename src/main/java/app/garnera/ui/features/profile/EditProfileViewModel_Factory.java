/*
 * Builds EditProfileViewModel objects for Dagger. The factory stores a profile-repository provider
 * and a prefs provider. Each get() reads both and passes the values to newInstance, which calls
 * the constructor. Both create overloads produce an equivalent factory. The javax.inject overload
 * first converts its providers with Providers.asDaggerProvider.
 */
package app.garnera.ui.features.profile;

import app.garnera.data.AppPrefs;
import app.garnera.shared.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class EditProfileViewModel_Factory implements Factory<EditProfileViewModel> {
  private final Provider<ProfileRepository> repoProvider;

  private final Provider<AppPrefs> prefsProvider;

  public EditProfileViewModel_Factory(Provider<ProfileRepository> repoProvider,
      Provider<AppPrefs> prefsProvider) {
    this.repoProvider = repoProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public EditProfileViewModel get() {
    // The repository is read before the prefs, following the constructor's parameter order. Each
    // call yields a new view model.
    return newInstance(repoProvider.get(), prefsProvider.get());
  }

  public static EditProfileViewModel_Factory create(
      javax.inject.Provider<ProfileRepository> repoProvider,
      javax.inject.Provider<AppPrefs> prefsProvider) {
    return new EditProfileViewModel_Factory(Providers.asDaggerProvider(repoProvider), Providers.asDaggerProvider(prefsProvider));
  }

  public static EditProfileViewModel_Factory create(Provider<ProfileRepository> repoProvider,
      Provider<AppPrefs> prefsProvider) {
    return new EditProfileViewModel_Factory(repoProvider, prefsProvider);
  }

  /**
   * Static, so existing dependencies can be passed in directly without wrapping them in providers.
   */
  public static EditProfileViewModel newInstance(ProfileRepository repo, AppPrefs prefs) {
    return new EditProfileViewModel(repo, prefs);
  }
}
