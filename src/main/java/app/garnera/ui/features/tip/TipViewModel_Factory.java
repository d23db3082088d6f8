/*
 * Builds TipViewModel instances for dependency injection. The factory keeps a provider of
 * BookingRepository, and each get() asks that provider for a repository and passes it to
 * newInstance, which calls the TipViewModel constructor.
 */
package app.garnera.ui.features.tip;

import app.garnera.shared.repository.BookingRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class TipViewModel_Factory implements Factory<TipViewModel> {
  private final Provider<BookingRepository> repoProvider;

  public TipViewModel_Factory(Provider<BookingRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public TipViewModel get() {
    // The provider is queried on every call, so whether view models share a repository depends on
    // its scoping.
    return newInstance(repoProvider.get());
  }

  /**
   * Wraps a javax.inject provider as Dagger's Provider type before delegating.
   */
  public static TipViewModel_Factory create(
      javax.inject.Provider<BookingRepository> repoProvider) {
    return new TipViewModel_Factory(Providers.asDaggerProvider(repoProvider));
  }

  public static TipViewModel_Factory create(Provider<BookingRepository> repoProvider) {
    return new TipViewModel_Factory(repoProvider);
  }

  public static TipViewModel newInstance(BookingRepository repo) {
    return new TipViewModel(repo);
  }
}
