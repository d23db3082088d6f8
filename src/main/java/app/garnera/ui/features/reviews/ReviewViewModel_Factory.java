/*
 * Builds ReviewViewModel for Dagger by reading an ApiClient from the stored provider on each get()
 * and handing it to newInstance, which runs the constructor. Either provider type can be passed to
 * create, and javax.inject providers are adapted first through Providers.asDaggerProvider.
 */
package app.garnera.ui.features.reviews;

import app.garnera.shared.api.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ReviewViewModel_Factory implements Factory<ReviewViewModel> {
  private final Provider<ApiClient> apiProvider;

  public ReviewViewModel_Factory(Provider<ApiClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ReviewViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static ReviewViewModel_Factory create(javax.inject.Provider<ApiClient> apiProvider) {
    return new ReviewViewModel_Factory(Providers.asDaggerProvider(apiProvider));
  }

  public static ReviewViewModel_Factory create(Provider<ApiClient> apiProvider) {
    return new ReviewViewModel_Factory(apiProvider);
  }

  public static ReviewViewModel newInstance(ApiClient api) {
    return new ReviewViewModel(api);
  }
}
