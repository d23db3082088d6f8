/*
 * Builds DeadManWorker instances by combining the Context and WorkerParameters given on each call
 * with an SOSRepository and an AppPrefs taken from providers. get reads both providers on every
 * call. Whether the workers share those dependencies therefore depends on how the providers are
 * scoped.
 */
package app.garnera.services;

import android.content.Context;

import androidx.work.WorkerParameters;

import app.garnera.data.AppPrefs;
import app.garnera.shared.repository.SOSRepository;

import dagger.internal.Provider;
import dagger.internal.Providers;

public final class DeadManWorker_Factory {
  private final Provider<SOSRepository> sosRepoProvider;

  private final Provider<AppPrefs> prefsProvider;

  public DeadManWorker_Factory(Provider<SOSRepository> sosRepoProvider,
      Provider<AppPrefs> prefsProvider) {
    this.sosRepoProvider = sosRepoProvider;
    this.prefsProvider = prefsProvider;
  }

  public DeadManWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params, sosRepoProvider.get(), prefsProvider.get());
  }

  /**
   * Wraps javax.inject providers as Dagger providers. The other overload stores Dagger providers
   * as they are.
   */
  public static DeadManWorker_Factory create(
      javax.inject.Provider<SOSRepository> sosRepoProvider,
      javax.inject.Provider<AppPrefs> prefsProvider) {
    return new DeadManWorker_Factory(Providers.asDaggerProvider(sosRepoProvider), Providers.asDaggerProvider(prefsProvider));
  }

  public static DeadManWorker_Factory create(Provider<SOSRepository> sosRepoProvider,
      Provider<AppPrefs> prefsProvider) {
    return new DeadManWorker_Factory(sosRepoProvider, prefsProvider);
  }

  /**
   * Calls the constructor with all four arguments in its parameter order, and needs no providers.
   */
  public static DeadManWorker newInstance(Context appContext, WorkerParameters params,
      SOSRepository sosRepo, AppPrefs prefs) {
    return new DeadManWorker(appContext, params, sosRepo, prefs);
  }
}
