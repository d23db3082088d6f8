/*
 * Implements the assisted factory by forwarding the Context and WorkerParameters to
 * SessionReminderWorker_Factory.get. Callers that know only the factory interface therefore get
 * workers built by the delegate. The static helpers each wrap one such instance in a provider.
 */
package app.garnera.services;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class SessionReminderWorker_AssistedFactory_Impl implements SessionReminderWorker_AssistedFactory {
  private final SessionReminderWorker_Factory delegateFactory;

  SessionReminderWorker_AssistedFactory_Impl(SessionReminderWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public SessionReminderWorker create(Context arg0, WorkerParameters arg1) {
    return delegateFactory.get(arg0, arg1);
  }

  /**
   * Each call wraps one new impl in a provider that always returns that same object.
   */
  public static Provider<SessionReminderWorker_AssistedFactory> create(
      SessionReminderWorker_Factory delegateFactory) {
    return InstanceFactory.create(new SessionReminderWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same as create, but typed as dagger.internal.Provider.
   */
  public static dagger.internal.Provider<SessionReminderWorker_AssistedFactory> createFactoryProvider(
      SessionReminderWorker_Factory delegateFactory) {
    return InstanceFactory.create(new SessionReminderWorker_AssistedFactory_Impl(delegateFactory));
  }
}
