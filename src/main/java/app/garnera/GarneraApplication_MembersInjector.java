/*
 * Fills two fields of a GarneraApplication instance, a HiltWorkerFactory and a ShakeObserver, from
 * providers given at construction. Each create overload builds the injector, and injectMembers
 * then calls get on each provider and passes the value to a static inject method that assigns the
 * field directly.
 */
package app.garnera;

import androidx.hilt.work.HiltWorkerFactory;

import app.garnera.services.ShakeObserver;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class GarneraApplication_MembersInjector implements MembersInjector<GarneraApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<ShakeObserver> shakeObserverProvider;

  public GarneraApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<ShakeObserver> shakeObserverProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.shakeObserverProvider = shakeObserverProvider;
  }

  public static MembersInjector<GarneraApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<ShakeObserver> shakeObserverProvider) {
    return new GarneraApplication_MembersInjector(workerFactoryProvider, shakeObserverProvider);
  }

  public static MembersInjector<GarneraApplication> create(
      javax.inject.Provider<HiltWorkerFactory> workerFactoryProvider,
      javax.inject.Provider<ShakeObserver> shakeObserverProvider) {
    // Wraps both javax.inject providers with Providers.asDaggerProvider so that this overload
    // shares the constructor that takes Dagger providers.
    return new GarneraApplication_MembersInjector(Providers.asDaggerProvider(workerFactoryProvider), Providers.asDaggerProvider(shakeObserverProvider));
  }

  @Override
  public void injectMembers(GarneraApplication instance) {
    // Fields are set in order, worker factory first; if a provider's get throws, the shake
    // observer stays unassigned.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectShakeObserver(instance, shakeObserverProvider.get());
  }

  // Assigns the field directly, so workerFactory in GarneraApplication must stay non-private.
  public static void injectWorkerFactory(GarneraApplication instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  // Writes the field directly, like the worker factory method, so shakeObserver must also stay
  // non-private.
  public static void injectShakeObserver(GarneraApplication instance, ShakeObserver shakeObserver) {
    instance.shakeObserver = shakeObserver;
  }
}
