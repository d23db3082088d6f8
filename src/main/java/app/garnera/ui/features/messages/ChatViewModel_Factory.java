/*
 * Builds ChatViewModel objects for Dagger from a MessageRepository provider and a
 * ProfileRepository provider. Either create overload yields a factory holding both providers. Each
 * get() then draws one value from each and passes them to newInstance, which calls the
 * constructor.
 */
package app.garnera.ui.features.messages;

import app.garnera.shared.repository.MessageRepository;
import app.garnera.shared.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<MessageRepository> repoProvider;

  private final Provider<ProfileRepository> profileRepoProvider;

  public ChatViewModel_Factory(Provider<MessageRepository> repoProvider,
      Provider<ProfileRepository> profileRepoProvider) {
    this.repoProvider = repoProvider;
    this.profileRepoProvider = profileRepoProvider;
  }

  @Override
  public ChatViewModel get() {
    // The message repository is fetched first and the profile repository second, matching the
    // constructor. No instance is cached.
    return newInstance(repoProvider.get(), profileRepoProvider.get());
  }

  public static ChatViewModel_Factory create(javax.inject.Provider<MessageRepository> repoProvider,
      javax.inject.Provider<ProfileRepository> profileRepoProvider) {
    // Wraps both javax.inject providers via Providers.asDaggerProvider so the fields keep Dagger's
    // Provider type.
    return new ChatViewModel_Factory(Providers.asDaggerProvider(repoProvider), Providers.asDaggerProvider(profileRepoProvider));
  }

  public static ChatViewModel_Factory create(Provider<MessageRepository> repoProvider,
      Provider<ProfileRepository> profileRepoProvider) {
    return new ChatViewModel_Factory(repoProvider, profileRepoProvider);
  }

  /**
   * Direct construction path for callers that already hold both repositories.
   */
  public static ChatViewModel newInstance(MessageRepository repo, ProfileRepository profileRepo) {
    return new ChatViewModel(repo, profileRepo);
  }
}
