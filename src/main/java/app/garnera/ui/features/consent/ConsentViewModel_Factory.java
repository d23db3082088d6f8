/*
 * Builds ConsentViewModel instances: each get call pulls a ConsentRepository from the held
 * provider and passes it to newInstance, so every call yields a new view model.
 */
package app.garnera.ui.features.consent;

import app.garnera.shared.repository.ConsentRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ConsentViewModel_Factory implements Factory<ConsentViewModel> {
  private final Provider<ConsentRepository> repoProvider;

  public ConsentViewModel_Factory(Provider<ConsentRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public ConsentViewModel get() {
    return newInstance(repoProvider.get());
  }

  /**
   * Converts a javax.inject provider to Dagger's Provider type with Providers.asDaggerProvider
   * before wrapping it, matching the other create overload.
   */
  public static ConsentViewModel_Factory create(
      javax.inject.Provider<ConsentRepository> repoProvider) {
    return new ConsentViewModel_Factory(Providers.asDaggerProvider(repoProvider));
  }

  public static ConsentViewModel_Factory create(Provider<ConsentRepository> repoProvider) {
    return new ConsentViewModel_Factory(repoProvider);
  }

  public static ConsentViewModel newInstance(ConsentRepository repo) {
    return new ConsentViewModel(repo);
  }
}
