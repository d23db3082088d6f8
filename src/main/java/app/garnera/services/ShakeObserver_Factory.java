/*
 * Supplies ShakeObserver instances built from a Context and an AppPrefs, each read from its
 * provider on every get call. get itself constructs a new ShakeObserver each time. Whether callers
 * end up sharing one depends on how the component scopes this factory.
 */
package app.garnera.services;

import android.content.Context;

import app.garnera.data.AppPrefs;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ShakeObserver_Factory implements Factory<ShakeObserver> {
  private final Provider<Context> contextProvider;

  private final Provider<AppPrefs> prefsProvider;

  public ShakeObserver_Factory(Provider<Context> contextProvider,
      Provider<AppPrefs> prefsProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ShakeObserver get() {
    return newInstance(contextProvider.get(), prefsProvider.get());
  }

  /**
   * Overload for javax.inject providers, which are adapted to Dagger's Provider type before being
   * stored.
   */
  public static ShakeObserver_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AppPrefs> prefsProvider) {
    return new ShakeObserver_Factory(Providers.asDaggerProvider(contextProvider), Providers.asDaggerProvider(prefsProvider));
  }

  public static ShakeObserver_Factory create(Provider<Context> contextProvider,
      Provider<AppPrefs> prefsProvider) {
    return new ShakeObserver_Factory(contextProvider, prefsProvider);
  }

  /**
   * Constructs with explicit arguments and bypasses the providers entirely.
   */
  public static ShakeObserver newInstance(Context context, AppPrefs prefs) {
    return new ShakeObserver(context, prefs);
  }
}
