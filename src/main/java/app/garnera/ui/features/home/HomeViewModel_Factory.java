/*
 * Builds HomeViewModel objects for Dagger from three repository providers: booking, profile and
 * activity feed. A factory comes from either create overload and keeps the three providers. Each
 * get() then draws one value from each and passes them to newInstance, which runs the constructor.
 */
package app.garnera.ui.features.home;

import app.garnera.shared.repository.ActivityFeedRepository;
import app.garnera.shared.repository.BookingRepository;
import app.garnera.shared.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * Each of the three providers is asked for a value on every get(); whether that value is shared
   * depends on how the provider was bound.
   */
  private final Provider<BookingRepository> bookingRepoProvider;

  private final Provider<ProfileRepository> profileRepoProvider;

  private final Provider<ActivityFeedRepository> activityRepoProvider;

  public HomeViewModel_Factory(Provider<BookingRepository> bookingRepoProvider,
      Provider<ProfileRepository> profileRepoProvider,
      Provider<ActivityFeedRepository> activityRepoProvider) {
    this.bookingRepoProvider = bookingRepoProvider;
    this.profileRepoProvider = profileRepoProvider;
    this.activityRepoProvider = activityRepoProvider;
  }

  @Override
  public HomeViewModel get() {
    // Providers are queried in constructor argument order: booking, then profile, then activity.
    // No result is cached, so two calls give two distinct view models.
    return newInstance(bookingRepoProvider.get(), profileRepoProvider.get(), activityRepoProvider.get());
  }

  public static HomeViewModel_Factory create(
      javax.inject.Provider<BookingRepository> bookingRepoProvider,
      javax.inject.Provider<ProfileRepository> profileRepoProvider,
      javax.inject.Provider<ActivityFeedRepository> activityRepoProvider) {
    // Each javax.inject provider is wrapped with Providers.asDaggerProvider before construction,
    // so the fields always hold Dagger's own Provider type.
    return new HomeViewModel_Factory(Providers.asDaggerProvider(bookingRepoProvider), Providers.asDaggerProvider(profileRepoProvider), Providers.asDaggerProvider(activityRepoProvider));
  }

  public static HomeViewModel_Factory create(
      Provider<BookingRepository> bookingRepoProvider,
      Provider<ProfileRepository> profileRepoProvider,
      Provider<ActivityFeedRepository> activityRepoProvider) {
    // Takes Dagger providers as they are, without wrapping them.
    return new HomeViewModel_Factory(bookingRepoProvider, profileRepoProvider, activityRepoProvider);
  }

  /**
   * Builds a view model directly from ready repositories, bypassing the providers; the argument
   * order must match the HomeViewModel constructor.
   */
  public static HomeViewModel newInstance(BookingRepository bookingRepo,
      ProfileRepository profileRepo, ActivityFeedRepository activityRepo) {
    return new HomeViewModel(bookingRepo, profileRepo, activityRepo);
  }
}
