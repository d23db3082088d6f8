/*
 * Supplies BookingsViewModel instances from a single booking-repository provider. get() reads the
 * provider again on every call and passes the result to newInstance(), so each call returns a new
 * view model.
 */
package app.garnera.ui.features.bookings;

import app.garnera.shared.repository.BookingRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class BookingsViewModel_Factory implements Factory<BookingsViewModel> {
  private final Provider<BookingRepository> repoProvider;

  public BookingsViewModel_Factory(Provider<BookingRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public BookingsViewModel get() {
    return newInstance(repoProvider.get());
  }

  /**
   * Wraps the javax.inject provider with Providers.asDaggerProvider before storing it.
   */
  public static BookingsViewModel_Factory create(javax.inject.Provider<BookingRepository> repoProvider) {
    return new BookingsViewModel_Factory(Providers.asDaggerProvider(repoProvider));
  }

  public static BookingsViewModel_Factory create(Provider<BookingRepository> repoProvider) {
    return new BookingsViewModel_Factory(repoProvider);
  }

  /**
   * Constructs the view model from a ready repository, with no provider.
   */
  public static BookingsViewModel newInstance(BookingRepository repo) {
    return new BookingsViewModel(repo);
  }
}
