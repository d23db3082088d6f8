/*
 * Supplies BookingFlowViewModel instances. The constructor stores a profile-repository provider
 * and a booking-repository provider. Each get() reads both again and hands them to newInstance(),
 * which calls the view model constructor with the profile repository first.
 */
package app.garnera.ui.features.bookings;

import app.garnera.shared.repository.BookingRepository;
import app.garnera.shared.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class BookingFlowViewModel_Factory implements Factory<BookingFlowViewModel> {
  /**
   * Set once in the constructor and never reassigned; neither provider is called until get().
   */
  private final Provider<ProfileRepository> profileRepoProvider;

  private final Provider<BookingRepository> bookingRepoProvider;

  public BookingFlowViewModel_Factory(Provider<ProfileRepository> profileRepoProvider,
      Provider<BookingRepository> bookingRepoProvider) {
    this.profileRepoProvider = profileRepoProvider;
    this.bookingRepoProvider = bookingRepoProvider;
  }

  @Override
  public BookingFlowViewModel get() {
    // Argument order follows the constructor: profile repository first, booking repository second.
    return newInstance(profileRepoProvider.get(), bookingRepoProvider.get());
  }

  /**
   * Wraps each javax.inject provider with Providers.asDaggerProvider so it matches the stored
   * field type.
   */
  public static BookingFlowViewModel_Factory create(javax.inject.Provider<ProfileRepository> profileRepoProvider,
      javax.inject.Provider<BookingRepository> bookingRepoProvider) {
    return new BookingFlowViewModel_Factory(Providers.asDaggerProvider(profileRepoProvider), Providers.asDaggerProvider(bookingRepoProvider));
  }

  /**
   * Takes Dagger providers as they are, with no wrapping.
   */
  public static BookingFlowViewModel_Factory create(Provider<ProfileRepository> profileRepoProvider,
      Provider<BookingRepository> bookingRepoProvider) {
    return new BookingFlowViewModel_Factory(profileRepoProvider, bookingRepoProvider);
  }

  /**
   * Creates the view model directly from ready values, with no provider involved.
   */
  public static BookingFlowViewModel newInstance(ProfileRepository profileRepo,
      BookingRepository bookingRepo) {
    return new BookingFlowViewModel(profileRepo, bookingRepo);
  }
}
