/*
 * Builds ConsentOnboardingViewModel objects for Dagger by taking a GdprRepository from a stored
 * provider and passing it to the constructor through newInstance.
 */
package app.garnera.ui.features.auth;

import app.garnera.shared.repository.GdprRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ConsentOnboardingViewModel_Factory implements Factory<ConsentOnboardingViewModel> {
  private final Provider<GdprRepository> gdprRepoProvider;

  public ConsentOnboardingViewModel_Factory(Provider<GdprRepository> gdprRepoProvider) {
    this.gdprRepoProvider = gdprRepoProvider;
  }

  @Override
  public ConsentOnboardingViewModel get() {
    // Each call asks the provider again and builds a new view model; whether the repository is
    // shared between view models depends on the provider's scope.
    return newInstance(gdprRepoProvider.get());
  }

  public static ConsentOnboardingViewModel_Factory create(
      javax.inject.Provider<GdprRepository> gdprRepoProvider) {
    // Wraps the javax.inject provider, so both create overloads end at the same constructor.
    return new ConsentOnboardingViewModel_Factory(Providers.asDaggerProvider(gdprRepoProvider));
  }

  public static ConsentOnboardingViewModel_Factory create(
      Provider<GdprRepository> gdprRepoProvider) {
    return new ConsentOnboardingViewModel_Factory(gdprRepoProvider);
  }

  public static ConsentOnboardingViewModel newInstance(GdprRepository gdprRepo) {
    return new ConsentOnboardingViewModel(gdprRepo);
  }
}
