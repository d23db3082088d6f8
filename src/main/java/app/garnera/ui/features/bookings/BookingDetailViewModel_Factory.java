/*
 * Supplies BookingDetailViewModel instances to the dependency graph. Either create() overload
 * builds the factory, the constructor stores the four providers, and get() pulls one value from
 * each and passes them to newInstance(), which calls the view model constructor. The only state is
 * the four final provider fields.
 */
package app.garnera.ui.features.bookings;

import app.garnera.data.AppPrefs;
import app.garnera.shared.repository.BookingRepository;
import app.garnera.shared.repository.ConsentRepository;
import app.garnera.shared.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

/**
 * Builds a BookingDetailViewModel from four providers, which are held as given and not read until
 * get().
 */
public final class BookingDetailViewModel_Factory implements Factory<BookingDetailViewModel> {
  /**
   * All four fields are final and set once in the constructor. None is checked for null, so a null
   * provider throws only when get() calls it.
   */
  private final Provider<BookingRepository> repoProvider;

  private final Provider<ConsentRepository> consentRepoProvider;

  private final Provider<AppPrefs> prefsProvider;

  private final Provider<ProfileRepository> profileRepoProvider;

  public BookingDetailViewModel_Factory(Provider<BookingRepository> repoProvider,
      Provider<ConsentRepository> consentRepoProvider, Provider<AppPrefs> prefsProvider,
      Provider<ProfileRepository> profileRepoProvider) {
    this.repoProvider = repoProvider;
    this.consentRepoProvider = consentRepoProvider;
    this.prefsProvider = prefsProvider;
    this.profileRepoProvider = profileRepoProvider;
  }

  @Override
  public BookingDetailViewModel get() {
    // Every call reads each provider again and returns a new view model. The arguments go in
    // repository, consent repository, prefs, profile repository order.
    return newInstance(repoProvider.get(), consentRepoProvider.get(), prefsProvider.get(), profileRepoProvider.get());
  }

  /**
   * Accepts standard javax.inject providers and wraps each with Providers.asDaggerProvider, so it
   * yields the same factory as the overload below.
   */
  public static BookingDetailViewModel_Factory create(javax.inject.Provider<BookingRepository> repoProvider, javax.inject.Provider<ConsentRepository> consentRepoProvider, javax.inject.Provider<AppPrefs> prefsProvider, javax.inject.Provider<ProfileRepository> profileRepoProvider) {
    return new BookingDetailViewModel_Factory(Providers.asDaggerProvider(repoProvider), Providers.asDaggerProvider(consentRepoProvider), Providers.asDaggerProvider(prefsProvider), Providers.asDaggerProvider(profileRepoProvider));
  }

  /**
   * Takes Dagger's own Provider type and passes each one through unwrapped.
   */
  public static BookingDetailViewModel_Factory create(Provider<BookingRepository> repoProvider,
      Provider<ConsentRepository> consentRepoProvider, Provider<AppPrefs> prefsProvider,
      Provider<ProfileRepository> profileRepoProvider) {
    return new BookingDetailViewModel_Factory(repoProvider, consentRepoProvider, prefsProvider, profileRepoProvider);
  }

  /**
   * Builds the view model from values the caller already has and touches no provider. get() goes
   * through here, so both paths construct it the same way.
   */
  public static BookingDetailViewModel newInstance(BookingRepository repo,
      ConsentRepository consentRepo, AppPrefs prefs, ProfileRepository profileRepo) {
    return new BookingDetailViewModel(repo, consentRepo, prefs, profileRepo);
  }
}
