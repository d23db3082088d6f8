/*
 * Builds ExploreViewModel instances: each get call pulls a ProfileRepository from the held
 * provider and passes it to newInstance, so every call yields a new view model.
 */
package app.garnera.ui.features.explore;

import app.garnera.shared.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ExploreViewModel_Factory implements Factory<ExploreViewModel> {
  private final Provider<ProfileRepository> repoProvider;

  public ExploreViewModel_Factory(Provider<ProfileRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public ExploreViewModel get() {
    return newInstance(repoProvider.get());
  }

  /**
   * Converts a javax.inject provider to Dagger's Provider type with Providers.asDaggerProvider
   * before wrapping it, matching the other create overload.
   */
  public static ExploreViewModel_Factory create(
      javax.inject.Provider<ProfileRepository> repoProvider) {
    return new ExploreViewModel_Factory(Providers.asDaggerProvider(repoProvider));
  }

  public static ExploreViewModel_Factory create(Provider<ProfileRepository> repoProvider) {
    return new ExploreViewModel_Factory(repoProvider);
  }

  public static ExploreViewModel newInstance(ProfileRepository repo) {
    return new ExploreViewModel(repo);
  }
}
