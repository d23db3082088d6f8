/*
 * Assembles SessionEnCoursViewModel for Dagger from three dependencies: an SOSRepository, a
 * BookingRepository and a Context. get() resolves the three stored providers in that order and
 * passes the results to newInstance, which calls the constructor in the same order. The create
 * overloads accept either provider type and wrap javax.inject providers one by one before storing
 * them.
 */
package app.garnera.ui.features.session;

import android.content.Context;

import app.garnera.shared.repository.BookingRepository;
import app.garnera.shared.repository.SOSRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class SessionEnCoursViewModel_Factory implements Factory<SessionEnCoursViewModel> {
  private final Provider<SOSRepository> sosRepoProvider;

  private final Provider<BookingRepository> bookingRepoProvider;

  /**
   * Which Context arrives here depends on the graph's binding for Context.
   */
  private final Provider<Context> appContextProvider;

  public SessionEnCoursViewModel_Factory(Provider<SOSRepository> sosRepoProvider,
      Provider<BookingRepository> bookingRepoProvider, Provider<Context> appContextProvider) {
    this.sosRepoProvider = sosRepoProvider;
    this.bookingRepoProvider = bookingRepoProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public SessionEnCoursViewModel get() {
    // All three lookups happen on every call, so each view model gets freshly resolved
    // dependencies, though scoped bindings can still hand back shared instances.
    return newInstance(sosRepoProvider.get(), bookingRepoProvider.get(), appContextProvider.get());
  }

  public static SessionEnCoursViewModel_Factory create(
      javax.inject.Provider<SOSRepository> sosRepoProvider,
      javax.inject.Provider<BookingRepository> bookingRepoProvider,
      javax.inject.Provider<Context> appContextProvider) {
    return new SessionEnCoursViewModel_Factory(Providers.asDaggerProvider(sosRepoProvider), Providers.asDaggerProvider(bookingRepoProvider), Providers.asDaggerProvider(appContextProvider));
  }

  public static SessionEnCoursViewModel_Factory create(Provider<SOSRepository> sosRepoProvider,
      Provider<BookingRepository> bookingRepoProvider, Provider<Context> appContextProvider) {
    return new SessionEnCoursViewModel_Factory(sosRepoProvider, bookingRepoProvider, appContextProvider);
  }

  public static SessionEnCoursViewModel newInstance(SOSRepository sosRepo,
      BookingRepository bookingRepo, Context appContext) {
    return new SessionEnCoursViewModel(sosRepo, bookingRepo, appContext);
  }
}
