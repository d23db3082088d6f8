/*
 * Builds ForgotPasswordViewModel objects for Dagger by taking an ApiClient from a stored provider
 * and passing it to the constructor through newInstance.
 */
package app.garnera.ui.features.auth;

import app.garnera.shared.api.ApiClient;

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
public final class ForgotPasswordViewModel_Factory implements Factory<ForgotPasswordViewModel> {
  private final Provider<ApiClient> apiProvider;

  public ForgotPasswordViewModel_Factory(Provider<ApiClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ForgotPasswordViewModel get() {
    // Each call asks the provider again and builds a new view model; whether the client is shared
    // depends on the provider's scope.
    return newInstance(apiProvider.get());
  }

  public static ForgotPasswordViewModel_Factory create(javax.inject.Provider<ApiClient> apiProvider) {
    // Wraps the javax.inject provider, so both create overloads end at the same constructor.
    return new ForgotPasswordViewModel_Factory(Providers.asDaggerProvider(apiProvider));
  }

  public static ForgotPasswordViewModel_Factory create(Provider<ApiClient> apiProvider) {
    return new ForgotPasswordViewModel_Factory(apiProvider);
  }

  public static ForgotPasswordViewModel newInstance(ApiClient api) {
    return new ForgotPasswordViewModel(api);
  }
}
