/*
 * Implements the DeadManWorker assisted factory by passing the run-time Context and
 * WorkerParameters on to DeadManWorker_Factory, which adds the injected dependencies. Each static
 * method wraps one new instance in a provider that returns that same instance on every get.
 */
package app.garnera.services;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class DeadManWorker_AssistedFactory_Impl implements DeadManWorker_AssistedFactory {
  private final DeadManWorker_Factory delegateFactory;

  DeadManWorker_AssistedFactory_Impl(DeadManWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public DeadManWorker create(Context arg0, WorkerParameters arg1) {
    // Builds a new worker on each call, with arg0 as the context and arg1 as the parameters.
    return delegateFactory.get(arg0, arg1);
  }

  public static Provider<DeadManWorker_AssistedFactory> create(
      DeadManWorker_Factory delegateFactory) {
    return InstanceFactory.create(new DeadManWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same as create, but typed as a Dagger Provider rather than a javax.inject one.
   */
  public static dagger.internal.Provider<DeadManWorker_AssistedFactory> createFactoryProvider(
      DeadManWorker_Factory delegateFactory) {
    return InstanceFactory.create(new DeadManWorker_AssistedFactory_Impl(delegateFactory));
  }
}
