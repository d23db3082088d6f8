/*
 * Builds SOSViewModel instances for dependency injection. The factory keeps a provider of
 * SOSRepository, and each get() asks that provider for a repository and hands it to newInstance,
 * which calls the view model constructor.
 */
package app.garnera.ui.features.sos;

import app.garnera.shared.repository.SOSRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class SOSViewModel_Factory implements Factory<SOSViewModel> {
  private final Provider<SOSRepository> repoProvider;

  public SOSViewModel_Factory(Provider<SOSRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public SOSViewModel get() {
    // A fresh provider call happens on every get(), so repository sharing depends on how the
    // provider is scoped.
    return newInstance(repoProvider.get());
  }

  /**
   * Wraps a javax.inject provider as Dagger's Provider type, then delegates.
   */
  public static SOSViewModel_Factory create(javax.inject.Provider<SOSRepository> repoProvider) {
    return new SOSViewModel_Factory(Providers.asDaggerProvider(repoProvider));
  }

  public static SOSViewModel_Factory create(Provider<SOSRepository> repoProvider) {
    return new SOSViewModel_Factory(repoProvider);
  }

  public static SOSViewModel newInstance(SOSRepository repo) {
    return new SOSViewModel(repo);
  }
}
