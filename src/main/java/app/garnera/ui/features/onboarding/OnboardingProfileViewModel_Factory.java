/*
 * Builds OnboardingProfileViewModel objects for Dagger. The factory keeps one provider for each
 * constructor dependency, and each get() call reads both providers and passes the values to
 * newInstance, which calls the constructor. The two create overloads give the same result. The
 * javax.inject overload first wraps its arguments with Providers.asDaggerProvider.
 */
package app.garnera.ui.features.onboarding;

import app.garnera.data.AppPrefs;
import app.garnera.shared.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class OnboardingProfileViewModel_Factory implements Factory<OnboardingProfileViewModel> {
  private final Provider<ProfileRepository> repoProvider;

  private final Provider<AppPrefs> prefsProvider;

  public OnboardingProfileViewModel_Factory(Provider<ProfileRepository> repoProvider,
      Provider<AppPrefs> prefsProvider) {
    this.repoProvider = repoProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public OnboardingProfileViewModel get() {
    // Each call builds a new view model. The repository is read first, then the prefs. Whether
    // those two values are shared objects depends on how their providers are bound.
    return newInstance(repoProvider.get(), prefsProvider.get());
  }

  public static OnboardingProfileViewModel_Factory create(
      javax.inject.Provider<ProfileRepository> repoProvider,
      javax.inject.Provider<AppPrefs> prefsProvider) {
    // Wrapping lets callers that hold plain javax.inject providers use the same constructor as
    // Dagger-internal callers.
    return new OnboardingProfileViewModel_Factory(Providers.asDaggerProvider(repoProvider), Providers.asDaggerProvider(prefsProvider));
  }

  public static OnboardingProfileViewModel_Factory create(
      Provider<ProfileRepository> repoProvider, Provider<AppPrefs> prefsProvider) {
    return new OnboardingProfileViewModel_Factory(repoProvider, prefsProvider);
  }

  /**
   * Static, so code that already has both dependencies can build the view model without going
   * through providers.
   */
  public static OnboardingProfileViewModel newInstance(ProfileRepository repo, AppPrefs prefs) {
    return new OnboardingProfileViewModel(repo, prefs);
  }
}
