/*
 * Builds MessagesViewModel objects for Dagger from a MessageRepository provider and a
 * ProfileRepository provider. Either create overload returns a factory holding both providers.
 * Each get() then takes one value from each and passes them to newInstance, which calls the
 * constructor.
 */
package app.garnera.ui.features.messages;

import app.garnera.shared.repository.MessageRepository;
import app.garnera.shared.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class MessagesViewModel_Factory implements Factory<MessagesViewModel> {
  private final Provider<MessageRepository> repoProvider;

  private final Provider<ProfileRepository> profileRepoProvider;

  public MessagesViewModel_Factory(Provider<MessageRepository> repoProvider,
      Provider<ProfileRepository> profileRepoProvider) {
    this.repoProvider = repoProvider;
    this.profileRepoProvider = profileRepoProvider;
  }

  @Override
  public MessagesViewModel get() {
    // The message repository is fetched before the profile repository, following constructor
    // order. No instance is cached, so each call creates a new view model.
    return newInstance(repoProvider.get(), profileRepoProvider.get());
  }

  public static MessagesViewModel_Factory create(
      javax.inject.Provider<MessageRepository> repoProvider,
      javax.inject.Provider<ProfileRepository> profileRepoProvider) {
    // Wraps both javax.inject providers via Providers.asDaggerProvider so the fields hold Dagger's
    // Provider type.
    return new MessagesViewModel_Factory(Providers.asDaggerProvider(repoProvider), Providers.asDaggerProvider(profileRepoProvider));
  }

  public static MessagesViewModel_Factory create(Provider<MessageRepository> repoProvider,
      Provider<ProfileRepository> profileRepoProvider) {
    return new MessagesViewModel_Factory(repoProvider, profileRepoProvider);
  }

  /**
   * Direct construction path for callers that already hold both repositories; argument order must
   * match the constructor.
   */
  public static MessagesViewModel newInstance(MessageRepository repo,
      ProfileRepository profileRepo) {
    return new MessagesViewModel(repo, profileRepo);
  }
}
