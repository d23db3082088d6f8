/*
 * Builds BuddyViewModel instances: each get call pulls a BuddyRepository from the held provider
 * and passes it to newInstance, so every call yields a new view model.
 */
package app.garnera.ui.features.buddies;

import app.garnera.shared.repository.BuddyRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class BuddyViewModel_Factory implements Factory<BuddyViewModel> {
  private final Provider<BuddyRepository> repoProvider;

  public BuddyViewModel_Factory(Provider<BuddyRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public BuddyViewModel get() {
    return newInstance(repoProvider.get());
  }

  /**
   * Converts a javax.inject provider to Dagger's Provider type with Providers.asDaggerProvider,
   * then wraps it like the other create overload.
   */
  public static BuddyViewModel_Factory create(javax.inject.Provider<BuddyRepository> repoProvider) {
    return new BuddyViewModel_Factory(Providers.asDaggerProvider(repoProvider));
  }

  public static BuddyViewModel_Factory create(Provider<BuddyRepository> repoProvider) {
    return new BuddyViewModel_Factory(repoProvider);
  }

  public static BuddyViewModel newInstance(BuddyRepository repo) {
    return new BuddyViewModel(repo);
  }
}
