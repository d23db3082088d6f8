/*
 * Produces GestionPrestationsViewModel objects for Dagger: get() fetches a ServiceRepository from
 * the provider held since construction and passes it to newInstance. The create overloads also
 * take a javax.inject.Provider, which is converted to Dagger's type before it is stored.
 */
package app.garnera.ui.features.services;

import app.garnera.shared.repository.ServiceRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class GestionPrestationsViewModel_Factory implements Factory<GestionPrestationsViewModel> {
  private final Provider<ServiceRepository> repoProvider;

  public GestionPrestationsViewModel_Factory(Provider<ServiceRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public GestionPrestationsViewModel get() {
    // There is no caching: a second call yields a second provider lookup and a second view model.
    return newInstance(repoProvider.get());
  }

  public static GestionPrestationsViewModel_Factory create(
      javax.inject.Provider<ServiceRepository> repoProvider) {
    return new GestionPrestationsViewModel_Factory(Providers.asDaggerProvider(repoProvider));
  }

  public static GestionPrestationsViewModel_Factory create(
      Provider<ServiceRepository> repoProvider) {
    return new GestionPrestationsViewModel_Factory(repoProvider);
  }

  public static GestionPrestationsViewModel newInstance(ServiceRepository repo) {
    return new GestionPrestationsViewModel(repo);
  }
}
