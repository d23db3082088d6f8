/*
 * Creates ReportSheetViewModel instances for Dagger: get() pulls a ReportRepository from the
 * stored provider and passes it to newInstance, which calls the constructor. The create overloads
 * accept either provider type, and a javax.inject.Provider is wrapped into Dagger's Provider
 * first.
 */
package app.garnera.ui.features.reports;

import app.garnera.shared.repository.ReportRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ReportSheetViewModel_Factory implements Factory<ReportSheetViewModel> {
  private final Provider<ReportRepository> repoProvider;

  public ReportSheetViewModel_Factory(Provider<ReportRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public ReportSheetViewModel get() {
    // Each call asks the provider again and builds a new view model, and nothing is cached here.
    return newInstance(repoProvider.get());
  }

  public static ReportSheetViewModel_Factory create(
      javax.inject.Provider<ReportRepository> repoProvider) {
    return new ReportSheetViewModel_Factory(Providers.asDaggerProvider(repoProvider));
  }

  public static ReportSheetViewModel_Factory create(Provider<ReportRepository> repoProvider) {
    return new ReportSheetViewModel_Factory(repoProvider);
  }

  public static ReportSheetViewModel newInstance(ReportRepository repo) {
    return new ReportSheetViewModel(repo);
  }
}
