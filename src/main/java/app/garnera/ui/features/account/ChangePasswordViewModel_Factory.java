/*
 * Builds ChangePasswordViewModel objects for Dagger by taking an AuthRepository from a stored
 * provider and passing it to the constructor through newInstance.
 */
package app.garnera.ui.features.account;

import app.garnera.shared.repository.AuthRepository;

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
public final class ChangePasswordViewModel_Factory implements Factory<ChangePasswordViewModel> {
  private final Provider<AuthRepository> authRepoProvider;

  public ChangePasswordViewModel_Factory(Provider<AuthRepository> authRepoProvider) {
    this.authRepoProvider = authRepoProvider;
  }

  @Override
  public ChangePasswordViewModel get() {
    // Each call asks the provider again and builds a new view model; whether the repository is
    // shared depends on the provider's scope.
    return newInstance(authRepoProvider.get());
  }

  public static ChangePasswordViewModel_Factory create(
      javax.inject.Provider<AuthRepository> authRepoProvider) {
    // Wraps the javax.inject provider, so both create overloads end at the same constructor.
    return new ChangePasswordViewModel_Factory(Providers.asDaggerProvider(authRepoProvider));
  }

  public static ChangePasswordViewModel_Factory create(Provider<AuthRepository> authRepoProvider) {
    return new ChangePasswordViewModel_Factory(authRepoProvider);
  }

  public static ChangePasswordViewModel newInstance(AuthRepository authRepo) {
    return new ChangePasswordViewModel(authRepo);
  }
}
