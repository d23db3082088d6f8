/*
 * Builds ChangeEmailViewModel objects for Dagger by taking a ProfileRepository from a stored
 * provider and passing it to the constructor through newInstance.
 */
package app.garnera.ui.features.account;

import app.garnera.shared.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ChangeEmailViewModel_Factory implements Factory<ChangeEmailViewModel> {
  private final Provider<ProfileRepository> profileRepoProvider;

  public ChangeEmailViewModel_Factory(Provider<ProfileRepository> profileRepoProvider) {
    this.profileRepoProvider = profileRepoProvider;
  }

  @Override
  public ChangeEmailViewModel get() {
    // Each call asks the provider again and builds a new view model; whether the repository is
    // shared between view models depends on the provider's scope.
    return newInstance(profileRepoProvider.get());
  }

  public static ChangeEmailViewModel_Factory create(
      javax.inject.Provider<ProfileRepository> profileRepoProvider) {
    // Wraps the javax.inject provider, so both create overloads end at the same constructor.
    return new ChangeEmailViewModel_Factory(Providers.asDaggerProvider(profileRepoProvider));
  }

  public static ChangeEmailViewModel_Factory create(
      Provider<ProfileRepository> profileRepoProvider) {
    return new ChangeEmailViewModel_Factory(profileRepoProvider);
  }

  public static ChangeEmailViewModel newInstance(ProfileRepository profileRepo) {
    return new ChangeEmailViewModel(profileRepo);
  }
}
