/*
 * Supplies the WorkManager Configuration that WorkFactoryModule.workConfiguration builds from a
 * HiltWorkerFactory. The factory is taken from the provider on each get. Static entry points let
 * callers build the Configuration with or without a provider.
 */
package app.garnera.services;

import androidx.hilt.work.HiltWorkerFactory;
import androidx.work.Configuration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class WorkFactoryModule_WorkConfigurationFactory implements Factory<Configuration> {
  private final Provider<HiltWorkerFactory> factoryProvider;

  public WorkFactoryModule_WorkConfigurationFactory(Provider<HiltWorkerFactory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  @Override
  public Configuration get() {
    return workConfiguration(factoryProvider.get());
  }

  /**
   * Overload for javax.inject providers, which are adapted before they reach the same constructor.
   */
  public static WorkFactoryModule_WorkConfigurationFactory create(
      javax.inject.Provider<HiltWorkerFactory> factoryProvider) {
    return new WorkFactoryModule_WorkConfigurationFactory(Providers.asDaggerProvider(factoryProvider));
  }

  public static WorkFactoryModule_WorkConfigurationFactory create(
      Provider<HiltWorkerFactory> factoryProvider) {
    return new WorkFactoryModule_WorkConfigurationFactory(factoryProvider);
  }

  public static Configuration workConfiguration(HiltWorkerFactory factory) {
    // checkNotNullFromProvides throws if the module returns null, so a null Configuration never
    // reaches a caller.
    return Preconditions.checkNotNullFromProvides(WorkFactoryModule.INSTANCE.workConfiguration(factory));
  }
}
