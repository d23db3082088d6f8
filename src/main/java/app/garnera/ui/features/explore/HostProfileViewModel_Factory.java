/*
 * Builds HostProfileViewModel instances from two repositories. Each get call pulls a
 * ProfileRepository and a ReviewRepository from the held providers and passes them, in that order,
 * to newInstance, which calls the constructor, so every call yields a new view model.
 */
package app.garnera.ui.features.explore;

import app.garnera.shared.repository.ProfileRepository;
import app.garnera.shared.repository.ReviewRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class HostProfileViewModel_Factory implements Factory<HostProfileViewModel> {
  private final Provider<ProfileRepository> repoProvider;

  private final Provider<ReviewRepository> reviewRepoProvider;

  public HostProfileViewModel_Factory(Provider<ProfileRepository> repoProvider,
      Provider<ReviewRepository> reviewRepoProvider) {
    this.repoProvider = repoProvider;
    this.reviewRepoProvider = reviewRepoProvider;
  }

  @Override
  public HostProfileViewModel get() {
    // Each provider is asked once per get call, and the profile repository always goes first to
    // match newInstance's parameter order.
    return newInstance(repoProvider.get(), reviewRepoProvider.get());
  }

  /**
   * Converts both javax.inject providers with Providers.asDaggerProvider and keeps the
   * profile-then-review order the constructor expects.
   */
  public static HostProfileViewModel_Factory create(
      javax.inject.Provider<ProfileRepository> repoProvider,
      javax.inject.Provider<ReviewRepository> reviewRepoProvider) {
    return new HostProfileViewModel_Factory(Providers.asDaggerProvider(repoProvider), Providers.asDaggerProvider(reviewRepoProvider));
  }

  public static HostProfileViewModel_Factory create(Provider<ProfileRepository> repoProvider,
      Provider<ReviewRepository> reviewRepoProvider) {
    return new HostProfileViewModel_Factory(repoProvider, reviewRepoProvider);
  }

  public static HostProfileViewModel newInstance(ProfileRepository repo,
      ReviewRepository reviewRepo) {
    return new HostProfileViewModel(repo, reviewRepo);
  }
}
