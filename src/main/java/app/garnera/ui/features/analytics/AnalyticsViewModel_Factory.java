/*
 * Builds AnalyticsViewModel objects for Dagger by taking an AnalyticsRepository from a stored
 * provider and passing it to the constructor through newInstance.
 */
package app.garnera.ui.features.analytics;

import app.garnera.shared.repository.AnalyticsRepository;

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
public final class AnalyticsViewModel_Factory implements Factory<AnalyticsViewModel> {
  private final Provider<AnalyticsRepository> repoProvider;

  public AnalyticsViewModel_Factory(Provider<AnalyticsRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public AnalyticsViewModel get() {
    // Each call asks the provider again and builds a new view model; whether the repository is
    // shared depends on the provider's scope.
    return newInstance(repoProvider.get());
  }

  public static AnalyticsViewModel_Factory create(
      javax.inject.Provider<AnalyticsRepository> repoProvider) {
    // Wraps the javax.inject provider, so both create overloads end at the same constructor.
    return new AnalyticsViewModel_Factory(Providers.asDaggerProvider(repoProvider));
  }

  public static AnalyticsViewModel_Factory create(Provider<AnalyticsRepository> repoProvider) {
    return new AnalyticsViewModel_Factory(repoProvider);
  }

  public static AnalyticsViewModel newInstance(AnalyticsRepository repo) {
    return new AnalyticsViewModel(repo);
  }
}
